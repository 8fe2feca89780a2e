package com.lanvotia.sameway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.config.PlayTTConfig;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.SendDycService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Arriving in a new city: the home screen shows the trip dialog, whose share button posts the trip, with the destination's post code, to the circle. */
@RunWith(RobolectricTestRunner.class)
public class TripDialogActivityTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Test
    public void arrivalShowsTheTripAndSharesIt() {
        Application app = RuntimeEnvironment.getApplication();
        UserConfig.setInstance(null);
        UserConfig user = UserConfig.getInstance(app);
        String id = TestUsers.register(TestUsers.freshPhone(), "abc123");
        user.setUserId(id);
        user.setNickName("小路");
        user.setTargetArea("西安");
        user.save(app);
        PlayTTConfig.getInstance(id, app).setFirstLogin();
        Robolectric.buildActivity(MainActivity.class).setup();

        app.sendBroadcast(new Intent("TRIP_DIALOG_SHOW").putExtra("startCity", "北京")
                .putExtra("endCity", "西安").putExtra("distence", "1700"));
        Intent trip = TestUsers.nextStarted();
        while (!TripDialogActivity.class.getName().equals(trip.getComponent().getClassName())) {
            trip = TestUsers.nextStarted();
        }
        TripDialogActivity t = Robolectric.buildActivity(TripDialogActivity.class, trip).setup().get();
        assertEquals("欢迎来到新的城市，跟同城的途友打声招呼吧~", ((TextView) t.findViewById(R.id.tripdialog_title)).getText().toString());
        t.findViewById(R.id.tripdialog_send).performClick();

        Intent send = shadowOf(app).getNextStartedService();
        while (!SendDycService.class.getName().equals(send.getComponent().getClassName())) {
            send = shadowOf(app).getNextStartedService();
        }
        DynamicInfoDB info = (DynamicInfoDB) send.getSerializableExtra("dycInfo");
        assertEquals("我刚刚来到西安，向各位西安的途友问声好！", info.getContent());
        assertEquals("710000", info.getTargetPostCode());
        assertEquals(id, info.getUserId());
        assertTrue(t.isFinishing());
    }
}
