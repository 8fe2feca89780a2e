/*
 * Checks the notice rows of the conversation list. The API records an action by B (comment, like,
 * sign-up, trip) on something of A's. The test waits for the matching ConversationFragment row to
 * reach the expected unread count, opens it and waits for the notice screen's list to fill. Most
 * tests log A in and run SocketService first, so the notice arrives while A is connected. One test
 * logs in after the action to see the stored notice, and some build the notice screen directly.
 * The last tests drive the accept and ignore menus of sign-up rows, including clicks made before
 * the first answer arrives.
 */
package com.lanvotia.sameway.activity.message.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.friendsCircle.JoinTableActivity;
import com.lanvotia.sameway.activity.message.ConversationFragment;
import com.lanvotia.sameway.activity.message.MessageTestUsers;
import com.lanvotia.sameway.activity.message.TravelNoticeActivity;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.InviteCommentDB;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** B acts on A's post, invitation or ride while A has the app open: the notice row counts it and opening it lists it. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    private JSONObject a;
    private JSONObject b;
    private String aId;
    private String bId;
    /**
     * Set by comeBackAsA and used by openRow and row; JUnit creates a new instance per test, so
     * they start null.
     */
    private MainActivity home;
    private ConversationFragment conversations;

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    @After
    public void tearDown() {
        // Ends the app's IM connection that comeBackAsA opened through runSocketService.
        IMManager.getInstance(SameWayApplication.getContext()).stopConnect();
    }

    private void openMessagesAsA() throws Exception {
        registerAAndB();
        comeBackAsA();
    }

    private void registerAAndB() throws Exception {
        a = MessageTestUsers.register("甲");
        b = MessageTestUsers.register("乙");
        aId = a.getString("userId");
        bId = b.getString("userId");
    }

    /** A logs in: the app starts with its IM connection, on the messages tab. */
    private void comeBackAsA() throws Exception {
        // The login comes before the activity, so the screen and the service it starts both see
        // A's session.
        MessageTestUsers.loginApp(a);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's setup must have requested SocketService; runSocketService fails the test
        // if it did not.
        MessageTestUsers.runSocketService();
        home.findViewById(R.id.radio_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps the last ConversationFragment found; conversations stays null if the tab created
        // none.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationFragment) {
                conversations = (ConversationFragment) f;
            }
        }
    }

    /** Waits for the row of covType with count unread, clicks it and starts the screen it opens, of the class expected. */
    private <T extends Activity> T openRow(String covType, int unread, Class<T> expected) {
        // The count must match exactly, so a row with more unread notices than expected never
        // satisfies the wait.
        Waits.until(() -> row(covType) != null && row(covType).getUnreadCount() == unread);
        ListView rows = conversations.getView().findViewById(R.id.conversation_list);
        // The covdata index is used as the list position, so list positions must match covdata
        // indexes.
        int at = conversations.covdata.indexOf(row(covType));
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        // The click only records the intent. The screen is then built from that intent, so it gets
        // the extras the row put in it.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(expected.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(expected, open).setup().get();
    }

    private ConversationDb row(String covType) {
        for (ConversationDb r : conversations.covdata) {
            if (covType.equals(r.getCovType())) {
                return r;
            }
        }
        return null;
    }

    private static void waitRows(Activity screen, int listId, int n) {
        ListView list = screen.findViewById(listId);
        // Counts through the unwrapped adapter, so header and footer views are not counted as
        // rows.
        Waits.until(() -> MessageTestUsers.adapter(list).getCount() == n);
    }

    /**
     * Creates a personal post by A; the reply's result field is the new post's id.
     */
    private String post() throws Exception {
        return MessageTestUsers.post("dynamic/insertPersonalDynamic", "userId", aId, "content", "海边", "city", "厦门")
                .getString("result");
    }

    /**
     * Creates an invitation by A whose begin time is far in the future; the result field is its
     * id.
     */
    private String invitation() throws Exception {
        return MessageTestUsers.post("activity/insertActivity", "userId", aId, "topic", "爬山", "address", "厦门",
                "targetArea", "武夷山", "beginTime", "2099-01-01 08:00:00", "inviterSex", "A").getString("result");
    }

    @Test
    public void commentOnMyPostShowsInCircleNotices() throws Exception {
        openMessagesAsA();
        // B comments while A is connected, so the notice arrives while the app is open.
        MessageTestUsers.post("comments/addComments", "dynamicId", post(), "commentId", bId, "commentContent", "真美");
        MessageBoardNotificationActivity notices = openRow(ConversationFragment.ConversationTypeMessage, 1,
                MessageBoardNotificationActivity.class);
        waitRows(notices, R.id.messageboard_comment_item, 1);
    }

    @Test
    public void commentMadeWhileIWasAwayShowsWhenILogIn() throws Exception {
        registerAAndB();
        // The comment exists before A logs in, so the count must come from what the app loads at
        // start.
        MessageTestUsers.post("comments/addComments", "dynamicId", post(), "commentId", bId, "commentContent", "真美");
        comeBackAsA();
        MessageBoardNotificationActivity notices = openRow(ConversationFragment.ConversationTypeMessage, 1,
                MessageBoardNotificationActivity.class);
        waitRows(notices, R.id.messageboard_comment_item, 1);
    }

    @Test
    public void likeOfMyPostShowsInPraiseNotices() throws Exception {
        openMessagesAsA();
        MessageTestUsers.post("greate/insertGreateInfo", "dynamicId", post(), "greatePeople", bId);
        // The praise screen is built directly, without passing through a conversation row.
        MessageBoardPraiseActivity praise = Robolectric.buildActivity(MessageBoardPraiseActivity.class).setup().get();
        waitRows(praise, R.id.messageboard_praise_listview, 1);
        ListView list = praise.findViewById(R.id.messageboard_praise_listview);
        // Renders the first row, so an exception thrown while binding the like notice fails the
        // test.
        list.getAdapter().getView(0, null, list);
    }

    @Test
    public void commentOnMyInvitationShowsInInvitationNotices() throws Exception {
        openMessagesAsA();
        MessageTestUsers.post("comments/insertActivityComments", "activityId", invitation(), "commentId", bId,
                "commentContent", "带我一个");
        InviteNotificationActivity notices = openRow(ConversationFragment.ConversationTypeInvite, 1,
                InviteNotificationActivity.class);
        waitRows(notices, R.id.comment_item, 1);
    }

    @Test
    public void commentOnAnInvitationIDeletedStillShowsInInvitationNotices() throws Exception {
        openMessagesAsA();
        String invitation = invitation();
        MessageTestUsers.post("comments/insertActivityComments", "activityId", invitation, "commentId", bId,
                "commentContent", "带我一个");
        // The invitation is deleted after the comment, yet the comment notice must still be
        // listed.
        MessageTestUsers.post("activity/deleteActivityInfo", "id", invitation);
        InviteNotificationActivity notices = Robolectric.buildActivity(InviteNotificationActivity.class).setup().get();
        waitRows(notices, R.id.comment_item, 1);
    }

    @Test
    public void likeOfMyInvitationShowsInInvitationPraise() throws Exception {
        openMessagesAsA();
        MessageTestUsers.post("greate/insertActivityGreateInfo", "activityId", invitation(), "greatePeople", bId);
        InvitePraiseActivity praise = Robolectric.buildActivity(InvitePraiseActivity.class).setup().get();
        waitRows(praise, R.id.invite_praise_listview, 1);
    }

    @Test
    public void signUpForMyInvitationOpensItsSignUps() throws Exception {
        openMessagesAsA();
        MessageTestUsers.post("applyActivity/applyJoinActivity", "activityId", invitation(), "applyUserId", bId);
        JoinTableActivity signUps = openRow(ConversationFragment.ConversationTypeApply, 1, JoinTableActivity.class);
        // The sign-up row opens the sign-up management screen, recognised by its title text.
        assertEquals("报名管理", ((TextView) signUps.findViewById(R.id.title_text)).getText().toString());
        waitRows(signUps, R.id.join_people_list, 1);
    }

    @Test
    public void signUpForMyRideShowsInCarpoolNotices() throws Exception {
        openMessagesAsA();
        // Unlike posts and invitations, the ride reply nests the id inside a result object.
        String ride = MessageTestUsers.post("freeRide/insertFreeRideInfo", "userId", aId, "type", "1",
                "depaPlace", "同安", "destPlace", "长汀", "depaTime", "2099-01-01 08:00:00", "content", "顺路")
                .getJSONObject("result").getString("id");
        MessageTestUsers.post("freeRideComment/applyFreeRide", "freeRideId", ride, "applyUserId", bId);
        SFCarNotificationActivity notices = openRow(ConversationFragment.ConversationTypeSFCar, 1,
                SFCarNotificationActivity.class);
        waitRows(notices, R.id.sfcar_notification_lmlv_list, 1);
    }

    @Test
    public void tripOfSomeoneIFollowShowsInTravelNotices() throws Exception {
        openMessagesAsA();
        // A follows B first; the trip notice is expected only for someone A follows.
        MessageTestUsers.post("friendRelation/insertFriendRelation", "userId", aId, "friendId", bId);
        MessageTestUsers.post("setoutplan/insertSetoutPlan", "userId", bId, "releasePlace", "厦门",
                "destination", "拉萨", "setoutDate", "2099-01-01", "reason", "旅游");
        TravelNoticeActivity notices = openRow(ConversationFragment.ConversationTypeTravel, 1, TravelNoticeActivity.class);
        waitRows(notices, R.id.listview, 1);
    }

    @Test
    public void ignoringTwoSignUpsInARowRemovesBoth() throws Exception {
        registerAAndB();
        String invitation = invitation();
        JSONObject c = MessageTestUsers.register("丙");
        MessageTestUsers.post("applyActivity/applyJoinActivity", "activityId", invitation, "applyUserId", bId);
        MessageTestUsers.post("applyActivity/applyJoinActivity", "activityId", invitation, "applyUserId", c.getString("userId"));
        // No SocketService is run here, so the notice screen must load the two sign-ups on its own
        // after login.
        MessageTestUsers.loginApp(a);
        InviteNotificationActivity notices = Robolectric.buildActivity(InviteNotificationActivity.class).setup().get();
        waitRows(notices, R.id.comment_item, 2);
        ListView list = notices.findViewById(R.id.comment_item);
        // the second is ignored before the answer to the first arrives
        for (int i = 0; i < 2; i++) {
            // Each row's menu is opened and its ignore button clicked with no idling in between,
            // so both requests are pending at once; the list must still end empty.
            MessageTestUsers.adapter(list).getView(i, null, list).findViewById(R.id.apply_more).performClick();
            assertTrue(MessageTestUsers.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "忽略"));
        }
        waitRows(notices, R.id.comment_item, 0);
    }

    @Test
    public void acceptingAnApplicationTellsTheApplicant() throws Exception {
        openMessagesAsA();
        String invitation = invitation();
        MessageTestUsers.post("applyActivity/applyJoinActivity", "activityId", invitation, "applyUserId", bId);
        ApplyManagerActivity manager = Robolectric.buildActivity(ApplyManagerActivity.class,
                new Intent().putExtra("themeId", invitation)).setup().get();
        waitRows(manager, R.id.apply_manager_listview, 1);
        ListView list = manager.findViewById(R.id.apply_manager_listview);
        // Renders the row, clicks its menu button and confirms in the dialog that opens.
        android.view.View item = list.getAdapter().getView(0, null, list);
        item.findViewById(R.id.apply_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(MessageTestUsers.clickText(dialog.getWindow().getDecorView(), "确定"));
        // Polls B's notices through the API until the reply mentions the acceptance. Checked
        // exceptions are rethrown as AssertionError because the condition cannot throw them.
        Waits.until(() -> {
            try {
                return MessageTestUsers.post("notice/queryNoticeCount", "userId", bId).toString().contains("接受了你的报名");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void acceptingAnApplicationMarksThatOneThoughAnotherIsOpenedBeforeTheAnswer() throws Exception {
        openMessagesAsA();
        String invitation = invitation();
        MessageTestUsers.post("applyActivity/applyJoinActivity", "activityId", invitation, "applyUserId", bId);
        MessageTestUsers.post("applyActivity/applyJoinActivity", "activityId", invitation, "applyUserId",
                MessageTestUsers.register("丙").getString("userId"));
        ApplyManagerActivity manager = Robolectric.buildActivity(ApplyManagerActivity.class,
                new Intent().putExtra("themeId", invitation)).setup().get();
        waitRows(manager, R.id.apply_manager_listview, 2);
        ListView list = manager.findViewById(R.id.apply_manager_listview);
        // The row objects are taken before any click, so their state can be read after the answer
        // arrives.
        InviteCommentDB first = (InviteCommentDB) MessageTestUsers.adapter(list).getItem(0);
        InviteCommentDB second = (InviteCommentDB) MessageTestUsers.adapter(list).getItem(1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.apply_more).performClick();
        assertTrue(MessageTestUsers.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // The second row's menu is opened before the first answer arrives, and nothing is
        // confirmed in it.
        list.getAdapter().getView(1, null, list).findViewById(R.id.apply_more).performClick();
        // Waits until either row is marked state 1, then requires that it is the confirmed row and
        // not the one whose menu was opened last.
        Waits.until(() -> "1".equals(first.getState()) || "1".equals(second.getState()));
        assertEquals("1", first.getState());
        assertTrue(!"1".equals(second.getState()));
    }
}
