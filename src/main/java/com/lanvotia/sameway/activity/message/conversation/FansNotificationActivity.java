/*
 * Shows the current user's follow notifications in a paged list that reads first from the server
 * and then from notices cached in the local LitePal table. Each server page is reported back as
 * pulled, then saved locally under the user's id, and its ids are added to filterIds so that later
 * local pages skip rows already shown. Once the server sends an empty page or a nonzero expand, or
 * the device is offline, loadMore reads local pages instead. A long press deletes one notice, the
 * title button clears all of the user's cached notices, and a receiver registered in initData
 * refreshes the list and the unread count in the back title.
 */
package com.lanvotia.sameway.activity.message.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.message.ConversationEvent;
import com.lanvotia.sameway.adapter.fans.FansNotificationAdapter;
import com.lanvotia.sameway.model.FansNotificationDB;
import com.lanvotia.sameway.model.FansNotificationModel;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.MsgUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 功能：: 关注通知
 */
public class FansNotificationActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener {

    private TextView titleBack;
    private Context context;

    private LoadMoreListView messageList;
    private FansNotificationAdapter adapter;
    /**
     * Backs the adapter: server and local pages are appended in the order they arrive, and list
     * positions index straight into it.
     */
    private List<FansNotificationDB> data = new ArrayList<>();
    /**
     * Sent to the server and given to the list; the local paging and the full-page checks use
     * their own fixed 10.
     */
    private int pageSize = 10;//每页大小
    private int currentPageNum = 1; //当前页
    private String userId;//用户Id
    /**
     * Comma-separated ids of the notices fetched from the server so far, with no trailing comma;
     * buildLocalConditions excludes them so a local page never repeats a row already added from
     * the server.
     */
    private String filterIds = "";//过滤id
    /**
     * 0 makes loadMore ask the server; any other value, whether from the server's reply or set by
     * handlerNoNetWork, makes it read local pages.
     */
    private int expand = 0;//是否加载本地数据
    /**
     * Number of local pages already read; the next local query starts at row pageNum * 10.
     */
    private int pageNum = 0;//本地分页
    /**
     * Created with the activity on the main thread, so loadLocalData uses it to hand results back
     * to the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fansnotifiation);
        context = this;
        setTitleText("关注通知");
        initView();
        initData();
        initEvent();
    }

    public void initView() {
        titleBack = (TextView) findViewById(R.id.title_back);
        // Unread count passed by the caller: 0 shows the plain title and anything above 99 shows
        // 99+, so 7 gives 消息(7) and 150 gives 消息(99+). The raw count is kept as the view's tag.
        int count = getIntent().getIntExtra("count", 0);
        titleBack.setText(count == 0 ? "消息"
                : (count > 99 ? "消息(99+)"
                : String.format(Locale.getDefault(), "消息(%d)", count)));
        titleBack.setTag(count);
        messageList = (LoadMoreListView) findViewById(R.id.fansnotifiation_listview);
    }

    public void initData() {
        titleNext.setVisibility(View.VISIBLE);
        titleNext.setText("清空");
        userId = UserConfig.getInstance(context).getUserId();
        adapter = new FansNotificationAdapter(context, data, R.layout.item_fansnotifiation);
        messageList.setLoadMoreAdapter(adapter);
        messageList.setLoadMoreListener(this);
        messageList.setPageSize(pageSize);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_remark");//备注
        filter.addAction("com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION");//消息中更新
        // Registered here and unregistered in onDestroy, so this registration must happen once per
        // instance.
        registerReceiver(receiver, filter);
        // data is empty on a fresh activity, so the first page always comes from the server.
        if (data.size() <= 0) {
            upLoadMore();
        }
    }

    /****
     * 加载列表
     */
    public void upLoadMore() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("currentPageNum", currentPageNum + "");
        params.addBodyParameter("pageSize", pageSize + "");
        String url = "http://api.notice-server.example:5006/tutong/app/notice/queryFriendList";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                handlerNoNetWork();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                FansNotificationModel info = JSON.parseObject(responseInfo.result, FansNotificationModel.class);
                LogUtil.i("FansNotification", "关注通知：responseInfo.result=" + responseInfo.result);
                String responseCode = info.getResultCode();
                // Only code 10000 counts as success; the expand value from this reply decides
                // where the next loadMore reads.
                if ("10000".equals(responseCode)) {
                    List<FansNotificationDB> list = info.getResult().getNoticeList();
                    expand = info.getExpand();
                    if (list != null && list.size() > 0) {
                        // A non-empty page is not shown yet; it is added to the list only after
                        // the server confirms the pulled report in updateNoticeIsPull.
                        updateNoticeIsPull(list);
                    } else {
                        // An empty server page hands over to the local cache for this page, and
                        // also for later pages when expand is nonzero.
                        loadLocalData();//如果加载本地数据
                    }
                } else {
                    messageList.loadMoreFail();
                }
            }
        });
    }

    public void initEvent() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions that have no backing item in data; returning false leaves the
                // long press unconsumed.
                if (position < data.size()) {
                    showDeleteDialog(position);
                }
                return false;
            }
        });

        //清空
        titleNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllDialog();
            }
        });
    }


    @Override
    public void loadMore() {
        // Chooses the source for the next page: the server while expand is 0, the local cache
        // otherwise.
        if (expand == 0) {
            upLoadMore();
        } else {
            loadLocalData();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.isEmpty(intent.getAction())) return;
            switch (intent.getAction()) {
                case "action_remark":
                    adapter.notifyDataSetChanged();
                    break;
                case "com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION":
                    //消息
                    if (titleBack != null) {
                        // Recounts the unread notices on each broadcast, capped for display at 99+
                        // as in initView.
                        int number = MsgUtil.getUnReadNumOtherFans();
                        titleBack.setText(number == 0 ? "消息"
                                : (number > 99 ? "消息(99+)"
                                : String.format(Locale.getDefault(), "消息(%d)", number)));

                        titleBack.setTag(number);
                    }
                    break;
            }
        }
    };

    private void updateNoticeIsPull(final List<FansNotificationDB> list) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // getIds also appends these ids to filterIds before the server answers, so even a failed
        // report keeps them out of later local pages.
        params.addBodyParameter("noticeId", getIds(list));
        String url = "http://api.notice-server.example:5006/tutong/app/notice/updateNoticeIsPullStat";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                handlerNoNetWork();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                LogUtil.i("sameway", "json=" + responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int resultCode = json.getInt("resultCode");
                    String msg = json.getString("resultMsg");
                    if (10000 == resultCode) {
                        // Each notice is saved with its server id in noticeId and tagged with the
                        // current user; these are the two columns that buildLocalConditions and
                        // the clear-all delete filter on.
                        for (FansNotificationDB db : list) {
                            db.setNoticeId(db.getId());
                            db.setCurUserId(userId);
                            db.save();
                        }
                        data.addAll(list);
                        // A short page of fewer than 10 rows means the server has nothing more, so
                        // local rows are appended right away; a full page leaves the list ready
                        // for another server call.
                        if (list.size() < 10) {
                            loadLocalData();//加载本地数据
                        } else {
                            adapter.notifyDataSetChanged();
                            messageList.loadMoreState(list.size());
                        }
                    } else {
                        // Shows the server's own resultMsg and marks the load as failed.
                        Utils.getInstance().showTextToast(msg, getApplicationContext());
                        messageList.loadMoreFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Joins the ids, so notices 3 and 5 give "3,5". With filterIds "1" the filter becomes "1,3,5,"
     * and then the trailing comma is cut to give "1,3,5"; with an empty filterIds the leading
     * comma is skipped.
     */
    private String getIds(List<FansNotificationDB> list) {
        String ids = "";
        for (FansNotificationDB notice : list) {
            ids += notice.getId() + ",";
        }
        if (ids.length() > 0)
            ids = ids.substring(0, ids.length() - 1);
        //本地过滤删除
        filterIds = (filterIds.length() > 0 ? filterIds + "," : "") + ids + ",";
        if (filterIds.length() > 0)
            filterIds = filterIds.substring(0, filterIds.length() - 1);
        return ids;
    }

    private void loadLocalData() {
        // The LitePal query runs off the UI thread; only the runnable posted to the handler
        // touches data and the adapter.
        new Thread() {
            @Override
            public void run() {
                super.run();
                final int pageS = 10;//约定值
                // Reads newest first, 10 rows per page, skipping the pages already read; for
                // example pageNum 2 reads rows 20 to 29.
                final List<FansNotificationDB> list = DataSupport
                        .where(buildLocalConditions())
                        .order("createTime desc")
                        .limit(pageS)
                        .offset(pageNum * pageS)
                        .find(FansNotificationDB.class);
                // Advanced before the results are posted, so the next call reads the following
                // page.
                pageNum++;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        data.addAll(list);//添加并刷新
                        adapter.notifyDataSetChanged();
                        // Fewer than 10 rows means the cache is used up, and the list stops asking
                        // for more.
                        if (list != null && list.size() < 10) {
                            messageList.loadMoreEnd();
                        } else {
                            messageList.loadMoreStart();
                        }
                    }
                });
            }

        }.start();
    }

    /**
     * LitePal takes the clause first and its arguments after it. For userId u1 and filterIds "3,5"
     * the result is ["curUserId = ? and noticeId not in (?,?)", "u1", "3", "5"]. With no filter
     * ids the clause ends in "not in ()", which SQLite treats as matching every row.
     */
    private String[] buildLocalConditions() {
        StringBuilder placeholders = new StringBuilder();
        List<String> conditions = new ArrayList<>();
        conditions.add(userId);
        for (String id : filterIds.split(",")) {
            // Skips empty pieces, such as the single one that split yields for an empty filterIds.
            if (id.length() == 0) continue;
            if (placeholders.length() > 0) placeholders.append(",");
            placeholders.append("?");
            conditions.add(id);
        }
        // Inserted at index 0 after the loop, because the number of placeholders is known only
        // once every id has been read.
        conditions.add(0, "curUserId = ? and noticeId not in (" + placeholders + ")");
        return conditions.toArray(new String[conditions.size()]);
    }

    private void showDeleteDialog(final int index) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定删除该条通知!");
        //设置你的操作事项
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Checked again because data may have changed while the dialog was open; the row
                // is deleted from LitePal first and then removed from the list.
                if (index < data.size()) {
                    data.get(index).delete();
                    data.remove(index);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setEditTextVisible(false);
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    /****
     * 删除全部数据
     */
    private void showDeleteAllDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定清空关注通知吗？");
        //设置你的操作事项
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Removes only the current user's cached notices; filterIds, pageNum and expand
                // keep their values. The event afterwards tells other screens about the clear.
                DataSupport.deleteAll(FansNotificationDB.class, "curUserId = ?", userId);//需要过滤当前用户的
                data.clear();
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new ConversationEvent("50", ""));//清空
            }
        });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setEditTextVisible(false);
        builder.create().show();
    }

    public void handlerNoNetWork() {
        // When offline, switches to local mode for this call and for later loadMore calls. When
        // the network is up, the failure is shown and expand is left unchanged, so the next
        // loadMore retries the server.
        if (!Utils.getInstance().isNetworkAvailable(getApplicationContext())) {
            expand = 1;
            loadLocalData();//加载本地数据
        } else {
            messageList.loadMoreFail();
        }
    }

}
