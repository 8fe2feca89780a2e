/*
 * Opens older activities directly and checks what they show or start, using users created through
 * CircleUsers and a server started once per class. Work that answers over HTTP is awaited with
 * Waits.until, and toasts, list adapters and started intents are read back. invite posts an
 * invitation and returns the id the server gives back. topics lists the topics in a ListView's
 * adapter in display order.
 */
package com.lanvotia.sameway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.friendsCircle.CircleUsers;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.message.MessageTestUsers;
import com.lanvotia.sameway.find.HobbyActivity;
import com.lanvotia.sameway.model.DetailDb;
import com.lanvotia.sameway.model.UserConfig;
import com.lidroid.xutils.HttpUtils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The older screens that stay reachable from their manifest entries: what each shows when opened. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	@Test
	public void theLoadingScreenWithASavedUserFindsNoChatServerAndGoesOnToTheMainScreen() throws Exception {
		// A saved, signed-in user is present before the loading screen starts; during setup the
		// screen starts MainActivity and finishes itself.
		CircleUsers.signIn(RuntimeEnvironment.getApplication(), "老用户");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), TestUsers.nextStarted().getComponent().getClassName());
		assertTrue(loading.isFinishing());
	}

	@Test
	public void theLoadingScreenWithNoSavedUserOffersLoginAndRegister() {
		UserConfig.setInstance(null);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The login button starts hidden and appears only after time passes.
		final View login = loading.findViewById(R.id.loding_login);
		assertFalse(login.isShown());
		Waits.until(() -> {
			// Waits.until's own idle runs only what is due now; advancing the clock 500 ms per
			// pass lets the loading screen's delayed steps run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return login.isShown();
		});
		assertTrue(loading.findViewById(R.id.loding_regist).isShown());
		login.performClick();
		assertEquals(LoginActivity.class.getName(), TestUsers.nextStarted().getComponent().getClassName());
	}

	@Test
	public void addingAFriendWithoutAnyGroupAsksForOne() {
		AddFriendGroupActivity add = Robolectric.buildActivity(AddFriendGroupActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddFriendGroupActivity.class).putExtra("jid", "friend@im")).setup().get();
		// A condition that is already true just runs the main looper once, letting the screen's
		// startup work finish before the click.
		Waits.until(() -> true);
		add.findViewById(R.id.add_friend_comite).performClick();
		// With no friend group chosen, submitting only shows this toast.
		assertEquals("请添加好友列表", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theOldSearchFindsAStoredUserByHisId() throws Exception {
		String id = CircleUsers.register("旧搜索").getString("id");
		// A second user exists so that the check below shows the search returns only the matching
		// id.
		CircleUsers.register("旁人");
		FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		((EditText) find.findViewById(R.id.find_userid)).setText(id);
		find.findViewById(R.id.find_search).performClick();
		// The screen puts the raw JSON answer in a toast, so the found user's nickName is matched
		// in its text.
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("\"nickName\":\"旧搜索\""));
		assertFalse(ShadowToast.getTextOfLatestToast().contains("旁人"));
		((EditText) find.findViewById(R.id.find_userid)).setText("99999999");
		find.findViewById(R.id.find_search).performClick();
		// An id that no user has is expected to bring back resultCode 10001 in the answer.
		Waits.until(() -> ShadowToast.getTextOfLatestToast().contains("\"resultCode\":10001"));
	}

	private static String invite(String owner, String topic) throws Exception {
		// Start time three days ahead (3 × 86,400,000 ms), formatted as yyyy-MM-dd HH:mm:ss.
		String begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3 * 86400000L));
		// The result field of the answer is the new activity's id, which the test later passes as
		// activityId to join it.
		return CircleUsers.api("activity/insertActivity", "userId", owner, "topic", topic, "beginTime", begin,
				"inviterSex", "N", "payType", "1", "address", "江边").getString("result");
	}

	private static String topics(ListView list) {
		StringBuilder s = new StringBuilder();
		// Each item is a DetailDb, and a ';' follows every topic, e.g. "周末徒步;江边烧烤;".
		for (int i = 0; i < MessageTestUsers.adapter(list).getCount(); i++) {
			s.append(((DetailDb) MessageTestUsers.adapter(list).getItem(i)).getTopic()).append(';');
		}
		return s.toString();
	}

	@Test
	public void theInvitationListsShowWhatTheUserPostedAndJoined() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String owner = CircleUsers.register("组局人").getString("id");
		invite(owner, "江边烧烤");
		String hike = invite(owner, "周末徒步");
		String me = CircleUsers.signIn(ctx, "驴友");
		// The signed-in user joins only the hike, so the joined list should hold just that one.
		CircleUsers.api("applyActivity/applyJoinActivity", "activityId", hike, "applyUserId", me);

		// friendId selects whose posted invitations the screen lists; here it is the owner's.
		MyPublishinviteActivity posted = Robolectric.buildActivity(MyPublishinviteActivity.class,
				new Intent(ctx, MyPublishinviteActivity.class).putExtra("friendId", owner)).setup().get();
		final ListView postedList = (ListView) posted.findViewById(R.id.message_list1);
		Waits.until(() -> MessageTestUsers.adapter(postedList).getCount() == 2);
		// The later invitation comes first.
		assertEquals("周末徒步;江边烧烤;", topics(postedList));

		// Built with no extras, so it lists the invitations the signed-in user joined.
		MyTakeinviteActivity joined = Robolectric.buildActivity(MyTakeinviteActivity.class).setup().get();
		final ListView joinedList = (ListView) joined.findViewById(R.id.message_list1);
		Waits.until(() -> MessageTestUsers.adapter(joinedList).getCount() == 1);
		assertEquals("周末徒步;", topics(joinedList));
		// The list is visible once it has an item.
		assertEquals(View.VISIBLE, joinedList.getVisibility());
	}

	@Test
	public void aHobbyTypedInIsAddedAndKept() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		final String me = CircleUsers.signIn(ctx, "爱好者");
		// HttpUtils runs its requests on this static executor; its task counts are read through
		// reflection.
		ThreadPoolExecutor http = ReflectionHelpers.getStaticField(HttpUtils.class, "EXECUTOR");
		// Tasks submitted before the screen opens are counted here, so completed tasks rising
		// above this mark means a request from the screen has finished.
		long sent = http.getTaskCount();
		HobbyActivity hobby = Robolectric.buildActivity(HobbyActivity.class).setup().get();
		// the screen's own (empty) list is answered before the hobby goes in: it shows nothing, so wait for its request to end
		Waits.until(() -> http.getCompletedTaskCount() > sent);
		((EditText) hobby.findViewById(R.id.et_hobby)).setText("登山");
		// Clicking sure sends the typed hobby; the grid then shows it and the text field is
		// cleared.
		hobby.findViewById(R.id.tv_sure).performClick();
		final GridView grid = (GridView) hobby.findViewById(R.id.gridview);
		Waits.until(() -> grid.getAdapter().getCount() == 1);
		assertEquals("", ((TextView) hobby.findViewById(R.id.et_hobby)).getText().toString());

		// A new screen loads the hobbies again, showing the added one was stored rather than held
		// only by the first screen.
		HobbyActivity again = Robolectric.buildActivity(HobbyActivity.class).setup().get();
		final GridView kept = (GridView) again.findViewById(R.id.gridview);
		Waits.until(() -> kept.getAdapter().getCount() == 1);
		// The kept item is the typed text itself.
		assertEquals("登山", kept.getAdapter().getItem(0));
	}
}
