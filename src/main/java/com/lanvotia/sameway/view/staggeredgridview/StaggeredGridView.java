/*
 * A GridView fixed in code at two columns with 8dp gaps and padding, whose setOnItemClickListener
 * wraps the listener so it gets this grid as its parent.
 */
package com.lanvotia.sameway.view.staggeredgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 两列的网格，点击某项时把自己、那一项的View、位置和id交给OnItemClickListener
 */
public class StaggeredGridView extends GridView {

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(2);
		// 8dp in pixels, truncated, e.g. 24px at density 3.
		int space = (int) (8 * getResources().getDisplayMetrics().density);
		setHorizontalSpacing(space);
		setVerticalSpacing(space);
		setPadding(space, space, space, space);
		// Items can scroll into the padding instead of being cut at it.
		setClipToPadding(false);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		// A null listener clears the click handling.
		super.setOnItemClickListener(listener == null ? null : new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(StaggeredGridView.this, view, position, id);
			}
		});
	}
}
