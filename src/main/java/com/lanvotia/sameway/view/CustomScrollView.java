/*
 * Wraps ScrollView with one flag that, when false, stops it from intercepting its children's
 * touches and from handling touches itself.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off (discrollable) so that a child, such as a
 * multi-line text field, gets the drags, and back on (scrollable).
 */
public class CustomScrollView extends ScrollView {

	private boolean canScroll = true;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 可以滚动 */
	public void scrollable() {
		canScroll = true;
	}

	/** 不可滚动 */
	public void discrollable() {
		canScroll = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With canScroll false this returns false before super is called, so ScrollView never
		// starts a drag and the children keep the whole gesture.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
