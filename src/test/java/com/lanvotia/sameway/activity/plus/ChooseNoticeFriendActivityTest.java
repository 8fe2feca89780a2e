/*
 * Checks that a friend ticked in the reminder list is kept with the post. Two users sign in and
 * are made friends through the server. DynamicSendActivity then opens the chooser for a result,
 * the one friend is ticked and confirmed, and that result is handed back to the send screen.
 */
package com.lanvotia.sameway.activity.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Reminding friends of a post: a friend ticked in the list is kept with the post. */
@RunWith(RobolectricTestRunner.class)
public class ChooseNoticeFriendActivityTest {

    /**
     * Runs once before the test, so sign-in and the friend list can reach the server.
     */
    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Test
    public void aTickedFriendIsReminded() {
        Application app = RuntimeEnvironment.getApplication();
        String friend = PlusFixtures.signIn(app, "老王");
        // Signing in "提醒人" last makes it the session user, so the list shows that user's friends.
        String me = PlusFixtures.signIn(app, "提醒人");
        // Creates the friendship directly on the server, so the chooser's list holds exactly "老王".
        PlusFixtures.post("friendRelation/insertFriendRelation", "userId", me, "friendId", friend);
        DynamicSendActivity send = Robolectric.buildActivity(DynamicSendActivity.class).setup().get();

        send.findViewById(R.id.send_notice_ll).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(send).getNextStartedActivityForResult();
        ChooseNoticeFriendActivity friends = Robolectric.buildActivity(ChooseNoticeFriendActivity.class, choose.intent).setup().get();
        final ListView list = (ListView) friends.findViewById(R.id.friend_list);
        // Waits until the server's reply has produced the single list row.
        Waits.until(() -> list.getChildCount() == 1);
        assertEquals("老王", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        list.getChildAt(0).findViewById(R.id.item_bg).performClick();
        // The title counts ticked friends against the limit: one tick gives "(1/10)".
        assertEquals("选择途友(1/10)", ((TextView) friends.findViewById(R.id.title_text)).getText().toString());
        friends.findViewById(R.id.title_next).performClick();
        assertTrue(friends.isFinishing());
        // The chooser returns the ticked users' ids under "notice_userid"; with one tick the list
        // must hold exactly the friend's id.
        ArrayList<String> ids = shadowOf(friends).getResultIntent().getStringArrayListExtra("notice_userid");
        assertEquals(1, ids.size());
        assertEquals(friend, ids.get(0));

        shadowOf(send).receiveResult(choose.intent, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        // Once the result is handed back, the send screen reports how many friends will be
        // reminded.
        assertEquals("提醒1位途友", ((TextView) send.findViewById(R.id.send_notice)).getText().toString());
    }
}
