/*
 * Lays the given tab views out in a horizontal row of equal widths, sends each tab's click to the
 * listener with its index, and marks one tab as selected through setCurrentItem.
 */
package com.lanvotia.sameway.view.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs, one per page of an IndicatorViewPager; the tab of the page shown is selected,
 * a tap on a tab asks for its page (OnItemSelectListener).
 */
public class Indicator extends LinearLayout {

	public interface OnItemSelectListener {
		void onItemSelected(int position);
	}

	private OnItemSelectListener mListener;

	public Indicator(Context context) {
		this(context, null);
	}

	public Indicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		mListener = listener;
	}

	/** Puts in the tabs, one per page. */
	public void setTabs(View[] tabs) {
		// Old tabs go first, so calling setTabs again replaces rather than adds.
		removeAllViews();
		for (int i = 0; i < tabs.length; i++) {
			final int position = i;
			View tab = tabs[i];
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read at click time, so the listener may be set before or after the tabs.
					if (mListener != null) {
						mListener.onItemSelected(position);
					}
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setCurrentItem(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// A position out of range leaves every tab unselected.
			getChildAt(i).setSelected(i == position);
		}
	}
}
