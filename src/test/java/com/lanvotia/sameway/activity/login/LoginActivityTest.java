/*
 * Tests the login screen with phones freshly registered on the StandInServer. typeAndSubmit opens
 * LoginActivity, fills in the phone and password, and clicks submit. A good login must start
 * MainActivity and save the user's id, destination, password and token. A login from elsewhere
 * must end the home screen's session through TopLogoutDialog. A wrong password, an empty phone or
 * the 微信 button must leave the screen open with no user saved. UserConfig is cleared before each
 * test, so one test's saved user never reaches the next.
 */
package com.lanvotia.sameway.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.TestUsers;
import com.lanvotia.sameway.activity.regist.NewsRegisterActivity;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.view.dialog.TopLogoutDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen: a registered phone and password reach the home screen, until a login elsewhere ends that session; a wrong password or an empty phone is refused there; a third-party login ends not signed in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Before
    public void noSavedUser() {
        UserConfig.setInstance(null);
    }

    /**
     * Builds a new LoginActivity on each call and returns it, so the caller can check whether it
     * finished.
     */
    private static LoginActivity typeAndSubmit(String phone, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_name)).setText(phone);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        a.findViewById(R.id.login_submit).performClick();
        return a;
    }

    /** The next screen started of the class (each refused request starts its own dialog). */
    private static Intent nextStartedOf(Class<?> c) {
        // Skips the started screens of other classes; every refused request adds a dialog to the
        // queue ahead of the wanted screen.
        Intent next = TestUsers.nextStarted();
        while (!c.getName().equals(next.getComponent().getClassName())) {
            next = TestUsers.nextStarted();
        }
        return next;
    }

    @Test
    public void registeredUserLogsInToHome() {
        String phone = TestUsers.freshPhone();
        String id = TestUsers.register(phone, "abc123");
        TestUsers.setDestination(id, "三亚");

        LoginActivity a = typeAndSubmit(phone, "abc123");

        Intent next = TestUsers.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The home screen receives the extra "login" with the value "login" from this path.
        assertEquals("login", next.getStringExtra("login"));
        assertTrue(a.isFinishing());
        UserConfig user = UserConfig.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(id, user.getUserId());
        // The destination was set on the server before login, and the login copies it into
        // UserConfig.
        assertEquals("三亚", user.getTargetArea());
        assertEquals("abc123", user.getUserPassword());
        // A successful login must also leave a non-empty token in UserConfig.
        assertFalse(user.getToken().isEmpty());
    }

    @Test
    public void aLoginElsewhereEndsThisSessionWithTheAppsDialog() {
        String phone = TestUsers.freshPhone();
        TestUsers.setDestination(TestUsers.register(phone, "abc123"), "三亚");
        typeAndSubmit(phone, "abc123");
        // The home screen is built from the intent that the login started, so it runs with the
        // session the login created.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, TestUsers.nextStarted()).setup();

        // Logging in again with the same phone from outside the app ends this app's session on the
        // server.
        TestUsers.loginElsewhere(phone, "abc123");
        // the app goes to the background, then back to it: the home screen checks the login
        ActivityManager.RunningAppProcessInfo process = ((ActivityManager) home.get().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().get(0);
        // The process importance is switched to cached and back to foreground around the stop and
        // restart, so the home screen sees the app return from the background and checks the
        // login.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        home.pause().stop();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        home.restart().start().resume();

        TopLogoutDialog d = Robolectric.buildActivity(TopLogoutDialog.class, nextStartedOf(TopLogoutDialog.class)).setup().get();
        assertEquals("您的账号在另一台设备登录", ((TextView) d.findViewById(R.id.message)).getText().toString());
        // Confirming the dialog must lead back to LoginActivity and clear the saved user id.
        d.findViewById(R.id.confirm_btn2).performClick();
        nextStartedOf(LoginActivity.class);
        assertEquals("", UserConfig.getInstance(RuntimeEnvironment.getApplication()).getUserId());
        // Stops the IM connection, so it does not carry into later tests in this JVM.
        IMManager.getInstance(RuntimeEnvironment.getApplication()).stopConnect();
        // the home screen's other requests under way are refused alike: their dialogs come here, not in the next test
        long[] quietSince = {System.currentTimeMillis()};
        Waits.until(() -> {
            if (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) quietSince[0] = System.currentTimeMillis();
            return System.currentTimeMillis() - quietSince[0] > 2000;
        });
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        String phone = TestUsers.freshPhone();
        TestUsers.register(phone, "abc123");

        LoginActivity a = typeAndSubmit(phone, "abc999");

        // The toast shows the server's own message, so the wait must outlast the request.
        Waits.until(() -> "密码错误!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", UserConfig.getInstance(a).getUserId());
    }

    @Test
    public void emptyPhoneIsRefused() {
        LoginActivity a = typeAndSubmit("", "abc123");

        // The empty phone is refused locally, so the toast is already there and no wait is needed.
        assertEquals(a.getString(R.string.empty_username), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void thirdPartyLoginEndsNotSignedIn() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.tvWeixin).performClick();
        // The dialog is shown at once, and idling the main looper runs the posted work that
        // dismisses it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", UserConfig.getInstance(a).getUserId());
    }

    @Test
    public void registerButtonOpensRegistration() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // title_next opens the registration screen, with the extra type set to "regist".
        a.findViewById(R.id.title_next).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("regist", next.getStringExtra("type"));
    }
}
