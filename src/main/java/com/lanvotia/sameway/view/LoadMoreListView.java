/*
 * Extends ListView with a footer that shows one of three states: loading, failed (tap to retry) or
 * no more items. It asks its LoadMoreListener for the next page when the last row comes into view.
 * The isLoading flag is the gate between scroll events and the state methods the caller uses after
 * each page. The scroll listener also pauses image loading while scrolling and turns the linked
 * SwipeRefreshLayout on only at the top. It also reports the last visible position when scrolling
 * stops.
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
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class LoadMoreListView extends ListView {
    private LinearLayout loadmorefooter,loading;
    private TextView loadingfailure,loadend;
    /**
     * True blocks further loadMore calls. loadMoreStart and loadMoreFail clear it, and a triggered
     * load, loadMoreEnd and CommentloadMoreEnd set it.
     */
    private boolean isLoading = false;
    private LoadMoreListener loadMoreListener;

    /**
     * Size of a full page; a shorter page is treated as the last one by loadMoreState.
     */
    private int pageSize = 10;//每页加载10条

    private HandleScrollTop scrollTopHandler = null;
    SwipeRefreshLayout refreshLayout;
    private Context context;


    public LoadMoreListView(Context context) {
        super(context, null);
        this.context = context;
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setRefreshLayout(SwipeRefreshLayout layout){
        refreshLayout = layout;
    }
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void removeFooter() {
        removeFooterView(loadmorefooter);
    }

    /**
     * Must be called before any state method, because the footer views they touch are created only
     * here.
     */
    public void setLoadMoreAdapter(BaseAdapter baseAdapter) {
        loadmorefooter = (LinearLayout) LayoutInflater.from(
                context).inflate(
                R.layout.loadmorefooter, null, true);
        loading=(LinearLayout)loadmorefooter.findViewById(R.id.loading);
        loading.setClickable(false);
        loadingfailure=(TextView)loadmorefooter.findViewById(R.id.loadingfailure);
        loadingfailure.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // loadMoreStart clears isLoading, so the flag is set again afterwards to stop
                // onScroll from firing a second request during the retry. The retry calls
                // loadMoreListener directly, so it must be set first.
                loadMoreStart();
                isLoading = true;
                loadMoreListener.loadMore();
            }
        });
        loadend=(TextView)loadmorefooter.findViewById(R.id.loadend);
        loadend.setClickable(false);
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to show.
        addFooterView(loadmorefooter,null,true);
        setAdapter(baseAdapter);
        // Replacing this scroll listener would also remove the load-more trigger and the refresh
        // toggling.
        this.setOnScrollListener(new ImagePauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    public void loadMoreState(int loadPageSize){
        // With pageSize 10, a page of 7 items ends loading, while a page of 10 shows the spinner
        // and re-enables loading.
        if(pageSize > loadPageSize){
            loadMoreEnd();
        } else {
            loadMoreStart();
        }
    }

    public void CommentloadMoreState(int loadPageSize){
        if (pageSize > loadPageSize) {
            CommentloadMoreEnd();
        } else {
            loadMoreStart();
        }
    }

    public void HintAll(){
        loading.setVisibility(View.GONE);
        loadingfailure.setVisibility(View.GONE);
        loadend.setVisibility(View.GONE);
    }

    public void loadMoreStart(){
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
        // Leaves isLoading true, so scrolling to the footer no longer requests more until
        // loadMoreStart is called.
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

    public static interface HandleScrollTop{
         void handleScrollTop(int position);
    }

    public static interface LoadMoreListener{
        void loadMore();
    }

    class ImagePauseOnScrollListener extends PauseOnScrollListener {

        public ImagePauseOnScrollListener(ImageLoader imageLoader,
                                          boolean pauseOnScroll, boolean pauseOnFling) {
            super(imageLoader, pauseOnScroll, pauseOnFling);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Only a stop, not each scroll step, reports the last visible position to the handler.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (scrollTopHandler != null) {
                    scrollTopHandler.handleScrollTop(getLastVisiblePosition());
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);

            // totalItemCount includes the footer, so this is the footer's index, and a load fires
            // when the footer becomes visible. For 10 rows plus the footer, that is index 10.
            int loadMorePosition = totalItemCount - 1 ;
            if(loadMorePosition>0) {
                // 滚动到最后一项时加载更多
                if (loadMorePosition <= getLastVisiblePosition()) {
                    // The flag makes each arrival at the footer fire loadMore only once until the
                    // caller resets it.
                    if (isLoading == false) {
                        isLoading = true;
                        if (loadMoreListener != null) {
                            loadMoreListener.loadMore();
                        }
                    }
                }
                View v = absListView.getChildAt(firstVisibleItem);
                if (refreshLayout != null) {
                    // Pull-to-refresh is enabled only when the first row is at the top edge, so it
                    // does not catch upward drags mid-list. The check sits inside the size guard,
                    // so it runs only when there are at least two items, counting the footer.
                    if ((firstVisibleItem == 0) && (v == null || v.getTop() == getPaddingTop())) {
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
            }
        }
    }
}
