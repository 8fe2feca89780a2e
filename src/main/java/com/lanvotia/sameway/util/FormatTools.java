/*
 * Holds one eagerly created shared instance whose only job is wrapping a Bitmap in a
 * BitmapDrawable.
 */
package com.lanvotia.sameway.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片格式转换
 */
public class FormatTools {
	private static FormatTools tools = new FormatTools();

	public static FormatTools getInstance() {
		return tools;
	}

	// Bitmap转换成Drawable
	@SuppressWarnings("deprecation")
	public Drawable bitmap2Drawable(Bitmap bitmap) {
		// This constructor takes no Resources, so the drawable does not pick up the screen
		// density.
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		return bd;
	}
}
