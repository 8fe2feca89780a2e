/*
 * Registers an author and a post, then signs in a different account as the reporter and opens
 * ReportActivity for that post. The photo is added by answering the gallery request ReportActivity
 * starts with a result that carries the file's path. After reason cb0 is chosen and the report is
 * confirmed, the test waits for the screen to finish. It then checks the toast and the report row
 * stored on the server.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reporting a post: a reason, a photo picked from the gallery, the confirmation, and the report with its photo on the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	@Test
	public void aReportWithAPhotoReachesTheServer() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String author = CircleUsers.register("卖家").getString("id");
		final String postId = CircleUsers.post(author, "低价转让");
		// signIn comes last, so UserConfig on the device holds the reporter; register alone leaves
		// UserConfig alone.
		String me = CircleUsers.signIn(ctx, "热心人");
		File shot = new File(ctx.getCacheDir(), "shot.png");
		Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.GREEN);
		FileOutputStream out = new FileOutputStream(shot);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Intent intent = new Intent(ctx, ReportActivity.class).putExtra("activityType", "1").putExtra("activityId", postId);
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		final GridView photos = (GridView) report.findViewById(R.id.dynamic_image_send);
		// Before any photo is picked the grid has a single item, the one holding choose_image.
		assertEquals(1, photos.getAdapter().getCount());

		photos.getAdapter().getView(0, null, photos).findViewById(R.id.choose_image).performClick();
		ShadowActivity shadow = shadowOf(report);
		// The click started an activity for a result; its request intent is needed to deliver the
		// reply to the right request.
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(shot.getPath());
		// The reply carries a "code" of 100 and a "paths" list with the PNG's path; once the photo
		// is added, the grid count becomes 2.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("code", 100).putStringArrayListExtra("paths", paths));
		Waits.until(() -> photos.getAdapter().getCount() == 2);

		report.findViewById(R.id.cb0).performClick();
		report.findViewById(R.id.btn_report).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.confirm_btn).performClick();

		Waits.until(report::isFinishing);
		assertEquals("举报成功!", ShadowToast.getTextOfLatestToast());
		JSONObject stored = null;
		// Scans the "userInfo" table for rows with this post's activityId; if several match the
		// last one wins, and if none matches stored stays null and the next line throws.
		for (JSONObject r : CircleUsers.stored("userInfo")) {
			if (postId.equals(r.getString("activityId"))) {
				stored = r;
			}
		}
		assertEquals(me, stored.getString("userId"));
		assertEquals("1", stored.getString("reportType"));
		assertFalse(stored.getString("imageCollection").isEmpty());
		// The comma-separated imageCollection must hold exactly one entry, the single photo
		// picked.
		assertTrue(stored.getString("imageCollection").split(",").length == 1);
	}
}
