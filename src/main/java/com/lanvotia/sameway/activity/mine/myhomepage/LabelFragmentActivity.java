/*
 * Lists the dynamic items one user has under one tag, with pull-to-refresh at the top and
 * load-more at the bottom. initView reads the tag and user ids from the launching intent, builds a
 * DynamicAdapter over the data list and fires the first downData request. loadMore calls loadData
 * for the next page. A swipe refresh waits one second on a worker thread, then the main-thread
 * handler clears the list and calls downData again. Both requests page by sending the last item's
 * createTime, and both append to data. A receiver registered in onCreate and unregistered in
 * onDestroy keeps loaded items in step with deletes and with like, comment and collect changes
 * broadcast elsewhere.
 */
package com.lanvotia.sameway.activity.mine.myhomepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.DynamicAdapter;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelFragmentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadMoreListener {
    /**
     * After each page the code reports one of three outcomes to this list: loadMoreState,
     * loadMoreEnd or loadMoreFail.
     */
    LoadMoreListView listview;

    SwipeRefreshLayout refreshLayout;

    private DynamicAdapter adapter;

    /**
     * The one list behind the adapter. Requests, the refresh handler and the receiver all change
     * it in place and then call notifyDataSetChanged.
     */
    private ArrayList<DynamicInfoDB> data = new ArrayList<DynamicInfoDB>();

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * can touch views for onRefresh's worker thread. Clearing data first makes downData send no
     * currentTime, so it fetches the first page. The spinner stops at once rather than when the
     * response arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            data.clear();
            adapter.notifyDataSetChanged();

            downData();

            refreshLayout.setRefreshing(false);
        }
    };

    private String tagId;

    private String userId;

    /**
     * Logged-in user's id, sent as loginId; userId is the owner of the items being listed.
     */
    private String myId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before the
        // receiver can call adapter.
        setContentView(R.layout.activity_tag_imagetext);
        initView();
        initReceiver();
    }

    /**
     * 设置标题
     *
     * @param title
     */
    @Override
    public void setTitleText(String title) {
        // titleText is only assigned in initView, so this must not be called before initView has
        // found the view.
        titleText.setText(title);
    }

    protected TextView titleText, backText;

    private SendDycReceiver sendDycReceiver;

    /**
     * All three actions are handled in SendDycReceiver. onDestroy unregisters this same instance.
     */
    protected void initReceiver() {
        sendDycReceiver = new SendDycReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DYNAMIC_DELETE");
        filter.addAction("UPDATE_DYNAMIC_TABLE");
        filter.addAction("action_remark");
        registerReceiver(sendDycReceiver, filter);
    }

    public void initView() {
        refreshLayout = (SwipeRefreshLayout) this
                .findViewById(R.id.refreshLayout);
        titleText = (TextView) findViewById(R.id.title_text);
        backText = (TextView) findViewById(R.id.title_back);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These extras come from LabelFragment's grid click.
        setTitleText(getIntent().getStringExtra("tagName"));
        userId = getIntent().getStringExtra("userId");
        tagId = getIntent().getStringExtra("tagId");
        myId = UserConfig.getInstance(this).getUserId();

        listview = (LoadMoreListView) findViewById(R.id.listview);

        adapter = new DynamicAdapter(this, data);

        // The adapter and listeners are attached before downData at the end, because its callback
        // calls notifyDataSetChanged on adapter.
        listview.setLoadMoreAdapter(adapter);
        listview.setLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        downData();
    }

    /**
     * Fetches the page after the last loaded item, 10 items per page, from a different endpoint
     * than downData. The results are appended to data.
     */
    private void loadData() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("loginId", myId);
        params.addBodyParameter("pageSize", "10");
        params.addBodyParameter("tagId", tagId);
        // Cursor paging: with 20 items loaded, the request sends the 20th item's createTime. With
        // an empty list, no cursor is sent.
        if (data.size() > 0) {
            params.addBodyParameter("currentTime", data.get(data.size() - 1).getCreateTime());
        }
        String url = "http://api.travel.example:5006/tutong/app/tag/queryTagDynamic";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Stops any refresh spinner and marks the load-more attempt as failed before the
                // toast.
                refreshLayout.setRefreshing(false);
                listview.loadMoreFail();
                Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), SameWayApplication.getContext());

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "标签上拉:" + json.toString());
                    if ("10000".equals(resultCode)) {
                        List<DynamicInfoDB> dnclist = handleData(json, true);
                        if (dnclist != null && dnclist.size() > 0) {

                            data.addAll(dnclist);
                            adapter.notifyDataSetChanged();

                            // A full page of 10 means more may exist, so the list stays in
                            // load-more state. Fewer, for example 7, or none means the end was
                            // reached.
                            if (dnclist.size() >= 10) {
                                listview.loadMoreState(dnclist.size());

                            } else {
                                listview.loadMoreEnd();
                            }
                        }  else {
                            listview.loadMoreEnd();
                        }
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), LabelFragmentActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 下拉请求
     */
    private void downData() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("loginId", myId);
        params.addBodyParameter("pageSize", "10");
        params.addBodyParameter("tagId", tagId);
        if (data.size() > 0) {
            params.addBodyParameter("currentTime", data.get(data.size() - 1).getCreateTime());
        }
        String url = "http://api.travel.example:5006/tutong/app/tag/queryTagDynamicS";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // The refresh handler already stopped the spinner, so only the list's load-more
                // state is updated here.
                listview.loadMoreFail();
                Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), SameWayApplication.getContext());

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "标签下拉:" + json.toString());
                    if ("10000".equals(resultCode)) {
                        List<DynamicInfoDB> dnclist = handleData(json, false);
                        if (dnclist != null && dnclist.size() > 0) {

                            data.addAll(dnclist);
                            adapter.notifyDataSetChanged();

                            if (dnclist.size() >= 10) {
                                listview.loadMoreState(dnclist.size());

                            } else {
                                listview.loadMoreEnd();
                            }
                        }  else {
                            listview.loadMoreEnd();
                        }
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), LabelFragmentActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps each element of "result" into a DynamicInfoDB. Missing fields get defaults: id -1,
     * empty strings, counts 0, and 1 for greateState and collectState. dynamicType is always "0".
     * A missing "result" makes getJSONArray throw, which the callers catch without touching data.
     * An empty array returns an empty list, which callers treat as the end.
     */
    private List<DynamicInfoDB> handleData(JSONObject json, boolean isUp) throws JSONException {
        JSONArray result = json.getJSONArray("result");
        List<DynamicInfoDB> list = new ArrayList<DynamicInfoDB>();

        if (null != result && result.length() > 0) {

            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                DynamicInfoDB dycDb = new DynamicInfoDB();
                dycDb.setId(obj.has("id") ? obj.getInt("id") : -1);
                dycDb.setUserId(obj.has("userId") ? obj.getString("userId") : "");
                dycDb.setNickName(obj.has("nickName") ? obj.getString("nickName") : "");
                dycDb.setHeadIcon(obj.has("headIcon") ? obj.getString("headIcon") : "");
                dycDb.setSex(obj.has("sex") ? obj.getString("sex") : "");
                dycDb.setLev(obj.has("lev") ? obj.getString("lev") : "");
                dycDb.setDynamicType("0");
                dycDb.setReleasePlace(obj.has("releasePlace") ? obj.getString("releasePlace") : "");
                dycDb.setContent(obj.has("content") ? obj.getString("content") : "");
                dycDb.setGreatNumber(obj.has("greatNumber") ? obj.getInt("greatNumber") : 0);
                // This value becomes the next request's currentTime cursor; an item without it
                // yields an empty cursor.
                dycDb.setCreateTime(obj.has("createTime") ? obj.getString("createTime") : "");
                dycDb.setCommentsNumber(obj.has("commentsNumber") ? obj.getInt("commentsNumber") : 0);
                dycDb.setImageCollection(obj.has("imageCollection") ? obj.getString("imageCollection") : "");
                dycDb.setDestination(obj.has("destination") ? obj.getString("destination") : "");
                dycDb.setGreateState(obj.has("greateState") ? obj.getInt("greateState") : 1);
                dycDb.setCollectState(obj.has("collectState") ? obj.getInt("collectState") : 1);
                dycDb.setTagCollection(obj.has("tagCollection") ? obj.getString("tagCollection") : "");
                dycDb.setMedalName(obj.has("medalName") ? obj.getString("medalName") : "");
                list.add(dycDb);
            }
        }
        return list;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the whole app has gone to the background, clearing the global flag makes the next
        // onResume re-check login.
        if (Utils.isBackground(this.getApplicationContext())) {
            SameWayApplication.isActive = false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Sets the flag before checking, so only the first resume after returning from the
        // background runs the base class's login check.
        if (!SameWayApplication.isActive) {
            SameWayApplication.isActive = true;
            systemCheckLogin();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void loadMore() {
        loadData();
    }

    @Override
    public void onRefresh() {
        // The one-second delay runs on a worker thread so the main thread is not blocked. An
        // interrupt only logs and still sends the message.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initReceiver, which ran in onCreate.
        unregisterReceiver(sendDycReceiver);
    }

    class SendDycReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("DYNAMIC_DELETE".equals(intent.getAction())) {
                    // Matches by turning each item's int id into text; for example id 42 matches
                    // the extra "42".
                    String id = intent.getStringExtra("dynamicId");
                    for (int i = 0; i < data.size(); i++) {
                        if ((data.get(i).getId() + "").equals(id)) {
                            data.remove(i);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Copies only the like state, like count, comment count and collect state onto the
                // loaded item, keeping its other fields. It stops at the first item with the same
                // id.
                if ("UPDATE_DYNAMIC_TABLE".equals(intent.getAction())) {
                    DynamicInfoDB dyc = (DynamicInfoDB) intent
                            .getSerializableExtra("dynamic");
                    for (int i = 0; i < data.size(); i++) {
                        if (dyc.getId() == data.get(i).getId()) {

                            DynamicInfoDB tempDyc = data.get(i);
                            tempDyc.setGreateState(dyc.getGreateState());
                            tempDyc.setGreatNumber(dyc.getGreatNumber());
                            tempDyc.setCommentsNumber(dyc.getCommentsNumber());
                            tempDyc.setCollectState(dyc.getCollectState());
                            data.set(i, tempDyc);

                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

                //备注时不用刷新数据
                if ("action_remark".equals(intent.getAction())) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
