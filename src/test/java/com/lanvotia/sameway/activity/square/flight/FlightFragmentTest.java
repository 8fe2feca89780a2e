package com.lanvotia.sameway.activity.square.flight;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.square.SquareUsers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A flight topic's page: a picture post sent from the topic (its tagType) is on its newest page, by its author;
 * a page's request that fails after the user has left is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightFragmentTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	@Test
	public void aPicturePostUnderTheTopicIsOnItsNewestPage() {
		String author = SquareUsers.signIn("机长老王", "M", "广州市");
		SquareUsers.apiWithPicture("dynamic/insertPersonalDynamic", "userId", author, "content", "今天的航线风景",
				"dynamicType", "0", "bowsePower", "1", "releasePlace", "", "destination", "", "tagType", "1");

		SquareUsers.signIn("爱看飞机", "F", "广州市");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightFragment.class)
				.putExtra("name", "航线风景").putExtra("tagType", "1");
		FlightFragment topic = Robolectric.buildActivity(FlightFragment.class, intent).setup().get();
		assertEquals("航线风景", ((TextView) topic.findViewById(R.id.title_text)).getText().toString());

		Fragment newest = topic.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof NewsTopicFragment).findFirst().get();
		ListView posts = (ListView) newest.getView().findViewById(R.id.message_list);
		Waits.until(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > posts.getFooterViewsCount()
				&& "机长老王".equals(((TextView) posts.getAdapter().getView(0, null, posts).findViewById(R.id.tv_name)).getText().toString()));
	}

	/** Shows the page (its first request goes out at once) and leaves it while the API host can't be reached. */
	private static void showAndLeaveOffline(Fragment page) {
		SquareUsers.signIn("看完就走", "F", "广州市");
		Waits.showAndLeave(page, "api.travel-app.example");
	}

	@Test
	public void theFemalePageFailingAfterLeavingIsHarmless() {
		showAndLeaveOffline(FemaleTopicFragment.newInstance("航线风景", "1"));
	}

	@Test
	public void theNewestPageFailingAfterLeavingIsHarmless() {
		showAndLeaveOffline(NewsTopicFragment.newInstance("航线风景", "1"));
	}
}
