/*
 * Drives the posts tab inside MainActivity against the test server. Each test builds unique
 * destination names with System.nanoTime and registers other users and their posts or destinations
 * through CircleUsers. It then signs in a viewer whose target area is that destination. The checks
 * read the ListView that posts and people share, using position, travellers and keptFeedShows from
 * StatusFragmentTest.
 */
package com.lanvotia.sameway.activity.friendsCircle.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.friendsCircle.CircleUsers;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.model.People_destination_Model.Result.People_destination_Info;
import com.lanvotia.sameway.model.UserConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's posts tab: its filter (tapping the tab title again offers all / destination / city / attention) and its people feed. */
@RunWith(RobolectricTestRunner.class)
public class StatusFragmentFilterTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	/**
	 * Posts as userId through the server with browse power "1" and the given destination, and
	 * returns the new post's id.
	 */
	static String post(String userId, String content, String destination) throws Exception {
		return CircleUsers.api("dynamic/insertPersonalDynamic", "userId", userId, "content", content, "dynamicType", "0",
				"bowsePower", "1", "releasePlace", "", "destination", destination).getString("result");
	}

	@Test
	public void theDestinationFilterShowsOnlyPostsForTheViewersDestination() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// A unique name, so posts left by other tests cannot match the filter.
		String city = "泸沽湖" + System.nanoTime();
		String author = CircleUsers.register("摄影师").getString("id");
		final String there = post(author, "湖畔日出", city);
		final String elsewhere = post(author, "雪山徒步", "梅里" + System.nanoTime());
		CircleUsers.signIn(ctx, "旅人");
		UserConfig.getInstance(ctx).setTargetArea(city);
		UserConfig.getInstance(ctx).save(ctx);

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.id_stickynavlayout_innerscrollview);
		// Both posts are in before filtering, so when one of them is later missing, the filter
		// removed it.
		Waits.until(() -> StatusFragmentTest.position(list, there) >= 0 && StatusFragmentTest.position(list, elsewhere) >= 0);

		// Tapping the title tab again opens the filter dialog.
		home.findViewById(R.id.bak_tab_1).performClick();
		Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		menu.findViewById(R.id.fragment_destination).performClick();

		Waits.until(() -> StatusFragmentTest.position(list, there) >= 0);
		// The post for the other destination is gone from the filtered list.
		assertEquals(-1, StatusFragmentTest.position(list, elsewhere));
		// The title text shows that the destination filter is on.
		assertTrue(((android.widget.TextView) home.findViewById(R.id.titleCircle)).getText().toString().contains("目的地"));

		// the next start, with the server out of reach, shows the whole feed it kept
		assertTrue(StatusFragmentTest.keptFeedShows(elsewhere));
	}

	@Test
	public void thePeopleFeedShowsWhoGoesToTheViewersDestinationAndOpensTheirPage() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String city = "稻城" + System.nanoTime();
		String other = CircleUsers.register("阿布").getString("id");
		// Both users get the same destination on the server; the people feed matches on that.
		CircleUsers.api("areabase/updateUserDestination", "userId", other, "destination", city);
		String me = CircleUsers.signIn(ctx, "骑手");
		CircleUsers.api("areabase/updateUserDestination", "userId", me, "destination", city);
		UserConfig.getInstance(ctx).setTargetArea(city);
		UserConfig.getInstance(ctx).save(ctx);

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.id_stickynavlayout_innerscrollview);
		// The second tab switches the list to people.
		home.findViewById(R.id.bak_tab_2).performClick();
		Waits.until(() -> StatusFragmentTest.travellers(list).contains("阿布"));

		// People rows may sit among other items, so the loop skips rows until it reaches the named
		// person.
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof People_destination_Info)
				|| !"阿布".equals(((People_destination_Info) list.getAdapter().getItem(row)).getNickName())) {
			row++;
		}
		// The click goes to the row view the adapter builds, so the row itself must open the
		// profile.
		list.getAdapter().getView(row, null, list).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
		// The profile is opened with the other user's id.
		assertEquals(other, open.getStringExtra("friendId"));
	}
}
