/*
 * Shows the current user's ride-share notifications in a paged list that mixes pages fetched from
 * the server with pages read from a local LitePal store. The first load always asks the server. A
 * non-empty server page is acknowledged with a second request, saved locally together with its
 * ride info, and appended to the list. A short page, an empty page or being offline switches to
 * local pages, which skip any notice already pulled from the server this session (filterIds). The
 * expand flag, set by the server response or by going offline, decides where later load-more calls
 * go. Item click checks the ride with the server before opening its detail, long click and the
 * title button delete one or all notices, and a broadcast receiver redraws rows or refreshes the
 * unread count in the back title.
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
import com.lanvotia.sameway.activity.sfCar.SFCarInfoActivity;
import com.lanvotia.sameway.adapter.SFCarNotificationAdapter;
import com.lanvotia.sameway.model.SFCarInfoByIdModel;
import com.lanvotia.sameway.model.SFCarInfoModel;
import com.lanvotia.sameway.model.SFCarNoticeDB;
import com.lanvotia.sameway.model.SFCarNotificationModel;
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
 * 拼车通知
 */


public class SFCarNotificationActivity extends BaseActivity {
    private LoadMoreListView sfcarNotificationLmlvList;
    private TextView sfcarNotificationTvTip;

    /**
     * The adapter reads listData directly, so every change to listData is followed by
     * notifyDataSetChanged.
     */
    private SFCarNotificationAdapter adapter;// 适配器
    private String userId;
    /**
     * Holds server pages and local pages in the order they arrived; server items are appended
     * before any local page that follows them.
     */
    private List<SFCarNoticeDB> listData = new ArrayList<>();
    private int pageSize = 10;
    /**
     * Page number sent with each server request together with pageSize.
     */
    private int currentPageNum = 1;
    /**
     * 0 makes load-more ask the server; any other value makes it read the local store. Set from
     * the server response, or to 1 by handlerNoNetWork when there is no network.
     */
    private int expand = 0;


    /**
     * Zero-based local page index; loadLocalData uses offset pageNum * 10, so pageNum 2 skips the
     * first 20 matching rows.
     */
    private int pageNum = 0;
    /**
     * Created on the main thread so the database thread in loadLocalData can post its results back
     * to the UI.
     */
    private Handler handler = new Handler();
    /**
     * Comma-joined ids of notices pulled from the server this session, e.g. "3,5,8"; local queries
     * exclude them so a notice is not listed twice.
     */
    private String filterIds = "";
    //启动
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sfcar_notification) ;
        // initView must run first because initData configures the list view it finds.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        sfcarNotificationLmlvList = (LoadMoreListView) findViewById(R.id.sfcar_notification_lmlv_list);
        sfcarNotificationTvTip = (TextView) findViewById(R.id.sfcar_notification_tv_tip);
    }

    private void initData() {
        setTitleText("拼车通知");
        titleNext.setVisibility(View.VISIBLE);
        titleNext.setText("清空");

        int count = getIntent().getIntExtra("count", 0);
        // Label examples: count 0 gives "消息", 7 gives "消息(7)", 150 gives "消息(99+)"; the tag keeps
        // the raw number.
        titleBack.setText(count == 0 ? "消息" : count > 99 ? "消息(99+)" : String.format(Locale.getDefault(), "消息(%d)", count));
        titleBack.setTag(count);


        // Sent as toUserId to the server and stored as curUserId on local rows, so both the local
        // queries and clear-all are per user.
        userId = UserConfig.getInstance(getApplicationContext()).getUserId();
        adapter = new SFCarNotificationAdapter(SFCarNotificationActivity.this, listData, R.layout.item_sfcar_notification);

        sfcarNotificationLmlvList.setLoadMoreAdapter(adapter);
        sfcarNotificationLmlvList.setPageSize(pageSize);


        //注册广播
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_remark");
        intentFilter.addAction("com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION");

        // Registered here and unregistered in onDestroy; the receiver field is initialised before
        // onCreate runs, so it is never null at this point.
        registerReceiver(receiver, intentFilter);

        // The first page always comes from the server, whatever expand will later be.
        upLoadMoreData();
    }

    private void initEvent() {

        sfcarNotificationLmlvList.setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void loadMore() {
                // 加载更多，获取数据
                if (expand == 0) {
                    upLoadMoreData();
                }else{
                    loadLocalData();

                }
            }
        });

        sfcarNotificationLmlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int i, long l) {
                // Guards against a stale index and against local notices whose ride row was not
                // found, which leave freeRideVo unset.
                if (listData.size()>i && listData.get(i).getFreeRideVo()!=null) {
                    initDataById(listData.get(i).getFreeRideVo());
                }
            }
        });
        sfcarNotificationLmlvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Returning true consumes the long press, so the item click does not also fire.
                if (i < listData.size()) {
                    showDeleteDialog(i);
                }
                return true;
            }
        });

        titleNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllDialog();
            }
        });
    }


    /**
     * 获取顺风车信息
     */

    private void initDataById(final SFCarInfoModel freeRideVo) {
        // Asks the server about the ride by id and opens SFCarInfoActivity with the already known
        // model. Result code 10000 passes isDelete false and 9996 passes true; any other code
        // opens nothing, and parse errors are only printed.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id",""+freeRideVo.getId());
        params.addBodyParameter("userId", userId);
        String requestURL = "http://api.rideshare.example:5006/rideshare/app/freeRide/queryFreeRideInfo";
        http.send(HttpRequest.HttpMethod.POST, requestURL, params, new RequestCallBackChild() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String responseString) {
                try {
                    SFCarInfoByIdModel model= JSON.parseObject(responseInfo.result, SFCarInfoByIdModel.class);
                    // Concatenating with "" compares the code as text whatever type getResultCode
                    // returns.
                    if("10000".equals(model.getResultCode()+"")){
                        Intent intent = new Intent(getApplicationContext(), SFCarInfoActivity.class);
                        intent.putExtra("sfCarInfoModel", freeRideVo);
                        intent.putExtra("isDelete", false);
                        startActivity(intent);
                    }else if("9996".equals(model.getResultCode()+"")){
                        Intent intent = new Intent(getApplicationContext(), SFCarInfoActivity.class);
                        intent.putExtra("sfCarInfoModel", freeRideVo);
                        intent.putExtra("isDelete", true);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), SFCarNotificationActivity.this);
            }
        });
    }


    /**
     * Requests one page of this user's notices. Code 10000 with items goes on to
     * updateNoticeIsPull; 10000 with no items falls through to local data; any other code marks
     * the load as failed without trying local data.
     */
    private void upLoadMoreData() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("toUserId", userId);
        params.addBodyParameter("currentPageNum", "" + currentPageNum);
        params.addBodyParameter("pageSize", "" + pageSize);
        String requestURL = "http://api.rideshare.example:5006/rideshare/app/notice/queryFreeRideNotice";
        http.send(HttpRequest.HttpMethod.POST, requestURL, params, new RequestCallBackChild() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String responseString) {
                LogUtil.i("sameway", "拼车通知：json="+responseInfo.result);
                SFCarNotificationModel listModel = JSON.parseObject(responseInfo.result, SFCarNotificationModel.class);
                int status=listModel.getResultCode();
                if (10000==status) {
                    List<SFCarNoticeDB> list = listModel.getResult().getNoticeList();
                    // expand is read before branching, so it already governs the next load-more
                    // call.
                    expand=listModel.getExpand();
                    if(list != null && list.size()>0){
                        updateNoticeIsPull(list);
                    }else{
                        loadLocalData();
                    }
                } else {
                    sfcarNotificationLmlvList.loadMoreFail();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure goes to handlerNoNetWork, which chooses between a failed
                // state and local data.
                handlerNoNetWork();
            }
        });
    }


    /** 更新通知已拉取状态，并保存到本地 */
    private void updateNoticeIsPull(final List<SFCarNoticeDB> list)
    {
        // Acknowledges the pulled notices to the server, then stores them locally. getIds runs
        // before the request is sent and appends the ids to filterIds then, so they are excluded
        // from local queries even if this request fails.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("noticeId", getIds(list));
        String requestURL = "http://api.rideshare.example:5006/rideshare/app/notice/updateNoticeIsPullStat";
        http.send(HttpRequest.HttpMethod.POST, requestURL, params, new RequestCallBackChild() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String responseString) {
                LogUtil.i("sameway", "json="+responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int status = json.getInt("resultCode");
                    String msg = json.getString("resultMsg");
                    if (10000 == status) {
                        for (SFCarNoticeDB item : list) {
                            SFCarInfoModel model = item.getFreeRideVo();
                            // The server id is kept in sfcarId across save() and copied back
                            // afterwards, so the in-memory model still carries the server id that
                            // initDataById sends, while local rows are linked through sfcarId.
                            model.setSfcarId(model.getId());
                            model.save();
                            model.setId(model.getSfcarId());


                            item.setSfcarId(model.getSfcarId());
                            // noticeId keeps the server id so local queries can compare it against
                            // filterIds; curUserId ties the row to this user.
                            item.setNoticeId(item.getId());
                            item.setCurUserId(userId);
                            item.save();

                        }
                        listData.addAll(list);
                        // A page of fewer than 10 continues from the local store, e.g. 4 server
                        // items followed by up to 10 local ones. A full page lets the list ask for
                        // another page.
                        if (list.size() < 10) {
                            loadLocalData();
                        } else {
                            adapter.notifyDataSetChanged();
                            sfcarNotificationLmlvList.loadMoreState(list.size());
                        }
                    } else {
                        // Shows the server's own message and marks the load failed; the rows from
                        // this page are not added.
                        Utils.getInstance().showTextToast(msg, getApplicationContext());
                        sfcarNotificationLmlvList.loadMoreFail();
                    }
                    // Toggles between the empty tip and the list based on what listData holds at
                    // this point.
                    if (listData.size() <= 0) {
                        sfcarNotificationTvTip.setVisibility(View.VISIBLE);
                        sfcarNotificationLmlvList.setVisibility(View.GONE);
                    } else {
                        sfcarNotificationTvTip.setVisibility(View.GONE);
                        sfcarNotificationLmlvList.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                handlerNoNetWork();
            }
        });
    }

    /**
     * Returns the ids joined by commas and also appends them to filterIds. For notices 5 and 8 it
     * returns "5,8" and turns filterIds "3" into "3,5,8". It is only called with a non-empty list.
     */
    private String getIds(List<SFCarNoticeDB> list) {
        String ids = "";
        for(SFCarNoticeDB notice:list){
            ids += notice.getId()+",";
        }
        if(ids.length()>0){
            ids=ids.substring(0,ids.length()-1);
        }
        // 记录已从服务器拉取的通知id，本地查询时排除
        if(filterIds.length()>0){
            filterIds+=",";
        }
        filterIds+=ids;
        return ids;
    }
    /**
     * On a worker thread, reads up to 10 of this user's local notices, newest first, that are not
     * in filterIds, at offset pageNum * 10. It then loads their ride rows in one query and
     * attaches each ride to its notice by sfcarId before posting the page to the UI.
     */
    private void loadLocalData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                int pageSize = 10;
                String[] noticeIds = filterIds.length() > 0 ? filterIds.split(",") : new String[0];
                String[] noticeConditions = new String[noticeIds.length + 2];
                // LitePal takes the SQL as the first element and the bound values after it. With
                // filterIds "5,8" the array is the clause with "not in (?,?)", then userId, "5",
                // "8".
                noticeConditions[0] = "curUserId = ? and noticeId not in (" + placeholders(noticeIds.length) + ")";
                noticeConditions[1] = userId;
                System.arraycopy(noticeIds, 0, noticeConditions, 2, noticeIds.length);
                final List<SFCarNoticeDB> list = DataSupport.where(noticeConditions)
                        .order("createTime desc")
                        .limit(pageSize)
                        .offset(pageNum * pageSize)
                        .find(SFCarNoticeDB.class);

                String[] sfcarConditions = new String[list.size() + 1];
                // One placeholder per notice, bound to each notice's sfcarId, so all rides for the
                // page come back in a single query.
                sfcarConditions[0] = "sfcarId in (" + placeholders(list.size()) + ")";
                for (int k = 0; k < list.size(); k++) {
                    sfcarConditions[k + 1] = String.valueOf(list.get(k).getSfcarId());
                }
                List<SFCarInfoModel> sfcarList = DataSupport.where(sfcarConditions)
                        .find(SFCarInfoModel.class);
                for(SFCarNoticeDB notice : list) {
                    for(SFCarInfoModel model :sfcarList){
                        if(model.getSfcarId()==notice.getSfcarId()){
                            // Sets the model's id back to the server id so that clicking the item
                            // sends the right id to initDataById.
                            model.setId(notice.getSfcarId());
                            notice.setFreeRideVo(model);
                            break;
                        }
                    }
                }

                // Advanced on the worker thread before the post, so the next local call reads the
                // following 10 rows.
                pageNum++;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listData.addAll(list);
                        adapter.notifyDataSetChanged();
                        // Fewer than 10 rows means the local store is exhausted and load-more
                        // stops; a full page keeps it enabled.
                        if (list != null && list.size() < 10) {
                            sfcarNotificationLmlvList.loadMoreEnd();
                        } else {
                            sfcarNotificationLmlvList.loadMoreStart();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Builds a comma-separated list of "?" marks, e.g. 3 gives "?,?,?" and 0 gives an empty
     * string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < count; k++) {
            if (k > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Deletes one notice from the local store and from the list after confirmation.
     */
    private void showDeleteDialog(final int index) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定删除该条通知!");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Rechecked because the list can change while the dialog is open, e.g. after a
                // clear-all or a new page.
                if(index < listData.size()) {
                    listData.get(index).delete();
                    listData.remove(index);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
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
        // Pairs with the registerReceiver call in initData.
        if(receiver != null){
            unregisterReceiver(receiver);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                switch (intent.getAction()) {
                    case "action_remark":

                        // Redraws the rows from the current data without reloading anything.
                        adapter.notifyDataSetChanged();
                        break;
                    case "com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION":
                        if (titleBack != null) {
                            // Recounts unread messages and uses the same label format as initData.
                            int count = MsgUtil.getUnReadNumOtherSFCar();
                            titleBack.setText(count == 0 ? "消息" : count > 99 ? "消息(99+)" : String.format(Locale.getDefault(), "消息(%d)", count));
                            titleBack.setTag(count);
                        }
                        break;
                }
            }
        }
    };

    /**
     * After confirmation, deletes all local notices for this user, empties the list and posts a
     * ConversationEvent with type "61" to EventBus subscribers. Stored ride rows are left in
     * place.
     */
    private void showDeleteAllDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定清空拼车通知吗？");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DataSupport.deleteAll(SFCarNoticeDB.class, "curUserId = ?", userId);
                listData.clear();
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new ConversationEvent("61",""));
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setEditTextVisible(false);
        builder.create().show();
    }
    /**
     * Called when a server request fails. With a network available, the failure is shown on the
     * list. Without one, expand is set to 1 so that this and every later load-more read the local
     * store.
     */
    public void handlerNoNetWork() {
        if (Utils.getInstance().isNetworkAvailable(getApplicationContext())) {
            sfcarNotificationLmlvList.loadMoreFail();
        } else {
            expand=1;
            loadLocalData();
        }
    }
}
