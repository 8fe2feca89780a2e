/*
 * Creates a small oval badge and attaches it over a target by wrapping the target in a
 * FrameLayout. The frame takes the target's old index and layout params in its parent, and the
 * badge is added on top of the target at the top right. The last frame made is kept, so setting
 * the same target again only re-adds the badge.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red dot pinned to the top right corner of another view (a new item waits there).
 * setTargetView puts the target and the dot into one FrameLayout in the target's place.
 */
public class BadgeView extends TextView {

	/** The frame that setTargetView made around its target. */
	private FrameLayout container;

	public BadgeView(Context context) {
		super(context);
		int size = dip2Px(8);
		// FrameLayout params are set here, so setBadgeMargin can cast getLayoutParams to them as
		// long as no other params replace them.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		setLayoutParams(params);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.parseColor("#FF3B30"));
		setBackgroundDrawable(dot);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	/** Margins of the dot inside the target's frame, in dip. */
	public void setBadgeMargin(int leftDip, int topDip, int rightDip, int bottomDip) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.leftMargin = dip2Px(leftDip);
		params.topMargin = dip2Px(topDip);
		params.rightMargin = dip2Px(rightDip);
		params.bottomMargin = dip2Px(bottomDip);
		setLayoutParams(params);
	}

	public void setTargetView(View target) {
		// A view can have only one parent, so the badge is removed first; this lets it move to a
		// new target, or be taken off entirely with a null target.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null) {
			return;
		}
		ViewParent parent = target.getParent();
		// The target already sits in the frame made last time, so no new wrapping is needed.
		if (parent != null && parent == container) {
			container.addView(this);
			return;
		}
		// A target that is not yet in a ViewGroup leaves the badge detached.
		if (parent instanceof ViewGroup) {
			ViewGroup parentContainer = (ViewGroup) parent;
			// The index and params are read before the target is removed, so the frame takes
			// exactly the target's slot and size.
			int index = parentContainer.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parentContainer.removeView(target);
			FrameLayout badgeContainer = new FrameLayout(getContext());
			container = badgeContainer;
			parentContainer.addView(badgeContainer, index, targetParams);
			badgeContainer.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			badgeContainer.addView(this);
		}
	}

	private int dip2Px(float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}
}
