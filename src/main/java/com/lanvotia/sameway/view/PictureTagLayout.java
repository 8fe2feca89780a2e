/*
 * Holds tag labels over a picture and lets the user drag them. addItem builds a left-aligned
 * PictureTagView and places it through RelativeLayout margins. On a press, onInterceptTouchEvent
 * picks the label under the finger and records where the finger and the label started.
 * onTouchEvent then moves that label by changing its margins until the finger lifts.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The area over a picture that holds its tag labels (PictureTagView). addItem puts a label at a
 * point, with the tag's name as its text and the tag's id as the text view's tag; a label can be
 * dragged to another point inside the area.
 */
public class PictureTagLayout extends RelativeLayout {

	/**
	 * The label being dragged; it is null when the press did not land on a label, and then
	 * onTouchEvent ignores the whole gesture.
	 */
	private View touchView;
	private int startX, startY, startLeft, startTop;

	public PictureTagLayout(Context context) {
		super(context);
	}

	public PictureTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 在(x,y)处添加一个标签 */
	public void addItem(int x, int y, String name, String id) {
		PictureTagView view = new PictureTagView(getContext(), PictureTagView.Direction.Left);
		view.tvPictureTagLabel.setText(name);
		view.tvPictureTagLabel.setTag(id);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = Math.max(0, x);
		params.topMargin = Math.max(0, y);
		// The bottom edge is kept inside only once the layout has a height; e.g. with height 400,
		// label height 90 and y 350, topMargin becomes 310. The left edge is only kept from going
		// negative.
		if (getHeight() > 0 && params.topMargin + PictureTagView.getViewHeight() > getHeight()) {
			params.topMargin = Math.max(0, getHeight() - PictureTagView.getViewHeight());
		}
		addView(view, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchView = null;
			// Children are scanned from the last one added, so where labels overlap the one drawn
			// on top is taken.
			for (int i = getChildCount() - 1; i >= 0; i--) {
				View child = getChildAt(i);
				if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()
						&& ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
					touchView = child;
					startX = (int) ev.getX();
					startY = (int) ev.getY();
					startLeft = child.getLeft();
					startTop = child.getTop();
					// Claiming the press sends the rest of the gesture to onTouchEvent instead of
					// the children.
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchView == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			LayoutParams params = (LayoutParams) touchView.getLayoutParams();
			// The new place is the start place plus the finger's movement since the press. Clamp
			// example: layout 500 wide, label 120 wide, left 450 gives leftMargin min(450, 380) =
			// 380.
			int left = startLeft + (int) ev.getX() - startX;
			int top = startTop + (int) ev.getY() - startY;
			// 不超出图片范围
			params.leftMargin = Math.max(0, Math.min(left, getWidth() - touchView.getWidth()));
			params.topMargin = Math.max(0, Math.min(top, getHeight() - touchView.getHeight()));
			touchView.setLayoutParams(params);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchView = null;
			break;
		}
		return true;
	}
}
