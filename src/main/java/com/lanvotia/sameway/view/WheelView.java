/*
 * Adds two grey lines across the view, one item height apart around the centre, marking the slot
 * where TosGallery centres the selected item.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A picker wheel: a vertical TosGallery with two lines framing the selected item in the middle.
 */
public class WheelView extends TosGallery {

	private final Paint mLinePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mLinePaint.setColor(0xFFCCCCCC);
		mLinePaint.setStrokeWidth(2);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The lines are drawn after the children so they stay above the items.
		super.dispatchDraw(canvas);
		int itemHeight = getItemHeight();
		float top = getHeight() / 2f - itemHeight / 2f;
		float bottom = top + itemHeight;
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
	}
}
