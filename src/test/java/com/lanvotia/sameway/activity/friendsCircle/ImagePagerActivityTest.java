package com.lanvotia.sameway.activity.friendsCircle;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.view.HackyViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picture viewer opens on the pictures it is given, at the given one, and draws that picture. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	/**
	 * Writes a w by h bitmap filled with one colour as a lossless PNG; the two sizes differ so the
	 * drawn file can be told apart by its intrinsic size.
	 */
	private static File png(Context ctx, String name, int color, int w, int h) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File f = new File(ctx.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	@Test
	public void showsThePassedPicturesFromTheGivenOne() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File first = png(ctx, "first.png", Color.RED, 40, 30);
		File second = png(ctx, "second.png", Color.BLUE, 64, 48);
		Intent intent = new Intent(ctx, ImagePagerActivity.class)
				.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, new String[] { "file://" + first, "file://" + second })
				.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, 1);
		ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();

		final HackyViewPager pager = (HackyViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", ((TextView) activity.findViewById(R.id.indicator)).getText().toString());

		// instantiateItem is used to reach the fragment for position 1 and the view it built.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
		final ImageView image = (ImageView) page.getView().findViewById(R.id.image_normal);
		// The picture loads asynchronously, so the test polls; a width of 64 alone tells the
		// second picture from the first, which is 40 wide.
		Waits.until(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 64);
		Drawable shown = image.getDrawable();
		// A height of 48 confirms that the drawable is the 64 by 48 picture.
		assertEquals(48, shown.getIntrinsicHeight());
	}
}
