/*
 * Sets each item's X and Y scale from how far its left edge sits from the spot that would center
 * it in the parent, shrinking 0.001 per pixel, down to no less than 0.6.
 */
package com.lanvotia.sameway.view.widget.recycleview;

import android.view.View;

/**
 * How a CircleRecyclerView draws its items: the item in the middle at full size, the others
 * smaller the farther they are from the middle.
 */
public class ScaleXViewMode {

	private float mScaleRatio = 0.001f;

	public void applyToView(View v, CircleRecyclerView parent) {
		float halfWidth = v.getWidth() * 0.5f;
		float parentHalfWidth = parent.getWidth() * 0.5f;
		float x = v.getX();
		float distance = Math.abs(parentHalfWidth - halfWidth - x);
		// Example: with a 1080 px parent and a 300 px item, x = 390 is centered and gives scale 1;
		// x = 90 is 300 px off and gives 0.7; x = -210 would give 0.4, so it stays at 0.6.
		float scale = Math.max(0.6f, 1 - mScaleRatio * distance);
		v.setScaleX(scale);
		v.setScaleY(scale);
	}
}
