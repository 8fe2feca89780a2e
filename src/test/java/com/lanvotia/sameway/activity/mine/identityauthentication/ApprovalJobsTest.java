/*
 * Runs the profession and fame approvals from FragmentMy against StandInServer. open logs a new
 * user in, hosts the tab and clicks a row until it starts a screen. addPhotos answers that
 * screen's photo picker with three copies of one PNG, and pendingOnTab resumes the tab and clicks
 * the row until the under-review toast appears. The server's cert records are read back to check
 * what was sent. host and my are set by open and used by pendingOnTab, so open must run first.
 */
package com.lanvotia.sameway.activity.mine.identityauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.mine.FragmentMy;
import com.lanvotia.sameway.activity.mine.MineUsers;
import com.lanvotia.sameway.activity.mine.medal.MyMedalInfoActivity;
import com.lanvotia.sameway.model.UserConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Profession and fame approvals sent from the "my" tab with three photos show as under review, and a fame update keeps its photos; my medals, unlit, lead to the approvals. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobsTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    /**
     * Set by open and read by pendingOnTab; each test calls open before anything else.
     */
    private ActivityController<FragmentActivity> host;
    private FragmentMy my;

    /**
     * Does a depth-first search for the first TextView whose text equals text exactly, and returns
     * null when none matches. It is used to find a choice inside a dialog's view tree.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Logs a fresh user in, shows the "my" tab, clicks a row and returns the screen it opens. */
    private <T extends Activity> T open(String name, int row, Class<T> screen) {
        MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register(name, "abc123"), "abc123");
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        my = new FragmentMy();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, my).commitNow();
        // For a new user, the identity status reads 0 once the tab's profile answer has been
        // stored.
        Waits.until(() -> "0".equals(UserConfig.getInstance().getBandIdentityStatus()));
        // the row acts once the tab's own answer (the user's approval states) has come
        Waits.until(() -> {
            my.getView().findViewById(row).performClick();
            return shadowOf(host.get()).peekNextStartedActivity() != null;
        });
        // peekNextStartedActivity in the loop left the intent queued, so this call still gets it
        // and removes it.
        Intent to = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(screen.getName(), to.getComponent().getClassName());
        // The started intent builds the screen, so any extras the tab put on it reach that screen.
        return Robolectric.buildActivity(screen, to).setup().get();
    }

    private static void addPhotos(Activity screen, int add) throws Exception {
        // One 64x40 solid green PNG serves as all three photos.
        File photo = File.createTempFile("proof", ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clicking the add area starts the picker for a result. The answer below goes to that
        // request with result code -1, which is RESULT_OK, and with three paths to the same file.
        screen.findViewById(add).performClick();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) paths.add(photo.getAbsolutePath());
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, -1,
                new Intent().putExtra("code", 100).putStringArrayListExtra("paths", paths));
    }

    private void pendingOnTab(int row, String field) {
        // Pausing and resuming makes the tab send its requests again, as it does on any resume.
        host.pause().resume();
        // Waits until the server itself reports the approval field as 2 before the tab is checked.
        Waits.until(() -> "2".equals(MineUsers.post("userInfo/queryIndividual", "userId",
                UserConfig.getInstance().getUserId()).getJSONObject("result").getString(field)));
        // Reset so that only a toast from the clicks below can match.
        ShadowToast.reset();
        // Keeps clicking until the under-review toast appears, since the row shows it only after
        // the tab's new answer has come.
        Waits.until(() -> {
            my.getView().findViewById(row).performClick();
            return "认证中，请耐心等候".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void professionSentShowsPending() throws Exception {
        ProfessionApprove p = open("职业认证", R.id.ll_profession, ProfessionApprove.class);
        // mengban_ok is clicked before any field is filled.
        p.findViewById(R.id.mengban_ok).performClick();
        ((EditText) p.findViewById(R.id.head_name)).setText("高级工程师");
        ((EditText) p.findViewById(R.id.user_true_name)).setText("李四");
        p.findViewById(R.id.user_sex).performClick();
        // The sex is chosen in the dialog that the sex field opens, by clicking the view whose
        // text is 男.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "男").performClick();
        ((EditText) p.findViewById(R.id.company_name)).setText("同路科技");
        ((EditText) p.findViewById(R.id.user_department)).setText("研发部");
        ((EditText) p.findViewById(R.id.user_position)).setText("工程师");
        p.findViewById(R.id.submit_btn).performClick();
        // Submitting before any photos are added is refused with the at-least-three-pictures
        // toast.
        assertEquals("请至少上传3张图片！", ShadowToast.getTextOfLatestToast());
        addPhotos(p, R.id.add_picture_layout);
        p.findViewById(R.id.submit_btn).performClick();
        Waits.until(p::isFinishing);
        // The first cert record the server holds for this user must carry the company name and
        // three comma-separated image entries.
        com.alibaba.fastjson.JSONObject sent = StandInServer.records("cert", "userId", UserConfig.getInstance().getUserId()).get(0);
        assertEquals("同路科技", sent.getString("companyName"));
        assertEquals(3, sent.getString("imageCollect").split(",").length);
        pendingOnTab(R.id.ll_profession, "ifBoundVocational");
        // the identity status screen shows it pending too, once its answers (binding, then position) have come
        IdentityAuthenticStatusActivity status = Robolectric.buildActivity(IdentityAuthenticStatusActivity.class).setup().get();
        // A hidden progress dialog is not enough on its own, so a further second passes before the
        // label is read.
        Waits.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        long settled = System.currentTimeMillis() + 1000;
        Waits.until(() -> System.currentTimeMillis() > settled);
        assertEquals("认证中", ((TextView) status.findViewById(R.id.id_identity_authentic_status_txt_profession_right)).getText().toString());
    }

    @Test
    public void fameSentShowsPending() throws Exception {
        FamousApproveActivity f = open("名人认证", R.id.ll_famous, FamousApproveActivity.class);
        ((EditText) f.findViewById(R.id.famous_approve_info)).setText("知名作家");
        ((EditText) f.findViewById(R.id.famous_user_true_name)).setText("王五");
        ((EditText) f.findViewById(R.id.famous_qq_name)).setText("12345678");
        ((EditText) f.findViewById(R.id.famous_sina_name)).setText("王五微博");
        ((EditText) f.findViewById(R.id.famous_production_info)).setText("《远方》《同路人》《城市之间》等多部长篇小说作品");
        addPhotos(f, R.id.famous_add_picture_layout);
        f.findViewById(R.id.famous_submit_btn).performClick();
        Waits.until(f::isFinishing);
        // Three images must reach the server for a fame approval too.
        assertEquals(3, StandInServer.records("cert", "userId", UserConfig.getInstance().getUserId()).get(0).getString("imageCollect").split(",").length);
        // Fame uses the ifBoundCelebrity field, where profession used ifBoundVocational.
        pendingOnTab(R.id.ll_famous, "ifBoundCelebrity");
    }

    @Test
    public void fameUpdatedOnAPhoneWithoutThePictureFolderKeepsItsPhotos() throws Exception {
        FamousApproveActivity f = open("名人更新", R.id.ll_famous, FamousApproveActivity.class);
        ((EditText) f.findViewById(R.id.famous_approve_info)).setText("知名画家");
        ((EditText) f.findViewById(R.id.famous_user_true_name)).setText("钱七");
        ((EditText) f.findViewById(R.id.famous_qq_name)).setText("87654321");
        ((EditText) f.findViewById(R.id.famous_sina_name)).setText("钱七微博");
        ((EditText) f.findViewById(R.id.famous_production_info)).setText("《山水》《四季》《江南烟雨》等多组系列画作");
        addPhotos(f, R.id.famous_add_picture_layout);
        f.findViewById(R.id.famous_submit_btn).performClick();
        Waits.until(f::isFinishing);

        // the update opened on a phone where the app's picture folder is not (yet) made
        File folder = new File(Environment.getExternalStorageDirectory(), "SameWay/Picture");
        // Empties and removes the folder, so the update screen has to work without it.
        for (File old : folder.listFiles()) old.delete();
        folder.delete();
        // With UPDATE set to 1 the screen opens on the existing approval. The wait for three grid
        // items shows that its earlier photos were loaded.
        FamousApproveActivity u = Robolectric.buildActivity(FamousApproveActivity.class, new Intent().putExtra("UPDATE", "1")).setup().get();
        Waits.until(() -> ((GridView) u.findViewById(R.id.famous_picture_select)).getAdapter().getCount() == 3);
        ((EditText) u.findViewById(R.id.famous_approve_info)).setText("著名画家");
        // Only the description changes before this submit.
        u.findViewById(R.id.famous_submit_btn).performClick();
        Waits.until(u::isFinishing);
        com.alibaba.fastjson.JSONObject sent = StandInServer.records("cert", "userId", UserConfig.getInstance().getUserId()).get(0);
        // The record holds the new description and still lists three images, so the photos were
        // kept without the folder.
        assertEquals("著名画家", sent.getString("certificationInfo"));
        assertEquals(3, sent.getString("imageCollect").split(",").length);
    }

    @Test
    public void medalsLeadToProfessionApproval() {
        MyMedalInfoActivity medals = open("看勋章", R.id.get_medal, MyMedalInfoActivity.class);
        // Waits for the profession flag to read 0 before checking that the medal's text is not
        // drawn black, which is its unlit look.
        Waits.until(() -> "0".equals(UserConfig.getInstance().getIfBoundVocational()));
        TextView profession = (TextView) medals.findViewById(R.id.id_medalinfo_txt_profession);
        assertNotEquals(Color.BLACK, profession.getCurrentTextColor());

        // The lighten button starts the identity status screen, whose profession row then starts
        // ProfessionApprove for a result.
        medals.findViewById(R.id.lighten_btn).performClick();
        Intent toStatus = shadowOf(medals).getNextStartedActivity();
        assertEquals(IdentityAuthenticStatusActivity.class.getName(), toStatus.getComponent().getClassName());
        IdentityAuthenticStatusActivity status = Robolectric.buildActivity(IdentityAuthenticStatusActivity.class, toStatus).setup().get();
        status.findViewById(R.id.id_identity_authentic_status_layout_profession).performClick();
        assertEquals(ProfessionApprove.class.getName(),
                shadowOf(status).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
