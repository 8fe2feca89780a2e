/*
 * Lists a user's friend travel notices by fetching them from the server 10 at a time and then
 * appending notices already saved on the device. Each successful page is shown at once and also
 * sent back to the server to be marked as pulled; only once that call reports success is the page
 * saved to the local LitePal table. Either a short page or a nonzero "expand" flag from the server
 * switches paging to the local table, which is read at most once. Swipe-delete removes one row
 * locally, "清空" wipes the whole table, and a broadcast receiver keeps the unread count on the back
 * button current.
 */
package com.lanvotia.sameway.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.NoticeDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.MsgUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.SwipeMenuLoadMoreListView;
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
 * 行程通知
 */
public class TravelNoticeActivity extends BaseActivity implements SwipeMenuLoadMoreListView.SwipeLoadMoreListener {

    private Context context;
    private SwipeMenuLoadMoreListView listview;
    private CommonAdapter<NoticeDB> adapter;
    private List<NoticeDB> datas = new ArrayList<NoticeDB>();
    /**
     * Sent as currentPageNum; parseJson overwrites it with the server's currentPageNum on every
     * successful response, so the server decides which page comes next.
     */
    private String pageNum = "1";
    /**
     * Holds the last response's "expand" value (0 when absent); loadMore keeps requesting remote
     * pages only while it is 0.
     */
    private int expend = 0;
    private String userId;
    /**
     * Guards loadNotice so local notices are appended to the list at most once, whichever of
     * loadData or loadMore reaches the end first.
     */
    private boolean isLoadLocalData = false;// 是否加载过本地数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_message);
        context = TravelNoticeActivity.this;
        listview = (SwipeMenuLoadMoreListView) findViewById(R.id.listview);
        titleNext.setText("清空");
        userId = UserConfig.getInstance().getUserId();
        setTitleText("好友行程通知");
        // The caller passes the unread count as the "count" extra; it defaults to 0 when absent.
        int unread = getIntent().getIntExtra("count", 0);//获取未读消息数量
        // Formats the label, for example 0 gives "消息", 5 gives "消息(5)", and 150 gives "消息(99+)".
        titleBack.setText(unread == 0 ? "消息" : unread > 99 ? "消息(99+)" : String.format(Locale.getDefault(), "消息(%d)", unread));
        // The tag keeps the raw count even when the label is capped at 99+.
        titleBack.setTag(unread);// 暂时将未读消息数量保存到tag
        // initData must run before loadData because loadData's callback calls methods on adapter
        // and listview, which initData creates.
        initData();
        initEvent();
        loadData();
    }

    private void initData() {
        // 注册广播通知，主界面更新消息数量
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered here for the life of the activity and unregistered in
        // onDestroy.
        intentFilter.addAction("com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION");
        registerReceiver(receiver, intentFilter);

        // The adapter reads the shared datas list directly, so every change to datas must be
        // followed by notifyDataSetChanged.
        adapter = new CommonAdapter<NoticeDB>(context, datas, R.layout.item_travel_notice) {
            @Override
            public void convert(ViewHolder helper, NoticeDB item, int position) {
                RoundImageView head = helper. getView(R.id.head);
                TextView name = helper. getView(R.id.name);
                TextView tiem = helper. getView(R.id.time);
                TextView message = helper. getView(R.id.message);

                name. setText(item.getNickName());
                tiem. setText(DataUtil.formatTimeString(context, item.getCreateTime()));
                message. setText(item.getContent());
                ImgLoader. displayAvatar(head, item.getHeadIcon());
            }

        };
        // This page size of 10 matches both the "pageSize" body parameter and the list.size() < 10
        // last-page check in loadData.
        listview.setPageSize(10);
        listview.setLoadMoreAdapter(adapter);
        listview.setLoadMoreListener(this);
        // 添加滑动删除
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Every row gets the same single red "删除" item, 90dp wide, so the menu index is never
            // checked in the click listener.
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(TravelNoticeActivity.this);
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        listview.setMenuCreator(creator);
    }

    private void initEvent() {
        titleNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllDialog();
            }
        });

        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The notice id has to be read before the row is removed from datas. Only the
                // local row is deleted and the server is not told.
                DataSupport.deleteAll(NoticeDB.class, "noticeid = ?", datas.get(position).getNoticeId());
                datas.remove(position);
                adapter.notifyDataSetChanged();
                // In SwipeMenuListView, returning false makes the list close the swipe menu after
                // the click.
                return false;
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks at positions the adapter does not hold are ignored, so getItem is only
                // called with a valid index.
                if (position < adapter.getCount()){
                    NoticeDB notice = adapter.getItem(position);
                    // Opens a chat with the notice's sender, passing the sender's id, name, avatar
                    // and medal as extras.
                    Intent intent =new Intent(TravelNoticeActivity.this, ChatActivity.class);
                    intent.putExtra("friendjid",notice.getFromUserId());
                    intent.putExtra("friendname",notice.getNickName());
                    intent.putExtra("friendimg",notice.getHeadIcon());
                    intent.putExtra("medal",notice.getMedal());
                    startActivity(intent);
                }
            }
        });
    }


    private void showDeleteAllDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定清空好友行程通知吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // deleteAll with no condition removes every NoticeDB row, including rows for other
                // user ids, not only those shown for this user.
                DataSupport.deleteAll(NoticeDB.class);
                datas.clear();
                adapter.notifyDataSetChanged();
                // Posts a conversation event of type "80" with empty content so other screens can
                // clear their entry for these notices.
                ConversationEvent mEvent = new ConversationEvent();
                mEvent.setContent("");
                mEvent.setConversationType("80");
                EventBus.getDefault().post(mEvent);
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

    private void loadData() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // Asks the server for this user's notices on the page named by pageNum, with 10 notices
        // per page.
        params.addBodyParameter("toUserId", userId);
        params.addBodyParameter("currentPageNum", pageNum);
        params.addBodyParameter("pageSize", "10");
        String url = "http://api.notice-service.example:5006/service/app/notice/queryDynamicTravelNotice";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                // On a network failure the footer is set to a failed state, and pageNum is left
                // unchanged so the same page is requested again.
                Utils.getInstance().showTextToast(R.string.error_network, context);
                listview.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String sign) {
                // parseJson returns null on a non-10000 result code or a JSON error, and an empty
                // list when the server sends no notices.
                List<NoticeDB> list = parseJson(responseInfo.result);
                if (list != null) {
                    if (list.size() >= 0) {
                        // Marking as pulled runs in parallel with display; the page is saved
                        // locally only in that request's success callback.
                        updateNoticeIsPull(list);//更新未读状态
                        datas.addAll(list);
                        // A page shorter than 10 is taken as the last remote page. For example, 4
                        // notices append the local notices once and then end paging.
                        if (list.size() < 10) {//加载到最后一页，加载本地数据
                            if (!isLoadLocalData) {
                                isLoadLocalData = true;
                                List<NoticeDB> locallist = loadNotice();
                                if (locallist != null) {
                                    datas.addAll(locallist);
                                    listview.loadMoreEnd();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // No local rows exist, so the footer state is set from the
                                    // remote page size alone.
                                    listview.loadMoreState(list.size());
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                listview.loadMoreState(list.size());
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            listview.loadMoreState(list.size());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        listview.loadMoreEnd();
                    }
                } else {
                    // A null list means the response was rejected or malformed; nothing is
                    // appended.
                    listview.loadMoreFail();
                }
            }
        });
    }

    public List<NoticeDB> parseJson(String json) {
        LogUtil. e("LY", "好友行程通知消息数据==" + json);
        List<NoticeDB> list = new ArrayList<NoticeDB>();
        try {
            JSONObject obj = new JSONObject(json);
            String resultCode = obj. optString("resultCode");
            // Read before the result code is checked, so even a failed response updates expend.
            expend = obj. optInt("expand");
            if ("10000".equals(resultCode)) {// 请求成功
                pageNum = obj. optString("currentPageNum");
                // getJSONObject and getJSONArray throw if "result" or "noticeList" is missing,
                // which lands in the catch block and returns null.
                JSONArray noticeList = obj. getJSONObject("result"). getJSONArray("noticeList");// 通知列表
                if (noticeList.length() > 0) {// 返回数据
                    for (int i = 0; i < noticeList.length(); i++) {
                        JSONObject subobj = noticeList.getJSONObject(i);
                        NoticeDB notice = new NoticeDB();
                        // optString turns a missing field into an empty string, so every field of
                        // the notice is always set.
                        notice.setActivityId(subobj. optString("activityId"));
                        notice.setNoticeId(subobj. optString("id"));
                        notice.setContent(subobj. optString("content"));
                        notice.setNickName(subobj. optString("nickName"));
                        notice.setSex(subobj. optString("sex"));
                        notice.setLev(subobj. optString("lev"));
                        notice.setMedal(subobj. optString("medal"));
                        notice.setCreateTime(subobj. optString("createTime"));
                        notice.setToUserId(subobj. optString("toUserId"));
                        notice.setFromUserId(subobj. optString("fromUserId"));
                        notice.setActivityType(subobj. optString("activityType"));
                        notice.setContentType(subobj. optString("contentType"));
                        notice.setCommentId(subobj. optString("commentId"));
                        notice.setHeadIcon(subobj. optString("headIcon"));
                        notice.setCommentNumber(subobj. optString("commentNumber"));
                        notice.setCelebrityMedal(subobj. optString("celebrityMedal"));
                        list.add(notice);
                    }
                }
            } else {
                // Shows the server's resultMsg and returns null so the caller marks the load as
                // failed.
                Utils.getInstance().showTextToast(obj. optString("resultMsg"), context);
                list = null;
            }
        } catch (JSONException e) {
            e. printStackTrace();
            list = null;
        }
        return list;
    }

    /**存储消息*/
    private void saveNotice(List<NoticeDB> list) {
        DataSupport.saveAll(list);
    }

    /**读取消息*/
    private List<NoticeDB> loadNotice() {
        List<NoticeDB> list = new ArrayList<>();
        // Reads only rows whose touserid is the current user, then adds them to the new list from
        // last to first, reversing the order find returned.
        List<NoticeDB> noticeList = DataSupport.where("touserid = ?", userId).find(NoticeDB.class);
        if (noticeList != null && noticeList.size() > 0) {
            for (int i=noticeList.size()-1;i>=0;i--){
                list.add(noticeList.get(i));
            }
        } else {
            // Returns null rather than an empty list, and both callers test for null.
            list = null;
        }
        return list;
    }

    private int dp2px(int dp) {
        // Converts using the screen density, for example 90dp at density 2.0 gives 180px.
        return (int) TypedValue. applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,getResources(). getDisplayMetrics());
    }

    /**
     * 更新未读消息状态为已读
     */
    private void updateNoticeIsPull(final List<NoticeDB> list) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // All ids on the page go in one comma-separated "noticeId" parameter.
        params.addBodyParameter("noticeId", getIds(list));
        String url = "http://api.notice-service.example:5006/service/app/notice/updateNoticeIsPullStat";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException exception, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String sign) {
                LogUtil.i("sameway", "json=" + responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getInt and getString throw if either field is missing; the exception is only
                    // printed and nothing is saved.
                    int resultCode = json.getInt("resultCode");
                    String resultMsg = json.getString("resultMsg");
                    if (10000 == resultCode) {
                        // Saving happens only after the server confirms the update with result
                        // code 10000.
                        saveNotice(list);//保存至本地
                    } else {
                        Utils.getInstance().showTextToast(resultMsg, getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String getIds(List<NoticeDB> list){
        // Joins ids with commas, for example ids "a" and "b" become "a,b" once the trailing comma
        // is cut off; an empty list gives "".
        String ids = "";
        for (NoticeDB notice : list) {
            ids += notice.getNoticeId()+",";
        }
        if (ids.length()>0){
            return ids.substring(0,ids.length()-1);
        }
        return ids;
    }

    @Override
    public void loadMore() {
        // While the server reports expand as 0, the next remote page is requested; otherwise
        // paging switches to the local table.
        if (expend == 0) {
            loadData();
        } else {
            if (!isLoadLocalData) {
                isLoadLocalData = true;
                // Whether or not local rows exist, the footer is ended because no more remote
                // pages will be requested.
                List<NoticeDB> list = loadNotice();
                if (list != null) {
                    datas.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                listview.loadMoreEnd();
            } else {
                listview.loadMoreEnd();
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with a null or empty action are ignored before the switch, which cannot
            // take a null string.
            if (TextUtils.isEmpty(intent.getAction()))
                return;
            switch (intent.getAction()) {
                case "com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION":
                    if (null != titleBack) {
                        // The count is read again from MsgUtil rather than from the intent, and
                        // the label uses the same format as in onCreate.
                        int unread = MsgUtil.getUnReadNumOtherTravel();//获取未读消息数量
                        titleBack.setText((unread == 0) ? "消息" : unread > 99 ? "消息(99+)" : String.format(Locale.getDefault(), "消息(%d)", unread));
                        titleBack.setTag(unread);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver field is always set, so the receiver registered in initData is always
        // unregistered here.
        if (null != receiver)
            unregisterReceiver(receiver);
    }

}
