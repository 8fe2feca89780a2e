/*
 * Shows the visitors for one date as a paged list, fetching one page per request and appending it
 * to a list shared with the adapter. onCreate wires the views, then initData reads the date from
 * the intent and requests the first page. Each later request sends the updateTime of the last
 * loaded entry as a cursor. A load-more event from the list requests the next page.
 * Pull-to-refresh waits one second on a background thread, then the handler empties the list and
 * fetches again from the start.
 */
package com.lanvotia.sameway.activity.mine.seen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.SeenDetailAdapter;
import com.lanvotia.sameway.model.SeenUserlist;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谁看过我item点击列表
 */

public class SeenDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadMoreListener {
    private SeenDetailAdapter adapter;
    private LoadMoreListView messageList;
    private SwipeRefreshLayout mSwipeLayout;
    private static String userId;
    private String createDate;
    /**
     * The same instance is handed to the adapter, so changes here appear after
     * notifyDataSetChanged. Success callbacks append to it, a refresh clears it, and its last
     * element's updateTime is the paging cursor.
     */
    private ArrayList<SeenUserlist> data = new ArrayList<>();
    /**
     * Created with the activity, so the handler is bound to that thread's looper and the clearing
     * below runs on the UI thread, not on the refresh thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clearing first matters because getSeenInfo checks data.size(). An empty list makes
            // the request omit updateDate and fetch the first page again.
            data.clear();
            adapter.notifyDataSetChanged();
            getSeenInfo();
            mSwipeLayout.setRefreshing(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seendetail);

        initView();
        initData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        //获取SwipeRefreshLayout
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.seen_swipe_container);
        //绑定下拉刷新监听
        mSwipeLayout.setOnRefreshListener(this);
        // 设置下拉进度的主题颜色
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        messageList = (LoadMoreListView) findViewById(R.id.seen_list);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        userId = UserConfig.getInstance(this).getUserId();
        createDate = getIntent().getStringExtra("createDate");//时间
        String titleDate = getIntent().getStringExtra("titleDate");//谁看过我时间

        setTitleText(titleDate + "访客详情");
        // The adapter serves as both the row adapter and the load-more adapter of the custom list
        // view.
        adapter = new SeenDetailAdapter(this, data, R.layout.item_seenlistview);
        //设置pageSize
        messageList.setPageSize(10);
        //设置加载更多的适配器
        messageList.setLoadMoreAdapter(adapter);
        //设置加载更多的监听
        messageList.setLoadMoreListener(this);
        getSeenInfo();
    }

    private void getSeenInfo() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("createDate", createDate);
        // Builds the cursor for the next page. For example, if ten rows are loaded and the last
        // has updateTime 1500, the request carries updateDate "1500". With no rows the parameter
        // is left out.
        if (data.size() > 0) {
            params.addBodyParameter("updateDate", String.valueOf(data.get(data.size() - 1).getUpdateTime()));
        }
        String url = "http://api.service.example:5006/tutong/app/userInfo/quereyUserVistroListByUserIdAndDate";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Tells the list view this page failed, so its load-more state reflects the error
                // as well as the toast.
                messageList.loadMoreFail();
                Toast.makeText(SeenDetailActivity.this, R.string.tip_network_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    LogUtil.i("sameway", "谁看过我列表详情" + json.toString());
                    int resultCode = json.getInt("resultCode");
                    // 10000 is success, and 9998 and 9999 each show their own message. Any other
                    // code changes nothing on screen.
                    if (resultCode == 10000) {
                        List<SeenUserlist> list = getData(json);
                        data.addAll(list);
                        // Passes the number of entries just received, which may be zero. The list
                        // view gets it after they have been appended.
                        messageList.loadMoreState(list.size());
                        adapter.notifyDataSetChanged();
                    } else if (resultCode == 9998) {
                        Toast.makeText(SeenDetailActivity.this, R.string.reset_fail_5, Toast.LENGTH_SHORT).show();
                    } else if (resultCode == 9999) {
                        Toast.makeText(SeenDetailActivity.this, R.string.reset_fail_6, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed body, or a missing resultCode or result, is only logged. The
                    // list keeps its current rows.
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Maps each object of the "result" array to a SeenUserlist. Absent string fields become "",
     * and absent updateTime and lev become 0. An absent or non-array "result" throws
     * JSONException, which onSuccess catches. An empty array yields an empty list.
     */
    private List<SeenUserlist> getData(JSONObject s) throws JSONException {
        List<SeenUserlist> list = new ArrayList<>();
        JSONArray array = s.getJSONArray("result");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                SeenUserlist seen = new SeenUserlist();
                seen.setUserId(obj.has("userId") ? obj.getString("userId") : "");
                seen.setNickName(obj.has("nickName") ? obj.getString("nickName") : "");
                seen.setHeadIcon(obj.has("headIcon") ? obj.getString("headIcon") : "");
                seen.setSex(obj.has("sex") ? obj.getString("sex") : "");
                seen.setContent(obj.has("content") ? obj.getString("content") : "");
                seen.setCreateTime(obj.has("createTime") ? obj.getString("createTime") : "");
                // An entry without updateTime gets 0. If it ends up last, 0 is sent as the next
                // cursor.
                seen.setUpdateTime(obj.has("updateTime") ? obj.getLong("updateTime") : 0l);
                seen.setLev(obj.has("lev") ? obj.getInt("lev") : 0);
                list.add(seen);
            }
        }
        return list;
    }

    @Override
    public void loadMore() {
        // No page index is kept. Paging advances only through the updateTime cursor taken from the
        // last loaded row.
        getSeenInfo();
    }

    /**
     * 下拉刷新回调函数
     */
    @Override
    public void onRefresh() {
        // The one-second wait runs off the UI thread. The actual reset and refetch happen when the
        // handler receives this message.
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

}
