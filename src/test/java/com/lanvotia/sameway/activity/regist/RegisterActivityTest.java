/*
 * Runs the one-page registration. It asks for a code and waits for the send-success toast, then
 * types the code and a password. It expects RegisterMoreActivity to start with the account already
 * saved. The nickname entered there then leads to ChooseDestinationActivity with a "logintype"
 * extra of 0.
 */
package com.lanvotia.sameway.activity.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.ChooseDestinationActivity;
import com.lanvotia.sameway.activity.TestUsers;
import com.lanvotia.sameway.model.UserConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The one-page registration: phone, code and password make the account, then a nickname, then the destination. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Test
    public void registerThenNicknameThenDestination() {
        // Drops any saved user first, so the id and phone checked below come from this
        // registration.
        UserConfig.setInstance(null);
        String phone = TestUsers.freshPhone();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.regist_phoen)).setText(phone);
        a.findViewById(R.id.regist_getcode).performClick();
        // The code request answers after a delay. Typing the code before the success toast would
        // race that answer.
        Waits.until(() -> a.getString(R.string.verifycode_sendsuccess).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.regist_validCode)).setText("123456");
        ((EditText) a.findViewById(R.id.regist_password)).setText("pass123");
        a.findViewById(R.id.regist_next).performClick();

        Intent more = TestUsers.nextStarted();
        assertEquals(RegisterMoreActivity.class.getName(), more.getComponent().getClassName());
        // By the time RegisterMoreActivity starts, the saved user must already hold an id and the
        // typed phone.
        UserConfig user = UserConfig.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(user.getUserId().isEmpty());
        assertEquals(phone, user.getUserPhone());

        RegisterMoreActivity m = Robolectric.buildActivity(RegisterMoreActivity.class, more).setup().get();
        ((EditText) m.findViewById(R.id.registmore_nick)).setText("阿远");
        m.findViewById(R.id.registmore_next).performClick();
        Intent choose = TestUsers.nextStarted();
        assertEquals(ChooseDestinationActivity.class.getName(), choose.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from the expected 0.
        assertEquals(0, choose.getIntExtra("logintype", -1));
        // The nickname is checked on the UserConfig read before RegisterMoreActivity ran, so that
        // screen writes into the same instance.
        assertEquals("阿远", user.getNickName());
    }
}
