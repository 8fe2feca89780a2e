/*
 * Checks end to end that a follow made through the API reaches a logged-in user in two places: the
 * follow-notice row in the conversation list and the fans list. The test logs A in, opens the
 * message tab and takes its ConversationFragment. It then posts B's follow and polls that
 * fragment's covdata for the notice row. Clicking the row must start FansNotificationActivity,
 * which is built from the captured intent and must list B. A separate FansActivity built for A's
 * id must also list B. The IM connection opened during the test is closed after each test.
 */
package com.lanvotia.sameway.activity.message.fans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.message.ConversationFragment;
import com.lanvotia.sameway.activity.message.MessageTestUsers;
import com.lanvotia.sameway.activity.message.conversation.FansNotificationActivity;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.FansDB;
import com.lanvotia.sameway.model.FansNotificationDB;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** B follows A while A has the app open: the follow notice is counted in A's messages and B is in A's fans. */
@RunWith(RobolectricTestRunner.class)
public class FansTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    @After
    public void tearDown() {
        // Runs after every test, so the socket connection started by runSocketService does not
        // stay open into the next test.
        IMManager.getInstance(SameWayApplication.getContext()).stopConnect();
    }

    @Test
    public void newFollowerShowsInNoticeCountAndFansList() throws Exception {
        JSONObject a = MessageTestUsers.register("甲");
        JSONObject b = MessageTestUsers.register("乙");
        String aId = a.getString("userId");
        MessageTestUsers.loginApp(a);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The socket service is started after MainActivity is set up and before B follows. The
        // follow notice is then counted live while A has the app open, as the class comment
        // describes.
        MessageTestUsers.runSocketService();
        home.findViewById(R.id.radio_message).performClick();
        // Runs the main-looper tasks posted by the tab click, including the fragment change, so
        // the fragment manager below already holds the conversation fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps the last ConversationFragment found; if none is attached, list stays null and the
        // first use of conversations throws.
        ConversationFragment list = null;
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationFragment) {
                list = (ConversationFragment) f;
            }
        }
        // The lambdas below need a final variable, and list is reassigned inside the loop, so it
        // is copied here.
        final ConversationFragment conversations = list;

        // B follows A (from B's phone)
        MessageTestUsers.post("friendRelation/insertFriendRelation", "userId", b.getString("userId"), "friendId", aId);

        // A's messages count one follow notice
        Waits.until(() -> followNotice(conversations) != null && followNotice(conversations).getUnreadCount() == 1);

        // the notice list shows who followed
        ListView rows = conversations.getView().findViewById(R.id.conversation_list);
        // The index in covdata is used as the adapter position and as the item id. This assumes
        // the list rows are in covdata order.
        int at = conversations.covdata.indexOf(followNotice(conversations));
        // getView builds a fresh row for that position, only so performItemClick has a view to
        // pass to the item-click listener.
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        // Takes the intent the row click started; the assertion fails if it opened anything but
        // the fans-notice screen.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(FansNotificationActivity.class.getName(), open.getComponent().getClassName());
        FansNotificationActivity notices = Robolectric.buildActivity(FansNotificationActivity.class, open).setup().get();
        ListView noticeRows = notices.findViewById(R.id.fansnotifiation_listview);
        // The notice list fills after the activity is set up, so the test waits for exactly one
        // row: B's follow.
        Waits.until(() -> MessageTestUsers.adapter(noticeRows).getCount() == 1);
        assertEquals("乙", ((FansNotificationDB) MessageTestUsers.adapter(noticeRows).getItem(0)).getNickName());

        // and B is in A's fans
        Intent fansIntent = new Intent(home, FansActivity.class).putExtra("friendId", aId);
        // The friendId extra carries A's id, so the fans shown are A's fans, where B must be the
        // only row.
        FansActivity fans = Robolectric.buildActivity(FansActivity.class, fansIntent).setup().get();
        ListView fanRows = fans.findViewById(R.id.fansactivity_lmlv_listview);
        Waits.until(() -> MessageTestUsers.adapter(fanRows).getCount() == 1);
        assertEquals("乙", ((FansDB) MessageTestUsers.adapter(fanRows).getItem(0)).getNickName());
    }

    /**
     * Returns the first row whose covType is the fans type, or null. It is called again on every
     * poll because covdata changes as notices arrive.
     */
    private static ConversationDb followNotice(ConversationFragment list) {
        for (ConversationDb row : list.covdata) {
            if (ConversationFragment.ConversationTypeFans.equals(row.getCovType())) {
                return row;
            }
        }
        return null;
    }
}
