/*
 * Swipe-menu list that pages in more rows through a footer with three mutually exclusive views:
 * loading, a tappable failure retry, and an end message. The scroll listener asks
 * SwipeLoadMoreListener for the next page when the last item comes into view. isLoading is the
 * gate: it is raised when a request goes out and by the end states, and lowered by loadMoreStart
 * and loadMoreFail. setLoadMoreAdapter must run before any footer-state method, since it creates
 * the footer views, and a listener must be set before the list can scroll to its end.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanvotia.sameway.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class SwipeMenuLoadMoreListView extends SwipeMenuListView {
	private Context context;
	/**
	 * True while a page request is pending or after the end is reached; onScroll requests nothing
	 * while it is true.
	 */
	private boolean isLoading = false;
	/**
	 * Expected rows per page; a page shorter than this is taken as the last one.
	 */
	private int pageSize = 10;
	private LinearLayout loadmorefooter;
	private LinearLayout loading;
	private TextView loadingfailure;
	private TextView loadend;
	private SwipeLoadMoreListener loadMoreListener;
	public SwipeMenuLoadMoreListView(Context context) {
		super(context,null);
		this.context = context;
	}
	public SwipeMenuLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
	}
	public SwipeMenuLoadMoreListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public void setPageSize(int pageSize){
		this.pageSize = pageSize;
	}
	
	public void setLoadMoreListener(SwipeLoadMoreListener loadMoreListener){
		this.loadMoreListener = loadMoreListener;
	}
	
	public void removeFooter(){
		this.removeFooterView(loadmorefooter);
	}
	
	public void setLoadMoreAdapter(final BaseAdapter baseAdapter){
		loadmorefooter = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loadmorefooter, null, true);
		loading = (LinearLayout) loadmorefooter.findViewById(R.id.loading);
		loading.setClickable(false);
		loadingfailure = (TextView) loadmorefooter.findViewById(R.id.loadingfailure);
		// Retry: loadMoreStart lowers isLoading, so the flag is raised again after it and before
		// the request, to keep onScroll from sending a second one.
		loadingfailure.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				loadMoreStart();
				isLoading = true;
				loadMoreListener.loadMore();
				
			}
		});
		loadend = (TextView) loadmorefooter.findViewById(R.id.loadend);
		loadend.setClickable(false);
		this.addFooterView(loadmorefooter,null,true);
		this.setAdapter(baseAdapter);
		// Replaces any scroll listener set earlier; image loading is paused during scrolls and
		// flings, and the subclass adds paging and refresh gating.
		this.setOnScrollListener(new ImagePauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	public void loadMoreState(int loadPageSize) {
		// Example with pageSize 10: a page of 7 rows shows the end message and blocks paging,
		// while a page of 10 keeps the loading view since more may follow.
		if (pageSize > loadPageSize)
			loadMoreEnd();
		else
			loadMoreStart();
	}
	

	public void CommentloadMoreState(int loadPageSize) {
		if (pageSize > loadPageSize)
			CommentloadMoreEnd();
		else
			loadMoreStart();
	}

	public void HintAll(){
		loading.setVisibility(View.GONE);
		loadingfailure.setVisibility(View.GONE);
		loadend.setVisibility(View.GONE);
	}
	
	public void loadMoreStart(){
		// Lowering the flag lets the next scroll to the footer request another page.
		isLoading = false;
		loading.setVisibility(View.VISIBLE);
		loadingfailure.setVisibility(View.GONE);
		loadend.setVisibility(View.GONE);
	}
	
	public void loadMoreFail(){
		isLoading = false;
		loading.setVisibility(View.GONE);
		loadingfailure.setVisibility(View.VISIBLE);
		loadend.setVisibility(View.GONE);
	}
	
	public void loadMoreEnd(){
		// Raised so no further requests go out until loadMoreStart or loadMoreFail lowers it.
		isLoading = true;
		loading.setVisibility(View.GONE);
		loadingfailure.setVisibility(View.GONE);
		loadend.setVisibility(View.VISIBLE);
		loadend.setText("没有更多了哦~");
	}
	

	public void CommentloadMoreEnd(){
		isLoading = true;
		loading.setVisibility(View.GONE);
		loadingfailure.setVisibility(View.GONE);
		loadend.setVisibility(View.VISIBLE);
		loadend.setText("没有更多评论了哦~");
	}
	
	public void loadendText(String text){
		loadend.setText(text);
	}
	
	public void setHandleScrollTop(HandleScrollTop handler){
		scrollTopHandler = handler;
	}
	
	public interface SwipeLoadMoreListener{
		
		public void loadMore();
	}
	
	private HandleScrollTop scrollTopHandler = null;
	public interface HandleScrollTop{
		public void handleScrollTop(int position);
	}
	
	class ImagePauseOnScrollListener extends PauseOnScrollListener{

		public ImagePauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll,
				boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
			// totalItemCount includes the footer, so this is the footer's position; e.g. 10 rows
			// plus the footer gives 10, and a request goes out once position 10 is visible.
			int loadMorePosition = totalItemCount-1;
			if(scrollTopHandler != null)
				scrollTopHandler.handleScrollTop(getLastVisiblePosition());
			// With no rows (only the footer, or nothing) neither paging nor the refresh gate runs,
			// so the refresh layout keeps its last enabled state.
			if(loadMorePosition>0){
				if(loadMorePosition <= getLastVisiblePosition() && isLoading == false){
					isLoading = true;
					loadMoreListener.loadMore();
				}	
				View firstView = absListView.getChildAt(firstVisibleItem);
				if(refreshLayout!=null){
					// Pull-to-refresh is allowed only when item 0 is first and its top sits at the
					// list's top padding, so it cannot start while the list is scrolled down.
					if(firstVisibleItem==0 && (firstView==null || firstView.getTop()==SwipeMenuLoadMoreListView.this.getPaddingTop())){
						refreshLayout.setEnabled(true);
					}else {
						refreshLayout.setEnabled(false);
					}
				}
			}	
		}
		
	}
	
	SwipeRefreshLayout refreshLayout;
	public void setRefreshLayout(SwipeRefreshLayout refreshLayout){
		this.refreshLayout = refreshLayout;
	}
}
