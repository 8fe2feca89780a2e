/*
 * Lists the other users who visited one territory, in pages of 10, with pull-to-refresh, load-more
 * and a scroll-to-top marker. onCreate reads the territory id and name from the intent, builds the
 * list and listeners, asks for the first page and broadcasts REDPOINT_GONE with the territory id.
 * Each response is parsed into the shared model field. A Handler message then applies it on the
 * main thread, through isRef for a refresh or isLoadMore for a further page. The data list backs
 * the adapter, and the rows of the second result group are appended to it.
 */
package com.lanvotia.sameway.activity.visitHere;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.VisitHereOtherVisiterAcapter;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.VisiterModel;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class VisitHereOtherVisiterActivity extends BaseActivity {

    /**
     * Broadcast action sent once on opening, carrying curTerritoryId as an extra.
     */
    public static final String REDPOINT_GONE = "REDPOINT_GONE";

    private String userId;
    private String curTerritoryId;
    private String territoryName;              //领地名称
    private Context context;

    /**
     * Latest parsed response. Each request's success callback overwrites it, and isRef or
     * isLoadMore reads it later.
     */
    private VisiterModel model;
    private int pageSize = 10;                  //默认为10条一页
    /**
     * List shown by the adapter: the first group of rows followed by the second group.
     */
    private List<VisiterModel.Result.Visiter_Info> data = new ArrayList<VisiterModel.Result.Visiter_Info>();
    /**
     * Copy of the second group from the latest refresh; isRef appends it to data.
     */
    private List<VisiterModel.Result.Visiter_Info> data1 = new ArrayList<VisiterModel.Result.Visiter_Info>();
    private SwipeRefreshLayout visithere_other_swipe_container;
    private LoadMoreListView visithere_other_listView;
    private VisitHereOtherVisiterAcapter adapter;
    private ImageView visithere_other_scroll_top;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visithere_othervister);
        userId = UserConfig.getInstance(this).getUserId();
        context = VisitHereOtherVisiterActivity.this;
        Intent intent = getIntent();
        if(intent !=null){
            curTerritoryId = intent.getStringExtra("curTerritoryId");
            territoryName = intent.getStringExtra("territoryName");
        }
        // Names longer than 8 characters are cut to 8 plus "...". A 10-character name shows its
        // first 8 characters followed by "...", and a null name is passed on as null.
        setTitleText(territoryName != null && territoryName.length()>8?territoryName.substring(0,8)+"...":territoryName);
        initView();
        initEvent();

        //发送事件，去除数字红点
        refreshOrUpLoadData(true);
        Intent intent2 = new Intent();
        intent2.setAction(REDPOINT_GONE);
        intent2.putExtra("curTerritoryId", curTerritoryId);
        VisitHereOtherVisiterActivity.this.sendBroadcast(intent2);

    }

    @SuppressLint("InlinedApi")
    private void initView() {
        visithere_other_swipe_container = (SwipeRefreshLayout)findViewById(R.id.visithere_other_swipe_container);
        visithere_other_listView = (LoadMoreListView)findViewById(R.id.visithere_other_listView);
        visithere_other_scroll_top = (ImageView)findViewById(R.id.visithere_other_scroll_top);
        visithere_other_swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        adapter = new VisitHereOtherVisiterAcapter(this, data);
        // Matches pageSize, the count sent with each request.
        visithere_other_listView.setPageSize(10);
        visithere_other_listView.setLoadMoreAdapter(adapter);
    }

    //监听与事件处理
    private void initEvent() {
        //列表点击监听器
        visithere_other_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the data rows are ignored; a tap on a row opens that visitor's
                // profile.
                if (position < data.size()) {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("friendId", data.get(position).getUserId());
                    startActivity(intent);
                }
            }
        });

        //ListView滚动监听
        visithere_other_listView.setHandleScrollTop(new LoadMoreListView.HandleScrollTop() {
            @Override
            public void handleScrollTop(int firstVisibleItem) {
                // The scroll-to-top image appears once the first visible index exceeds 7, i.e.
                // from row 8 on. Visibility is set only when it actually changes.
                if (firstVisibleItem > 7) {
                    if (visithere_other_scroll_top.getVisibility() == View.GONE) {
                        visithere_other_scroll_top.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (visithere_other_scroll_top.getVisibility() == View.VISIBLE) {
                        visithere_other_scroll_top.setVisibility(View.GONE);
                    }
                }
            }
        });

        //下拉刷新
        visithere_other_swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshOrUpLoadData(true);
                // 更新完后调用该方法结束刷新
                visithere_other_swipe_container.setRefreshing(false);
            }
        });

        //上拉加载更多时的监听事件
        visithere_other_listView.setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void loadMore() {
                LogUtil.i("LY", "上拉，开始请求加载更多");
                refreshOrUpLoadData(false);
            }
        });
    }

    //判断是否刷新列表
    private void isRef() {
        // A refresh replaces both lists with the new page instead of appending to them.
        data.clear();
        data1.clear();
        data.addAll(model.getResult().getData());
        data1.addAll(model.getResult().getData1());
        adapter.setTotalNum(model.getTotalNum());
        // Tags the first row of the second group "T" before appending the group. For example, 3
        // rows in data and 2 in data1 give 5 rows, with the row at index 3 tagged.
        if(data1.size()>0) {
            data1.get(0).setTag("T");
            for(VisiterModel.Result.Visiter_Info info :data1){
                data.add(info);
            }
        }
        // When no name was passed and data holds at least one row, the first row's nickname
        // becomes the title.
        if(TextUtils.isEmpty(territoryName) && data.size()>0){
            territoryName = data.get(0).getNickName();
            setTitleText(territoryName+"的领地");
        }
        // An expand value of "0" keeps load-more enabled, and any other value ends it.
        if(model.getExpand().equals("0")){
            visithere_other_listView.loadMoreStart();
        }else{
            visithere_other_listView.loadMoreEnd();
        }
        adapter.notifyDataSetChanged();
        // Jumps back to the top after a refresh.
        visithere_other_listView.setSelection(0);
    }


    //判断是否加载更多
    private void isLoadMore() {
        // Further pages append only the second result group; they do not clear or tag anything.
        data.addAll(model.getResult().getData1());
        if(model.getExpand().equals("0")){
            visithere_other_listView.loadMoreStart();
        }else{
            visithere_other_listView.loadMoreEnd();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Created on the main thread with the no-argument constructor, so handleMessage runs on the UI
     * thread, where list and adapter changes are allowed.
     */
    private Handler handlerIsRef = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            isRef();
        }
    };

    private Handler handlerLoadMore = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            isLoadMore();
        }
    };
    /**
     * refreshOrUpLoadData:  刷新或者更新数据
     * @param flag
     */
    private void refreshOrUpLoadData(final boolean flag){
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("id", curTerritoryId);
        params.addBodyParameter("pageSize", pageSize+"");
        // Only load-more with at least one row sends the last row's updateTime as the paging
        // cursor; a refresh always asks for the first page.
        if (!flag && data1.size()>=0&&data.size()>0) {
            params.addBodyParameter("updateTime", data.get(data.size()-1).getUpdateTime());
        }
        String url = "http://api.service.example:5006/tutong/app/userTerritoryRecord/queryTerritoryUserList";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild(){
            @Override
            public void onSuccess(ResponseInfo<String> resp, String content) {

                model = JSON.parseObject(resp.result, VisiterModel.class);

                String resultCode = model.getResultCode();
                LogUtil.i("LY", "到此一游-其他到访者-返回数据"+resp.result);
                // The result code is a string here. Only "10000" applies the data; any other code
                // shows the server message.
                if(resultCode.equals("10000")){
                    if(flag){
                        handlerIsRef.sendEmptyMessage(0);
                    }else{
                        handlerLoadMore.sendEmptyMessage(0);
                    }
                }else{
                    Utils.getInstance().showTextToast(model.getResultMsg(), context);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                // A network failure puts the list's load-more footer into its failed state.
                visithere_other_listView.loadMoreFail();
            }
        });
    }

}
