/*
 * Gives pager pages a lazyLoad hook and an isVisible flag, both driven by the pager's visibility
 * hint.
 */
package com.lanvotia.sameway.activity.friendsCircle.friend;

import android.support.v4.app.Fragment;

/**
 * A page of a ViewPager that loads its data only once it is shown: the pager tells each page
 * whether the user sees it, and lazyLoad runs when a page comes into view.
 */
public abstract class BaseFragment extends Fragment {
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			// Runs every time the page becomes visible, so lazyLoad can be called many times and
			// can come before onCreateView.
			lazyLoad();
		} else {
			isVisible = false;
		}
	}

	protected abstract void lazyLoad();
}
