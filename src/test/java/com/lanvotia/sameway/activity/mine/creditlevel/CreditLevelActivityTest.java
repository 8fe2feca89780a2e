/*
 * Checks that the credit screen shows the score earned by the user's own posts and that it stores
 * the level the server answers. The test logs in a fresh user and plants a level of 3 in
 * UserConfig. It opens the screen and expects a score of 0 with the stored level changed to 0.
 * After one post made through the API, a newly built screen must show 10.
 */
package com.lanvotia.sameway.activity.mine.creditlevel;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.mine.MineUsers;
import com.lanvotia.sameway.model.UserConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The credit level screen shows the score the user's own posts earned and keeps the level the server answers. */
@RunWith(RobolectricTestRunner.class)
public class CreditLevelActivityTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    private static void scoreShown(String text) {
        // A new activity is built on every call, so each check loads the score from the server
        // again rather than reusing a screen.
        CreditLevelActivity credit = Robolectric.buildActivity(CreditLevelActivity.class).setup().get();
        Waits.until(() -> text.equals(((TextView) credit.findViewById(R.id.tv_grade)).getText().toString()));
    }

    @Test
    public void aPostRaisesTheScore() {
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("信用", "abc123"), "abc123");
        // Sets a level the server will not answer, so the assertion below shows the screen
        // overwrote it.
        UserConfig.getInstance(RuntimeEnvironment.getApplication()).setLev("3");
        scoreShown("当前积分:0");
        // The level must equal the server's 0, not the 3 stored before the screen opened.
        assertEquals("0", UserConfig.getInstance(RuntimeEnvironment.getApplication()).getLev());

        // One post by the same user through the API; the score the screen shows then rises from 0
        // to 10.
        MineUsers.post("dynamic/insertPersonalDynamic", "userId", me, "content", "第一条动态", "dynamicType", "0",
                "bowsePower", "1", "releasePlace", "", "destination", "");
        scoreShown("当前积分:10");
    }
}
