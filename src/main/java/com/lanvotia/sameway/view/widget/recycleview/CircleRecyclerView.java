/*
 * Holds the loop and center-force settings and reapplies the view mode to every attached child
 * after each layout pass and each scroll, so item scales follow the scroll position. setNeedLoop
 * must come before setAdapter, because only setAdapter reads it to jump to the middle position.
 */
package com.lanvotia.sameway.view.widget.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A horizontal RecyclerView that can loop (the adapter reports a huge count and the list starts
 * in its middle), stops with an item in the middle (center force) and draws its items through a
 * view mode (ScaleXViewMode: the middle one largest).
 */
public class CircleRecyclerView extends RecyclerView {

	private ScaleXViewMode mViewMode;
	private boolean mNeedLoop;
	private LinearSnapHelper mSnapHelper;

	public CircleRecyclerView(Context context) {
		this(context, null);
	}

	public CircleRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewMode(ScaleXViewMode mode) {
		mViewMode = mode;
	}

	public void setNeedLoop(boolean needLoop) {
		mNeedLoop = needLoop;
	}

	public boolean getNeedLoop() {
		return mNeedLoop;
	}

	public void setNeedCenterForce(boolean needCenterForce) {
		// Creates and attaches the snap helper once; later calls, including ones passing false,
		// leave it in place.
		if (needCenterForce && mSnapHelper == null) {
			mSnapHelper = new LinearSnapHelper();
			mSnapHelper.attachToRecyclerView(this);
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		super.setAdapter(adapter);
		if (mNeedLoop && adapter != null) {
			// start in the middle so the list can be scrolled both ways
			int middle = adapter.getItemCount() / 2;
			// Example: a count of 1000 opens at position 500; a count of 1 opens at 0.
			scrollToPosition(middle);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		applyViewMode();
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		applyViewMode();
	}

	/**
	 * Does nothing until a view mode is set; only children attached at this moment are scaled, and
	 * views brought in later get their scale on the next scroll or layout.
	 */
	private void applyViewMode() {
		if (mViewMode == null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			mViewMode.applyToView(getChildAt(i), this);
		}
	}
}
