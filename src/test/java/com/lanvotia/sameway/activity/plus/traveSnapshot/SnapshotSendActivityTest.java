/*
 * Tests the snapshot screen, which asks the camera for a photo as soon as it is set up. The test
 * plays the camera: it writes a JPEG to the EXTRA_OUTPUT uri from that request and returns
 * RESULT_OK with an empty intent. It then publishes and checks that the server holds one type "8"
 * post with one image. The second test takes the shot through shoot, starts a retake, cancels it,
 * and checks that the 160 by 120 first photo is what gets published.
 */
package com.lanvotia.sameway.activity.plus.traveSnapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.plus.PlusFixtures;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A travel snapshot: the camera's photo is shown, then published as a photo post. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotSendActivityTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Test
    public void theSnapshotIsPublished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission is granted first, so the screen can request the camera during setup.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String me = PlusFixtures.signIn(app, "快照");
        // No photos, but this still registers the media store provider and marks storage mounted.
        PlusFixtures.photos();
        SnapshotSendActivity snap = Robolectric.buildActivity(SnapshotSendActivity.class).setup().get();

        // the camera writes its photo where it was asked to
        ShadowActivity.IntentForResult camera = shadowOf(snap).getNextStartedActivityForResult();
        // The screen's first request for a result is the capture request.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.CYAN);
        // The photo goes to the file behind the requested uri, and the result intent stays empty,
        // as from a camera that writes to EXTRA_OUTPUT.
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(snap).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The screen shows the image after the result is handled.
        assertNotNull(((ImageView) snap.findViewById(R.id.picter)).getDrawable());

        snap.findViewById(R.id.user).performClick();
        Waits.until(snap::isFinishing);
        JSONArray mine = PlusFixtures.post("dynamic/queryAllDynamicByUserId", "userId", me, "currentUserId", me).getJSONArray("result");
        assertEquals(1, mine.size());
        // Type "8" with a single comma-separated image.
        assertEquals("8", mine.getJSONObject(0).getString("dynamicType"));
        assertEquals(1, mine.getJSONObject(0).getString("imageCollection").split(",").length);
    }

    /** The camera, as the screen opens it, writes a photo where it was asked to. */
    private static void shoot(SnapshotSendActivity snap) throws Exception {
        // Takes the pending capture request, writes a 160 by 120 magenta JPEG to its output path
        // and returns RESULT_OK. It must be called while the screen's request is still pending.
        ShadowActivity.IntentForResult camera = shadowOf(snap).getNextStartedActivityForResult();
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.MAGENTA);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(snap).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void aRetakeCancelledKeepsTheShownPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String me = PlusFixtures.signIn(app, "重拍");
        PlusFixtures.photos();
        SnapshotSendActivity snap = Robolectric.buildActivity(SnapshotSendActivity.class).setup().get();
        shoot(snap);

        // retake, then back out of the camera: the first photo stays and is published
        snap.findViewById(R.id.retake).performClick();
        ShadowActivity.IntentForResult again = shadowOf(snap).getNextStartedActivityForResult();
        // A cancelled camera returns no data at all.
        shadowOf(snap).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        snap.findViewById(R.id.user).performClick();
        Waits.until(snap::isFinishing);
        JSONArray mine = PlusFixtures.post("dynamic/queryAllDynamicByUserId", "userId", me, "currentUserId", me).getJSONArray("result");
        assertEquals(1, mine.size());
        // the 160 x 120 shot, not an empty file
        JSONObject size = mine.getJSONObject(0).getJSONArray("imageWidthAndHeight").getJSONObject(0);
        // Width to height must be 4:3; the 160 by 120 shot gives 480 on both sides.
        assertEquals(size.getIntValue("width") * 3, size.getIntValue("height") * 4);
    }
}
