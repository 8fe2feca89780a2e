/*
 * Adds nothing of its own: the all-rows measuring comes from GridForScrollView's onMeasure, and
 * the constructors only pass their arguments on.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在列表头里的网格：量出所有行的高度，整个随列表一起滚动
 */
public class MaxHeightGridView extends GridForScrollView {

	public MaxHeightGridView(Context context) {
		super(context);
	}

	public MaxHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
