/*
 * Checks that the interest list opened from the contacts shows users who share a tag with the
 * logged-in user and leaves out users who do not. The test makes two fresh tags through the API,
 * gives one to the user and to a second user, and gives the other tag to a third user. It then
 * logs the first user in and opens the interest screen from the contact list's header. Finally it
 * reads the nicknames shown there.
 */
package com.lanvotia.sameway.activity.message.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.message.FriendActivity;
import com.lanvotia.sameway.activity.message.MessageTestUsers;
import com.lanvotia.sameway.model.FansDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** 感兴趣的人, from the contacts: the users who share a tag with me are listed, the others not. */
@RunWith(RobolectricTestRunner.class)
public class InterestActivityTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    /**
     * Returns the nicknames in adapter order; it returns an empty list while the adapter is still
     * null, so polling can begin before the list loads.
     */
    private static List<String> names(ListView list) {
        List<String> l = new ArrayList<>();
        Adapter a = MessageTestUsers.adapter(list);
        for (int i = 0; a != null && i < a.getCount(); i++) l.add(((FansDB) a.getItem(i)).getNickName());
        return l;
    }

    @Test
    public void listsTheUsersSharingATag() throws Exception {
        JSONObject me = MessageTestUsers.register("爱爬山");
        JSONObject same = MessageTestUsers.register("也爬山");
        JSONObject other = MessageTestUsers.register("爱下棋");
        // The nanoTime suffix makes the tag name new on every run, so no user from another test
        // shares it. The id of the new tag is read from result.id.
        String hiking = MessageTestUsers.post("tags/add", "name", "爬山" + System.nanoTime(), "userId", me.getString("userId"))
                .getJSONObject("result").getString("id");
        String chess = MessageTestUsers.post("tags/add", "name", "下棋" + System.nanoTime(), "userId", other.getString("userId"))
                .getJSONObject("result").getString("id");
        // The user and 也爬山 share the hiking tag; 爱下棋 has only the chess tag.
        MessageTestUsers.post("tags/insertUserTags", "tagId", hiking, "userId", me.getString("userId"));
        MessageTestUsers.post("tags/insertUserTags", "tagId", hiking, "userId", same.getString("userId"));
        MessageTestUsers.post("tags/insertUserTags", "tagId", chess, "userId", other.getString("userId"));

        MessageTestUsers.loginApp(me);
        FriendActivity contacts = Robolectric.buildActivity(FriendActivity.class).setup().get();
        // The interest entry sits in the header of the contact list, so it is found through the
        // list view.
        contacts.findViewById(R.id.friend_list).findViewById(R.id.interestperson).performClick();
        Intent open = shadowOf(contacts).getNextStartedActivity();
        assertEquals(InterestActivity.class.getName(), open.getComponent().getClassName());
        InterestActivity interest = Robolectric.buildActivity(InterestActivity.class, open).setup().get();
        ListView list = interest.findViewById(R.id.interest_listview);
        // The list is checked for 爱下棋 only after 也爬山 has appeared. Otherwise an empty list, not
        // yet loaded, would pass the assertFalse.
        Waits.until(() -> names(list).contains("也爬山"));
        assertFalse(names(list).contains("爱下棋"));
    }
}
