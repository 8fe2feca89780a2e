/*
 * Draws its tab children through LinearLayout, then paints a bar along its bottom edge under the
 * tab at mPosition, sliding toward the next tab by mOffset; scroll stores both values and redraws.
 */
package com.lanvotia.sameway.view.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs (its children) with a bar under the tab of the page shown; scroll moves the bar
 * with the pager, offset being the fraction dragged toward the next page.
 */
public class IndicatorView extends LinearLayout {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mBarHeight;
	private int mPosition;
	private float mOffset;

	public IndicatorView(Context context) {
		this(context, null);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mPaint.setColor(0xFFFF8A00);
		// 3dp in pixels, the bar's thickness.
		mBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
	}

	public void scroll(int position, float offset) {
		mPosition = position;
		mOffset = offset;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children first, so the bar paints over them.
		super.dispatchDraw(canvas);
		// No bar when the position is past either end of the tabs.
		if (mPosition < 0 || mPosition >= getChildCount()) {
			return;
		}
		View tab = getChildAt(mPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		if (mOffset > 0 && mPosition + 1 < getChildCount()) {
			View next = getChildAt(mPosition + 1);
			// Tabs at 0-100 and 100-250 with offset 0.4 give left 40 and right 160.
			left += (next.getLeft() - left) * mOffset;
			right += (next.getRight() - right) * mOffset;
		}
		canvas.drawRect(left, getHeight() - mBarHeight, right, getHeight(), mPaint);
	}
}
