/*
 * Turns a ring of child views by one angle, mAngle: drags change it through layout(int, boolean),
 * which asks for a new layout, and onLayout places, scales and fades each card from its angle.
 * getChildDrawingOrder draws the cards in order of that scale, and a tap that never left the touch
 * slop goes to the largest card under the finger.
 */
package com.lanvotia.sameway.view.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;

/**
 * A ring of cards seen from the front: the adapter's views stand on an ellipse, the front one
 * largest; a horizontal drag turns the ring, a tap on a card reports it to the listener.
 */
public class Carousel extends CarouselAdapter<Adapter> {

	/** Angle in degrees of item 0; item i stands at mAngle + i * 360 / count. */
	private float mAngle;
	private float mLastX;
	private float mDownX;
	/**
	 * Once set it stays set until the next down, so a drag that returns to its start is still not
	 * a tap.
	 */
	private boolean mMoved;
	private final int mTouchSlop;

	public Carousel(Context context) {
		this(context, null);
	}

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Without this, getChildDrawingOrder is never consulted.
		setChildrenDrawingOrderEnabled(true);
	}

	/** Turns the ring by delta degrees and lays the cards out again. */
	public void layout(int delta, boolean animate) {
		mAngle += delta;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int width = r - l;
		int height = b - t;
		float radiusX = width / 3f;
		float radiusY = height / 6f;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// With 4 cards and mAngle 0, item 0 sits at bottom centre with full size and alpha,
			// and item 2, at 180°, sits at the top with scale 0.5 and alpha 0.4.
			double rad = Math.toRadians(mAngle + i * 360f / count);
			// depth 1 at the front (bottom of the ellipse), 0 at the back
			float depth = (float) ((Math.cos(rad) + 1) / 2);
			float scale = 0.5f + 0.5f * depth;
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			int cx = (int) (width / 2f + radiusX * Math.sin(rad));
			int cy = (int) (height / 2f + radiusY * Math.cos(rad));
			child.layout(cx - cw / 2, cy - ch / 2, cx - cw / 2 + cw, cy - ch / 2 + ch);
			child.setScaleX(scale);
			child.setScaleY(scale);
			child.setAlpha(0.4f + 0.6f * depth);
		}
	}

	/** Cards nearer the front are drawn last, over the ones behind. */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The indices are sorted by scale, smallest first, so drawing pass i gets the i-th
		// farthest card.
		Integer[] order = new Integer[childCount];
		for (int k = 0; k < childCount; k++) {
			order[k] = k;
		}
		java.util.Arrays.sort(order, new java.util.Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return Float.compare(getChildAt(a).getScaleX(), getChildAt(b).getScaleX());
			}
		});
		return order[i];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mMoved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mMoved = true;
			}
			float dx = event.getX() - mLastX;
			if (getWidth() > 0) {
				int delta = (int) (dx * 180 / getWidth());
				// Only the pixels that the whole degrees stand for are consumed. On a 360 px view
				// a 5 px move gives 2 degrees and 4 px, and the last pixel carries into the next
				// move.
				mLastX += delta * getWidth() / 180f;
				layout(delta, false);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mMoved && Math.abs(event.getX() - mDownX) <= mTouchSlop) {
				View hit = null;
				int position = -1;
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// The test uses the laid-out bounds, which scaling leaves unchanged; of
					// overlapping cards, the larger and nearer one wins.
					if (event.getX() >= child.getLeft() && event.getX() < child.getRight()
							&& event.getY() >= child.getTop() && event.getY() < child.getBottom()
							&& (hit == null || child.getScaleX() > hit.getScaleX())) {
						hit = child;
						position = i;
					}
				}
				if (hit != null) {
					// The child index equals the adapter position because setAdapter adds one view
					// per item, in order.
					performItemClick(hit, position, mAdapter != null ? mAdapter.getItemId(position) : position);
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
