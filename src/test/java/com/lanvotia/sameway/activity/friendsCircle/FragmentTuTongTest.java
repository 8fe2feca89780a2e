/*
 * Hosts FragmentTuTong in plain FragmentActivity instances against the test server. The first test
 * shows and leaves the fragment through Waits.showAndLeave, once with the named API host out of
 * reach and once with it reachable. It has no asserts and passes when nothing throws while the
 * late answers arrive. The second test starts a camera post, destroys the host while the camera is
 * in front, rebuilds it from the saved state, and checks that the rebuilt fragment sends the photo
 * path to the send service.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.plus.PlusFixtures;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.UserConfig;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The circle screen: its destination request answered after the user has left it, and its camera post. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTuTongTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	@Test
	public void aDestinationAnswerAfterLeavingIsHarmless() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		CircleUsers.signIn(ctx, "过客");
		UserConfig.getInstance(ctx).setTargetArea("丽江");
		UserConfig.getInstance(ctx).save(ctx);
		Waits.showAndLeave(new FragmentTuTong(), "api.travel-app.example");
		Waits.showAndLeave(new FragmentTuTong(), null);
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasReclaimedIsSent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		CircleUsers.signIn(app, "拍客");
		PlusFixtures.photos();
		ActivityController<FragmentActivity> before = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentTuTong circle = new FragmentTuTong();
		before.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, circle, "circle").commitNow();
		circle.getView().findViewById(R.id.menu).performClick();
		circle.menuWindow.getContentView().findViewById(R.id.menu_photo).performClick();

		// the camera is in front and writes its photo; meanwhile the screen is reclaimed and made again from its saved state
		ShadowActivity.IntentForResult camera = shadowOf(before.get()).getNextStartedActivityForResult();
		// The path the camera is told to write to; the fragment has to remember it across the
		// rebuild.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			// Writes a small real JPEG, so the file at that path exists and decodes.
			Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		Bundle saved = new Bundle();
		// The host goes through pause, save, stop and destroy, as when the system reclaims it.
		before.pause().saveInstanceState(saved).stop().destroy();
		FragmentActivity after = Robolectric.buildActivity(FragmentActivity.class).setup(saved).get();
		// The camera's answer reaches the rebuilt host with the same request code and an empty
		// intent.
		shadowOf(after).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());

		Intent send = shadowOf(app).getNextStartedService();
		// The post handed to the send service carries the photo path the camera wrote.
		assertEquals(out.getPath(), ((DynamicInfoDB) send.getSerializableExtra("dycInfo")).getImageCollection());
	}
}
