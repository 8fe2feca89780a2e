/*
 * Tests the identity approval upload and the screens around it against StandInServer. The first
 * case opens IdentityUploadActivity from FragmentMy, answers the picker for each of three slots
 * with the same PNG, and submits a card number and name. The tab must then show the under-review
 * toast. The other cases check three things: a picker result delivered to a recreated screen still
 * fills its slot, closing the success notice with Back returns a result the status screen shows as
 * under review, and the status screen stores the card number from its answer.
 */
package com.lanvotia.sameway.activity.mine.identityauthentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.mine.FragmentMy;
import com.lanvotia.sameway.activity.mine.MineUsers;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.view.dialog.CustomDialog;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The identity approval sent from the "my" tab with its photos: the tab then shows it as under review. */
@RunWith(RobolectricTestRunner.class)
public class IdentityUploadActivityTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    @Test
    public void approvalSentWithPhotosShowsPending() throws Exception {
        // Each case registers and logs in its own user under a different name.
        MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("认证的人", "abc123"), "abc123");
        // A 64x40 blue PNG in a temp file is picked for every slot.
        File photo = File.createTempFile("idcard", ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentMy my = new FragmentMy();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, my).commitNow();
        // the row opens the upload once the tab's own answer has come (a status left from an earlier test is no sign of it)
        Intent[] toUpload = new Intent[1];
        Waits.until(() -> {
            my.getView().findViewById(R.id.ll_idcard).performClick();
            return (toUpload[0] = shadowOf(host.get()).getNextStartedActivity()) != null;
        });
        assertEquals(IdentityUploadActivity.class.getName(), toUpload[0].getComponent().getClassName());
        IdentityUploadActivity upload = Robolectric.buildActivity(IdentityUploadActivity.class, toUpload[0]).setup().get();

        int[] slots = {R.id.id_identity_upload_layout_1, R.id.id_identity_upload_layout_2, R.id.id_identity_upload_layout_3};
        // Each slot starts its own picker for a result. Answering with RESULT_OK (-1) and one path
        // fills that slot before the next one is clicked.
        for (int slot : slots) {
            upload.findViewById(slot).performClick();
            ShadowActivity.IntentForResult choose = shadowOf(upload).getNextStartedActivityForResult();
            ArrayList<String> paths = new ArrayList<>();
            paths.add(photo.getAbsolutePath());
            shadowOf(upload).receiveResult(choose.intent, -1, new Intent().putExtra("code", 100).putStringArrayListExtra("paths", paths));
        }
        ((EditText) upload.findViewById(R.id.id_edit_identity_code)).setText("110101199001011234");
        ((EditText) upload.findViewById(R.id.id_edit_identity_name)).setText("张三");
        upload.findViewById(R.id.id_btn_identity_submit).performClick();
        // The local identity status turning 2 shows that the submit's answer was handled before
        // the tab is checked.
        Waits.until(() -> "2".equals(UserConfig.getInstance().getBandIdentityStatus()));

        // Resuming the host makes the tab query again. The server's own ifBoundIdentityCar must
        // read 2 before the row is clicked.
        host.pause().resume();
        Waits.until(() -> "2".equals(MineUsers.post("userInfo/queryIndividual", "userId",
                UserConfig.getInstance().getUserId()).getJSONObject("result").getString("ifBoundIdentityCar")));
        // Cleared so that the match below can only come from a click on the row.
        ShadowToast.reset();
        Waits.until(() -> {
            my.getView().findViewById(R.id.ll_idcard).performClick();
            return "认证中，请耐心等候".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void photoPickedAfterTheScreenWasRecreatedFillsItsSlot() throws Exception {
        MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("转屏的人", "abc123"), "abc123");
        File photo = File.createTempFile("idcard", ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<IdentityUploadActivity> screen = Robolectric.buildActivity(IdentityUploadActivity.class).setup();
        // Clicking slot 2 starts the picker, and that request is captured before the screen is
        // recreated.
        screen.get().findViewById(R.id.id_identity_upload_layout_2).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(screen.get()).getNextStartedActivityForResult();

        // the screen is recreated (a turn) while the picker is open
        IdentityUploadActivity upload = screen.recreate().get();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        // The result goes to the new instance, which must still know which slot asked for it.
        // upload_image2 becoming GONE shows that slot 2 took the photo.
        shadowOf(upload).receiveResult(choose.intent, -1, new Intent().putExtra("code", 100).putStringArrayListExtra("paths", paths));
        assertEquals(View.GONE, upload.findViewById(R.id.upload_image2).getVisibility());
    }

    @Test
    public void approvalSentThenItsNoticeClosedWithBackShowsPending() throws Exception {
        MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("按返回的人", "abc123"), "abc123");
        File photo = File.createTempFile("idcard", ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IdentityAuthenticStatusActivity status = Robolectric.buildActivity(IdentityAuthenticStatusActivity.class).setup().get();
        TextView identity = (TextView) status.findViewById(R.id.id_identity_authentic_status_txt_identity_right);
        // its own answer has come: its wait dialog is gone
        Waits.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Before any upload, the new user's identity reads 未认证, meaning not certified.
        assertEquals("未认证", identity.getText().toString());
        status.findViewById(R.id.id_identity_authentic_status_layout_identity).performClick();
        // The status screen opens the upload for a result. That request is kept so the upload's
        // result can be handed back to it later.
        ShadowActivity.IntentForResult toUpload = shadowOf(status).getNextStartedActivityForResult();
        IdentityUploadActivity upload = Robolectric.buildActivity(IdentityUploadActivity.class, toUpload.intent).setup().get();
        for (int slot : new int[] {R.id.id_identity_upload_layout_1, R.id.id_identity_upload_layout_2, R.id.id_identity_upload_layout_3}) {
            upload.findViewById(slot).performClick();
            ArrayList<String> paths = new ArrayList<>();
            paths.add(photo.getAbsolutePath());
            shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, -1,
                    new Intent().putExtra("code", 100).putStringArrayListExtra("paths", paths));
        }
        ((EditText) upload.findViewById(R.id.id_edit_identity_code)).setText("110101199001011234");
        ((EditText) upload.findViewById(R.id.id_edit_identity_name)).setText("李四");
        upload.findViewById(R.id.id_btn_identity_submit).performClick();
        // The notice shown after a successful submit is a CustomDialog, and the wait ends once it
        // is showing.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());

        // the notice is closed with Back, not its button: the screen closes and the status shows the approval pending
        ShadowDialog.getLatestDialog().onBackPressed();
        Waits.until(upload::isFinishing);
        // These activities were built separately, so the upload's result code and intent are
        // delivered to the status screen by hand.
        shadowOf(status).receiveResult(toUpload.intent, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        // The label is read right away with no wait, so the delivered result itself must set it to
        // under review.
        assertEquals("认证中", identity.getText().toString());
    }

    @Test
    public void statusScreenKeepsTheCardNumberOfItsAnswer() {
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("有证号的人", "abc123"), "abc123");
        // The identity is inserted on the server directly, so the status screen's answer is the
        // only way the card number can reach UserConfig.
        MineUsers.post("certification/insertIdentity", "userId", me, "identityCardNo", "110101198512120031", "realName", "赵六");
        Robolectric.buildActivity(IdentityAuthenticStatusActivity.class).setup();
        // its own answer has come: its wait dialog is gone
        Waits.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Both status 2 and the exact card number must be stored from that answer.
        assertEquals("2", UserConfig.getInstance().getBandIdentityStatus());
        assertEquals("110101198512120031", UserConfig.getInstance().getBandIdentity());
    }
}
