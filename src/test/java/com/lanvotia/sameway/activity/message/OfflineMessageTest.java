/*
 * Checks delivery of a message sent while its recipient had no IM connection. C connects as a
 * Peer, sends to A and disconnects. The app then logs in as A, and the test follows the message
 * from the strangers row in the conversation list, through StrangerCovActivity, into ChatActivity.
 * The receiver's static fields are reset before the test so values left by an earlier test do not
 * carry over.
 */
package com.lanvotia.sameway.activity.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.model.ChatDb;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.services.LoadOfflineMsgWhileReconnectReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** A message sent to a user who is not connected reaches them when they come back (open the app). */
@RunWith(RobolectricTestRunner.class)
public class OfflineMessageTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    @Before
    public void freshProcess() {
        // statics outlive a test in this JVM; a started app has them at their start values
        LoadOfflineMsgWhileReconnectReceiver._lastConnectionTime = 0;
        // Cleared as well, so the receiver is not seen as already busy from an earlier test.
        LoadOfflineMsgWhileReconnectReceiver.isReceiving = false;
    }

    @Test
    public void messageToOfflineUserArrivesWhenTheyComeBack() throws Exception {
        JSONObject a = MessageTestUsers.register("甲");
        JSONObject c = MessageTestUsers.register("丙");
        String aId = a.getString("userId");
        String cId = c.getString("userId");

        // C writes while A is away
        MessageTestUsers.Peer peer = new MessageTestUsers.Peer(c);
        peer.send(aId, "在吗?", 0);
        // C disconnects before A logs in, so the message can reach A only as a message stored
        // while A was away.
        peer.close();

        // A comes back: logs in and the app starts
        MessageTestUsers.loginApp(a);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.radio_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConversationFragment list = ChatTest.conversations(home);
        // C is no one A follows: the message waits under 陌生人消息 (strangers), unread
        Waits.until(() -> stranger(list) != null && stranger(list).getUnreadCount() == 1);
        // The strangers row shows the sender's nickname, a colon and a space, then the text.
        assertEquals("丙: 在吗?", stranger(list).getCovContent());

        // A opens the strangers' conversations, then the one with C
        ListView rows = list.getView().findViewById(R.id.conversation_list);
        // The row's index in covdata is used as its list position, so list positions must match
        // covdata indexes.
        int at = list.covdata.indexOf(stranger(list));
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        // Robolectric only records the started intent; the next screen is built from that intent
        // by hand.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(StrangerCovActivity.class.getName(), open.getComponent().getClassName());
        StrangerCovActivity strangers = Robolectric.buildActivity(StrangerCovActivity.class, open).setup().get();
        ListView strangerRows = strangers.findViewById(R.id.stranger_list);
        // Exactly one stranger conversation is expected: the one with C.
        assertEquals(1, strangerRows.getAdapter().getCount());
        strangerRows.performItemClick(strangerRows.getAdapter().getView(0, null, strangerRows), 0, 0);
        Intent chatIntent = shadowOf(strangers).getNextStartedActivity();
        assertEquals(cId, chatIntent.getStringExtra("friendjid"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        // The chat's last message must be C's text with C's userId as userAccount, i.e. stored as
        // received from C.
        ChatDb last = chat.messages.get(chat.messages.size() - 1);
        assertEquals("在吗?", last.getMsgbody());
        assertEquals(cId, last.getUserAccount());
    }

    /**
     * Returns the first row of the strangers type, or null while none has arrived, which lets
     * Waits.until keep retrying.
     */
    private static ConversationDb stranger(ConversationFragment list) {
        for (ConversationDb row : list.covdata) {
            if (ConversationFragment.ConversationTypeStranger.equals(row.getCovType())) {
                return row;
            }
        }
        return null;
    }
}
