package com.lanvotia.sameway.activity.message.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.message.FriendActivity;
import com.lanvotia.sameway.activity.message.MessageTestUsers;
import com.lanvotia.sameway.activity.mine.myhomepage.FriendPageActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.MoreSettingActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.UserInfoActivity;
import com.lanvotia.sameway.activity.mine.updateinfo.EditInfoActivity;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** A finds B by B's number or nickname and asks to be friends; asked again, the request stands as sent; B accepts and each is then in the other's contacts; a remark set for a friend names him there. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    /** Types the text into the add-friend search and waits for its one result row. */
    private static ListView searchOne(AddFriendActivity search, String text) {
        EditText edit = search.findViewById(R.id.search_friend_edit);
        edit.setText(text);
        // The search runs from the Enter key, not from a button; only the key-down event is
        // dispatched.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView found = search.findViewById(R.id.addfriendactivity_lmlv_listview);
        Waits.until(() -> MessageTestUsers.adapter(found).getCount() == 1);
        return found;
    }

    @Test
    public void friendRequestIsSentAndAccepted() throws Exception {
        JSONObject a = MessageTestUsers.register("甲");
        JSONObject b = MessageTestUsers.register("乙");

        // A: contacts, add friend, search B's number, add
        MessageTestUsers.loginApp(a);
        // Built after loginApp, so the contacts are A's.
        FriendActivity contacts = Robolectric.buildActivity(FriendActivity.class).setup().get();
        // the search row heads the contact list
        contacts.findViewById(R.id.friend_list).findViewById(R.id.filter_edit).performClick();
        // The click on the search row heads to AddFriendActivity; its intent is taken from the
        // contacts' shadow and passed on, so the search screen starts as the app starts it.
        Intent add = shadowOf(contacts).getNextStartedActivity();
        AddFriendActivity search = Robolectric.buildActivity(AddFriendActivity.class, add).setup().get();
        // The system account is unique per registered user, whereas the nickname 乙 is shared by
        // users of other tests.
        ListView found = searchOne(search, b.getString("systemAccount"));
        assertEquals("乙", ((FansDB) MessageTestUsers.adapter(found).getItem(0)).getNickName());
        // getView builds a fresh row for position 0; its add button's click listener is wired up
        // in getView, so clicking it sends the request.
        MessageTestUsers.adapter(found).getView(0, null, found).findViewById(R.id.add_friend_btn).performClick();
        // The found item's isFriend turns to Y once the request has gone through, so the test
        // waits on the model rather than on the button.
        Waits.until(() -> "Y".equals(((FansDB) MessageTestUsers.adapter(found).getItem(0)).getIsFriend()));

        // B: the request is in B's friend requests; B accepts it
        MessageTestUsers.loginApp(b);
        FriendsApplyActivity requests = Robolectric.buildActivity(FriendsApplyActivity.class).setup().get();
        ListView applies = requests.findViewById(R.id.friend_apply_listview);
        Waits.until(() -> applies.getAdapter().getCount() == 1);
        Friend request = (Friend) applies.getAdapter().getItem(0);
        assertEquals("甲", request.getNickName());
        // The row's more button opens a dialog; clickText clicks the view showing 确定 in the latest
        // dialog and returns false if there is none.
        applies.getAdapter().getView(0, null, applies).findViewById(R.id.friend_apply_more).performClick();
        assertTrue(MessageTestUsers.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // A flag of 1 on the request marks it accepted.
        Waits.until(() -> "1".equals(((Friend) applies.getAdapter().getItem(0)).getFlag()));

        // B's contacts now list A
        FriendActivity bContacts = Robolectric.buildActivity(FriendActivity.class).setup().get();
        ListView list = bContacts.findViewById(R.id.friend_list);
        // The contacts adapter is set only once the list has loaded, so it is checked for null
        // before its count.
        Waits.until(() -> bContacts.adapter != null && bContacts.adapter.getCount() == 1);
        assertEquals("甲", ((SortModel) bContacts.adapter.getItem(0)).getName());
        // Runs any tasks still posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPendingRequestShownInTheViewOfAnAcceptedOneCanBeAccepted() throws Exception {
        // B receives two requests from two new users; the requests are posted straight to the API,
        // so only B ever logs into the app.
        JSONObject b = MessageTestUsers.register("收两份");
        for (String name : new String[] {"先申请", "后申请"}) {
            MessageTestUsers.post("friendRelation/insertFriendRelation", "userId",
                    MessageTestUsers.register(name).getString("userId"), "friendId", b.getString("userId"));
        }
        MessageTestUsers.loginApp(b);
        FriendsApplyActivity requests = Robolectric.buildActivity(FriendsApplyActivity.class).setup().get();
        ListView applies = requests.findViewById(R.id.friend_apply_listview);
        // Both pending requests must be listed; which one is position 0 depends on the order the
        // server answers in.
        Waits.until(() -> applies.getAdapter().getCount() == 2);
        View row = applies.getAdapter().getView(0, null, applies);
        row.findViewById(R.id.friend_apply_more).performClick();
        assertTrue(MessageTestUsers.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // Only the first row is accepted; the second stays pending.
        Waits.until(() -> "1".equals(((Friend) applies.getAdapter().getItem(0)).getFlag()));
        // the accepted row's view, reused for the other request
        row = applies.getAdapter().getView(1, applies.getAdapter().getView(0, row, applies), applies);
        assertTrue(row.findViewById(R.id.friend_apply_more).isEnabled());
    }

    @Test
    public void aUserIsFoundByNickname() throws Exception {
        JSONObject b = MessageTestUsers.register("昵称可搜");
        MessageTestUsers.loginApp(MessageTestUsers.register("找人的"));
        // The nickname 昵称可搜 is used by no other test, so the search has exactly the one row
        // searchOne waits for.
        ListView found = searchOne(Robolectric.buildActivity(AddFriendActivity.class).setup().get(), "昵称可搜");
        assertEquals(b.getString("userId"), ((FansDB) MessageTestUsers.adapter(found).getItem(0)).getId());
    }

    @Test
    public void anUnknownNameIsSaidNotFound() throws Exception {
        MessageTestUsers.loginApp(MessageTestUsers.register("找不到人"));
        AddFriendActivity search = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.search_friend_edit);
        // The empty field's hint names both ways of searching: by number or by nickname.
        assertEquals("请输入途同号或昵称", edit.getHint().toString());
        edit.setText("无此人");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // the people worth meeting are shown instead, headed by the word that nobody was found
        Waits.until(() -> search.getSupportFragmentManager().findFragmentByTag("interest_fragment") != null
                && search.getSupportFragmentManager().findFragmentByTag("interest_fragment").getView() != null);
        // The people-worth-meeting list lives in the fragment tagged interest_fragment, whose view
        // exists only after the wait above.
        ListView interest = search.getSupportFragmentManager().findFragmentByTag("interest_fragment").getView().findViewById(R.id.interest_listview);
        // Row 0 of that list is a header whose first child is the not-found text.
        TextView none = (TextView) ((ViewGroup) interest.getAdapter().getView(0, null, interest)).getChildAt(0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_friend).getVisibility());
        assertEquals("没有找到该用户", none.getText().toString());
    }

    /** A, logged in on the app, has asked to be B's friend; returns B's id. */
    private static String askedToBeFriends(String aName, String bName) throws Exception {
        JSONObject a = MessageTestUsers.register(aName);
        String b = MessageTestUsers.register(bName).getString("userId");
        // The request from A to B is made through the API before A logs in, so A's app starts with
        // it already sent.
        MessageTestUsers.post("friendRelation/insertFriendRelation", "userId", a.getString("userId"), "friendId", b);
        MessageTestUsers.loginApp(a);
        return b;
    }

    @Test
    public void aSecondRequestShowsItAsSent() throws Exception {
        String b = askedToBeFriends("再加一次", "被加的");
        // Opens B's page as seen by A, who has already asked once.
        FriendPageActivity page = Robolectric.buildActivity(FriendPageActivity.class, new Intent().putExtra("friendId", b)).setup().get();
        // The add button is shown only after B's page has loaded, so the test waits before
        // clicking it.
        Waits.until(() -> page.findViewById(R.id.friend_bottom_add).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.friend_bottom_add).performClick();
        // The second request is still answered with the success toast.
        Waits.until(() -> page.getString(R.string.apply_friend_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StandInServer.records("follow", "friendId", b).size());
    }

    @Test
    public void aRemarkSetShowsInTheFriendList() throws Exception {
        // A sets a remark for B from B's profile settings
        String b = askedToBeFriends("记备注", "原名");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("friendId", b)).setup().get();
        // The profile is loaded once B's own nickname is shown; only then is the settings screen
        // opened, so it gets B's data.
        Waits.until(() -> "原名".equals(((TextView) info.findViewById(R.id.nickname)).getText().toString()));
        info.findViewById(R.id.tv_sure).performClick();
        // UserInfoActivity starts its settings for a result; the recorded intent is used to build
        // the settings screen with the same extras.
        MoreSettingActivity more = Robolectric.buildActivity(MoreSettingActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        more.findViewById(R.id.setmarker).performClick();
        // The remark editor is also started for a result from the settings screen; its intent is
        // passed on the same way.
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class,
                shadowOf(more).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) edit.findViewById(R.id.single_line_et)).setText("老同学");
        // title_next saves the remark; 设置成功 in the toast confirms the server took it.
        edit.findViewById(R.id.title_next).performClick();
        Waits.until(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

        // a new start of the app reads the remarks from the server; the contacts list B under it
        SameWayApplication.staticUserRemarkMap.clear();
        // Only set up, not kept: starting MainActivity is what loads the remarks again after the
        // map was cleared above.
        Robolectric.buildActivity(MainActivity.class).setup();
        FriendActivity contacts = Robolectric.buildActivity(FriendActivity.class).setup().get();
        ListView list = contacts.findViewById(R.id.friend_list);
        // The row's title must read the remark instead of B's nickname, and it appears only once
        // the remarks have loaded, so the test polls for it.
        Waits.until(() -> contacts.adapter != null && contacts.adapter.getCount() == 1
                && "老同学".equals(((TextView) contacts.adapter.getView(0, null, list).findViewById(R.id.title)).getText().toString()));
    }
}
