/*
 * Builds server state for the crew page without going through the app. A crew member posts a
 * picture, three users apply for a profession certificate, and review then changes the stored cert
 * rows to the reviewer's decision. A separate passenger account opens AirActivity from the square
 * tab. The test waits for her post with pictures in the list and for her name in the crew grid,
 * then checks that the refused and the unreviewed applicants are missing from the grid.
 */
package com.lanvotia.sameway.activity.square.airline;

import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.square.FragmentSquare;
import com.lanvotia.sameway.activity.square.SquareUsers;
import com.lanvotia.sameway.model.DynamicInfoDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The crew's photos, from the square tab: a crew member's picture post is listed and she, certified, is in the row of crew, an applicant refused or under review is not. */
@RunWith(RobolectricTestRunner.class)
public class AirActivityTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	@Test
	public void aCrewPicturePostIsListedWithItsAuthorInTheCrewRow() {
		String crew = SquareUsers.signIn("空乘小美", "F", "上海市");
		// The post carries a picture, so its DynamicInfoDB has a non-empty image collection, which
		// the wait below requires.
		SquareUsers.apiWithPicture("dynamic/insertPersonalDynamic", "userId", crew, "content", "航班落地，今天的云很好看",
				"dynamicType", "0", "bowsePower", "1", "releasePlace", "", "destination", "");
		// profession approvals, as ProfessionApprove sends them; the server's reviewer approves hers, refuses one, leaves one under review
		String refused = SquareUsers.signIn("地勤小丽", "F", "上海市");
		String waiting = SquareUsers.signIn("新人小芳", "F", "上海市");
		for (String u : new String[] {crew, refused, waiting}) {
			SquareUsers.apiWithPicture("certification/insertPosition", "userId", u, "realName", "王美", "companyName", "东方航空",
					"titleName", "乘务长", "sex", "F", "departmentName", "客舱部", "position", "乘务员");
		}
		// Only crew and refused get a state; waiting keeps whatever state the server gave on
		// insert.
		review(crew, "1");
		review(refused, "3");

		// The viewer is a fresh account, so neither list depends on the author's own session.
		SquareUsers.signIn("常旅客", "M", "上海市");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSquare()).commitNow();
		host.findViewById(R.id.airline_img_id).performClick();
		// SquareUsers.started waits for the intent that the airline picture's tap starts, and the
		// screen is built from that intent.
		AirActivity air = Robolectric.buildActivity(AirActivity.class, SquareUsers.started(host)).setup().get();

		ListView posts = (ListView) air.findViewById(R.id.message_list1);
		Waits.until(() -> {
			for (int i = 0; i < posts.getAdapter().getCount(); i++) {
				Object item = posts.getAdapter().getItem(i);
				if (item instanceof DynamicInfoDB && "空乘小美".equals(((DynamicInfoDB) item).getNickName())
						&& !((DynamicInfoDB) item).getImageCollection().isEmpty()) {
					return true;
				}
			}
			return false;
		});
		GridView row = (GridView) air.findViewById(R.id.gridview);
		// The absence checks come only after her name shows, so they run against a row that has
		// been filled, not an empty grid.
		Waits.until(() -> crewRow(row).contains("空乘小美"));
		assertFalse(crewRow(row).contains("地勤小丽"));
		assertFalse(crewRow(row).contains("新人小芳"));
	}

	/** The server's reviewer decides userId's profession certificate (the app has no reviewer screen). */
	private static void review(String userId, String state) {
		// Changes the first cert row of kind position for userId in place; if no such row exists,
		// the test fails.
		SquareUsers.stored("cert").stream().filter(c -> userId.equals(c.getString("userId")) && "position".equals(c.getString("kind")))
				.findFirst().orElseThrow(AssertionError::new).put("state", state);
	}

	private static List<String> crewRow(GridView row) {
		List<String> names = new ArrayList<>();
		// Until the grid has an adapter, the list is empty, so the waits above just poll again.
		for (int i = 0; row.getAdapter() != null && i < row.getAdapter().getCount(); i++) {
			names.add(((DynamicInfoDB) row.getAdapter().getItem(i)).getNickName());
		}
		return names;
	}
}
