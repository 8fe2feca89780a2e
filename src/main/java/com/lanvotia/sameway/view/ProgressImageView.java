/*
 * Draws the image, then, while progress is below 100, draws a translucent band from the top with
 * the percentage written over it. setProgress stores the value and redraws.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * A picture of a chat message being sent: while the upload runs (progress below 100) the part not
 * yet sent is shaded and the percentage is written over it.
 */
public class ProgressImageView extends ImageView {

	/**
	 * Starts at 100, so nothing is shaded until setProgress is called with a lower value.
	 */
	private int mProgress = 100;
	private final Paint mShade = new Paint();
	private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ProgressImageView(Context context) {
		this(context, null);
	}

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShade.setColor(0x88000000);
		mText.setColor(0xFFFFFFFF);
		mText.setTextAlign(Paint.Align.CENTER);
		mText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mProgress < 100) {
			// The band covers (100 - progress)% of the height from the top: progress 30 on a 200px
			// view shades 0..140px. The text's y is its baseline, at half the height.
			canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - mProgress) / 100f, mShade);
			canvas.drawText(mProgress + "%", getWidth() / 2f, getHeight() / 2f, mText);
		}
	}
}
