/*
 * Flows its visible children into rows with an 8 dp gap between children and between rows,
 * wrapping when a child would pass the inner width. onMeasure and onLayout walk the children with
 * the same wrapping test, so the height measured for the rows matches where onLayout later places
 * them; GONE children take no space in either.
 */
package com.lanvotia.sameway.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, left to right, starting a new row when the next child no longer
 * fits (the interest words on the search page).
 */
public class AutoNextLineLayout extends ViewGroup {

	private final int mSpacing;

	public AutoNextLineLayout(Context context) {
		this(context, null);
	}

	public AutoNextLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With no width limit, every child stays on one row.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// A child moves to a new row only if the row already holds something, so a child wider
			// than the whole width still gets a row of its own. Example: inner width 300 px, gap 8
			// px, three 100 px children: x goes 0, 108, 216; the third would end at 316 > 300, so
			// it starts row two.
			if (x > 0 && x + cw > maxWidth) {
				x = 0;
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			x += cw + mSpacing;
			// Drops the trailing gap: after the first two children x is 216, so the row uses 208
			// px.
			usedWidth = Math.max(usedWidth, x - mSpacing);
			rowHeight = Math.max(rowHeight, ch);
		}
		int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the width actually given rather than the measure spec, but wraps by the same test
		// as onMeasure.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (x > 0 && x + cw > maxWidth) {
				x = 0;
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + cw, getPaddingTop() + y + ch);
			x += cw + mSpacing;
			rowHeight = Math.max(rowHeight, ch);
		}
	}
}
