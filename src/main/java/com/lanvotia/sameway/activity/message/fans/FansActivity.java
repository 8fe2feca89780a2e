/*
 * Shows a paged list of the users who follow the user given by the "friendId" extra, using the
 * same cursor paging and sort dialog as AttentionActivity, but with FansAdapter and the fans
 * endpoint. onCreate runs initView, initDate and initEvent; initDate binds the adapter to data,
 * gives the list its page size and requests the first page. upLoadMore stores each successful page
 * in fansdata and signals comment_handler, which appends it to data and ends paging on a short
 * page. Returning from a screen started with AttentionActivity.Attention_TAG clears the list and
 * reloads it from the first page.
 */
package com.lanvotia.sameway.activity.message.fans;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.fans.FansAdapter;
import com.lanvotia.sameway.model.FansDB;
import com.lanvotia.sameway.model.FansModel;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝
 */
public class FansActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener {
    private TextView titleText;
    private TextView titlesort;//排序按钮
    private LoadMoreListView messageList;
    private Context context;

    /**
     * Rows shown by the adapter; its last element provides the cursor for the next request, and an
     * empty list means the next request starts at page one.
     */
    private List<FansDB> data = new ArrayList<>();
    /**
     * Only the latest page from the server, written in onSuccess and consumed by comment_handler.
     */
    private List<FansDB> fansdata = new ArrayList<>();
    FansAdapter adapter;
    private int pageSize = 10;
    String userId;
    /**
     * Empty for follow-time order using createTime as cursor; "loginTime" for active-time order
     * using loginTime as cursor.
     */
    String loginTime = "";
    /**
     * Held so onDestroy can unregister the receiver registered in initEvent.
     */
    private BroadcastReceiver receiver = null;
    public static final String UPDATE_FANS_TABLE = "UPDATE_FANS_TABLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        context = this;
        initView();
        initDate();
        // initEvent comes last because the receiver and click listeners rely on the adapter and
        // views set up earlier.
        initEvent();
    }

    public void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("粉丝");
        titlesort = (TextView) findViewById(R.id.title_next);//排序
        titlesort.setText("排序");
        messageList = (LoadMoreListView) findViewById(R.id.fansactivity_lmlv_listview);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    public void initEvent() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (("action_remark").equals(action)) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter("action_remark");
        registerReceiver(receiver, filter);

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlesort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    public void initDate() {
        userId = getIntent().getStringExtra("friendId");
        // userId must be non-null, since it is dereferenced here; sorting is offered only on the
        // logged-in user's own list.
        if (userId.equals(UserConfig.getInstance(context).getUserId())) {
            titlesort.setVisibility(View.VISIBLE);//显示排序按钮
        } else {
            titlesort.setVisibility(View.GONE);
        }
        adapter = new FansAdapter(FansActivity.this, data, R.layout.activity_fans_item);
        messageList.setLoadMoreAdapter(adapter);
        messageList.setLoadMoreListener(this);
        // The list is told 10 rows per page, the same threshold comment_handler uses to decide
        // whether another page may follow.
        messageList.setPageSize(pageSize);
        // A new activity always starts empty, so the first page is requested immediately.
        if (data.size() <= 0) {
            upLoadMore();
        }
    }

    /**
     * 粉丝列表
     */
    public void upLoadMore() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);//用户ID

        // The cursor field follows the sort mode: the last row's login time when sorting by
        // activity, otherwise its create time; no cursor is sent while data is empty.
        if (!TextUtils.isEmpty(loginTime)) {//排序字段为活跃时间
            params.addBodyParameter("loginTime", loginTime);//排序字段
            String currentTime = null;//当前页最后一条记录的排序字段字段值(一般第一次为空)
            if (data.size() > 0) {
                currentTime = data.get(data.size() - 1).getLoginTime();
            }
            if (currentTime != null) {
                params.addBodyParameter("currentTime", currentTime);//当前页最后一条记录的排序字段字段值(一般第一次为空)
            }
        } else {//排序字段为关注时间
            String currentTime = null;//当前页最后一条记录的排序字段字段值(一般第一次为空)
            if (data.size() > 0) {
                currentTime = data.get(data.size() - 1).getCreateTime();
            }
            if (currentTime != null) {
                params.addBodyParameter("currentTime", currentTime);//当前页最后一条记录的排序字段字段值(一般第一次为空)
            }
        }
        String url = "http://api.app.example:5006/tutong/app/userAttention/queryAllUserFansByUserId";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // The list's failed state is set before the toast, and data is kept so a retry
                // resends the same cursor.
                messageList.loadMoreFail();
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), FansActivity.this);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                try {
                    FansModel rs = JSON.parseObject(responseInfo.result, FansModel.class);
                    LogUtil.i("xpp", "粉丝：responseInfo.result=" + responseInfo.result);
                    // Only "10000" leads to rows being appended; other codes show the returned
                    // message and mark the load failed.
                    if ("10000".equals(rs.getResultCode())) {
                        fansdata.clear();
                        fansdata = rs.getResult().getData();
                        // Appending happens in comment_handler on its own message, reading the
                        // fansdata just assigned.
                        comment_handler.sendEmptyMessage(0);
                    } else {
                        Utils.getInstance().showTextToast(rs.getResultMsg(), FansActivity.this);
                        messageList.loadMoreFail();
                    }
                } catch (Exception e) {
                    // A malformed body or missing result lands here; the load is marked failed and
                    // data stays as it was.
                    e.printStackTrace();
                    messageList.loadMoreFail();
                }
            }
        });
    }

    /**
     * 排序选择对话框
     */
    private void showDialog() {
        View v = getLayoutInflater().inflate(R.layout.dialog_sort_choose, null);
        Button bt_activetime = (Button) v.findViewById(R.id.dialog_btn_activetime);
        Button bt_attentiontime = (Button) v.findViewById(R.id.dialog_btn_attentiontime);
        Button bt_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);

        final Dialog dialog = new Dialog(FansActivity.this, R.style.transparentStyle);
        dialog.setContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.FILL_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The edited window attributes take effect on the dialog here, before show().
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        bt_activetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Emptying data first drops the cursor, so the reload starts from the first page
                // in the chosen order.
                data.clear();
                adapter.notifyDataSetChanged();
                loginTime = "loginTime";
                upLoadMore();
            }
        });
        bt_attentiontime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                data.clear();
                adapter.notifyDataSetChanged();
                // Switching back to follow-time order also restarts paging from the beginning.
                loginTime = "";
                upLoadMore();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private Handler comment_handler = new Handler() {
        public void handleMessage(Message msg) {
            // Same page rule as the list size: 10 or more rows keeps loading available, 0 to 9
            // rows ends it; 3 rows, for example, are appended and then loadMoreEnd is called.
            if (fansdata.size() > 0) {
                data.addAll(fansdata);
                adapter.notifyDataSetChanged();
                if (fansdata.size() >= 10) {
                    messageList.loadMoreState(fansdata.size());
                } else {
                    messageList.loadMoreEnd();
                }
            } else {
                messageList.loadMoreEnd();
            }
        }
    };

    /**
     * 上拉好友加载更多
     */
    public void loadMore() {
        // Called by LoadMoreListView when the end of the list is reached; paging state comes
        // entirely from data.
        upLoadMore();
    }

    //返回后重新加载粉丝列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("xpp", "粉丝：requestCode=" + requestCode);
        // Any result carrying data under Attention_TAG triggers a full reload rather than the
        // single-row removal AttentionActivity performs, so changes made on the other screen show
        // after returning.
        if (requestCode == AttentionActivity.Attention_TAG && data != null) {
            this.data.clear();
            adapter.notifyDataSetChanged();
            upLoadMore();
        }
    }
}
