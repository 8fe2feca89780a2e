/*
 * Shows the current user's invite notifications in a paged list, with a header row for the newest
 * like conversation. Pages come from the server first; each page's notice ids are sent back to the
 * server, the rows are saved locally, and the ids are added to filterIds so later local queries
 * skip them. Loading switches to the local database, in pages of ten counted by pageNum, when the
 * server page is empty or short, when the server's expand flag is nonzero, or when the device is
 * offline. Tapping a row checks the invite on the server before opening its details. A long press
 * deletes one notice, the title button clears them all, and a broadcast receiver refreshes the
 * rows and the unread count in the back title.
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

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.message.ConversationEvent;
import com.lanvotia.sameway.activity.square.invite.InviteInfoActivity;
import com.lanvotia.sameway.adapter.InviteNotificationAdapter;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.Dynamic_info;
import com.lanvotia.sameway.model.InviteCommentDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 邀约通知
 */
public class InviteNotificationActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener {
    /**
     * Newest covType 30 conversation for the user, set by findSupper; it stays null when there is
     * none.
     */
    private ConversationDb cov;
    private LoadMoreListView commentListview;
    private InviteNotificationAdapter adapter;
    /**
     * Backing list shared with the adapter; network and local pages are both appended here, and
     * its indexes match the positions used by the click and long-click handlers.
     */
    private ArrayList<InviteCommentDB> data = new ArrayList<>();
    private TextView praise_name;
    private TextView praise_time;
    private TextView praise_num;
    private Context context;
    private String userId;
    /**
     * Server page number, starting at 1. handleData increments it only when a non-empty page
     * arrives, so a failed or empty request asks for the same page again.
     */
    private int upPageNum = 1;//加载更多的控制参数
    /**
     * Also given to the list view as its page size. A server page with fewer rows than this means
     * the server has run out, and local rows are appended.
     */
    private final int pageCount = 5;//默认5个每页
    /**
     * Set from the server's "expand" field, or to 1 by handlerNoNetWork when offline; loadMore
     * reads it to pick the data source.
     */
    private int expand = 0;//0：网络 1：本地
    /**
     * Local page index for pages of 10 rows. It is incremented on the worker thread after each
     * local query.
     */
    private int pageNum = 0;
    /**
     * Created while the activity is constructed on the main thread, so the runnables loadLocalData
     * posts here update the list on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Comma-separated notice ids already received from the server, built up by getIds and excluded
     * from the local query so saved server rows are not listed twice.
     */
    private String filterIds = "";//过滤掉的Id
    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                switch (intent.getAction()) {
                    case "action_remark":
                        // Only redraws the rows from the current data; nothing is reloaded.
                        adapter.notifyDataSetChanged();
                        break;
                    case "com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION":
                        if (titleBack != null) {
                            // The count is recomputed through MsgUtil and formatted the same way
                            // as in initView: 0 gives "消息", 150 gives "消息(99+)", 7 gives "消息(7)".
                            // The tag keeps the raw number.
                            int unread = MsgUtil.getUnReadNumOtherInvite();
                            titleBack.setText(unread == 0 ? "消息" : (unread > 99 ? "消息(99+)" : String.format(Locale.getDefault(), "消息(%d)", unread)));
                            titleBack.setTag(unread);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Order matters: initView finds the views before initEvent attaches listeners and initData
     * sets the adapter and sends the first request. findSupper runs last and is the only place
     * userId is assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        context = this;
        setTitleText("邀约通知");
        this.initView();
        this.initEvent();
        this.initData();
        this.findSupper();
    }

    public void initView() {
        //左上角返回显示未读消息总数量
        int unread = getIntent().getIntExtra("count", 0);
        titleBack.setText(unread == 0 ? "消息" : (unread > 99 ? "消息(99+)" : String.format(Locale.getDefault(), "消息(%d)", unread)));
        titleBack.setTag(unread);
        commentListview = (LoadMoreListView) findViewById(R.id.comment_item);
        praise_name = (TextView) findViewById(R.id.praise_name);
        praise_time = (TextView) findViewById(R.id.praise_time);
        praise_num = (TextView) findViewById(R.id.praise_num);
    }

    /**
     * 查询点赞
     */
    public void findSupper() {
        userId = UserConfig.getInstance(getApplicationContext()).getUserId();
        // Only the first row is used, which is the newest by covTime because of the descending
        // order.
        List<ConversationDb> list = DataSupport.where("userId = ? and covType = 30", userId).order("covTime desc").find(ConversationDb.class);
        if (list != null && list.size() > 0) {
            cov = list.get(0);
            if (!TextUtils.isEmpty(cov.getCovType())) {
                praise_num.setVisibility(View.VISIBLE);
                // Shows the unread count as a badge and hides the badge when the count is 0.
                praise_num.setText("" + cov.getUnreadCount());
                if (cov.getUnreadCount() == 0) {
                    praise_num.setVisibility(View.GONE);
                }
                String dtime = DataUtil.formatTimeString(getApplicationContext(), cov.getCovTime());
                praise_time.setText(dtime);
                // The shown name is the part of covContent before the first "赞", so "ABC赞了你"
                // becomes "ABC".
                String name = cov.getCovContent().substring(0, cov.getCovContent().indexOf("赞"));
                praise_name.setText(name);
            } else {
                praise_num.setVisibility(View.GONE);
            }
        }
    }


    public void initEvent() {
        //清空按钮的点击事件
        titleNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllDialog();
            }
        });
        //通知点击事件
        commentListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Bounds check, because a delete or a clear can shrink data while the list is
                // still on screen.
                if (data != null && data.size() > position) {
                    InviteCommentDB item = data.get(position);
                    getInviteInfo(item);
                }
            }
        });
        //通知长点击事件
        commentListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(position);
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
    }

    /**
     * 根据id获取邀约详情
     */
    public void getInviteInfo(final InviteCommentDB item) {
        // Only resultCode is read from the reply. 10000 and 9998 both open InviteInfoActivity with
        // the same extras except isDelete, and any other code does nothing. For server rows,
        // curUserId was set in updateNoticeIsPull before they reached data.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("activityId", item.getActivityId());
        params.addBodyParameter("currentUserId", item.getCurUserId());
        params.addBodyParameter("currentPageNum", "1");
        params.addBodyParameter("pageSize", "10");
        String url = "http://api.app.example:5006/tutong/app/activity/queryActivityInfoById";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException e, String s) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), InviteNotificationActivity.this);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String s) {
                try {
                    JSONObject searchList = new JSONObject(responseInfo.result);
                    String resultCode = searchList.getString("resultCode");
                    if ("10000".equals(resultCode)) {
                        Intent intent = new Intent(context, InviteInfoActivity.class);
                        intent.putExtra("id", item.getActivityId());
                        intent.putExtra("position", 0);
                        intent.putExtra("userId", item.getDycInfo().getUserId());
                        intent.putExtra("dynamicInfo", item.getDycInfo());
                        intent.putExtra("isComment", false);
                        intent.putExtra("state", item.getState());
                        intent.putExtra("isDelete", false);// 是否被删除
                        context.startActivity(intent);
                    } else if ("9999".equals(resultCode)) {// 服务器异常
                        Utils.getInstance().showTextToast("服务器异常!", InviteNotificationActivity.this);
                    } else if ("9998".equals(resultCode)) {// 邀约已删除
                        Intent intent = new Intent(context, InviteInfoActivity.class);
                        intent.putExtra("id", item.getActivityId());
                        intent.putExtra("position", 0);
                        intent.putExtra("userId", item.getDycInfo().getUserId());
                        intent.putExtra("dynamicInfo", item.getDycInfo());
                        intent.putExtra("isComment", false);
                        intent.putExtra("state", item.getState());
                        intent.putExtra("isDelete", true);// 是否被删除
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    public void initData() {
        // The title's right button is reused as the clear-all button.
        titleNext.setVisibility(View.VISIBLE);
        titleNext.setText("清空");
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_remark");
        intentFilter.addAction("com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION");
        registerReceiver(receiver, intentFilter);
        adapter = new InviteNotificationAdapter(this, data, R.layout.item_invite_notifiaction);
        commentListview.setLoadMoreAdapter(adapter);
        commentListview.setLoadMoreListener(this);//上拉监听
        commentListview.setPageSize(pageCount);//设置页长度
        // data is empty on a fresh create, so the first server page is always requested here;
        // later pages arrive through loadMore.
        if (data.size() <= 0) {
            upLoadMore();
        }
    }

    /**
     * 从网络获取邀约通知
     */
    private void upLoadMore() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // Reads the id from UserConfig directly, because findSupper, which fills userId, runs
        // after initData.
        params.addBodyParameter("toUserId", UserConfig.getInstance(context).getUserId());
        // Uses the session counter: 1 on the first call, 2 after one non-empty page.
        params.addBodyParameter("currentPageNum", "" + upPageNum);
        params.addBodyParameter("pageSize", pageCount + "");
        String url = "http://api.app.example:5006/tutong/app/notice/queryNoticeList";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException e, String s) {
                handlerNoNetWork();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String s) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    String resultCode = jsonObject.getString("resultCode");
                    LogUtil.i("APP", "邀约通知返回内容" + jsonObject.toString());
                    if ("10000".equals(resultCode)) {
                        // handleData advances upPageNum as a side effect when the page has rows,
                        // and returns null when it has none.
                        List<InviteCommentDB> dnclist = handleData(jsonObject, true);
                        // Read after handleData. A missing "expand" throws JSONException, which
                        // skips to loadMoreFail.
                        expand = jsonObject.getInt("expand");
                        if (dnclist != null && dnclist.size() > 0) {
                            // A non-empty page goes through updateNoticeIsPull, which adds it to
                            // data only after the server accepts the ids.
                            updateNoticeIsPull(dnclist);
                        } else {//网络没有更多数据，需加载数据库中数据
                            loadLocalData();
                        }
                        // The return skips loadMoreFail. Every other path reaches it, including
                        // 9999 after its toast and any parse error.
                        return;
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                commentListview.loadMoreFail();//加载失败
            }
        });
    }

    /**
     * 处理返回的json
     *
     * @param jsonObject 返回结果
     * @param isUp       是否是上拉加载
     * @return 返回处理后的数据
     */
    private List<InviteCommentDB> handleData(JSONObject jsonObject, boolean isUp) throws JSONException {
        // Returns null, not an empty list, when "result" is empty. Fields read with getString or
        // getInt (fromUserId, createTime, activityId, id, the activity object, delState) are
        // required, and a missing one throws and drops the whole page; the others default to "".
        ArrayList<InviteCommentDB> list = new ArrayList<>();
        JSONArray array = jsonObject.getJSONArray("result");
        if (array.length() > 0) {
            if (isUp) {//只有加载更多时页码增加
                upPageNum++;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                JSONObject activity = item.getJSONObject("activity");
                InviteCommentDB dyc = new InviteCommentDB();
                Dynamic_info dycInfo = new Dynamic_info();
                dyc.setComment(item.has("topic") ? item.getString("topic") : "");// 评论通知
                dyc.setUserUrl(item.has("headIcon") ? item.getString("headIcon") : "");// 头像Url
                dyc.setUserName(item.has("nickName") ? item.getString("nickName") : "");// 用户名
                dyc.setUserId(item.getString("fromUserId"));// 用户id
                dyc.setContentType(item.has("contentType") ? item.getString("contentType") : "");// 内容类型
                dyc.setInviteContent(item.has("content") ? item.getString("content") : "");// 正文
                dyc.setTime(item.getString("createTime"));// 消息发送时间
                dyc.setActivityId(item.getString("activityId"));// 邀约id
                // The notice id is what getIds sends to the server and what filterIds excludes
                // from local queries.
                dyc.setNoticeId(item.getInt("id"));//通知id
                // 邀约资料
                dycInfo.setInvId(item.has("activityId") ? item.getString("activityId") : "");// 邀约id
                dycInfo.setPicter(activity.has("imageCollection") ? activity.getString("imageCollection") : "");// 动态信息的图片
                dycInfo.setUserId(activity.has("userId") ? activity.getString("userId") : "");// 动态信息的用户id
                dycInfo.setNickname(activity.has("nickName") ? activity.getString("nickName") : "");// 动态信息的用户昵称
                dycInfo.setSex(activity.has("sex") ? activity.getString("sex") : "");// 动态信息的用户性别
                dycInfo.setAge(activity.has("birthday") ? activity.getString("birthday") : "");// 用户生日
                dycInfo.setHeadphoto(activity.has("headIcon") ? activity.getString("headIcon") : "");// 动态信息的头像Url
                LogUtil.i("sameway", "头像" + activity.optString("headIcon"));
                dycInfo.setTitle(activity.has("topic") ? activity.getString("topic") : "");// 动态信息的话题
                dycInfo.setTargetArea(activity.has("targetArea") ? activity.getString("targetArea") : "");// 目的地
                dycInfo.setAddrss(activity.has("address") ? activity.getString("address") : "");// 出发地
                dycInfo.setDescription(activity.has("description") ? activity.getString("description") : "");// 动态信息描述
                dycInfo.setTime(activity.has("createTime") ? activity.getString("createTime") : "");// 动态信息的发布时间
                dycInfo.setDate(activity.has("beginTime") ? activity.getString("beginTime") : "");// 用户出行时间
                dycInfo.setInviterSex(activity.has("inviterSex") ? activity.getString("inviterSex") : "");// 邀约人性别
                dycInfo.setPayType(activity.has("payType") ? activity.getString("payType") : "");// 支付方式
                dycInfo.setJoinNum(activity.has("joinNumber") ? activity.getString("joinNumber") : "");// 参加邀约的人数
                dycInfo.setCommentNum(activity.has("commentNumber") ? activity.getString("commentNumber") : "");// 邀约的评论人数
                dycInfo.setLevel(activity.has("lev") ? activity.getString("lev") : "");// 等级
                dycInfo.setIsCollect(activity.has("collectState") ? activity.getString("collectState") : "");// 邀约的收藏状态
                dycInfo.setIsDelete(activity.getString("delState"));// 是否被删除
                dyc.setDycInfo(dycInfo);
                list.add(dyc);
            }
        } else {
            list = null;
        }
        return list;
    }

    @Override
    public void loadMore() {
        // With expand 0 the next server page upPageNum is fetched; any other value reads the next
        // local page.
        if (expand == 0) {
            upLoadMore();
        } else {
            loadLocalData();
        }
    }

    /**
     * 获取到数据更新状态
     *
     * @param list 更新列表
     */
    private void updateNoticeIsPull(final List<InviteCommentDB> list) {
        // getIds has already appended these ids to filterIds while the request is being built,
        // before the server answers. On success each notice and its Dynamic_info are saved, and
        // the notice gets curUserId so local queries by curUserId find it. A short page, such as 3
        // rows against pageCount 5, is followed by local rows in the same load; a full page
        // reports its size to the list.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("noticeId", getIds(list));
        String url = "http://api.app.example:5006/tutong/app/notice/updateNoticeIsPullStat";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException e, String s) {
                handlerNoNetWork();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String s) {
                LogUtil.i("sameway", "json=" + responseInfo.result);
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    // resultCode is read as an int here, while the other requests compare it as a
                    // string.
                    int resultCode = json.getInt("resultCode");
                    String resultMsg = json.getString("resultMsg");
                    if (10000 == resultCode) {
                        for (InviteCommentDB msg : list) {
                            Dynamic_info dycInfo = msg.getDycInfo();
                            dycInfo.save();
                            msg.setCurUserId(userId);
                            msg.save();
                        }
                        data.addAll(list);
                        if (list.size() < pageCount) {
                            loadLocalData();
                        } else {
                            adapter.notifyDataSetChanged();
                            commentListview.loadMoreState(list.size());
                        }
                    } else {
                        Utils.getInstance().showTextToast(resultMsg, getApplicationContext());
                        commentListview.loadMoreFail();
                    }
                } catch (JSONException e) {
                    // A parse error is only logged; the list's loading state is not updated on
                    // this path.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 拼接通知id，并记录到过滤列表中
     *
     * @param list 通知列表
     */
    private String getIds(List<InviteCommentDB> list) {
        // Joins the ids with commas: notices 12 and 15 give "12,15", and filterIds goes from "" to
        // "12,15", then to "12,15,20" after a later "20". A comma is added only between non-empty
        // parts, and an empty list returns "" and leaves filterIds as it was.
        String ids = "";
        for (InviteCommentDB msg : list) {
            ids += msg.getNoticeId() + ",";
        }
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        if (filterIds.length() > 0 && ids.length() > 0) {
            filterIds += "," + ids;
        } else {
            filterIds += ids;
        }
        return ids;
    }

    /**
     * 加载本地数据
     */
    private void loadLocalData() {
        // Both queries run on a new thread, and the results are handed to the main thread through
        // handler, so data and the adapter are changed only on the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                int pageSize = 10;
                // Picks this user's notices not in filterIds, newest first, 10 rows at offset
                // pageNum*10; pageNum 2 gives rows 20 to 29. filterIds is pasted into the SQL
                // text, while userId goes in as an argument.
                final List<InviteCommentDB> list = DataSupport.where("curUserId = ? and noticeId not in (" + filterIds + ")", String.valueOf(userId)).order("time desc").limit(pageSize).offset(pageNum * pageSize).find(InviteCommentDB.class);
                // Builds one "?" per notice and collects the matching activity ids, so three
                // notices give "invId in (?,?,?)" with three arguments.
                StringBuilder placeholders = new StringBuilder();
                List<String> conditions = new ArrayList<>();
                for (InviteCommentDB msg : list) {
                    if (placeholders.length() > 0) {
                        placeholders.append(",");
                    }
                    placeholders.append("?");
                    conditions.add(String.valueOf(msg.getActivityId()));
                }
                // The clause is inserted at index 0, because DataSupport.where takes the condition
                // first and its arguments after it.
                conditions.add(0, "invId in (" + placeholders + ")");
                List<Dynamic_info> sfcarList = DataSupport.where(conditions.toArray(new String[conditions.size()])).find(Dynamic_info.class);
                // Each notice takes the first Dynamic_info whose invId matches its activityId; a
                // notice with no match keeps no info.
                for (InviteCommentDB msg : list) {
                    for (Dynamic_info dycInfo : sfcarList) {
                        if (dycInfo.getInvId().equals(msg.getActivityId())) {
                            msg.setDycInfo(dycInfo);
                            break;
                        }
                    }
                }
                // Advances on every query, including a short or empty one.
                pageNum++;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        data.addAll(list);
                        adapter.notifyDataSetChanged();
                        // Fewer than 10 rows ends loading. Exactly 10 keeps it open, and the next
                        // call, which may return nothing, ends it then.
                        if (list != null && list.size() < 10) {
                            commentListview.loadMoreEnd();
                        } else {
                            commentListview.loadMoreStart();
                        }
                    }
                });

            }
        }.start();

    }

    /**
     * 删除提示
     */
    private void showDeleteDialog(final int index) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定删除该条通知!");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Rechecked because data can change between the long press and the confirm.
                if (index < data.size()) {
                    // Deleting the saved row keeps it out of later local pages.
                    data.get(index).delete();//删除数据库对应的记录
                    data.remove(index);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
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
        // 取消广播
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 清空提示
     */
    private void showDeleteAllDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定清空邀约通知吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Removes every saved notice for this user, empties the list, and posts a
                // ConversationEvent with "31" to the default EventBus. filterIds, pageNum and
                // upPageNum keep their values.
                DataSupport.deleteAll(InviteCommentDB.class, "curUserId = ?", String.valueOf(userId));
                data.clear();
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new ConversationEvent("31", ""));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setEditTextVisible(false);
        builder.create().show();
    }

    /**
     * Called when a request fails. If the network is reported available, it only marks the load as
     * failed so the same page can be retried; if not, expand becomes 1, so this load and every
     * later loadMore read the local database.
     */
    public void handlerNoNetWork() {
        if (Utils.getInstance().isNetworkAvailable(getApplicationContext())) {
            commentListview.loadMoreFail();
        } else {
            expand = 1;
            loadLocalData();
        }
    }
}
