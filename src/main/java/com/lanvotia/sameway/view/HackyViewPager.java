/*
 * ViewPager whose touch interception catches the IllegalArgumentException that super can throw and
 * answers it with false.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages of zoomable pictures: a pinch on a picture can hand the pager a pointer
 * index it no longer has, which ViewPager answers with IllegalArgumentException; that touch is
 * then left to the picture.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
