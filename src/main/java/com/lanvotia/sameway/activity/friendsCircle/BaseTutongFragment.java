/*
 * Base fragment for list screens: subclasses assign the shared LoadMoreListView, swipe-to-refresh
 * calls land in an empty onRefresh, and the list can report whether it sits exactly at its top.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import com.lanvotia.sameway.view.LoadMoreListView;

public class BaseTutongFragment extends Fragment implements  SwipeRefreshLayout.OnRefreshListener{
	protected LoadMoreListView listView;
	boolean isListViewScrollToTop = true;
	public LoadMoreListView getListView() {
		return listView;
	}

	@Override
	public void onRefresh() {
		
	}
	
	public boolean isListViewScrollToTop() {
		// Returns false when there is no list or no row is laid out yet; otherwise true only if
		// position 0 is the first visible row and its top edge is at 0.
		if (listView == null || listView.getChildCount() <= 0) return false;
        return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0;
	}
}
