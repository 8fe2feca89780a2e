/*
 * Exercises the change-password screen, reached through settings and then account security,
 * against the server. openFromSettings follows the intents that the two clicks start, and fill
 * types the old, new and repeated new password and presses btnok. One test checks that the new
 * password then logs in as the same user. The other checks that differing new passwords raise a
 * toast, keep the screen open and leave the old password valid.
 */
package com.lanvotia.sameway.activity.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.mine.MineUsers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Settings -> account security -> change password: the new password logs in; new passwords that differ are refused. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest {

    /**
     * Runs once before any test in the class, so the server is up for every login and password
     * change.
     */
    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    /**
     * Each screen is built from the intent the previous click started, so a changed row id or
     * target class fails here, on a null intent or on the asserted class name.
     */
    private UpdatePasswordActivity openFromSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_update_pwd).performClick();
        Intent toSecurity = shadowOf(settings).getNextStartedActivity();
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class, toSecurity).setup().get();
        security.findViewById(R.id.rl_account_update_pwd).performClick();
        Intent toUpdate = shadowOf(security).getNextStartedActivity();
        assertEquals(UpdatePasswordActivity.class.getName(), toUpdate.getComponent().getClassName());
        return Robolectric.buildActivity(UpdatePasswordActivity.class, toUpdate).setup().get();
    }

    /**
     * et1 takes the old password, and et2 and et3 take the new one and its repeat; the mismatch
     * test depends on et2 and et3 differing.
     */
    private static void fill(UpdatePasswordActivity update, String old, String new1, String new2) {
        ((EditText) update.findViewById(R.id.et1)).setText(old);
        ((EditText) update.findViewById(R.id.et2)).setText(new1);
        ((EditText) update.findViewById(R.id.et3)).setText(new2);
        update.findViewById(R.id.btnok).performClick();
    }

    @Test
    public void changedPasswordLogsIn() {
        String phone = MineUsers.register("改密码", "old123");
        MineUsers.login(RuntimeEnvironment.getApplication(), phone, "old123");

        UpdatePasswordActivity update = openFromSettings();
        fill(update, "old123", "new456", "new456");
        // The screen finishes only after the change succeeds, so waiting for it ensures the server
        // holds the new password before logging in again.
        Waits.until(update::isFinishing);

        String id = MineUsers.login(RuntimeEnvironment.getApplication(), phone, "new456");
        // idOf with the new password must give the same id the login returned, so the same account
        // now uses "new456".
        assertEquals(MineUsers.idOf(phone, "new456"), id);
    }

    @Test
    public void mismatchedNewPasswordsAreRefused() {
        String phone = MineUsers.register("两次不同", "old123");
        String id = MineUsers.login(RuntimeEnvironment.getApplication(), phone, "old123");

        UpdatePasswordActivity update = openFromSettings();
        fill(update, "old123", "new456", "new789");
        // Runs the main looper so the toast posted by the refusal exists before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("您两次输入的新密码不一致!", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());
        // The old password still maps to the same id, so nothing was changed on the server.
        assertEquals(id, MineUsers.idOf(phone, "old123"));
    }
}
