/*
 * Lays out adapter views in a column around a selected item and scrolls them by touch. layoutItems
 * rebuilds the children on every layout and every move. It parks the old children in mRecycled,
 * asks the adapter for the positions within reach of mSelected, and places each one by its
 * distance k from the middle plus mOffset. Drags and fling steps both go through moveBy, which
 * changes mOffset and moves mSelected once the offset passes half an item; endFling sets the
 * offset back to zero. mChildPositions is rebuilt along with the children, so getSelectedView can
 * find the centred view.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical gallery of the adapter's items with the selected one in the middle. A drag moves the
 * items, a fling keeps them going; when they stop, the item nearest the middle is selected and
 * OnEndFlingListener is told. With scroll cycle on, the last item is followed by the first again.
 * Items other than the selected one are drawn with the unselected alpha.
 */
public class TosGallery extends AdapterView<Adapter> {

	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}

	private Adapter mAdapter;
	private int mSelected = 0;
	/** How far (px) the items are moved from the selected item's place in the middle. */
	private float mOffset = 0;
	private boolean mScrollCycle = false;
	private float mUnselectedAlpha = 1f;
	private OnEndFlingListener mOnEndFlingListener;

	/**
	 * Children taken off at the start of layoutItems; they are handed back to the adapter as
	 * convert views.
	 */
	private final List<View> mRecycled = new ArrayList<View>();
	/** Adapter position of each child, by child index. */
	private final List<Integer> mChildPositions = new ArrayList<Integer>();
	/**
	 * Drives flings; computeScroll feeds its position changes into moveBy.
	 */
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastY;
	/**
	 * Scroller y at the last computeScroll step, so each step moves the items only by the
	 * difference.
	 */
	private int mLastScrollerY;
	/**
	 * Gates computeScroll, which runs on every draw, so the items move only during a fling started
	 * in onTouchEvent.
	 */
	private boolean mFlinging = false;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int count = getCount();
			// Keeps the selection in range after the data shrinks: mSelected 5 with 3 items
			// becomes 2, and with no items it becomes 0.
			if (mSelected >= count) {
				mSelected = Math.max(0, count - 1);
			}
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public TosGallery(Context context) {
		this(context, null);
	}

	public TosGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TosGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		setWillNotDraw(false);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Once the adapter is replaced, the old one no longer calls back into this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mSelected = 0;
		mOffset = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Views made by the old adapter are dropped rather than recycled into the new one.
		removeAllViewsInLayout();
		mChildPositions.clear();
		mRecycled.clear();
		requestLayout();
		invalidate();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		// With scroll cycle on, layoutItems skips every nonzero k that is a multiple of the count,
		// so only the centred child holds the selected position and indexOf finds it.
		int index = mChildPositions.indexOf(mSelected);
		return index < 0 ? null : getChildAt(index);
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelected;
	}

	@Override
	public void setSelection(int position) {
		// Out-of-range positions are ignored, and the selection stays as it was.
		if (position >= 0 && position < getCount()) {
			mSelected = position;
			mOffset = 0;
			requestLayout();
			invalidate();
		}
	}

	public void setScrollCycle(boolean scrollCycle) {
		mScrollCycle = scrollCycle;
	}

	public void setUnselectedAlpha(float unselectedAlpha) {
		mUnselectedAlpha = unselectedAlpha;
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mOnEndFlingListener = listener;
	}

	/** Height of one item: from the first item's layout params (the adapter's first item while none is laid out), else 50dp. */
	protected int getItemHeight() {
		if (getChildCount() > 0 || getCount() > 0) {
			// While nothing is laid out, the adapter is asked for a fresh view of position 0 just
			// to read its size.
			View child = getChildCount() > 0 ? getChildAt(0) : mAdapter.getView(0, null, this);
			if (child.getLayoutParams() != null && child.getLayoutParams().height > 0) {
				return child.getLayoutParams().height;
			}
			if (child.getMeasuredHeight() > 0) {
				return child.getMeasuredHeight();
			}
		}
		// For example, density 2 gives 100 px.
		return (int) (50 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Without an exact height, the view asks for five items: with 100 px items, AT_MOST 400
		// gives 400 and UNSPECIFIED gives 500.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int wanted = getItemHeight() * 5;
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		layoutItems();
	}

	/** Puts the items that show around the middle, the selected one centred (moved by mOffset). */
	private void layoutItems() {
		int itemHeight = getItemHeight();
		// All current children are parked for reuse and then removed; the loop below takes them
		// back one by one.
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		mChildPositions.clear();
		int count = getCount();
		// The width is 0 until the first sizing, so nothing is placed before then.
		if (count == 0 || getWidth() == 0) {
			return;
		}
		int center = getHeight() / 2;
		// Reaches two items past the half height on each side, so items moved in by mOffset are
		// already placed. Height 500 with 100 px items gives 500 / 200 + 2 = 4, so k runs from -4
		// to 4.
		int reach = getHeight() / (2 * itemHeight) + 2;
		for (int k = -reach; k <= reach; k++) {
			int position = mSelected + k;
			if (mScrollCycle) {
				// Java's % keeps the sign, so the count is added back: position -1 with 5 items
				// gives (-1 + 5) % 5 = 4.
				position = ((position % count) + count) % count;
				// Keeps k within count - 1 of the middle. With 3 items, selection 0 and k from -4
				// to 4, only k = -2..2 remain, showing positions 1, 2, 0, 1, 2.
				if (Math.abs(k) >= count && k != 0) {
					continue;
				}
			} else if (position < 0 || position >= count) {
				continue;
			}
			View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
			View child = mAdapter.getView(position, convert, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
			}
			// The last argument keeps this add from requesting another layout while one is already
			// running.
			addViewInLayout(child, -1, lp, true);
			mChildPositions.add(position);
			// A fixed width is used as given; MATCH_PARENT, WRAP_CONTENT and other non-positive
			// widths fill the gallery.
			int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
			child.measure(widthSpec, MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			// For example, with height 500 (centre 250), 100 px items and mOffset 30, k = 0 spans
			// 230..330 and k = 1 starts at 330.
			int top = (int) (center - itemHeight / 2 + k * itemHeight + mOffset);
			int left = (getWidth() - child.getMeasuredWidth()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + itemHeight);
			child.setAlpha(k == 0 ? 1f : mUnselectedAlpha);
		}
	}

	/** Moves the items by dy px; the selection follows the item that comes to the middle. */
	private void moveBy(float dy) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		// Positive dy moves the items down and brings earlier positions to the middle. With 100 px
		// items, offset 0 and dy 70, the offset 70 passes 50, so mSelected drops by one and the
		// offset becomes -30.
		mOffset += dy;
		while (mOffset > itemHeight / 2f) {
			// Without scroll cycle, the first item stops half an item below the middle instead of
			// wrapping.
			if (!mScrollCycle && mSelected == 0) {
				mOffset = Math.min(mOffset, itemHeight / 2f);
				break;
			}
			// With scroll cycle, position 0 steps back to count - 1.
			mSelected = (mSelected - 1 + count) % count;
			mOffset -= itemHeight;
		}
		while (mOffset < -itemHeight / 2f) {
			// Likewise, the last item stops half an item above the middle.
			if (!mScrollCycle && mSelected == count - 1) {
				mOffset = Math.max(mOffset, -itemHeight / 2f);
				break;
			}
			mSelected = (mSelected + 1) % count;
			mOffset += itemHeight;
		}
		layoutItems();
		invalidate();
	}

	/** The items stopped: the middle one is selected and the listener told. */
	private void endFling() {
		mFlinging = false;
		// The offset left over from the move, at most half an item either way, is dropped so the
		// nearest item sits exactly in the middle.
		mOffset = 0;
		layoutItems();
		invalidate();
		if (mOnEndFlingListener != null) {
			mOnEndFlingListener.onEndFling(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a fling stops it where it is.
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
			}
			mFlinging = false;
			mLastY = event.getY();
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveBy(event.getY() - mLastY);
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second. The tracker is recycled and cleared, so the next
			// down event starts a fresh one.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// Releases at 300 px/s or slower settle at once through endFling.
			if (Math.abs(velocity) > 300) {
				mFlinging = true;
				mLastScrollerY = 0;
				// The fling starts at y 0, matching mLastScrollerY, with limits so wide that
				// friction alone stops it.
				mScroller.fling(0, 0, 0, velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				endFling();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (!mFlinging) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			// For example, scroller y going from 120 to 150 moves the items by 30 px.
			moveBy(y - mLastScrollerY);
			mLastScrollerY = y;
			invalidate();
		} else {
			// Once the scroller has finished, the items settle and the listener is told.
			endFling();
		}
	}
}
