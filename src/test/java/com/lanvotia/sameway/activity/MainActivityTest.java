/*
 * Drives MainActivity through Robolectric against the test server, which the class starts once.
 * Before each test, a new user is registered through TestUsers and written into UserConfig, so the
 * activity starts signed in. shown runs pending main-looper work and returns the first visible
 * fragment, and text searches a view tree for a TextView by its exact text. Robolectric records
 * started activities instead of launching them, so the tests read them back with
 * TestUsers.nextStarted and build them by hand.
 */
package com.lanvotia.sameway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.friendsCircle.friend.StatusFragment;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.message.ConversationFragment;
import com.lanvotia.sameway.activity.message.MessageTestUsers;
import com.lanvotia.sameway.activity.mine.FragmentMy;
import com.lanvotia.sameway.activity.mine.setting.SettingActivity;
import com.lanvotia.sameway.activity.square.FragmentSquare;
import com.lanvotia.sameway.config.PlayTTConfig;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.UserConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home screen: each of the four tabs opens its page; the user logs out from the settings and logs in again. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private String phone;

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Before
    public void loggedInUser() {
        // Dropping the shared instance keeps the previous test's user out of this one.
        UserConfig.setInstance(null);
        app = RuntimeEnvironment.getApplication();
        // A new phone each time, so registering does not clash with users from earlier tests.
        phone = TestUsers.freshPhone();
        String id = TestUsers.register(phone, "abc123");
        TestUsers.setDestination(id, "大理");
        UserConfig user = UserConfig.getInstance(app);
        user.setUserId(id);
        user.setUserPhone(phone);
        user.setUserPassword("abc123");
        user.setTargetArea("大理");
        user.save(app);
        PlayTTConfig.getInstance(id, app).setFirstLogin();
    }

    /**
     * Searches depth-first in child order and returns the first match, or null if none matches.
     */
    private static TextView text(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static Fragment shown(MainActivity main) {
        // Clicks commit fragment transactions through the main looper, so the looper is run before
        // the fragments are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void eachTabOpensItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first tab shown on start is the posts page.
        assertTrue(shown(main) instanceof StatusFragment);
        main.findViewById(R.id.radio_discovery).performClick();
        assertTrue(shown(main) instanceof FragmentSquare);
        main.findViewById(R.id.radio_message).performClick();
        assertTrue(shown(main) instanceof ConversationFragment);
        main.findViewById(R.id.radio_mine).performClick();
        assertTrue(shown(main) instanceof FragmentMy);
        assertTrue(main.findViewById(R.id.radio_mine).isSelected());
    }

    @Test
    public void userLogsOutAndLogsInAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.system_setting).performClick();
        // Other activities may have been started first, so intents are skipped until the settings
        // one appears.
        Intent settings = TestUsers.nextStarted();
        while (!SettingActivity.class.getName().equals(settings.getComponent().getClassName())) {
            settings = TestUsers.nextStarted();
        }
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        set.findViewById(R.id.rl_logout).performClick();
        // Taps the "确定" button of the logout confirmation.
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();

        Intent login = TestUsers.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logging out finishes the home screen, clears the stored user id to "" and opens the
        // login screen.
        assertTrue(main.isFinishing());
        assertEquals("", UserConfig.getInstance(app).getUserId());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The login screen comes back filled in with the phone of the user who logged out.
        assertEquals(phone, ((EditText) again.findViewById(R.id.login_name)).getText().toString());
        ((EditText) again.findViewById(R.id.login_password)).setText("abc123");
        again.findViewById(R.id.login_submit).performClick();
        Intent home = TestUsers.nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // A token is stored once the login succeeds.
        assertNotNull(UserConfig.getInstance(app).getToken());
    }

    @Test
    public void commentWithATimeShowsWholeInItsNoticeRow() throws Exception {
        // Two users: a writes a post, and b comments on it with text that holds a time.
        org.json.JSONObject a = MessageTestUsers.register("甲"), b = MessageTestUsers.register("乙");
        MessageTestUsers.loginApp(a);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MessageTestUsers.runSocketService();
        String post = MessageTestUsers.post("dynamic/insertPersonalDynamic", "userId", a.getString("userId"),
                "content", "海边", "city", "厦门").getString("result");
        MessageTestUsers.post("comments/addComments", "dynamicId", post, "commentId", b.getString("userId"),
                "commentContent", "明早8:30出发");
        main.findViewById(R.id.radio_message).performClick();
        ConversationFragment messages = (ConversationFragment) shown(main);
        // The notice arrives on a worker thread, so the test waits for a row whose covType is
        // "21".
        Waits.until(() -> messages.covdata.stream().anyMatch(r -> "21".equals(r.getCovType())));
        ConversationDb row = messages.covdata.stream().filter(r -> "21".equals(r.getCovType())).findFirst().get();
        // The text after the colon in "8:30" is kept in the row.
        assertEquals("乙 评论:明早8:30出发", row.getCovContent());
        // Closes the IM connection so it does not carry into the next test.
        IMManager.getInstance(app).stopConnect();
    }
}
