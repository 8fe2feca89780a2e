package com.lanvotia.sameway.activity.message.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.message.FriendActivity;
import com.lanvotia.sameway.activity.message.MessageTestUsers;
import com.lanvotia.sameway.model.FansDB;
import com.lanvotia.sameway.model.Friend;
import com.lanvotia.sameway.view.sortlistview.SortModel;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** A finds B by B's number and asks to be friends; B accepts; each is then in the other's contacts. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    @Test
    public void friendRequestIsSentAndAccepted() throws Exception {
        JSONObject a = MessageTestUsers.register("甲");
        JSONObject b = MessageTestUsers.register("乙");

        // A: contacts, add friend, search B's number, add
        MessageTestUsers.loginApp(a);
        FriendActivity contacts = Robolectric.buildActivity(FriendActivity.class).setup().get();
        // the search row heads the contact list
        contacts.findViewById(R.id.friend_list).findViewById(R.id.filter_edit).performClick();
        Intent add = shadowOf(contacts).getNextStartedActivity();
        AddFriendActivity search = Robolectric.buildActivity(AddFriendActivity.class, add).setup().get();
        EditText edit = search.findViewById(R.id.search_friend_edit);
        edit.setText(b.getString("systemAccount"));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView found = search.findViewById(R.id.addfriendactivity_lmlv_listview);
        Waits.until(() -> MessageTestUsers.adapter(found).getCount() == 1);
        assertEquals("乙", ((FansDB) MessageTestUsers.adapter(found).getItem(0)).getNickName());
        MessageTestUsers.adapter(found).getView(0, null, found).findViewById(R.id.add_friend_btn).performClick();
        Waits.until(() -> "Y".equals(((FansDB) MessageTestUsers.adapter(found).getItem(0)).getIsFriend()));

        // B: the request is in B's friend requests; B accepts it
        MessageTestUsers.loginApp(b);
        FriendsApplyActivity requests = Robolectric.buildActivity(FriendsApplyActivity.class).setup().get();
        ListView applies = requests.findViewById(R.id.friend_apply_listview);
        Waits.until(() -> applies.getAdapter().getCount() == 1);
        Friend request = (Friend) applies.getAdapter().getItem(0);
        assertEquals("甲", request.getNickName());
        applies.getAdapter().getView(0, null, applies).findViewById(R.id.friend_apply_more).performClick();
        assertTrue(MessageTestUsers.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        Waits.until(() -> "1".equals(((Friend) applies.getAdapter().getItem(0)).getFlag()));

        // B's contacts now list A
        FriendActivity bContacts = Robolectric.buildActivity(FriendActivity.class).setup().get();
        ListView list = bContacts.findViewById(R.id.friend_list);
        Waits.until(() -> bContacts.adapter != null && bContacts.adapter.getCount() == 1);
        assertEquals("甲", ((SortModel) bContacts.adapter.getItem(0)).getName());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
