/*
 * Covers A's chat settings for B, opened from the chat page through openSettings. That method
 * registers both users, logs the app in as A, opens the chat and then ChatSetting, and keeps a, b
 * and chat for the test to use. Turning on 屏蔽 must show a notice on the chat page and stop B's
 * messages from reaching A, while a third user's message still arrives. Following and unfollowing
 * are checked through the server's friend query. After each test the IM connection is stopped.
 */
package com.lanvotia.sameway.activity.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.model.ChatDb;
import com.lanvotia.sameway.services.SocketService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** A's chat settings for B, opened from the chat page: stop the chat (B's messages no longer arrive), follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingTest {

    /**
     * Set by openSettings, so these fields are valid only after that call.
     */
    private JSONObject a;
    private JSONObject b;
    private ActivityController<ChatActivity> chat;

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    @After
    public void tearDown() {
        // Stops the IM connection that a test left open, so it does not deliver messages during
        // the next test.
        IMManager.getInstance(SameWayApplication.getContext()).stopConnect();
    }

    private ChatSetting openSettings() throws Exception {
        a = MessageTestUsers.register("甲");
        b = MessageTestUsers.register("乙");
        MessageTestUsers.loginApp(a);
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent(SameWayApplication.getContext(), ChatActivity.class)
                .putExtra("friendjid", b.getString("userId")).putExtra("friendname", "乙")).setup();
        View settings = chat.get().findViewById(R.id.chat_iv_userinfo);
        // The settings button is clicked only once it is enabled.
        Waits.until(settings::isEnabled);
        settings.performClick();
        Intent open = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(ChatSetting.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ChatSetting.class, open).setup().get();
    }

    /** A turns on 屏蔽 in the chat settings for B. */
    private void stopChatWithB() throws Exception {
        View stop = openSettings().findViewById(R.id.chatsetting_cb_stopchat);
        stop.performClick();
        // The checkbox is enabled again once its request is done, and only then does the stop
        // apply on the server.
        Waits.until(stop::isEnabled);
    }

    private boolean state(String action, String... kv) {
        try {
            // True when the server's reply contains "state":1; exceptions become AssertionError,
            // so this can run inside a polled lambda.
            return MessageTestUsers.post(action, kv).toString().contains("\"state\":1");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void stoppedChatShowsTheNoticeOnTheChatPage() throws Exception {
        stopChatWithB();
        // Pausing and resuming the chat makes it read the stop state again and show the notice.
        chat.pause().resume();
        TextView notice = chat.get().findViewById(R.id.chat_tv_stopchat);
        Waits.until(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("您已屏蔽了乙的聊天信息", notice.getText().toString());
    }

    @Test
    public void aShieldedUsersMessageDoesNotArrive() throws Exception {
        stopChatWithB();
        // A's app keeps its IM connection; B, shielded, writes to A, then C does
        SameWayApplication.getContext().startService(new Intent(SameWayApplication.getContext(), SocketService.class));
        MessageTestUsers.runSocketService();
        MessageTestUsers.Peer shielded = new MessageTestUsers.Peer(b);
        JSONObject c = MessageTestUsers.register("丙");
        MessageTestUsers.Peer other = new MessageTestUsers.Peer(c);
        String me = a.getString("userId");
        String cId = c.getString("userId");
        // B writes before C, so once C's message is stored, B's message has had its chance to
        // arrive.
        shielded.send(me, "在吗?", 0);
        other.send(me, "你好", 0);
        shielded.close();
        other.close();
        // C's message arrives, B's (sent before it) does not
        Waits.until(() -> DataSupport.where("myAccount = ? and userAccount = ?", me, cId).count(ChatDb.class) == 1);
        // Zero rows from B shows that the shielded message was dropped rather than delayed.
        assertEquals(0, DataSupport.where("myAccount = ? and userAccount = ?", me, b.getString("userId")).count(ChatDb.class));
    }

    @Test
    public void followAndUnfollowFromChatSettings() throws Exception {
        ChatSetting settings = openSettings();
        String me = a.getString("userId");
        String other = b.getString("userId");
        View follow = settings.findViewById(R.id.chatsetting_bt_addfriend);
        // The follow button is visible at first because A does not follow B yet.
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        Waits.until(() -> state("friendRelation/queryIsOrNoFriendS", "userId", me, "friendId", other));
        View unfollow = settings.findViewById(R.id.chatsetting_bt_heimingdan);
        // The unfollow button appears only after the follow has taken effect.
        Waits.until(() -> unfollow.getVisibility() == View.VISIBLE);
        unfollow.performClick();
        Waits.until(() -> !state("friendRelation/queryIsOrNoFriendS", "userId", me, "friendId", other));
    }
}
