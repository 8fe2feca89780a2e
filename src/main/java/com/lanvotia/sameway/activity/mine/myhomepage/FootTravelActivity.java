/*
 * Shows one user's travel plans in a paged list that loads more rows as the user scrolls, and lets
 * the signed-in user swipe to delete their own plans. onCreate runs initView, initData and
 * initEvent in that order, because initData and initEvent use the views that initView looks up.
 * getoutPlan asks the server for the page in currentPageNum and appends its rows to data, the list
 * the adapter draws. The list's load-more callback calls getoutPlan again for the next page. A
 * swipe-menu tap opens a confirm dialog, which sends a delete request and then removes the
 * matching row from data.
 */
package com.lanvotia.sameway.activity.mine.myhomepage;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.TravelPlanDB;
import com.lanvotia.sameway.model.TravelPlanModel;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListViewSwipe;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LoadMoreListener so the list view can call loadMore when the user reaches the bottom
 * and the list is in its load-more state.
 */
public class FootTravelActivity extends BaseActivity implements LoadMoreListViewSwipe.LoadMoreListener{
    private Context context;
    /**
     * Page size given to the list view; onSuccess compares a page's row count against the literal
     * 10 rather than this field.
     */
    private int pageCount = 10;
    /**
     * One-based number of the next page to request; it only grows, and only after a full page
     * arrives.
     */
    private int currentPageNum = 1;
    private LoadMoreListViewSwipe messageList;
    private TextView empty;
    /**
     * Rows shown so far across all pages; the adapter is built over this same list object, so rows
     * added or removed here show up after notifyDataSetChanged.
     */
    List<TravelPlanDB> data = new ArrayList<TravelPlanDB>();;
    /**
     * Holds only the last page received; onSuccess replaces it with each new response.
     */
    private List<TravelPlanDB> list= new ArrayList<TravelPlanDB>();
    CommonAdapter<TravelPlanDB> adapter;
    private String userId;
    /**
     * Signed-in user's id, compared with userId to decide whether this is the user's own page.
     */
    private String MyId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foot_travel);
        context = this;
        initView();
        initData();
        initEvent();
    }
    private void initView() {
        setTitleText("出行计划");
        empty = (TextView) findViewById(R.id.tv_empt);
        messageList = (LoadMoreListViewSwipe) findViewById(R.id.travelplan_list);
    }
    private void initData() {
        // Falls back to an empty string when no userId extra is passed, so the equals call below
        // cannot throw on null.
        userId = getIntent().hasExtra("userId") ? getIntent().getStringExtra("userId") : "";
        MyId = UserConfig.getInstance(context).getUserId();
        // The creator adds one delete item per row, so index 0 in the click listener is always
        // that item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create the delete item
                SwipeMenuItem openItem = new SwipeMenuItem(context);
                openItem.setIcon(R.drawable.icon_deletei);
                // set item width
                openItem.setWidth(dp2px(90));
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        if (userId.equals(MyId)) {
            // Only the owner's page gets the swipe menu; on another user's page rows cannot be
            // swiped, so no delete can start.
            empty.setText("每一段行程，每一段旅途都会有意想不到的惊喜，你什么时候启程？");
            messageList.setMenuCreator(creator);
        } else {
            empty.setText("TA暂时还没有行程计划");
        }
        // Fills one row from a plan, with dates formatted by DataUtil.getDate.
        adapter = new CommonAdapter<TravelPlanDB>(context,data,R.layout.item_foottravel) {
            @Override
            public void convert(ViewHolder helper, TravelPlanDB item, int position) {
                TextView  startcity = helper.getView(R.id.tv_startcity);
                TextView  endcity = helper.getView(R.id.tv_endcity);
                TextView  starttime = helper.getView(R.id.tv_starttime);
                TextView  endtime = helper.getView(R.id.tv_endtime);
                TextView  reson = helper.getView(R.id.tv_relax);
                RelativeLayout  rlbg = helper.getView(R.id.rl_bg);
                ImageView  line = helper.getView(R.id.iv_line);
                startcity.setText(item.getFromCity());
                endcity.setText(item.getTargetCity());
                starttime.setText(DataUtil.getDate(item.getStartDate()));
                endtime.setText(DataUtil.getDate(item.getEndDate()));
                reson.setText(item.getReason());
                // expired 0 gives dark city text, the blue line and the normal background; expired
                // 1 gives grey text, a grey line and a grey background.
                int expired=item.getExpired();
                // Row views are reused, so each branch sets both text colours and both backgrounds
                // to undo whatever style the view had for an earlier row.
                if (expired==0){
                    startcity.setTextColor(Color.parseColor("#333333"));
                    endcity.setTextColor(Color.parseColor("#333333"));
                    rlbg.setBackgroundResource(R.drawable.combined_bg);
                    line.setBackgroundResource(R.drawable.trave_plan_line_blue);
                }else if (expired==1){
                    startcity.setTextColor(Color.parseColor("#999999"));
                    endcity.setTextColor(Color.parseColor("#999999"));
                    rlbg.setBackgroundResource(R.drawable.combined_bg_gray);
                    line.setBackgroundResource(R.drawable.trave_plan_line_gray);
                }
            }
        };
        // The listener, page size and adapter must be set before the first fetch, because the
        // response calls loadMoreStart or loadMoreEnd on the list.
        messageList.setLoadMoreListener(this);
        messageList.setPageSize(pageCount);
       messageList.setLoadMoreAdapter(adapter);
        // Fetches page 1; later pages come only through loadMore.
        getoutPlan();
    }
    private int dp2px(int dp) {
        // Converts dp to pixels with the screen density; for example 90 dp on a density-2.0 screen
        // gives 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
    private void initEvent() {
        messageList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // position indexes the adapter, which reads from data, so the id is the
                        // server id of the swiped plan.
                        int id = adapter.getItem(position).getId();
                        showDeleteDialog(id);
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }
    /**
     * Posts userId and currentPageNum, then on a result code of 10000 appends the returned page to
     * data and updates the load-more state and the empty view.
     */
    public void getoutPlan(){
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams(); //请求参数
        params.addBodyParameter("userId", userId);
        // The page number is sent as text; the server's page size is not sent, so the check
        // against 10 below assumes the server returns 10 rows per full page.
        params.addBodyParameter("currentPageNum",""+currentPageNum);
        String url = "http://api.travelapp.example:5006/tutong/app/setoutplan/queryUserSetoutPlan";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(
                        getString(R.string.tip_network_fail), context);
                messageList.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                try {
                    TravelPlanModel travel = JSON.parseObject(
                            responseInfo.result,
                            TravelPlanModel.class);
                    LogUtil.i("xpp", "出行计划：responseInfo.result=" + responseInfo.result);
                    if ("10000".equals(travel.getResultCode())) {
                        list.clear();
                        // The list is swapped for the one parsed from the response; the clear on
                        // the line above acts on the previous page's list.
                        list = travel.getResult().getData();
                        if (list.size() > 0) {
                            data.addAll(list);
                            adapter.notifyDataSetChanged();
                            // A full page of 10 means more may follow, so the page number moves on
                            // and loading stays open; for example rows 1 to 10 on page 1 lead to a
                            // request for page 2. A page of 7 rows ends loading with the no-more
                            // text.
                            if (list.size() == 10) {
                                currentPageNum++;
                                messageList.loadMoreStart();
                            } else {
                                messageList.loadMoreEnd();
                                messageList
                                        .loadendText("没有更多出行计划了哦");
                            }
                        } else {
                            messageList.loadMoreEnd();
                            messageList.loadendText("没有更多出行计划了哦");
                        }
                        // Visibility is decided by all rows loaded so far, not by this page, so an
                        // empty second page still leaves the list showing.
                        if (data.size()>0){
                            empty.setVisibility(View.GONE);
                            messageList.setVisibility(View.VISIBLE);
                        }else{
                            empty.setVisibility(View.VISIBLE);
                            messageList.setVisibility(View.GONE);
                        }
                    } else {
                        // Any other result code shows the server's message and marks the load as
                        // failed; a parse error in the catch below does the same without a
                        // message.
                        Utils.getInstance().showTextToast(
                                travel.getResultMsg(), context);
                        messageList.loadMoreFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageList.loadMoreFail();
                }
            }
        });
    }
    @Override
    public void loadMore() {
        // Requests whatever page currentPageNum now holds, which onSuccess moved forward after the
        // last full page.
        getoutPlan();
    }
    private void showDeleteDialog(int id) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("确定删除行程记录？");
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        // The dialog is closed before the request starts; the row stays on screen
                        // until the server answers.
                        dialog.cancel();
                        deleteMultipleCollect(id);

                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    private void deleteMultipleCollect(final int id) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams(); //请求参数
        params.addBodyParameter("id", id + "");
        String url = "http://api.travelapp.example:5006/tutong/app/setoutplan/deleteUserSetoutPlan";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onFailure(HttpException arg0,
                                          String arg1) {
                        Utils.getInstance().showTextToast(
                                getString(R.string.tip_network_fail),
                                getApplicationContext());
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo, String str) {
                        try {
                            // The response is read with org.json here, and only resultCode is
                            // used.
                            JSONObject jsonObject = new JSONObject(responseInfo.result); // resultCode
                            String resultCode = jsonObject
                                    .getString("resultCode");
                            LogUtil.i("sameway", "resultCode=" + resultCode);
                            if ("10000".equals(resultCode)) {
                                Utils.getInstance().showTextToast(
                                        "删除行程记录成功!", context);
                                // Finds the row by server id rather than by list position, so rows
                                // added by paging since the dialog opened do not affect which row
                                // is removed.
                                for (int i = 0; i < data.size(); i++) {
                                    int pid = data.get(i).getId();
                                    if (id==pid){
                                        data.remove(i);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                // Once the last row is deleted, the list is swapped for the
                                // empty-state text set in initData.
                                if (data.size()==0){
                                    messageList.setVisibility(View.GONE);
                                    empty.setVisibility(View.VISIBLE);
                                }
                            } else if ("9998".equals(resultCode)) {
                                // Result codes 9998 and 9999 each show their own string resource;
                                // any other code besides 10000 leaves the screen unchanged with no
                                // message.
                                Utils.getInstance().showTextToast(
                                        getString(R.string.reset_fail_5),
                                        getApplicationContext());
                            } else if ("9999".equals(resultCode)) {
                                Utils.getInstance().showTextToast(
                                        getString(R.string.reset_fail_6),
                                        getApplicationContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
