/*
 * Walks registration screen by screen. After each tap, TestUsers.nextStarted() gives the intent of
 * the screen that started, and open() builds that screen from it. The order of the steps therefore
 * has to match the order in which the app starts screens. The @Before method clears the saved
 * UserConfig and sets app before every test. The tests cover a full new-user registration up to
 * the home intent, binding a phone to an account saved without one, and the user agreement's text.
 */
package com.lanvotia.sameway.activity.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.ChooseDestinationActivity;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.TestUsers;
import com.lanvotia.sameway.activity.TravelActivity;
import com.lanvotia.sameway.activity.login.ProtocolActivity;
import com.lanvotia.sameway.model.UserConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Registration: phone and password, the SMS code, the profile, a destination and the people going there, then the home screen; an account without a phone binds one the same way; the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class NewsRegisterActivityTest {

    private Application app;

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Before
    public void noSavedUser() {
        // Clearing the instance means a user saved by an earlier test is not what later
        // getInstance calls return.
        UserConfig.setInstance(null);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The class name is checked before building because buildActivity would build cls from any
     * intent. A flow that went to a different screen therefore fails here with both names shown.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent next) {
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Writes a 32 by 32 green PNG to the same cache file on every call, so the second call
     * overwrites the file from the first.
     */
    private File headPicture() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GREEN);
        File f = new File(app.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void newUserRegistersWithCodeAndProfileAndReachesHome() throws Exception {
        // A new phone for each run, so the account this flow creates belongs to this test alone.
        String phone = TestUsers.freshPhone();
        NewsRegisterActivity reg = Robolectric.buildActivity(NewsRegisterActivity.class,
                new Intent(app, NewsRegisterActivity.class).putExtra("type", "regist")).setup().get();
        ((EditText) reg.findViewById(R.id.newsregist_phone)).setText(phone);
        ((EditText) reg.findViewById(R.id.newsregist_password)).setText("pass123");
        reg.findViewById(R.id.newsregist_next).performClick();

        GetCodeActivity code = open(GetCodeActivity.class, TestUsers.nextStarted());
        ((EditText) code.findViewById(R.id.newsregist_etcode)).setText("123456");
        code.findViewById(R.id.newsregist_next).performClick();

        InformationActivity info = open(InformationActivity.class, TestUsers.nextStarted());
        // the head picture: the photo picker answers with a file, the clipper with the clipped file
        info.findViewById(R.id.person_photo).performClick();
        Intent picker = TestUsers.nextStarted();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(headPicture().getPath());
        // Answers the picker with code 100 and a list of paths. The next started intent is
        // expected to be the clipper, which InformationActivity opens once it reads this result.
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("code", 100).putStringArrayListExtra("paths", paths));
        Intent clipper = TestUsers.nextStarted();
        // The clipper's answer carries the File itself as the "cutimage_bitmap" extra.
        shadowOf(info).receiveResult(clipper, Activity.RESULT_OK, new Intent().putExtra("cutimage_bitmap", headPicture()));
        ((EditText) info.findViewById(R.id.person_name)).setText("小路");
        info.findViewById(R.id.person_birthday).performClick();
        // button1 is the date dialog's positive button, so the date shown first is accepted.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        info.findViewById(R.id.person_sex).performClick();
        // The del tap followed by the confirm_btn tap has to leave the sex text and the saved sex
        // asserted below.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals("男", ((TextView) info.findViewById(R.id.person_sex)).getText().toString());
        info.findViewById(R.id.person_next).performClick();

        ChooseDestinationActivity choose = open(ChooseDestinationActivity.class, TestUsers.nextStarted());
        // The id and phone are already saved by the time the destination screen opens, so the
        // account exists before a destination is chosen.
        UserConfig user = UserConfig.getInstance(app);
        assertFalse(user.getUserId().isEmpty());
        assertEquals(phone, user.getUserPhone());
        assertEquals("M", user.getSex());
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) choose.findViewById(R.id.viewpager);
        // Confirming before the pager holds more than three pages would run ahead of the
        // destination list the screen loads.
        Waits.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 3);
        choose.findViewById(R.id.query).performClick();

        TravelActivity travel = open(TravelActivity.class, TestUsers.nextStarted());
        // user is the same object read before the destination was chosen, and it now holds the
        // target area set by that choice.
        assertFalse(user.getTargetArea().isEmpty());
        travel.findViewById(R.id.send).performClick();

        // The home screen is not built; only its intent, its "login" extra and the saved token are
        // checked.
        Intent home = TestUsers.nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("tutong", home.getStringExtra("login"));
        assertFalse(UserConfig.getInstance(app).getToken().isEmpty());
    }

    @Test
    public void accountWithoutPhoneBindsOne() {
        String phone = TestUsers.freshPhone();
        UserConfig user = UserConfig.getInstance(app);
        // An account id saved with no phone. The "bindphone" type puts the same registration
        // screen into binding mode.
        user.setUserId(TestUsers.thirdPartyAccount());
        user.save(app);
        NewsRegisterActivity bind = Robolectric.buildActivity(NewsRegisterActivity.class,
                new Intent(app, NewsRegisterActivity.class).putExtra("type", "bindphone")).setup().get();
        ((EditText) bind.findViewById(R.id.newsregist_phone)).setText(phone);
        ((EditText) bind.findViewById(R.id.newsregist_password)).setText("pass123");
        bind.findViewById(R.id.newsregist_next).performClick();

        GetCodeActivity code = open(GetCodeActivity.class, TestUsers.nextStarted());
        ((EditText) code.findViewById(R.id.newsregist_etcode)).setText("123456");
        code.findViewById(R.id.newsregist_next).performClick();
        // Binding ends with an alert. Its confirm button finishes both the code screen and the
        // bind screen.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn).performClick();

        // user is the instance saved at the start of this test, and the binding wrote the new
        // phone into it.
        assertEquals(phone, user.getUserPhone());
        assertTrue(code.isFinishing() && bind.isFinishing());
    }

    @Test
    public void theUserAgreementOpensWithItsText() {
        NewsRegisterActivity reg = Robolectric.buildActivity(NewsRegisterActivity.class,
                new Intent(app, NewsRegisterActivity.class).putExtra("type", "regist")).setup().get();
        reg.findViewById(R.id.newsregist_protocol).performClick();
        ProtocolActivity protocol = open(ProtocolActivity.class, TestUsers.nextStarted());
        String text = ((TextView) protocol.findViewById(R.id.protocol_content)).getText().toString();
        // The text is passed as the failure message, so a mismatch shows what the agreement held.
        assertTrue(text, text.startsWith("用户协议") && text.contains("隐私"));
    }
}
