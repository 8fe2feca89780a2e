/*
 * Draws a 40 by 60 red bitmap through a RoundImageView sized 100 by 100 into an offscreen 100 by
 * 100 bitmap, then samples four pixels. The centre and a point near the top edge must be red, and
 * two opposite corners fully transparent. That holds for a circle filling the square but not for
 * the square itself.
 */
package com.lanvotia.sameway.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** An avatar shows cropped to a circle: its middle is the picture, its corners stay empty. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundImageViewTest {

	@Test
	public void thePictureIsCutToACircle() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		RoundImageView avatar = new RoundImageView(activity);
		avatar.setImageBitmap(picture);
		// Measured and laid out by hand, because the view is never attached to a window; this
		// gives it the 100 by 100 bounds that the pixel checks assume.
		avatar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		avatar.layout(0, 0, 100, 100);

		Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		avatar.draw(new Canvas(shown));
		assertEquals(Color.RED, shown.getPixel(50, 50));
		// (50, 3) lies 47 pixels above the centre, inside the 50-pixel radius. The corners (3, 3)
		// and (96, 96) are about 66 and 65 pixels from (50, 50), outside it.
		assertEquals(Color.RED, shown.getPixel(50, 3));
		assertEquals(0, Color.alpha(shown.getPixel(3, 3)));
		assertEquals(0, Color.alpha(shown.getPixel(96, 96)));
	}
}
