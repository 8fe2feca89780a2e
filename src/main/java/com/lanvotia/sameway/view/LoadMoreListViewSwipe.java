/*
 * Adds the same footer-based paging to a SwipeMenuListView, acting as its own scroll listener. The
 * footer shows loading, failed (tap to retry) or end-of-list. A load fires once the last visible
 * row is within two rows of the footer, and isLoading gates repeat calls until the caller reports
 * the page's result through the state methods.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanvotia.sameway.R;

public class LoadMoreListViewSwipe extends SwipeMenuListView implements AbsListView.OnScrollListener {
    private LinearLayout loadmorefooter,loading;
    private TextView loadingfailure,loadend;
    private boolean isLoading = false;
    private LoadMoreListener loadMoreListener;
    /**
     * Defaults to 0; until setPageSize is called, loadMoreState takes the start branch for any
     * non-negative count.
     */
    private int pageSize;
    private Context context;


    public LoadMoreListViewSwipe(Context context) {
        super(context, null);
        this.context = context;
    }

    public LoadMoreListViewSwipe(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    public LoadMoreListViewSwipe(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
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
     * Must run before any state method, since it creates the footer views those methods change.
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
                loadMoreStart();
                // isLoading is set after loadMoreStart, which clears it, so scrolling does not
                // start a second request during the retry.
                isLoading = true;
                loadMoreListener.loadMore();
            }
        });
        loadend=(TextView)loadmorefooter.findViewById(R.id.loadend);
        loadend.setClickable(false);
        addFooterView(loadmorefooter,null,true);
        setAdapter(baseAdapter);
        // The list is its own scroll listener, so setting another one disables the load-more
        // trigger.
        this.setOnScrollListener(this);
    }

    public void loadMoreState(int loadPageSize){
        // A short page, such as 4 items against a pageSize of 10, is taken as the last page.
        if(pageSize > loadPageSize){
            loadMoreEnd();
        }else{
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
        // Unlike the plain list version, no text is set here; call loadendText to supply one.
        isLoading = true;
        loading.setVisibility(View.GONE);
        loadingfailure.setVisibility(View.GONE);
        loadend.setVisibility(View.VISIBLE);
    }
    public void loadendText(String text){
        loadend.setText(text);
    }
    public static interface LoadMoreListener{
        void loadMore();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {

        // The threshold is two rows before the footer. With 22 rows plus the footer (23 items),
        // loading fires once the last visible position reaches 20.
        int loadMorePosition = totalItemCount-3 ;
        if(loadMorePosition>0){
            // 接近底部时加载更多
            if(loadMorePosition <=getLastVisiblePosition()){
                if(isLoading == false){
                    isLoading = true;
                    // This call has no null check, so a listener must be set before the list can
                    // scroll near its end.
                    loadMoreListener.loadMore();
                }

            }

        }

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
