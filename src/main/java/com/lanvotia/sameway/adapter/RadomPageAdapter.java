/*
 * Shows the screen's prebuilt views as pages, matching each page by view identity; a null list
 * counts as zero pages.
 */
package com.lanvotia.sameway.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the people met at random (擦肩而过): one ready-made view per page, from the list the
 * screen keeps (removing a view from it and setting the adapter again drops that page).
 */
public class RadomPageAdapter extends PagerAdapter {

	private List<View> views;

	public RadomPageAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view still attached elsewhere is detached first, because Android's addView throws if
		// the child already has a parent; this lets a page be built again after the adapter is set
		// again.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
