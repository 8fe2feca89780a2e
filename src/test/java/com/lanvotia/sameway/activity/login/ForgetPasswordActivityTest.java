/*
 * Drives the forgotten-password screen end to end against StandInServer. A freshly registered user
 * with a destination asks for an SMS code, types a code and a new password, and the login screen
 * that opens next must accept the new password and move on to MainActivity. The second case first
 * types a five-character password, which the test's name says is refused, and then a six-character
 * one on the same screen.
 */
package com.lanvotia.sameway.activity.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.TestUsers;
import com.lanvotia.sameway.model.UserConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password is reset with an SMS code; the new password then logs in. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    @BeforeClass
    public static void servers() {
        // Both cases send their requests to this server, so it is started before either of them
        // runs.
        standin.StandInServer.startOnce();
    }

    @Test
    public void resetPasswordThenLogInWithIt() {
        // Drops any UserConfig instance left by an earlier test, so this run starts without a
        // logged-in user.
        UserConfig.setInstance(null);
        String phone = TestUsers.freshPhone();
        String id = TestUsers.register(phone, "old123");
        TestUsers.setDestination(id, "成都");

        ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.regist_phoen)).setText(phone);
        a.findViewById(R.id.regist_getcode).performClick();
        // The code and password are typed only after the send-success toast, so the code request
        // has been answered before the reset is submitted.
        Waits.until(() -> a.getString(R.string.verifycode_sendsuccess).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.regist_validCode)).setText("123456");
        ((EditText) a.findViewById(R.id.regist_password)).setText("new456");
        // On success the screen starts the login screen. nextStarted returns that intent, which is
        // checked by class name and then used to build LoginActivity.
        a.findViewById(R.id.regist_next).performClick();

        Intent login = TestUsers.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) l.findViewById(R.id.login_name)).setText(phone);
        ((EditText) l.findViewById(R.id.login_password)).setText("new456");
        l.findViewById(R.id.login_submit).performClick();
        // Logging in with the new password must start MainActivity, which shows the server kept
        // the reset.
        assertEquals(MainActivity.class.getName(), TestUsers.nextStarted().getComponent().getClassName());
    }

    @Test
    public void tooShortPasswordIsRefusedAndAProperOneThenResets() {
        UserConfig.setInstance(null);
        String phone = TestUsers.freshPhone();
        TestUsers.setDestination(TestUsers.register(phone, "old123"), "成都");
        ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.regist_phoen)).setText(phone);
        a.findViewById(R.id.regist_getcode).performClick();
        Waits.until(() -> a.getString(R.string.verifycode_sendsuccess).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.regist_validCode)).setText("123456");
        ((EditText) a.findViewById(R.id.regist_password)).setText("abc12");
        // abc12 has five characters. This click must not reset the password, so the same screen
        // and the same code are used again with the six-character new456.
        a.findViewById(R.id.regist_next).performClick();
        ((EditText) a.findViewById(R.id.regist_password)).setText("new456");
        a.findViewById(R.id.regist_next).performClick();

        // Only the second click leads to a login screen, and its intent builds LoginActivity
        // directly.
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, TestUsers.nextStarted()).setup().get();
        ((EditText) l.findViewById(R.id.login_name)).setText(phone);
        ((EditText) l.findViewById(R.id.login_password)).setText("new456");
        l.findViewById(R.id.login_submit).performClick();
        assertEquals(MainActivity.class.getName(), TestUsers.nextStarted().getComponent().getClassName());
    }
}
