/*
 * Overrides onScrollChanged to pass every scroll position to the scroll listener, then compares
 * that position with the single child's measured height to call the border listener.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports when it reaches its top or its bottom (OnBorderListener; pages use the
 * bottom to load the next page of comments) and every scroll move (OnScrollListener).
 */
public class myScrollVIew extends ScrollView {

	public interface OnBorderListener {
		/** 滑动到底部 */
		void onBottom();

		/** 滑动到顶部 */
		void onTop();
	}

	public interface OnScrollListener {
		void onScroll(int l, int t, int oldl, int oldt);
	}

	private OnBorderListener onBorderListener;
	private OnScrollListener onScrollListener;

	public myScrollVIew(Context context) {
		super(context);
	}

	public myScrollVIew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public myScrollVIew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}

	public void setOnscrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(l, t, oldl, oldt);
		}
		// With no child there is no content height to compare.
		if (onBorderListener == null || getChildCount() == 0) {
			return;
		}
		View content = getChildAt(0);
		// Bottom once the visible part reaches the child's end: with a 2000px child and an 800px
		// view, t=1200 qualifies, and every further change there calls onBottom again.
		if (t + getHeight() >= content.getMeasuredHeight()) {
			onBorderListener.onBottom();
		} else if (t == 0) {
			onBorderListener.onTop();
		}
	}
}
