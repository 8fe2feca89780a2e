/*
 * Implements a list whose first header is a zoomable banner: dragging down at the top stretches
 * the header container's height, and releasing animates it back with an ease-out curve, firing a
 * refresh callback when the pull was far enough. onInterceptTouchEvent and onTouchEvent track the
 * active pointer and last Y and compute a scale clamped between 1 and mMaxScale, and
 * ScalingRunnalable then shrinks the height frame by frame through post. The list registers itself
 * as its own scroll listener so it can parallax-scroll the zoom view, and it forwards scroll
 * events to any listener given through setOnScrollListener. The constructor needs an Activity
 * context to read the screen size.
 */
package com.lanvotia.sameway.view;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

public class PullZoomListView extends ListView implements AbsListView.OnScrollListener
{
	/**
	 * Quintic ease-out f(t) = (t-1)^5 + 1, so f(0)=0 and f(1)=1, and f(0.5) is about 0.97, meaning
	 * most of the shrink happens early.
	 */
	private static final Interpolator sInterpolator = new Interpolator()
	{
		@Override
		public float getInterpolation(float input)
		{
			input--;
			return input * input * input * input * input + 1;
		}
	};
	private static final String TAG = "PullToZoomListView";
	private static final int INVALID_VALUE = -1;
	/**
	 * Stacks the zoom view and the foreground header view; its height is what the pull gesture and
	 * the release animation change.
	 */
	private FrameLayout mHeaderContainer;
	/**
	 * Touch tracking state from here to mMaxScale, put back to the invalid markers on every
	 * release.
	 */
	int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
	float mLastMotionY = INVALID_VALUE;
	float mLastScale = INVALID_VALUE;
	float mMaxScale = INVALID_VALUE;
	private OnScrollListener mOnScrollListener;
	private int mScreenHeight;
	private boolean mScrollable = true;
	/**
	 * Resting header height; each scale is the ratio of the container bottom to this value.
	 */
	private int mHeaderHeight;
	private boolean mShowHeaderImage = true;
	private boolean mZoomable = true;

	private ScalingRunnalable mScalingRunnalable;

	private View mZoomView;
	private View mHeaderView;
	private ImageView mShadow;

	public void setPullZoomRefreshListener(
			PullZoomRefreshListener pullZoomRefreshListener)
	{
		this.pullZoomRefreshListener = pullZoomRefreshListener;
	}

	private PullZoomRefreshListener pullZoomRefreshListener;

	/**
	 * Called on release: if the header bottom is at least 100 pixels beyond its resting height the
	 * refresh listener fires, and the 200 ms shrink animation is started in either case.
	 */
	private void endScraling()
	{

		if (mHeaderContainer.getBottom() >= mHeaderHeight)
		{
			Log.d("mmm", "endScraling");
			if (mHeaderContainer.getBottom() >= mHeaderHeight + 100)
			{
				if (pullZoomRefreshListener != null)
				{
					pullZoomRefreshListener.reFresh();
				}
			}
		}
		mScalingRunnalable.startAnimation(200L);
	}

	public PullZoomListView(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		mScreenHeight = displayMetrics.heightPixels;
		mHeaderContainer = new FrameLayout(context);
		mZoomView = new FrameLayout(context);
		mHeaderView = new FrameLayout(context);
		int width = displayMetrics.widthPixels;
		// Header height is 9/16 of the screen width, so a 1080 px wide screen gives 9 * 67.5 = 607
		// px.
		int height = (int) (9.0F * (width / 16.0F)); // 【顶部头像显示的高度】，可以自定义大小
		setHeaderViewSize(width, height);
		mShadow = new ImageView(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM;

		addHeaderView(mHeaderContainer);
		mScalingRunnalable = new ScalingRunnalable();
		// super is used because this class's own setOnScrollListener only stores an outside
		// listener, and the list itself must remain the real scroll listener so that onScroll can
		// do its work and forward events.
		super.setOnScrollListener(this);
	}

	public PullZoomListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public PullZoomListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public void setZoomView(View zoomView)
	{
		if (zoomView != null)
		{
			mZoomView = zoomView;
			updateHeaderView();
		}
	}

	public void setHeaderView(View headerView)
	{
		if (headerView != null)
		{
			this.mHeaderView = headerView;
			updateHeaderView();
		}

	}

	/**
	 * Rebuilds the container with the zoom view beneath the header view and re-adds it as a list
	 * header, removing it first so that it is not added twice. getHeight returns 0 before layout,
	 * and onLayout then fills in the height.
	 */
	private void updateHeaderView()
	{
		if (this.mHeaderContainer != null)
		{
			removeHeaderView(this.mHeaderContainer);
			this.mHeaderContainer.removeAllViews();
			if (this.mZoomView != null)
				this.mHeaderContainer.addView(this.mZoomView);
			if (this.mHeaderView != null)
				this.mHeaderContainer.addView(this.mHeaderView);
			this.mHeaderHeight = this.mHeaderContainer.getHeight();
			addHeaderView(this.mHeaderContainer);
		}
	}

	/**
	 * 多点触摸时，重新设置位置
	 * 
	 * @param event
	 */
	private void onSecondaryPointerUp(MotionEvent event)
	{

		int pointerIndex = (event.getAction()) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		Log.d("onSecondaryPointerUp", pointerIndex + "");
		int pointerId = event.getPointerId(pointerIndex);
		// Tracking switches only when the lifted pointer is the active one.
		if (pointerId == mActivePointerId && pointerIndex != 0)
		{
			mLastMotionY = event.getY(1);
			mActivePointerId = event.getPointerId(0);
		}
	}

	private void reset()
	{
		mActivePointerId = MotionEvent.INVALID_POINTER_ID;
		mLastMotionY = INVALID_VALUE;
		mMaxScale = INVALID_VALUE;
		mLastScale = INVALID_VALUE;
	}

	/**
	 * Hiding the header also disables zooming and parallax; afterward the scrollable, zoomable and
	 * shadow setters are ignored because they check mShowHeaderImage.
	 */
	public void hideHeaderImage()
	{
		mShowHeaderImage = false;
		mZoomable = mScrollable = false;
		removeHeaderView(mHeaderContainer);
	}

	public boolean isScrollable()
	{
		return mScrollable;
	}

	public boolean isZoomable()
	{
		return mZoomable;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean ischild;
		if (!mZoomable)
		{
			ischild = super.onInterceptTouchEvent(ev);
		} else
		{
			int index = ev.getAction() & MotionEvent.ACTION_MASK;
			switch (index)
			{
			case MotionEvent.ACTION_DOWN:
				mActivePointerId = ev.getPointerId(0);
				// Largest allowed scale is the screen height over the header height.
				mMaxScale = mScreenHeight / mHeaderHeight;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(ev);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mActivePointerId = ev.getPointerId(ev.getActionIndex());
				break;
			// 停止滑动时，初始化滑动相关变量
			case MotionEvent.ACTION_UP:
				reset();
				break;

			}
			// The parent class still decides whether to intercept; the switch only records pointer
			// state.
			ischild = super.onInterceptTouchEvent(ev);
		}
		return ischild;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		// Fills in the resting height from the first layout if nothing has set it, so the scale
		// math does not divide by zero.
		if (mHeaderHeight == 0)
			mHeaderHeight = mHeaderContainer.getHeight();
	}

	/**
	 * 下拉列表顶部图片放大的监听接口
	 * 
	 */
	public interface OnPullListener
	{
		/**
		 * 下拉时
		 * 
		 * @param isPullingDown
		 *            是否正在下拉
		 * @param pullDistance
		 *            下拉距离
		 */
		public void onPull(boolean isPullingDown, float pullDistance);
	}

	public interface PullZoomRefreshListener
	{
		void reFresh();
	}

	OnPullListener pullListener;
	float lastScrolled = 0;

	/**
	 * 注册下拉监听接口
	 * 
	 * @param listener
	 *            回调接口
	 */
	public void setOnPullListener(OnPullListener listener)
	{
		pullListener = listener;
	}

	/**
	 * 上下拉时，顶部图片放大
	 */
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		if (mScrollable)
		{
			// Distance the header has moved up from its resting bottom: positive when it is
			// scrolled away, negative when a pull stretches it.
			float currentScrolled = mHeaderHeight - mHeaderContainer.getBottom();

			if (pullListener != null)
				pullListener.onPull(currentScrolled > lastScrolled,
						currentScrolled);
			lastScrolled = currentScrolled;
			if ((currentScrolled > 0) && (currentScrolled < mHeaderHeight))
			{
				// While the header is partly scrolled off, the zoom view shifts by 65% of the
				// scroll so it moves slower than the list, e.g. 100 px scrolled shifts it 65 px;
				// outside that range it snaps back to 0.
				int offset = (int) (0.65D * currentScrolled);
				mZoomView.scrollTo(0, -offset);
			} else if (mZoomView.getScrollY() != 0)
			{
				mZoomView.scrollTo(0, 0);
			}
		}
		if (mOnScrollListener != null)
		{
			this.mOnScrollListener.onScroll(absListView, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	public void onScrollStateChanged(AbsListView absListView, int scrollState)
	{
		if (this.mOnScrollListener != null)
			this.mOnScrollListener.onScrollStateChanged(absListView, scrollState);
	}

	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean ischild;
		Log.d(TAG, "" + (ev.getAction() & MotionEvent.ACTION_MASK));
		if (!mZoomable)
		{
			Log.i("zoom", "zoom");
			ischild = super.onTouchEvent(ev);
		} else
		{
			switch (ev.getAction() & MotionEvent.ACTION_MASK)
			{

			// 按下时，初始化滑动相关变量
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_OUTSIDE:
				// A new touch stops any running release animation, and the current stretch becomes
				// the starting scale.
				if (!mScalingRunnalable.isFinished())
					this.mScalingRunnalable.abortAnimation();

				mLastMotionY = ev.getY();
				mActivePointerId = ev.getPointerId(0);
				mMaxScale = (mScreenHeight / mHeaderHeight);
				mLastScale = (mHeaderContainer.getBottom() / mHeaderHeight);

				break;
			// 抬起时，重置变量并回弹
			case MotionEvent.ACTION_UP:
				reset();
				endScraling();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				int pointerIndex = ev.getActionIndex();
				mLastMotionY = ev.getY(pointerIndex);
				mActivePointerId = ev.getPointerId(pointerIndex);
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			{
				onSecondaryPointerUp(ev);
				mLastMotionY = ev.getY(ev.findPointerIndex(mActivePointerId));
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				Log.d("onTouchEvent", "mActivePointerId" + mActivePointerId);
				int pointerIndex = ev.findPointerIndex(mActivePointerId);
				if (pointerIndex == -1)
				{
					Log.e(TAG, "Invalid pointerId=" + mActivePointerId + " in onTouchEvent");
					break;
				}
				if (mLastMotionY == INVALID_VALUE)
				{
					mLastMotionY = ev.getY(pointerIndex);
				}
				// 计算实时缩放比例
				if (mHeaderContainer.getBottom() >= mHeaderHeight)
				{
					// Zooming only runs while the header is fully shown. The new scale moves
					// halfway from mLastScale toward the scale the finger asks for: with a 600 px
					// header at bottom 600, a 120 px drag down and mLastScale 1, the target is
					// 1.2, the scale becomes 1.1, and the height becomes 660.
					ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
					float scale = ((ev.getY(pointerIndex) - mLastMotionY + mHeaderContainer
							.getBottom()) / mHeaderHeight - mLastScale)
							/ 2 + mLastScale;// 【2为调节系数】
					// pushZoomView
					if (mLastScale <= 1.0 && scale < mLastScale)
					{
						// When the header is already at or below rest and the finger pushes up,
						// the height is pinned to the resting size.
						params.height = mHeaderHeight;
						mHeaderContainer.setLayoutParams(params);
					}
					// Clamped to the range [1, mMaxScale], and the new height is applied only
					// while it stays below the screen height.
					mLastScale = Math.min(Math.max(scale, 1), mMaxScale);
					params.height = (int) (mHeaderHeight * mLastScale);
					if (params.height < mScreenHeight)
						mHeaderContainer.setLayoutParams(params);
					mLastMotionY = ev.getY(pointerIndex);
				}
				// Last Y updates on every move, even when no zoom happens, so the next move's
				// delta starts from here.
				mLastMotionY = ev.getY(pointerIndex);
				break;
			}
			default:
			{
				;
			}
			}
			// The parent still handles every event, so the list keeps scrolling normally alongside
			// the zoom.
			ischild = super.onTouchEvent(ev);
		}
		return ischild;
	}

	/**
	 * Has no effect once the header image is hidden; it creates list-style layout params if the
	 * container has none yet.
	 */
	public void setHeaderViewSize(int width, int height)
	{
		if (mShowHeaderImage)
		{
			Object layoutParams = mHeaderContainer.getLayoutParams();
			if (layoutParams == null)
			{
				layoutParams = new AbsListView.LayoutParams(width, height);
			}
			((ViewGroup.LayoutParams) layoutParams).width = width;
			((ViewGroup.LayoutParams) layoutParams).height = height;
			this.mHeaderContainer
					.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
			this.mHeaderHeight = height;
		}
	}

	/**
	 * Only stores the outside listener; the list stays its own scroll listener and forwards events
	 * to this one.
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener)
	{
		this.mOnScrollListener = onScrollListener;
	}

	public void setScrollable(boolean scrollable)
	{
		if (mShowHeaderImage)
			this.mScrollable = scrollable;
	}

	public void setShadow(int resId)
	{
		if (mShowHeaderImage)
			this.mShadow.setBackgroundResource(resId);
	}

	public void setZoomable(boolean zoomable)
	{
		if (mShowHeaderImage)
			this.mZoomable = zoomable;
	}

	/**
	 * Runs on the UI thread through post and reposts itself each frame until the scale falls to 1
	 * or the animation is aborted.
	 */
	class ScalingRunnalable implements Runnable
	{
		long mDuration;
		boolean mIsFinished = true;
		float mScale;
		long mStartTime;

		public void abortAnimation()
		{
			this.mIsFinished = true;
		}

		public boolean isFinished()
		{
			return mIsFinished;
		}

		public void run()
		{
			if ((!this.mIsFinished) && (this.mScale > 1.0D))
			{
				float elapsed = (float) SystemClock.currentThreadTimeMillis()
						- (float) this.mStartTime;
				// Interpolates from the starting scale down toward 1: starting at 1.5 and halfway
				// through 200 ms, the scale is 1.5 - 0.5 * 0.97, about 1.02.
				float scale = mScale - (mScale - 1.0F) * sInterpolator.getInterpolation(elapsed
						/ (float) this.mDuration);
				ViewGroup.LayoutParams layoutParams = mHeaderContainer
						.getLayoutParams();
				if (scale > 1.0F)
				{
					layoutParams.height = mHeaderHeight;
					layoutParams.height = ((int) (scale * mHeaderHeight));
					mHeaderContainer.setLayoutParams(layoutParams);
					post(this);
					return;
				}
				this.mIsFinished = true;
			}
		}

		public void startAnimation(long duration)
		{
			this.mStartTime = SystemClock.currentThreadTimeMillis();
			this.mDuration = duration;
			// Takes the starting scale from the current bottom; a header at or below rest gives a
			// scale of 1 or less, and run then changes nothing.
			this.mScale = ((float) mHeaderContainer.getBottom() / mHeaderHeight);
			this.mIsFinished = false;
			post(this);
		}
	}
}
