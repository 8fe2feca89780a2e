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

/** The credit level screen shows the score the server holds and keeps the level it answers. */
@RunWith(RobolectricTestRunner.class)
public class CreditLevelActivityTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    @Test
    public void showsServersScore() {
        MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("信用", "abc123"), "abc123");
        UserConfig.getInstance(RuntimeEnvironment.getApplication()).setLev("0");
        CreditLevelActivity credit = Robolectric.buildActivity(CreditLevelActivity.class).setup().get();
        Waits.until(() -> "当前积分:0".equals(((TextView) credit.findViewById(R.id.tv_grade)).getText().toString()));
        assertEquals("1", UserConfig.getInstance(RuntimeEnvironment.getApplication()).getLev());
    }
}
