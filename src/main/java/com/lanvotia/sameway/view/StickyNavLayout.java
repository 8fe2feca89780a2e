/*
 * Lays out a header, a nav bar and a ViewPager vertically and moves them together through its own
 * scrollY. onMeasure makes the pager as tall as the space left under the nav and the fixed bar, so
 * at full scroll the nav and pager fill that space. onInterceptTouchEvent takes a vertical drag
 * away from the children when the header must move. onTouchEvent turns the drag into scrollBy, and
 * scrollTo clamps the offset to 0..maxScroll() and reports it to the listener.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A page of three rows: a top view (a profile header), the nav (a tab strip) and a ViewPager.
 * Dragging up first scrolls the top view away until the nav sticks under the title bar (whose
 * height addTopViewHeight gives), then the pages scroll; dragging down brings the top view back
 * once the current page is at its top. Every scroll reports its offset (OnStickyNacScrollYChangeListener).
 */
public class StickyNavLayout extends LinearLayout {

	public interface OnStickyNacScrollYChangeListener {
		void onChange(int y);
	}

	private View mTop;
	private View mNav;
	private ViewPager mViewPager;

	private int mAddTopViewHeight = 0;
	private OnStickyNacScrollYChangeListener mListener;

	private final int mTouchSlop;
	private float mLastY;
	private boolean mDragging;

	public StickyNavLayout(Context context) {
		this(context, null);
	}

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The order of the inflated children matters: the first is the header and the second the
		// nav. The pager is found by type; if there are several, the last ViewPager is used.
		mTop = getChildAt(0);
		mNav = getChildAt(1);
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ViewPager) {
				mViewPager = (ViewPager) getChildAt(i);
			}
		}
	}

	/** Height of the bar that stays over the top view, in px: the top view scrolls up to it. */
	public void addTopViewHeight(int height) {
		mAddTopViewHeight = height;
		requestLayout();
	}

	public void setOnStickyNacScrollYChange(OnStickyNacScrollYChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mViewPager != null) {
			int navHeight = mNav != null && mNav != mViewPager ? mNav.getMeasuredHeight() : 0;
			ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
			// Example: layout 1000px, nav 100px, bar 150px gives a 750px pager, so once the header
			// has scrolled away the nav and pager sit exactly under the bar.
			params.height = getMeasuredHeight() - navHeight - mAddTopViewHeight;
			measureChild(mViewPager, widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
		}
	}

	private int maxScroll() {
		// How far the header can scroll is its height minus the bar; e.g. a 400px header and a
		// 150px bar give 250px. The result is never negative.
		return mTop == null ? 0 : Math.max(0, mTop.getMeasuredHeight() - mAddTopViewHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (Math.abs(dy) > mTouchSlop) {
				// Upward drags are taken while the header still shows. Downward drags are taken
				// only when the layout is scrolled and the current page's list is already at its
				// top, so that list scrolls first.
				boolean topShown = getScrollY() < maxScroll();
				if ((dy < 0 && topShown) || (dy > 0 && getScrollY() > 0 && !innerCanScrollUp())) {
					mDragging = true;
					mLastY = y;
					// mLastY is reset here so the first scroll step in onTouchEvent does not
					// include the slop distance.
					return true;
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			// Claiming the press keeps the following moves coming here when no child consumed it.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// A finger moving up gives a negative dy, so scrollBy(-dy) moves the content up;
				// scrollTo then clamps the result.
				scrollBy(0, (int) -dy);
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return true;
	}

	/** Whether the list on the pager's current page can still scroll towards its top. */
	private boolean innerCanScrollUp() {
		if (mViewPager == null) {
			return false;
		}
		for (int i = 0; i < mViewPager.getChildCount(); i++) {
			View page = mViewPager.getChildAt(i);
			// The page on screen is the one whose left edge equals the pager's horizontal scroll
			// offset.
			if (page.getLeft() - mViewPager.getScrollX() == 0) {
				return canScrollUp(page);
			}
		}
		return false;
	}

	private boolean canScrollUp(View view) {
		// Checks the page and then, recursively, its visible descendants; any one that can scroll
		// up (direction -1) counts.
		if (ViewCompat.canScrollVertically(view, -1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child.getVisibility() == View.VISIBLE && canScrollUp(child)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void scrollTo(int x, int y) {
		if (y < 0) {
			y = 0;
		}
		if (y > maxScroll()) {
			y = maxScroll();
		}
		if (y != getScrollY()) {
			super.scrollTo(x, y);
		}
		// The listener is called on every scrollTo with the clamped value, even when the scroll
		// did not change.
		if (mListener != null) {
			mListener.onChange(y);
		}
	}
}
