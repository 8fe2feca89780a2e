/*
 * Runs the whole arrival flow. An account is registered with destination 西安, its login is written
 * into UserConfig, and the first-run preferences are set before FirstActivity is built, which then
 * leads to MainActivity. The amap.location system property sets where location fixes land: a
 * Beijing fix at start and a Shanghai fix on the post screen must start TripDialogActivity.
 * Sharing the trip starts SendDycService, and its post must then appear both in MainActivity's
 * feed and on the server. Every screen and the service are built by hand from the intent the step
 * before started, so the steps must run in this order.
 */
package com.lanvotia.sameway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.plus.DynamicSendActivity;
import com.lanvotia.sameway.config.PlayTTConfig;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.SendDycService;
import com.lanvotia.sameway.util.LocationUtil;
import com.lanvotia.sameway.util.Utils;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Arriving in a new city: a fix there opens the trip dialog on the home screen, whose share button posts the trip, with the destination's post code, to the feed. */
@RunWith(RobolectricTestRunner.class)
public class TripDialogActivityTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @After
    public void backHome() {
        // Cleared after each test so that a fixed position cannot leak into the next test.
        System.clearProperty("amap.location");
    }

    /**
     * Discards every started activity of another class and keeps waiting through nextStarted, so
     * it returns only once an intent for this class has been started.
     */
    private static Intent next(Class<?> screen) {
        Intent i = TestUsers.nextStarted();
        while (!screen.getName().equals(i.getComponent().getClassName())) {
            i = TestUsers.nextStarted();
        }
        return i;
    }

    /** The home screen's 动态 button: the post screen takes a fix where the device is. */
    private static void postScreenAt(MainActivity main, String position) {
        // The property is set before the click because the post screen takes its fix while it is
        // being set up.
        System.setProperty("amap.location", position);
        main.findViewById(R.id.menu_status).performClick();
        // Robolectric does not launch started activities by itself, so DynamicSendActivity is
        // built from the intent the click started; idle then runs what it posted to the main
        // looper.
        Robolectric.buildActivity(DynamicSendActivity.class, next(DynamicSendActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void arrivalInANewCityShowsTheTripAndSharesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the LocationUtil singleton keeps the application it was first made with; each test has its own
        Field located = LocationUtil.class.getDeclaredField("instance");
        located.setAccessible(true);
        located.set(null, null);
        // UserConfig is reset as well, so getInstance creates one bound to this test's
        // application.
        UserConfig.setInstance(null);
        UserConfig user = UserConfig.getInstance(app);
        String phone = TestUsers.freshPhone();
        String id = TestUsers.register(phone, "abc123");
        // This destination, set both on the server and in UserConfig, is what the shared post's
        // target post code is checked against later.
        TestUsers.setDestination(id, "西安");
        user.setUserId(id);
        user.setUserPhone(phone);
        user.setUserPassword("abc123");
        user.setNickName("小路");
        user.setTargetArea("西安");
        user.save(app);
        // These are written before FirstActivity is built so that it finds them at launch; the
        // isFirstIn key carries the version code as Utils reports it.
        PlayTTConfig.getInstance(id, app).setFirstLogin();
        app.getSharedPreferences("first_pref", 0).edit()
                .putBoolean("isFirstIn" + Utils.getInstance().getVersionCode(app), false).commit();

        System.setProperty("amap.location", "39.908823,116.397470"); // 天安门
        Robolectric.buildActivity(FirstActivity.class).setup();
        // Advances the main looper four seconds of virtual time, so FirstActivity's delayed work
        // runs and starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();

        postScreenAt(main, "31.240000,121.490800"); // 外滩
        Intent trip = next(TripDialogActivity.class);
        assertEquals("北京市", trip.getStringExtra("startCity"));
        assertEquals("上海市", trip.getStringExtra("endCity"));
        // "distence" is the extra key exactly as the trip intent carries it, and its value is the
        // string "1069.0".
        assertEquals("1069.0", trip.getStringExtra("distence"));
        TripDialogActivity t = Robolectric.buildActivity(TripDialogActivity.class, trip).setup().get();
        assertEquals("欢迎来到新的城市，跟同城的途友打声招呼吧~", ((TextView) t.findViewById(R.id.tripdialog_title)).getText().toString());
        t.findViewById(R.id.tripdialog_send).performClick();
        // The share click must close the dialog at once, before the post is sent.
        assertTrue(t.isFinishing());

        // Started services are queued like activities; any other service started earlier is
        // skipped until the SendDycService start is found.
        Intent send = shadowOf(app).getNextStartedService();
        while (!SendDycService.class.getName().equals(send.getComponent().getClassName())) {
            send = shadowOf(app).getNextStartedService();
        }
        // 710000 is the post code expected for the 西安 destination, carried in the serialized
        // DynamicInfoDB extra.
        assertEquals("710000", ((DynamicInfoDB) send.getSerializableExtra("dycInfo")).getTargetPostCode());
        // Robolectric does not run started services either, so the service is created and given
        // one start command by hand (flags 0, startId 1).
        Robolectric.buildService(SendDycService.class, send).create().startCommand(0, 1);
        final ListView feed = (ListView) main.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Polls until a feed row shows the trip greeting; the width check runs only on that row,
        // and an assertion failure inside it ends the wait.
        Waits.until(() -> {
            for (int i = 0; i < feed.getChildCount(); i++) {
                View content = feed.getChildAt(i).findViewById(R.id.dyn_image_content);
                if (content != null && "我刚刚来到上海市，向各位上海市的途友问声好！".equals(((TextView) content).getText().toString())) {
                    assertEquals(feed.getWidth(), feed.getChildAt(i).findViewById(R.id.img_1).getWidth()); // the trip picture spans the row
                    return true;
                }
            }
            return false;
        });

        // Reads this account's posts back from the server; index 0 is taken because this fresh
        // account has made only the trip post.
        JSONObject post = TestUsers.post("dynamic/queryAllDynamicByUserId", "userId", id, "currentUserId", id)
                .getJSONArray("result").getJSONObject(0);
        assertEquals("6", post.getString("dynamicType"));
        assertEquals("北京市", post.getString("fromPlace"));
        assertEquals("上海市", post.getString("toPlace"));

        // a second fix in the same city opens nothing
        postScreenAt(main, "31.239700,121.499800"); // 东方明珠
        // The second fix is still in 上海市, so no activity at all may start; the trip dialog appears
        // only on a change of city.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
