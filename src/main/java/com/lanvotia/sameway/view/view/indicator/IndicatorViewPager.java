/*
 * Keeps a ViewPager and an Indicator on the same position and feeds both from one adapter. The
 * constructor wires the two together: a tab selection moves the pager with animation, and a page
 * change selects the matching tab. setAdapter must run before any page or tab appears. It gives
 * the pager the adapter's inner PagerAdapter and links the adapter back to this object, so a later
 * notifyDataSetChanged on the adapter refreshes the pages and then rebuilds every tab through
 * updateTabs.
 */
package com.lanvotia.sameway.view.view.indicator;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Joins a ViewPager to an Indicator: one adapter gives both the page views and the tab views;
 * turning a page selects its tab, tapping a tab shows its page.
 */
public class IndicatorViewPager {

	/** The adapter of an IndicatorViewPager. */
	public static abstract class IndicatorPagerAdapter {
		/**
		 * Back-link set only by setAdapter; while it is null, notifyDataSetChanged refreshes the
		 * pages but leaves the tabs as they are.
		 */
		private IndicatorViewPager mPager;

		public abstract int getCount();

		/**
		 * Package-private, so only classes in this package can supply the PagerAdapter that
		 * setAdapter hands to the ViewPager.
		 */
		abstract PagerAdapter getPagerAdapter();

		public void notifyDataSetChanged() {
			getPagerAdapter().notifyDataSetChanged();
			if (mPager != null) {
				mPager.updateTabs();
			}
		}
	}

	/** An adapter whose pages and tabs are plain views. */
	public static abstract class IndicatorViewPagerAdapter extends IndicatorPagerAdapter {

		private final PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return IndicatorViewPagerAdapter.this.getCount();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view is built anew each time, with no view to reuse, and the view
				// itself serves as the key object, which is why isViewFromObject compares by
				// identity.
				View view = getViewForPage(position, null, container);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// Treating every page as gone makes the ViewPager destroy and rebuild all of them
				// on notifyDataSetChanged, so changed page views show up.
				return POSITION_NONE;
			}
		};

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		public abstract View getViewForPage(int position, View convertView, ViewGroup container);

		@Override
		PagerAdapter getPagerAdapter() {
			return mPagerAdapter;
		}
	}

	private final Indicator mIndicator;
	private final ViewPager mViewPager;
	private IndicatorPagerAdapter mAdapter;

	public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
		mIndicator = indicator;
		mViewPager = viewPager;
		mIndicator.setOnItemSelectListener(new Indicator.OnItemSelectListener() {
			@Override
			public void onItemSelected(int position) {
				mViewPager.setCurrentItem(position, true);
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mIndicator.setCurrentItem(position);
			}
		});
	}

	public void setAdapter(IndicatorPagerAdapter adapter) {
		mAdapter = adapter;
		// Links the adapter back here so its notifyDataSetChanged can rebuild the tabs as well as
		// the pages.
		adapter.mPager = this;
		mViewPager.setAdapter(adapter.getPagerAdapter());
		updateTabs();
	}

	public void setCurrentItem(int item, boolean anim) {
		mViewPager.setCurrentItem(item, anim);
		mIndicator.setCurrentItem(item);
	}

	void updateTabs() {
		// Only the view-based adapter can make tab views; for any other adapter the tabs stay as
		// they were.
		if (!(mAdapter instanceof IndicatorViewPagerAdapter)) {
			return;
		}
		IndicatorViewPagerAdapter adapter = (IndicatorViewPagerAdapter) mAdapter;
		View[] tabs = new View[adapter.getCount()];
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = adapter.getViewForTab(i, null, mIndicator);
		}
		mIndicator.setTabs(tabs);
		// Marks the page the pager is on in the rebuilt tab set, e.g. page 2 stays highlighted
		// after the count changes.
		mIndicator.setCurrentItem(mViewPager.getCurrentItem());
	}
}
