/*
 * Changes the bound phone in three screens. UpdatePhoneActivity checks the login password and
 * starts BindPhoneActivity. That screen takes the new phone and starts GetCodeActivity with the
 * type "updatePhone". The code 123456 there brings up a dialog, and confirming it must save the
 * new phone in UserConfig and finish all three screens. A later login with the new phone and the
 * old password must succeed.
 */
package com.lanvotia.sameway.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.TestUsers;
import com.lanvotia.sameway.activity.regist.GetCodeActivity;
import com.lanvotia.sameway.model.UserConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Changing the bound phone: the login password is checked, the new phone gets a code, the code confirms the change. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePhoneActivityTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Test
    public void passwordThenNewPhoneThenCodeChangesThePhone() {
        Application app = RuntimeEnvironment.getApplication();
        UserConfig.setInstance(null);
        String phone = TestUsers.freshPhone();
        // not the next number: 3DES drops each key byte's lowest bit, so phones one apart encrypt alike
        String newPhone = "136" + phone.substring(3);
        // The user's id and current phone are saved first, because the screens read the bound
        // phone from UserConfig.
        UserConfig user = UserConfig.getInstance(app);
        user.setUserId(TestUsers.register(phone, "abc123"));
        user.setUserPhone(phone);
        user.save(app);

        UpdatePhoneActivity update = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
        ((EditText) update.findViewById(R.id.update_password)).setText("abc123");
        // A correct password is the only way to reach BindPhoneActivity, which the assertion below
        // requires.
        update.findViewById(R.id.update_next).performClick();

        Intent bindIntent = TestUsers.nextStarted();
        assertEquals(BindPhoneActivity.class.getName(), bindIntent.getComponent().getClassName());
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, bindIntent).setup().get();
        ((EditText) bind.findViewById(R.id.bind_phone)).setText(newPhone);
        bind.findViewById(R.id.bind_next).performClick();

        Intent codeIntent = TestUsers.nextStarted();
        assertEquals(GetCodeActivity.class.getName(), codeIntent.getComponent().getClassName());
        // GetCodeActivity serves other flows as well, and the type "updatePhone" routes its code
        // to the phone change.
        assertEquals("updatePhone", codeIntent.getStringExtra("type"));
        GetCodeActivity code = Robolectric.buildActivity(GetCodeActivity.class, codeIntent).setup().get();
        ((EditText) code.findViewById(R.id.newsregist_etcode)).setText("123456");
        code.findViewById(R.id.newsregist_next).performClick();

        // The dialog appears only after the server accepts the code, so the test polls for it
        // before pressing confirm.
        com.lanvotia.sameway.Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals(newPhone, UserConfig.getInstance(app).getUserPhone());
        // Confirming must close the whole chain of screens, not only the code screen.
        assertTrue(code.isFinishing() && bind.isFinishing() && update.isFinishing());

        // the same password now logs in with the new phone
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText(newPhone);
        ((EditText) login.findViewById(R.id.login_password)).setText("abc123");
        login.findViewById(R.id.login_submit).performClick();
        // The login screen finishes only when the login succeeds, so its finishing is the sign
        // that the new phone works.
        com.lanvotia.sameway.Waits.until(login::isFinishing);
    }
}
