/*
 * ImageView that passes each bitmap given to setImageBitmap through PhotoUtils.toRoundCorner
 * before displaying it.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvotia.sameway.util.PhotoUtils;

public class UserRoundImageView extends ImageView {

	public UserRoundImageView(Context context) {
		super(context);
	}

	public UserRoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UserRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Uses 3 as the corner argument when the caller gives none.
		super.setImageBitmap(PhotoUtils.toRoundCorner(bm, 3));
	}
	
	/**
	 * Lets callers choose the corner argument instead of the default 3.
	 */
	public void setImageBitmap(Bitmap bm,int pixels) {
		super.setImageBitmap(PhotoUtils.toRoundCorner(bm, pixels));
	}

}
