/*
 * Holds the Adapter and builds the carousel's children from it, one child per item, then passes
 * taps from the subclass on to the OnItemClickListener together with this view.
 */
package com.lanvotia.sameway.view.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * The adapter side of the carousel: holds the Adapter whose views the carousel turns round and
 * tells the OnItemClickListener which card was tapped.
 */
public abstract class CarouselAdapter<T extends Adapter> extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(CarouselAdapter<?> parent, View view, int position, long id);
	}

	protected T mAdapter;
	private OnItemClickListener mOnItemClickListener;

	public CarouselAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(T adapter) {
		mAdapter = adapter;
		removeAllViewsInLayout();
		if (adapter != null) {
			// Every item's view is built at once with no view to reuse, and child i is item i.
			// addViewInLayout skips a layout request for each child; the single requestLayout
			// below covers them all.
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
			}
		}
		requestLayout();
		invalidate();
	}

	public T getAdapter() {
		return mAdapter;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Returns true only when a listener was set and has been called.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
}
