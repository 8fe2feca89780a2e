/*
 * Expects setLoadMoreAdapter to be called first; it inflates the footer, wires the failure text to
 * retry and attaches the adapter. The three state methods then switch which footer child is
 * visible. CommentloadMoreState picks the end or loading state from the size of the page just
 * loaded, and the caller reports failures with loadMoreFail.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;

/**
 * ListView for use inside a ScrollView (a comment list under a post): it measures the full
 * height of all its rows, and shows a footer in one of three states: loading, failed (tap to
 * retry) or end. The page holding it asks for the next page (its scroll view's onBottom); a tap on
 * the failed footer asks the LoadMoreListener again.
 */
public class ListForScrollView extends ListView {

	private Context context;
	/**
	 * Number of items in a full page, compared against the size of each loaded page.
	 */
	private int pageSize = 10;
	private LoadMoreListView.LoadMoreListener loadMoreListener;
	private LinearLayout loadmorefooter;
	private LinearLayout loading;
	private TextView loadingfailure;
	private TextView loadend;

	public ListForScrollView(Context context) {
		super(context);
		this.context = context;
	}

	public ListForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ListForScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setLoadMoreListener(LoadMoreListView.LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/**
	 * Adds the footer, then sets the adapter. Must be called before the state methods.
	 */
	public void setLoadMoreAdapter(BaseAdapter baseAdapter) {
		loadmorefooter = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loadmorefooter, null, true);
		loading = (LinearLayout) loadmorefooter.findViewById(R.id.loading);
		loading.setClickable(false);
		loadingfailure = (TextView) loadmorefooter.findViewById(R.id.loadingfailure);
		// A tap on the failure text shows the loading state again and asks for the page, so
		// setLoadMoreListener must have been called by then.
		loadingfailure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreStart();
				loadMoreListener.loadMore();
			}
		});
		loadend = (TextView) loadmorefooter.findViewById(R.id.loadend);
		loadend.setClickable(false);
		// Added as not selectable so the list's item clicks ignore it, and added before the
		// adapter is set.
		addFooterView(loadmorefooter, null, false);
		setAdapter(baseAdapter);
	}

	/**
	 * A page shorter than the page size is the last one.
	 */
	public void CommentloadMoreState(int loadPageSize) {
		// For example, with a page size of 10, a page of 7 means the end; a page of 10 may be
		// followed by more, so loading stays shown.
		if (pageSize > loadPageSize) {
			CommentloadMoreEnd();
		} else {
			loadMoreStart();
		}
	}

	public void loadMoreStart() {
		loading.setVisibility(View.VISIBLE);
		loadingfailure.setVisibility(View.GONE);
		loadend.setVisibility(View.GONE);
	}

	public void loadMoreFail() {
		loading.setVisibility(View.GONE);
		loadingfailure.setVisibility(View.VISIBLE);
		loadend.setVisibility(View.GONE);
	}

	public void CommentloadMoreEnd() {
		loading.setVisibility(View.GONE);
		loadingfailure.setVisibility(View.GONE);
		loadend.setVisibility(View.VISIBLE);
		loadend.setText("没有更多评论了哦~");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest MeasureSpec size lets the list measure every row and the
		// footer, so the ScrollView holding it scrolls the whole list.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
