/*
 * A tag label: single-line white 13sp text on a translucent black strip of fixed 30dp height, with
 * 8dp padding on both sides, aligned to the left or right edge of its own layout according to the
 * Direction. The constructor also records that height in a static field so PictureTagLayout can
 * keep new labels inside the picture.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A tag label placed on a picture (a name at a point of the picture). tvPictureTagLabel holds the
 * tag's text and, in its tag, the tag's id.
 */
public class PictureTagView extends RelativeLayout {

	public enum Direction {
		Left, Right
	}

	/** Height of a tag label, in px, once one was built. */
	private static int viewHeight = 0;

	public TextView tvPictureTagLabel;
	private Direction direction;

	public PictureTagView(Context context, Direction direction) {
		super(context);
		this.direction = direction;
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		viewHeight = h;
		tvPictureTagLabel = new TextView(context);
		tvPictureTagLabel.setTextColor(Color.WHITE);
		tvPictureTagLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tvPictureTagLabel.setSingleLine();
		tvPictureTagLabel.setGravity(Gravity.CENTER_VERTICAL | (direction == Direction.Left ? Gravity.LEFT : Gravity.RIGHT));
		tvPictureTagLabel.setPadding(pad, 0, pad, 0);
		tvPictureTagLabel.setBackgroundColor(0x99000000);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
		lp.addRule(direction == Direction.Left ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
		addView(tvPictureTagLabel, lp);
	}

	public static int getViewHeight() {
		return viewHeight;
	}
}
