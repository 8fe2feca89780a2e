/*
 * Hosts StatusFragment in a plain FragmentActivity against the test server, with users, posts,
 * friendships and destinations made through CircleUsers calls. The static helpers read the shared
 * ListView. position finds a post's row, travellers lists the people rows, and feedWith waits for
 * a loaded feed. keptFeedShows starts the tab with the API host out of reach to check the feed
 * kept from an earlier load. StatusFragmentFilterTest reuses these helpers. Answers arrive on
 * worker threads, so each check waits with Waits.until before asserting.
 */
package com.lanvotia.sameway.activity.friendsCircle.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.friendsCircle.CircleUsers;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.People_destination_Model.Result.People_destination_Info;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.SendDycService;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The posts tab: a post another user made shows in the feed, opens on its page, and takes a like and a comment there. */
@RunWith(RobolectricTestRunner.class)
public class StatusFragmentTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	/**
	 * Walks the adapter's items and returns the first row holding the post, or -1 if no row does
	 * or the list has no adapter yet.
	 */
	static int position(ListView list, String postId) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// String.valueOf lets the id be compared with the string the server returned, whatever
			// type getId gives.
			if (item instanceof DynamicInfoDB && postId.equals(String.valueOf(((DynamicInfoDB) item).getId()))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void aPostShowsInTheFeedOpensAndTakesALikeAndAComment() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String author = CircleUsers.register("湖边").getString("id");
		String content = "环湖骑行 " + System.nanoTime();
		final String postId = CircleUsers.post(author, content);
		// A different user is signed in, so the post belongs to someone else.
		final String me = CircleUsers.signIn(ctx, "路人");

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, StatusFragment.newInstance()).commitNow();
		final ListView list = (ListView) host.findViewById(R.id.id_stickynavlayout_innerscrollview);
		Waits.until(() -> position(list, postId) >= 0);

		// The row view is built and clicked directly; the click is expected to open the post's
		// page.
		View row = list.getAdapter().getView(position(list, postId), null, list);
		row.performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(DynamicDetailActivity.class.getName(), open.getComponent().getClassName());

		// The detail page is built from the intent the feed row sent.
		final DynamicDetailActivity page = Robolectric.buildActivity(DynamicDetailActivity.class, open).setup().get();
		final TextView name = (TextView) page.findViewById(R.id.dynamicdetail_name);
		// the page's own answers (its details with the level, its like count) are in; a late one would undo the like
		Waits.until(() -> "湖边".equals(name.getText().toString())
				&& ((TextView) page.findViewById(R.id.dynamicdetail_level)).getText().toString().startsWith("Lv.")
				&& "给小伙伴点个赞吧".equals(((TextView) page.findViewById(R.id.dynamicdetail_supper_num)).getText().toString()));
		// content includes System.nanoTime, so it matches only this test's post.
		assertEquals(content, ((TextView) page.findViewById(R.id.dynamicdetail_content)).getText().toString());

		// Tapping the comment bar opens the edit field.
		page.findViewById(R.id.dynamicdetail_etcomment).performClick();
		((EditText) page.findViewById(R.id.dynamicdetail_commentedit)).setText("同去");
		page.findViewById(R.id.dynamicdetail_commentsend).performClick();
		final TextView comments = (TextView) page.findViewById(R.id.dynamicdetail_commentnum);
		// The count text shows one comment once the server has accepted it.
		Waits.until(() -> "1人评论".equals(comments.getText().toString()));
		// The comment the server stored carries the text and the signed-in user's id.
		JSONObject stored = CircleUsers.api("dynamic/queryAllCommentsByDynamicId", "dynamicId", postId);
		assertEquals("同去", stored.getJSONArray("result").getJSONObject(0).getString("commentContent"));
		assertEquals(me, stored.getJSONArray("result").getJSONObject(0).getString("commentId"));
		// The like goes in after the comment, once the page's own loads are done.
		page.findViewById(R.id.dynamicdetail_supper_img).performClick();
		final TextView likes = (TextView) page.findViewById(R.id.dynamicdetail_supper_num);
		Waits.until(() -> "1人点赞".equals(likes.getText().toString()));
		JSONObject likers = CircleUsers.api("dynamic/queryGreatPeopleByDynamicId", "dynamicId", postId);
		// The liker the server recorded is the signed-in user.
		assertEquals(me, likers.getJSONArray("result").getJSONObject(0).getString("greatePeople"));

	}

	/** The posts tab of the user signed in, once its feed holds the post marker. */
	static ListView feedWith(String marker) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, StatusFragment.newInstance()).commitNow();
		final ListView list = (ListView) host.findViewById(R.id.id_stickynavlayout_innerscrollview);
		// Returns only after the marker post shows, so other posts can be checked against a loaded
		// feed.
		Waits.until(() -> position(list, marker) >= 0);
		return list;
	}

	@Test
	public void aFriendsOnlyPostIsSeenByAFriendAndAnOnlyMePostByNobodyElse() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The viewer signs in first; the author is only registered.
		String friend = CircleUsers.signIn(ctx, "老友");
		String author = CircleUsers.register("私房").getString("id");
		// The friendship is stored in both directions.
		CircleUsers.api("friendRelation/insertFriendRelation", "userId", author, "friendId", friend);
		CircleUsers.api("friendRelation/insertFriendRelation", "userId", friend, "friendId", author);
		String[] ids = new String[3];
		// Loop trace: i = 0 posts "范围3" with browse power 3, i = 1 posts "范围2" with 2, and i = 2
		// posts "范围1" with 1. So ids[0] is only-me, ids[1] is friends-only and ids[2] is public.
		for (int i = 0; i < 3; i++) {
			// what the send screen sends for 公开 (1), 仅好友 (2) and 仅自己 (3)
			ids[i] = CircleUsers.api("dynamic/insertPersonalDynamic", "userId", author, "content", "范围" + (3 - i),
					"dynamicType", "0", "bowsePower", String.valueOf(3 - i), "releasePlace", "", "destination", "").getString("result");
		}
		// The public post shows that the feed has loaded.
		ListView seen = feedWith(ids[2]);
		assertTrue(position(seen, ids[1]) >= 0);
		assertEquals(-1, position(seen, ids[0]));

		// A second viewer who is not a friend sees neither restricted post.
		CircleUsers.signIn(ctx, "生人");
		seen = feedWith(ids[2]);
		assertEquals(-1, position(seen, ids[1]));
		assertEquals(-1, position(seen, ids[0]));
	}

	/** The people going where the viewer goes (the rows not marked as merely interesting). */
	static List<String> travellers(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Rows flagged isIntersted are left out.
			if (item instanceof People_destination_Info && !((People_destination_Info) item).isIntersted()) {
				names.add(((People_destination_Info) item).getNickName());
			}
		}
		return names;
	}

	@Test
	public void thePeopleTabFiltersTravellersBySex() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String city = "洱海" + System.nanoTime();
		// Two users, registered with "M" and "F", share the destination.
		for (String[] who : new String[][] { { "阿哲", "M" }, { "小鹿", "F" } }) {
			JSONObject u = CircleUsers.register(who[0], who[1]);
			CircleUsers.api("areabase/updateUserDestination", "userId", u.getString("id"), "destination", city);
		}
		String me = CircleUsers.signIn(ctx, "背包客");
		CircleUsers.api("areabase/updateUserDestination", "userId", me, "destination", city);
		UserConfig.getInstance(ctx).setTargetArea(city);
		UserConfig.getInstance(ctx).save(ctx);

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, StatusFragment.newInstance()).commitNow();
		final ListView list = (ListView) host.findViewById(R.id.id_stickynavlayout_innerscrollview);
		// The first tap switches to the people list; the second tap below opens its filter.
		host.findViewById(R.id.bak_tab_2).performClick();
		Waits.until(() -> travellers(list).size() == 2);

		host.findViewById(R.id.bak_tab_2).performClick();
		Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		View filter = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The chosen filter leaves only the user registered with "F".
		filter.findViewById(R.id.sex_container_2).performClick();
		filter.findViewById(R.id.btn_ok).performClick();

		Waits.until(() -> travellers(list).size() == 1);
		assertEquals("[小鹿]", travellers(list).toString());
	}

	@Test
	public void theFeedKeptForTheNextStartIsStillTheFeedAfterThePeopleTabRefreshes() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String city = "大理" + System.nanoTime();
		final String postId = CircleUsers.post(CircleUsers.register("留影").getString("id"), "古城夜色");
		for (String name : new String[] { "阿一", "阿二" }) {
			CircleUsers.api("areabase/updateUserDestination", "userId", CircleUsers.register(name).getString("id"), "destination", city);
		}
		String me = CircleUsers.signIn(ctx, "常客");
		CircleUsers.api("areabase/updateUserDestination", "userId", me, "destination", city);
		UserConfig.getInstance(ctx).setTargetArea(city);
		UserConfig.getInstance(ctx).save(ctx);

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		StatusFragment status = StatusFragment.newInstance();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, status).commitNow();
		final ListView list = (ListView) host.findViewById(R.id.id_stickynavlayout_innerscrollview);
		Waits.until(() -> position(list, postId) >= 0);
		// The people list loads after the posts, so the same view has shown both.
		host.findViewById(R.id.bak_tab_2).performClick();
		Waits.until(() -> travellers(list).size() == 2);
		String third = CircleUsers.register("阿三").getString("id");
		CircleUsers.api("areabase/updateUserDestination", "userId", third, "destination", city);
		// A refresh while on the people tab loads the third traveller.
		status.onRefresh();
		Waits.until(() -> travellers(list).size() == 3);

		// The kept feed still holds the post, not the people list.
		assertTrue(keptFeedShows(postId));
	}

	/** Whether the next start, with the server out of reach, shows the post in the feed it kept. */
	static boolean keptFeedShows(String postId) {
		System.setProperty("xutils.host.api.app.example", "127.0.0.2");
		try {
			FragmentActivity again = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			final StatusFragment kept = StatusFragment.newInstance();
			again.getSupportFragmentManager().beginTransaction().add(android.R.id.content, kept).commitNow();
			// Waits until the first load state reports failure; by then the list shows what was
			// kept.
			Waits.until(() -> kept.loadState[0] == kept.STATE_LOADING_FAILE);
			return position((ListView) again.findViewById(R.id.id_stickynavlayout_innerscrollview), postId) >= 0;
		} finally {
			// Cleared so that later tests reach the server again.
			System.clearProperty("xutils.host.api.app.example");
		}
	}

	@Test
	public void aFailedStartAfterLeavingTheScreenIsHarmless() throws Exception {
		CircleUsers.signIn(RuntimeEnvironment.getApplication(), "匆匆");
		// Passes if the failure answer, arriving after the fragment is gone, throws nothing.
		Waits.showAndLeave(StatusFragment.newInstance(), "api.app.example");
	}

	@Test
	public void aPostTheServerRefusesIsOfferedAgain() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		CircleUsers.signIn(ctx, "重发");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, StatusFragment.newInstance()).commitNow();

		// the send service's own failure broadcast (the server knows no such user) reaches the feed
		DynamicInfoDB post = new DynamicInfoDB();
		// The server knows no user "0", so the send fails.
		post.setUserId("0");
		post.setContent("发不出去");
		post.setDynamicType("6");
		// The service is built and started directly with the post.
		Robolectric.buildService(SendDycService.class, new Intent(ctx, SendDycService.class).putExtra("dycInfo", post)).create().startCommand(0, 1);
		final TextView state = (TextView) host.findViewById(R.id.send_state_text);
		// The feed's send state shows the failure text offering a retry.
		Waits.until(() -> "发布失败，点击重试".equals(state.getText().toString()));
		// A dialog is also showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
