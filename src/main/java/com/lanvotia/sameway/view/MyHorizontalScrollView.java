/*
 * initDatas fills a horizontal LinearLayout inside this scroll view with one view per adapter item
 * and wires each view to the click listener. Each scroll finds the first child whose left edge is
 * at or past the scroll position. When that child changes, all backgrounds are cleared to white
 * and the current-image listener is told. Taps clear the backgrounds the same way before the click
 * listener is called.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lanvotia.sameway.adapter.HorizontalScrollViewAdapter;

/**
 * A horizontal strip of pictures (from a HorizontalScrollViewAdapter). A tap on a picture calls
 * OnItemClickListener with it and its position; scrolling makes the first fully shown picture the
 * current one (CurrentImageChangeListener). The page marks the picture it gets; the others are
 * cleared to white first.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface CurrentImageChangeListener {
		void onCurrentImgChanged(int position, View viewIndicator);
	}

	public interface OnItemClickListener {
		void onClick(View view, int pos);
	}

	private LinearLayout mContainer;
	private HorizontalScrollViewAdapter mAdapter;
	private CurrentImageChangeListener mListener;
	private OnItemClickListener mOnClickListener;
	/**
	 * -1 means there is no current child yet, so the first scroll always reports one.
	 */
	private int mCurrentIndex = -1;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
		mListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnClickListener = listener;
	}

	/** Fills the strip with one view per picture of the adapter. */
	public void initDatas(HorizontalScrollViewAdapter adapter) {
		mAdapter = adapter;
		// The row is found or made only once and then reused; later calls only refill it.
		if (mContainer == null) {
			// the row the layout gives the strip, else one of its own
			if (getChildCount() > 0) {
				// The layout's first child must be a LinearLayout for this cast.
				mContainer = (LinearLayout) getChildAt(0);
			} else {
				mContainer = new LinearLayout(getContext());
				mContainer.setOrientation(LinearLayout.HORIZONTAL);
				addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
		}
		mContainer.removeAllViews();
		mCurrentIndex = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			final int pos = i;
			// No view is offered for reuse, since convertView is passed as null.
			final View view = adapter.getView(i, null, mContainer);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearMarks();
					if (mOnClickListener != null) {
						mOnClickListener.onClick(v, pos);
					}
				}
			});
			mContainer.addView(view);
		}
	}

	private void clearMarks() {
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			mContainer.getChildAt(i).setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mContainer == null) {
			return;
		}
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			View child = mContainer.getChildAt(i);
			// l is the current scroll x. For example, with items 100 px wide and l = 150, item 1
			// starts at 100, before the edge, so item 2 at 200 becomes current.
			if (child.getLeft() >= l) {
				if (i != mCurrentIndex) {
					mCurrentIndex = i;
					clearMarks();
					if (mListener != null) {
						mListener.onCurrentImgChanged(i, child);
					}
				}
				break;
			}
		}
	}
}
