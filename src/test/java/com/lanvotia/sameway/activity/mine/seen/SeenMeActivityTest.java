/*
 * Checks that a visit to a user's page is recorded and shown on that user's "who saw me" screen. A
 * visitor, logged in, opens the owner's page; the login then switches to the owner, whose screen
 * should count and list one visitor.
 */
package com.lanvotia.sameway.activity.mine.seen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.mine.MineUsers;
import com.lanvotia.sameway.activity.mine.myhomepage.UserInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Another user opens my page; "who saw me" then counts and lists that visitor. */
@RunWith(RobolectricTestRunner.class)
public class SeenMeActivityTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    @Test
    public void visitorListed() {
        String myPhone = MineUsers.register("被看的人", "abc123");
        // The owner is registered but not logged in; only their id is needed for the visit.
        String me = MineUsers.idOf(myPhone, "abc123");
        MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("来访者", "abc123"), "abc123");
        // Opening another user's page with `friendId` is what records the visit.
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("friendId", me)).setup().get();
        // Waits for the page to load the owner's nickname, so the visit has reached the server
        // before the login changes.
        Waits.until(() -> "被看的人".equals(((TextView) page.findViewById(R.id.nickname)).getText().toString()));

        // Switching to the owner makes the seen screen query the owner's visitors.
        MineUsers.login(RuntimeEnvironment.getApplication(), myPhone, "abc123");
        SeenMeActivity seen = Robolectric.buildActivity(SeenMeActivity.class).setup().get();
        ListView list = (ListView) seen.findViewById(R.id.listview);
        // Rows beyond the headers mean the visitor list has loaded.
        Waits.until(() -> list.getChildCount() > list.getHeaderViewsCount());
        assertEquals("总访客量: 1", ((TextView) seen.findViewById(R.id.totalnum)).getText().toString());
        assertEquals("来访者", ((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.user_name)).getText().toString());
    }
}
