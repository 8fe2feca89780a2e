package com.lanvotia.sameway.activity.mine.myinvite;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.mine.MineUsers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** "My invitations" lists, on its published tab, the invitation the user published; its tabs' requests failing after the user has left are harmless. */
@RunWith(RobolectricTestRunner.class)
public class InviteManagerFragmentTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    @Test
    public void publishedInvitationListed() {
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("邀约人", "abc123"), "abc123");
        MineUsers.post("activity/insertActivity", "userId", me, "topic", "周末爬山", "targetArea", "北京",
                "beginTime", "2030-05-01 09:00:00", "mode", "0");

        InviteManagerFragment invites = Robolectric.buildActivity(InviteManagerFragment.class).setup().get();
        ListView list = (ListView) invites.findViewById(R.id.messageboard_praise_listview);
        Waits.until(() -> list.getChildCount() > list.getHeaderViewsCount());
        TextView first = (TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.content);
        assertEquals("周末爬山", first.getText().toString());
    }

    /** Shows the tab (its request goes out as it is made), leaves the screen, and lets the request to the unreachable server fail. */
    private static void showAndLeaveWhileFailing(Fragment tab) {
        MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("离开者", "abc123"), "abc123");
        Waits.showAndLeave(tab, "api.service.example");
    }

    @Test
    public void publishedTabFailingAfterLeavingIsHarmless() {
        showAndLeaveWhileFailing(new PublicFragment());
    }

    @Test
    public void joinedTabFailingAfterLeavingIsHarmless() {
        showAndLeaveWhileFailing(new TakeFragment());
    }
}
