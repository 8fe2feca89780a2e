/*
 * Replaces the height spec from its parent so the grid reports the height of all its rows;
 * MaxHeightGridView inherits this.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView: it measures the full height of all its rows, so the
 * ScrollView scrolls it as a whole.
 */
public class GridForScrollView extends GridView {

	public GridForScrollView(Context context) {
		super(context);
	}

	public GridForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridForScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the size in its low 30 bits, so MAX_VALUE >> 2 is the largest size it
		// can carry, and with AT_MOST the grid takes only the height its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
