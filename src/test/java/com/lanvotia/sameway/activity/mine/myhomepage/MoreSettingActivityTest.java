package com.lanvotia.sameway.activity.mine.myhomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.mine.MineUsers;
import com.lanvotia.sameway.activity.mine.setting.blacklist.BlackListManageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** A friend put on the black list from his profile's settings leaves the chat friend list and shows in the black list. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingActivityTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    /**
     * Depth-first search for the first `TextView` whose whole text equals `text`, or null; used
     * for the dialog button and the black list row, which have no id here.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Asks the server for a user's friends; an empty array means no friendship remains.
     */
    private static JSONArray friendsOf(String id) {
        return MineUsers.post("friendRelation/queryFriend", "userId", id).getJSONArray("result");
    }

    @Test
    public void blacklistedFriendLeavesChat() {
        String other = MineUsers.idOf(MineUsers.register("黑名单", "abc123"), "abc123");
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("拉黑的人", "abc123"), "abc123");
        // A relation is inserted in each direction, so both friend lists start non-empty.
        MineUsers.post("friendRelation/insertFriendRelation", "userId", me, "friendId", other);
        MineUsers.post("friendRelation/insertFriendRelation", "userId", other, "friendId", me);
        assertEquals(1, friendsOf(me).size());

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("friendId", other)).setup().get();
        // Waits for the profile to load the friend's nickname before its settings button is used.
        Waits.until(() -> "黑名单".equals(((TextView) info.findViewById(R.id.nickname)).getText().toString()));
        info.findViewById(R.id.tv_sure).performClick();
        // The settings screen is started for result; its intent carries the friend to act on.
        Intent toMore = shadowOf(info).getNextStartedActivityForResult().intent;
        MoreSettingActivity more = Robolectric.buildActivity(MoreSettingActivity.class, toMore).setup().get();

        more.findViewById(R.id.addtoblack).performClick();
        // Blacklisting is only sent after the confirm dialog's button is clicked.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Waits.until(() -> "新增黑名单成功!".equals(ShadowToast.getTextOfLatestToast()));

        // Both directions of the friendship must be gone, not only the current user's.
        assertTrue(friendsOf(me).isEmpty());
        assertTrue(friendsOf(other).isEmpty());
        BlackListManageActivity black = Robolectric.buildActivity(BlackListManageActivity.class).setup().get();
        ListView list = (ListView) black.findViewById(R.id.messageboard_praise_listview);
        // The black list loads asynchronously, so the test waits for the friend's name to appear
        // among its rows.
        Waits.until(() -> findText(list, "黑名单") != null);
    }
}
