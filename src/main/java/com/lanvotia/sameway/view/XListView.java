/*
 * Adds a header row whose height grows with a downward pull, and a footer row for loading more.
 * onTouchEvent tracks the finger's raw Y. At the list's top a pull changes the header height by a
 * share of the move; at its end a pull up is only counted in mFooterPull. On release the header
 * either stays fully open and onRefresh is called, or closes; a long enough footer pull calls
 * onLoadMore. Both states stay on until stopRefresh and stopLoadMore.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * List with pull to refresh and load more (its rows keep the swipe menu of SwipeMenuListView).
 * Pulling down the top of the list past the header's height and letting go calls
 * IXListViewListener.onRefresh(); pulling up the end of the list, or tapping the footer, calls
 * onLoadMore(). The page ends each with stopRefresh() / stopLoadMore().
 */
public class XListView extends SwipeMenuListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** A pull moves the header by the finger's move divided by this. */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	/**
	 * -1 marks that there is no previous Y; onTouchEvent then starts from the current event.
	 */
	private float mLastY = -1;

	// header
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	/**
	 * Current height of the header row in px; 0 means hidden.
	 */
	private int mHeaderVisible = 0;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;
	/**
	 * How far, in px after OFFSET_RADIO, the user has pulled up at the end of the list. It moves
	 * nothing and is only compared with mPullLoadDelta.
	 */
	private float mFooterPull = 0;
	private int mPullLoadDelta;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private void initWithContext(Context context) {
		mHeaderHeight = dp(60);
		mPullLoadDelta = dp(50);

		mHeaderView = new LinearLayout(context);
		// The header row starts at height 0 with its 60dp content at the bottom, so growing the
		// row reveals the content from below; the row is added as not selectable.
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setTextColor(Color.GRAY);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextColor(Color.GRAY);
		mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
		mHeaderView.setLayoutParams(new AbsListViewLayoutParams(0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		int pad = dp(12);
		mFooterContent.setPadding(pad, pad, pad, pad);
		mFooterProgress = new ProgressBar(context);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint = new TextView(context);
		mFooterHint.setTextColor(Color.GRAY);
		mFooterHint.setText("查看更多");
		mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
		mFooterContent.addView(mFooterHint);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The footer content stays hidden until setPullLoadEnable(true) or showFooterView.
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	/** Header rows of a ListView need AbsListView's layout params; the height is the pulled part. */
	private static class AbsListViewLayoutParams extends android.widget.AbsListView.LayoutParams {
		AbsListViewLayoutParams(int height) {
			super(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, before the adapter, so it stays the last row
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the hint is hidden here; the pull itself is blocked by the mEnablePullRefresh check
		// in onTouchEvent.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling again clears any load state and puts the footer back to its idle text.
			mPullLoading = false;
			mFooterHint.setText("查看更多");
			mFooterProgress.setVisibility(View.GONE);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void hideFooterView() {
		mFooterContent.setVisibility(View.GONE);
	}

	public void showFooterView() {
		mFooterContent.setVisibility(View.VISIBLE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** Ends the refresh state: the header goes back up. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			setHeaderVisible(0);
		}
	}

	/** Ends the load-more state: the footer shows "查看更多" again. */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		}
	}

	private void startLoadMore() {
		// Ignored while disabled or already loading, so a tap and a pull cannot call onLoadMore
		// twice.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderVisible(int height) {
		// Negative heights are clamped to 0.
		mHeaderVisible = Math.max(0, height);
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = mHeaderVisible;
		mHeaderView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisible((int) (mHeaderVisible + delta));
		if (!mPullRefreshing) {
			// The hint changes only while no refresh runs, so the loading text stays during a
			// refresh.
			mHeaderHint.setText(mHeaderVisible > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
		}
		// Keeps the list at its first row so the growing header stays in view.
		setSelection(0);
	}

	private boolean atEnd() {
		return getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			// Raw screen Y is used, so the header growing under the finger does not change the
			// measured movement.
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (mHeaderVisible > 0 || deltaY > 0)) {
				// Example: a 90px downward move adds 50px to the header (90 / 1.8). Once the
				// header passes mHeaderHeight the hint switches to the release text; an upward
				// move shrinks an open header.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (atEnd() && (mFooterPull > 0 || deltaY < 0)) {
				// Pulling up (negative deltaY) adds to mFooterPull and pulling back down lowers
				// it, never below 0.
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
				if (mEnablePullLoad && !mPullLoading) {
					mFooterHint.setText(mFooterPull > mPullLoadDelta ? "松开载入更多" : "查看更多");
				}
			}
			break;
		default:
			// Every other action, ACTION_UP and ACTION_CANCEL included, ends the gesture.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && mHeaderVisible > 0) {
				// A refresh starts only when the header was pulled past its full 60dp height and
				// no refresh is running.
				if (!mPullRefreshing && mHeaderVisible > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在加载...");
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// a refresh keeps the whole header showing until stopRefresh()
				setHeaderVisible(mPullRefreshing ? mHeaderHeight : 0);
			} else if (atEnd() && mFooterPull > mPullLoadDelta) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		// The event always goes on to SwipeMenuListView, so list scrolling and swipe menus keep
		// working.
		return super.onTouchEvent(ev);
	}
}
