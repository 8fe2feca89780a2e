/*
 * Tracks the height offered to this layout across measure passes, and after each pass hands the
 * tallest, previous and current heights to a listener.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports each measure pass with the tallest height it has had, its previous
 * height and its height now; a height below the tallest means the soft keyboard takes the rest.
 */
public class KeyboardLinearLayout extends LinearLayout {

	private OnMeasureListener onMeasureListener;
	private int maxHeight = 0;
	private int oldHeight = 0;

	public KeyboardLinearLayout(Context context) {
		super(context);
	}

	public KeyboardLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Taken from the parent's spec, not from the measured height. For example, after a pass at
		// 1800 px, a pass at 1100 px when the keyboard opens reports (1800, 1800, 1100).
		int nowHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		if (nowHeight > maxHeight) {
			maxHeight = nowHeight;
		}
		if (onMeasureListener != null) {
			onMeasureListener.onMeasure(maxHeight, oldHeight, nowHeight);
		}
		// Updated after the call so the listener sees the previous pass; on the first pass it sees
		// 0.
		oldHeight = nowHeight;
	}

	public interface OnMeasureListener {
		void onMeasure(int maxHeight, int oldHeight, int nowHeight);
	}
}
