/*
 * Extends a ListView with a footer that shows one of three states (loading, failed, or no more
 * data) and asks a listener for the next page when scrolling nears the end. setLoadMoreAdapter
 * must run before any state method, because it inflates the footer and the three child views those
 * methods use, and it installs the scroll callback. The isLoading flag gates onScroll.
 * loadMoreStart and loadMoreFail clear it so that scrolling can trigger another request, while
 * loadMoreEnd sets it so that no further requests fire. The caller reports each page's size to
 * loadMoreState, which chooses between the end and start states.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;

public class LoadMoreScrollListView extends ListView implements AbsListView.OnScrollListener
{

	/**
	 * Expected number of items per page, which loadMoreState compares with each returned page; it
	 * stays 0 until setPageSize is called.
	 */
	private int pageSize;
	// 是否正在加载
	private boolean isLoading = false;
	/**
	 * Kept from the constructor only to inflate the footer layout.
	 */
	private Context context;
	/**
	 * Must be set before scrolling or a footer tap can reach loadMore, since both paths call it
	 * directly.
	 */
	private LoadMoreListener loadMoreListener;
	private LinearLayout loadmorefooter;
	private TextView loadend;
	private LinearLayout loading;
	private TextView loadingfailure;

	/** 加载更多接口 */
	public interface LoadMoreListener
	{
		public abstract void loadMore();
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public void setLoadMoreListener(LoadMoreListener loadMoreListener)
	{
		this.loadMoreListener = loadMoreListener;
	}
	
	
	
	public void removeFooter(){
		removeFooterView(loadmorefooter);
	}

	/**
	 * The footer is added before setAdapter, which older ListView versions require for footers,
	 * and the scroll listener is installed last so load requests start only once the adapter is in
	 * place.
	 */
	public void setLoadMoreAdapter(BaseAdapter baseAdapter)
	{
		//使用自定义Foot布局
		loadmorefooter = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.loadmorefooter, null, true);
		loading = (LinearLayout) loadmorefooter.findViewById(R.id.loading);
		loading.setClickable(false);

		loadingfailure = (TextView) loadmorefooter
				.findViewById(R.id.loadingfailure);
		loadingfailure.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Tapping the failure text retries: loadMoreStart shows the spinner and clears
				// isLoading, then isLoading is set again so that scrolling during the retry does
				// not fire a second request.
				loadMoreStart();
				isLoading = true;
				loadMoreListener.loadMore();
			}
		});

		loadend = (TextView) loadmorefooter.findViewById(R.id.loadend);
		loadend.setClickable(false);
		addFooterView(loadmorefooter, null, true);
		setAdapter(baseAdapter);
		setOnScrollListener(this);
	}

	/**
	 * Decides from the size of the page just loaded: with pageSize 20, a page of 12 means no more
	 * data and shows the end text, while a full page of 20 re-enables loading.
	 */
	public void loadMoreState(int loadPageSize)
	{
		
		if (pageSize > loadPageSize)
		{
			loadMoreEnd();
		}else {
			loadMoreStart();
		}
	}
	
	/**
	 * Hides all three footer views without changing isLoading.
	 */
	public void HintAll()
	{
		loading.setVisibility(View.GONE);
		loadingfailure.setVisibility(View.GONE);
		loadend.setVisibility(View.GONE);
	}

	public void loadMoreStart()
	{
		isLoading = false;// 可以重新加载
		loading.setVisibility(View.VISIBLE);
		loadingfailure.setVisibility(View.GONE);
		loadend.setVisibility(View.GONE);
	}

	public void loadMoreFail()
	{
		isLoading = false;// 可以重新加载
		loading.setVisibility(View.GONE);
		loadingfailure.setVisibility(View.VISIBLE);
		loadend.setVisibility(View.GONE);
	}

	public void loadMoreEnd()
	{
		// Setting isLoading here blocks onScroll from requesting further pages until loadMoreStart
		// or loadMoreFail clears it.
		isLoading = true;
		loading.setVisibility(View.GONE);
		loadingfailure.setVisibility(View.GONE);
		loadend.setVisibility(View.VISIBLE);
	}

	public void loadendText(String text)
	{
		loadend.setText(text);
	}

	/** 【参数totalItemCount 和 view.getCount() 是一样的】 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Fires when the last visible position reaches three items before the end. For example,
		// with 23 items including the footer, any last position of 20 or beyond calls loadMore
		// once, and the positive check skips lists of three items or fewer.
		int lastInScreen = totalItemCount - 3;
		if (lastInScreen > 0 && lastInScreen <= getLastVisiblePosition() && !isLoading)
		{ // 接近列表底部
			isLoading = true;// 正在加载
			loadMoreListener.loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	/** @param context 用于生成footview */
	public LoadMoreScrollListView(Context context)
	{
		super(context, null);
		this.context = context;
	}

	public LoadMoreScrollListView(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
		this.context = context;
	}

	public LoadMoreScrollListView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	// 设置它的显示行数不由内容显示多少而定
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// An AT_MOST spec with a very large bound makes the list measure all of its rows, so its
		// height grows with the content; the shift keeps the value within the bits that
		// MeasureSpec allows for a size.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
