/*
 * Shows the current user's comment and praise notifications for their circle posts as a paged
 * list. Pages come from the server first and fall back to the local LitePal database. Each server
 * page is parsed into DycCommentNoticeDB records and its notice ids are posted back to the server;
 * the records are then saved locally and appended, and their ids are added to filterIds so later
 * local pages skip them. When the network is unavailable, expand switches to 1 and every later
 * load-more call reads local pages by pageNum. A broadcast receiver keeps the back-button unread
 * badge current until onDestroy unregisters it.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.friend.DynamicDetailActivity;
import com.lanvotia.sameway.activity.message.ConversationEvent;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.plus.diary.DiaryDetailActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.DycCommentNoticeDB;
import com.lanvotia.sameway.model.DycPraiseNoticeDB;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.MsgUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.EmotionTextView;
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
 * 途友圈通知
 */
public class MessageBoardNotificationActivity extends BaseActivity implements
        LoadMoreListView.LoadMoreListener {

    /**
     * Renders data through the convert method built in initData; every change to data is followed
     * by notifyDataSetChanged on this adapter.
     */
    private CommonAdapter<DycCommentNoticeDB> adapter;
    private LoadMoreListView listView;
    String type;
    /**
     * Shared backing list for the adapter: server batches and local pages are appended to it, and
     * the delete dialogs remove from it by position or clear it.
     */
    private ArrayList<DycCommentNoticeDB> data = new ArrayList<>();
    /**
     * Next server page to request, starting at 1; handleData advances it only when a page returns
     * at least one notice, so an empty page is asked for again on the next server load.
     */
    private int upPageNum = 1;
    /**
     * Given to the list view as its page size; loadLocalData declares its own local page size of
     * 10 instead of reading this field.
     */
    private int pageSize = 10;
    private Context context;
    private String userId;
    /**
     * 0、从服务器加载，1、网络不可用时加载本地数据
     */
    private int expand = 0;
    /**
     * Zero-based local page index: loadLocalData reads rows at offset pageNum * 10 and increments
     * this on its worker thread after each query.
     */
    private int pageNum = 0;
    /**
     * Created during field initialisation on the main thread, so runnables posted from the
     * local-loading thread touch the views and data on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Comma-separated notice ids already pulled from the server, for example "3,4,9", grown by
     * getIds and placed in the local query's "not in" clause.
     */
    private String filterIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messageboard);
        context = this;
        setTitleText("途友圈通知");
        // initView must come first because initData hands the adapter and listener to listView and
        // may start the first load.
        initView();//初始化组件
        initEvent();//初始化事件
        initData();//初始化数据
        // findSupper also assigns userId, which loadLocalData and the clear-all dialog use; the
        // first load started in initData is asynchronous, so its callbacks run after this
        // assignment.
        findSupper();//通知消息已读
    }

    // 初始化组件
    public void initView() {
        listView = (LoadMoreListView) findViewById( R.id.messageboard_comment_item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sent on every pause, not only on exit, so the action also fires when a detail or profile
        // screen opened from this list covers it.
        sendBroadcast(new Intent("com.lanvotia.sameway.COVREFACTION"));
    }

    // 初始化事件
    public void initEvent() {
        // titleNext is made visible with the text "清空" in initData; the tap only opens a
        // confirmation dialog, and nothing is deleted until it is confirmed.
        titleNext.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                // 清空评论和点赞数据库里数据
                showDeleteAllDialog();
            }
        });

    }

	public void initData() {
        titleNext.setVisibility(View.VISIBLE);
        titleNext.setText("清空");
        // Unread count passed in by the launching screen, defaulting to 0 when the extra is
        // absent.
        int unread = getIntent().getIntExtra("count",0);
        // Badge text: 0 gives "消息", 5 gives "消息(5)", 150 gives "消息(99+)"; the raw count stays in
        // the tag.
        titleBack.setText(unread==0?"消息":unread>99?"消息(99+)":String.format(Locale.getDefault(), "消息(%d)",unread));
        titleBack.setTag(unread);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_remark");
        intentFilter.addAction("com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(receiver, intentFilter);
        adapter = new CommonAdapter<DycCommentNoticeDB>(context, data,
                R.layout.messageboard_comment_item) {
            @Override
            public void convert(ViewHolder helper, final DycCommentNoticeDB item,final int position) {
                ImageView userPhoto = helper.getView(R.id.messageboard_man_head);
                ImageView imgPhoto = helper.getView(R.id.messageboard_img);
                TextView comment_name = helper.getView(R.id.messageboard_comment_man_name);
                TextView comment_time = helper.getView(R.id.messageboard_time);
                EmotionTextView comment_content = helper.getView( R.id.messageboard_content);
                RelativeLayout messageboard_comment_item_layout = helper
                        .getView(R.id.messageboard_comment_item_layout);
                // Tapping a row opens its post; a long press offers to delete the notice at this
                // adapter position.
                messageboard_comment_item_layout
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
							public void onClick(View v) {
                                getDynamicInfo(item);
                            }
                        });
                messageboard_comment_item_layout
                        .setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
							public boolean onLongClick(View v) {
                                showDeleteDialog(position);
                                return true;
                            }
                        });
                String photoUrl = item.getUserUrl();
                String imtUrl = item.getImgUrl();
                comment_name.setText(item.getUserName());
                comment_time.setText(DataUtil.formatTimeString(MessageBoardNotificationActivity.this,item.getTime()));
                // Picks the row text. With no contentType: an empty commentName means a praise, an
                // empty replyName means a comment, otherwise a reply. With contentType "1" it is a
                // praise; a type starting with "2" is a comment or a reply depending on replyName;
                // any other type shows the raw comment. Records parsed by handleData always have a
                // contentType, so they never take the first branch.
                if (TextUtils.isEmpty(item.getContentType())) {
                    if (TextUtils.isEmpty(item.getCommentName())) {//赞
                        comment_content.setText(getString(R.string.praise_prompt));
                    } else if (TextUtils.isEmpty(item.getReplyName())) {
                        // colon_prompt joins the label with the comment text, and 20 is passed as
                        // the emoji size to setEmojText.
                        comment_content.setEmojText(getString(R.string.colon_prompt,getString(R.string.comment),item.getComment()),20);
                    } else {
                        comment_content.setEmojText(getString(R.string.colon_prompt,getString(R.string.reply),item.getComment()),20);
                    }
                } else {
                    if ("1".equals(item.getContentType())) {//赞
                        comment_content.setText(getString(R.string.praise_prompt));
                    } else if (item.getContentType().startsWith("2")){
                        if(TextUtils.isEmpty(item.getReplyName())){
                            comment_content.setEmojText(getString(R.string.colon_prompt,getString(R.string.comment),item.getComment()),20);
                        }else{
                            comment_content.setEmojText(getString(R.string.colon_prompt,getString(R.string.reply),item.getComment()),20);
                        }
                    }else{
                        comment_content.setEmojText(item.getComment(),20);
                    }
                }
                userPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                        // Opens the profile of the notice sender; userId holds fromUserId from the
                        // server.
                        Intent intent = new Intent(mContext, ProfileActivity.class);
                        // The start goes through the adapter's mContext rather than the activity,
                        // so a new-task flag is added.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("friendId", item.getUserId());
                        mContext.startActivity(intent);
                    }
                });
                ImgLoader.displayAvatar(userPhoto, photoUrl);
                ImgLoader.display(imgPhoto, imtUrl);
            }
        };
        listView.setLoadMoreAdapter(adapter);
        listView.setLoadMoreListener(this);
        listView.setPageSize(pageSize);
        // data is empty on first creation, so the first server page is always requested here.
        if(data.size()<=0){
            upLoadMore();
        }
    }

    /**
     * Resets the unread count on the newest covType 20 conversation row, then sets the newest
     * covType 21 row's count to the surplus of 21 rows over 20 rows, floored at zero. For example,
     * 3 rows of type 20 and 5 of type 21 give 2. When no type-20 row exists, neither row is
     * changed, even if type-21 rows exist.
     */
    public void findSupper() {
        // 判断评论数据库是否有未读数据
        userId = UserConfig.getInstance(getApplicationContext()).getUserId();
        List<ConversationDb> list = DataSupport
                .where("userId = ? and covType = 20", userId).order("covTime desc").find(ConversationDb.class);
        // 判断点赞数据库是否有未读数据
        List<ConversationDb> list2 = DataSupport
                .where("userId = ? and covType = 21", userId).order("covTime desc").find(ConversationDb.class);
        if (list != null && list.size() > 0) {
            ConversationDb cov = list.get(0);
            if (cov != null) {
                cov.setUnreadCount(0);
                cov.saveOrUpdateCov(cov);
            }
            if (list2 != null && list2.size() > 0) {
                int unread = list2.size() - list.size();
                list2.get(0).setUnreadCount(unread < 0 ? 0 : unread);
                list2.get(0).updateCov(list2.get(0));
            }
        }
    }

    /**
     * Builds a fresh DynamicInfoDB from the notice's own fields through initPeopleInfo and opens
     * the diary screen for dynamicType "9", or the general post screen for any other type.
     */
    private void getDynamicInfo(DycCommentNoticeDB item) {
        DynamicInfoDB dycDb = initPeopleInfo(item.getDycDb(),
                item);
        Intent intent = new Intent(this,
                "9".equals(item.getDynamicType()) ? DiaryDetailActivity.class
                        : DynamicDetailActivity.class);
        intent.putExtra("position", 0);
        intent.putExtra("isComment", true);// 关联评论布局
        intent.putExtra("replyname", item.getCommentName());// 被@的人的名字
        intent.putExtra("replyid", item.getUserId());// 被@的人的Id
        // The image collection is cleared on the copy that goes into the intent; the notice's
        // imgUrl still holds it for the row image.
        dycDb.setImageCollection(null);
        intent.putExtra("isDelete", false);
        intent.putExtra("dynamic", dycDb);
        // Comment extras are added for records with no contentType and no commentName, or for any
        // contentType starting with "2".
        if ((TextUtils.isEmpty(item.getContentType()) && TextUtils.isEmpty(item.getCommentName())) || (!TextUtils.isEmpty(item.getContentType())&&item.getContentType().startsWith("2"))) {// 回复评论
            intent.putExtra("comment_name", item.getCommentName());// 评论的人的名字
            intent.putExtra("comment_id", item.getCommentId());// 评论的人的Id
        }
        startActivity(intent);
    }

    /**
     * 从服务器加载通知
     *
     */
    private void upLoadMore() {
        // Requests page upPageNum for the current user. A failure goes to handlerNoNetWork. A
        // "10000" result either acknowledges a non-empty batch or, when handleData returns null
        // for an empty page, continues with local records. "9999" shows a server-failure toast.
        // Every path except the "10000" return ends in loadMoreFail.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("toUserId", UserConfig.getInstance(context).getUserId());
        params.addBodyParameter("page", "" + upPageNum);
        String url = "http://api.notice-service.example:5006/tutong/app/notice/queryDynamicNoticeGreateComment";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
					public void onFailure(HttpException error, String msg) {
                        handlerNoNetWork();
                    }

                    @Override
					public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // getString also accepts a numeric resultCode and returns its text, so
                            // both "10000" and 10000 match.
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway", "途友圈" + json.toString());
                            if ("10000".equals(resultCode)) {
                                ArrayList<DycCommentNoticeDB> dnclist = handleData(json, true);
                                if (dnclist != null && dnclist.size() > 0) {
                                    updateNoticeIsPull(dnclist);
                                } else {
                                    loadLocalData();
                                }
                                return;
                            } else if ("9999".equals(resultCode)) {
                                Utils.getInstance()
                                        .showTextToast(getString(R.string.tip_server_fail),
                                                        MessageBoardNotificationActivity.this.context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listView.loadMoreFail();
                    }

                });
    }

    /**
     * Parses result.noticeList into notices. Per entry, id, contentType, userInfo, dynamic and
     * dynamic.delState are required and throw JSONException when absent; other fields fall back to
     * "", -1, 0 or 1. An empty array returns null rather than an empty list, which upLoadMore
     * relies on to switch to local data.
     */
    private ArrayList<DycCommentNoticeDB> handleData(JSONObject json,
                                                     boolean isUp) throws JSONException {
        ArrayList<DycCommentNoticeDB> list = new ArrayList<DycCommentNoticeDB>();
        JSONArray result = json.getJSONObject("result").getJSONArray(
                "noticeList");
        LogUtil.i("sameway", "途友圈通知返回数据" + result.toString());
        if (result.length() > 0) {
            // The page counter moves only for server-direction parsing, and only after a non-empty
            // page, so the same page is retried after an empty one.
            if (isUp) {
                upPageNum++;
            }
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                JSONObject userInfo = result.getJSONObject(i).getJSONObject(
                        "userInfo");
                JSONObject dynamic = result.getJSONObject(i).getJSONObject(
                        "dynamic");
                String details = "";
                if (obj.has("content")) {
                    details = obj.getString("content");
                }
                DynamicInfoDB dycDb = new DynamicInfoDB();
                // The post's fields are copied both into this DynamicInfoDB and onto the notice
                // itself below, because getDynamicInfo rebuilds the post from the notice fields.
                dycDb.setId(dynamic.has("id") ? dynamic.getInt("id") : -1);
                dycDb.setUserId(dynamic.has("userId") ? dynamic
                        .getString("userId") : "");
                dycDb.setNickName(dynamic.has("nickName") ? dynamic
                        .getString("nickName") : "");
                dycDb.setHeadIcon(dynamic.has("headIcon") ? dynamic
                        .getString("headIcon") : "");
                dycDb.setSex(dynamic.has("sex") ? dynamic.getString("sex") : "");
                dycDb.setLev(dynamic.has("lev") ? dynamic.getString("lev") : "");
                dycDb.setDynamicType(dynamic.has("dynamicType") ? dynamic
                        .getString("dynamicType") : "");
                dycDb.setReleasePlace(dynamic.has("releasePlace") ? dynamic
                        .getString("releasePlace") : "");
                dycDb.setContent(dynamic.has("content") ? dynamic
                        .getString("content") : "");
                dycDb.setGreatNumber(dynamic.has("greatNumber") ? dynamic
                        .getInt("greatNumber") : 0);
                dycDb.setCreateTime(dynamic.has("createTime") ? dynamic
                        .getString("createTime") : "");
                dycDb.setCommentsNumber(dynamic.has("commentsNumber") ? dynamic
                        .getInt("commentsNumber") : 0);
                dycDb.setImageCollection(dynamic.has("imageCollection") ? dynamic
                        .getString("imageCollection") : "");
                dycDb.setDestination(dynamic.has("destination") ? dynamic
                        .getString("destination") : "");
                dycDb.setGreateState(dynamic.has("greateState") ? dynamic
                        .getInt("greateState") : 1);
                dycDb.setCollectState(dynamic.has("collectState") ? dynamic
                        .getInt("collectState") : 1);
                dycDb.setTagCollection(dynamic.has("tagCollection") ? dynamic
                        .getString("tagCollection") : "");
                dycDb.setDeleteState(dynamic.getString("delState"));

                DycCommentNoticeDB dyc = new DycCommentNoticeDB();
                dyc.setDycDb(dycDb);
                // The notice id is what getIds sends back to the server and what filterIds
                // excludes from local queries.
                dyc.setNoticeId(obj.getInt("id"));
                // The activity id links the notice to its post: loadLocalData matches it against
                // DynamicInfoDB ids, and initPeopleInfo parses it as the post id.
                dyc.setActivityId(obj.has("activityId") ? obj
                        .getString("activityId") : "");
                dyc.setTime(obj.has("createTime") ? obj.getString("createTime") : "");
                dyc.setUserUrl(userInfo.has("headIcon") ? userInfo
                        .getString("headIcon") : "");
                dyc.setUserName(userInfo.has("nickName") ? userInfo
                        .getString("nickName") : "");
                // The raw imageCollection string is used as the row image URL and handed to
                // ImgLoader.display unchanged.
                dyc.setImgUrl(dynamic.has("imageCollection") ? dynamic
                        .getString("imageCollection") : "");
                dyc.setUserId(obj.has("fromUserId") ? obj
                        .getString("fromUserId") : "");
                dyc.setReplyId(obj.has("toUserId") ? obj
                        .getString("toUserId") : "");
                dyc.setDycUserId(dynamic.has("userId") ? dynamic
                        .getString("userId") : "");
                dyc.setNickName(dynamic.has("nickName") ? dynamic
                        .getString("nickName") : "");
                dyc.setHeadIcon(dynamic.has("headIcon") ? dynamic
                        .getString("headIcon") : "");
                dyc.setSex(dynamic.has("sex") ? dynamic.getString("sex") : "");
                dyc.setLev(dynamic.has("lev") ? dynamic.getString("lev") : "");
                dyc.setMedalName(dynamic.has("medalName") ? dynamic
                        .getString("medalName") : "");
                dyc.setGreateState(dynamic.has("greateState") ? dynamic
                        .getInt("greateState") : 1);
                dyc.setCollectState(dynamic.has("collectState") ? dynamic
                        .getInt("collectState") : 1);
                dyc.setDelState(dynamic.getString("delState"));
                dyc.setDynamicType(dynamic.has("dynamicType") ? dynamic
                        .getString("dynamicType") : "");
                dyc.setContentType("" + obj.getInt("contentType"));
                dyc.setDycContent(details);
                // commentName is the sender's nickname and replyName is the post author's
                // nickname, which is what the row text and getDynamicInfo branch on.
                dyc.setCommentName(dyc.getUserName());
                dyc.setReplyName(dycDb.getNickName());
                dyc.setCommentId(obj.has("commentId") ? obj
                        .getString("commentId") : "");
                dyc.setComment(details);
                // Strips a leading "name:" prefix. With details "u1:nice trip" and userName "u1",
                // comment becomes "nice trip", while dycContent keeps the full text. A colon as
                // the last character leaves it unstripped, and an empty userName matches any
                // prefix.
                int index = details.indexOf(":");
                if (index < details.length() - 1 && index >= 0) {
                    String content = details.substring(index + 1,
                            details.length());
                    String nickname = details.substring(0, index);
                    if (nickname.contains(dyc.getUserName())) {
                        dyc.setComment(content);
                    }
                }
                list.add(dyc);
            }
        } else {
            list = null;
        }
        return list;
    }


    /**
     * expand selects the source; nothing in this class sets it back to 0, so after the first
     * offline fallback every later page is read locally.
     */
    @Override
    public void loadMore() {
        if (expand == 0) {
            upLoadMore();
            return;
        }
        loadLocalData();
    }

    /**
     * Joins this batch's notice ids, so 7, 8 and 9 give "7,8,9", appends them to filterIds (for
     * example "1,2" becomes "1,2,7,8,9") and returns only the batch ids.
     */
    private String getIds(List<DycCommentNoticeDB> list) {
        String ids = "";
        for (DycCommentNoticeDB notice : list) {
            ids += notice.getNoticeId() + ",";
        }
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        // 已从服务器拉取的通知id，本地加载时排除
        if (ids.length() > 0) {
            // This runs when updateNoticeIsPull builds its request, before the server replies, so
            // the batch is excluded from local loads even if that request then fails.
            filterIds = filterIds.length() > 0 ? filterIds + "," + ids : ids;
        }
        return ids;
    }

    private void loadLocalData() {
        // LitePal queries run on a new thread; only the UI update is posted back through the
        // handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                int pageSize = 10;
                // Up to 10 notices for the current user, newest first, leaving out ids already
                // pulled from the server and skipping pageNum whole pages.
                final List<DycCommentNoticeDB> list = DataSupport
                        .where("curUserId = ? and noticeId not in (" + filterIds + ")", userId)
                        .order("time desc").limit(pageSize).offset(pageNum * pageSize)
                        .find(DycCommentNoticeDB.class);
                // Builds a parameterised "id in (...)" lookup: three notices give "id in (?,?,?)"
                // followed by their three activity ids as arguments.
                List<String> conditions = new ArrayList<String>();
                StringBuilder placeholders = new StringBuilder();
                for (DycCommentNoticeDB db : list) {
                    if (placeholders.length() > 0) {
                        placeholders.append(",");
                    }
                    placeholders.append("?");
                    conditions.add(String.valueOf(db.getActivityId()));
                }
                // The clause is inserted at index 0 because LitePal's where takes the condition
                // first and its arguments after it.
                conditions.add(0, "id in (" + placeholders + ")");
                List<DynamicInfoDB> sfcarList = DataSupport.where(
                        conditions.toArray(new String[conditions.size()])).find(DynamicInfoDB.class);
                for (DycCommentNoticeDB db : list) {
                    for (DynamicInfoDB info : sfcarList) {
                        // Ids are compared as text against activityId, and each notice takes the
                        // first matching post; a notice without a match keeps no attached post.
                        if (("" + info.getId()).equals(db.getActivityId())) {
                            db.setDycDb(info);
                            break;
                        }
                    }
                }
                pageNum++;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        data.addAll(list);
                        adapter.notifyDataSetChanged();
                        // A page shorter than 10 means the local rows are used up, so loading
                        // stops; a full page keeps the load-more footer active.
                        if (list != null && list.size() < 10) {
                            listView.loadMoreEnd();
                        } else {
                            listView.loadMoreStart();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Deletes the notice both from the database and from data. The index is checked against the
     * current size because the row's position was captured when it was bound and the list may have
     * shrunk since.
     */
    private void showDeleteDialog(final int  index) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定删除该条通知!");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (index < data.size()) {
                    data.get(index).delete();
                    data.remove(index);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setEditTextVisible(false);
        builder.create().show();
    }

    /**
     * Only the notice's own fields are copied into the new object; Integer.parseInt needs a
     * numeric activityId and throws NumberFormatException otherwise, for example on the empty
     * string handleData stores when activityId is absent.
     */
    private DynamicInfoDB initPeopleInfo(DynamicInfoDB db,
                                         DycCommentNoticeDB notice) {
        DynamicInfoDB dyn = new DynamicInfoDB();
        dyn.setId(Integer.parseInt(notice.getActivityId()));
        dyn.setUserId(notice.getDycUserId());
        dyn.setNickName(notice.getNickName());
        dyn.setHeadIcon(notice.getHeadIcon());
        dyn.setSex(notice.getSex());
        dyn.setLev(notice.getLev());
        dyn.setDynamicType(notice.getDynamicType());
        dyn.setMedalName(notice.getMedalName());
        dyn.setGreateState(notice.getGreateState());
        dyn.setCollectState(notice.getCollectState());
        return dyn;
    }

    /**
     * "action_remark" only redraws the rows from data. The tip action recomputes the back-button
     * badge from MsgUtil with the same 0 / 1–99 / 99+ formatting as initData.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                switch (intent.getAction()) {
                    case "action_remark":
                        adapter.notifyDataSetChanged();
                        break;
                    case "com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION":
                        if(titleBack!=null){
                            int unread = MsgUtil.getUnReadNumOtherMessageBoard();
                            titleBack.setText(unread == 0 ? "消息" : unread > 99 ? "消息(99+)" : String.format(Locale.getDefault(), "消息(%d)", unread));
                            titleBack.setTag(unread);
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; the field is assigned at construction and never
        // set to null.
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    private void showDeleteAllDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定清空途友圈通知吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Removes every comment and praise notice stored for this user, then empties the
                // list and ends load-more so no further pages are requested.
                DataSupport.deleteAll(DycCommentNoticeDB.class, "curUserId = ?", userId);
                DataSupport.deleteAll(DycPraiseNoticeDB.class, "curUserId = ?", userId);
                data.clear();
                adapter.notifyDataSetChanged();
                listView.loadMoreEnd();
                // Posted on the default EventBus so subscribers elsewhere can react to the cleared
                // notifications.
                EventBus.getDefault().post(new ConversationEvent("21",""));
            }
        });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setEditTextVisible(false);
        builder.create().show();
    }

    /**
     * With the network up, the failure counts as a plain request error: the footer shows failure
     * and expand stays 0, so the next load-more retries the server. Without a network it switches
     * permanently to local pages and loads one.
     */
    public void handlerNoNetWork() {
        if (Utils.getInstance().isNetworkAvailable(getApplicationContext())) {
            listView.loadMoreFail();
            return;
        }
        expand = 1;
        loadLocalData();
    }

    /**
     * Sends this batch's ids to the server. On "10000" each post and notice is saved locally with
     * curUserId, the column that local queries and clear-all filter on, and the batch is appended.
     * Any other code toasts resultMsg and fails the footer, and a request failure goes through
     * handlerNoNetWork.
     */
    private void updateNoticeIsPull(final List<DycCommentNoticeDB> list) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("noticeId",getIds(list));
        String url = "http://api.notice-service.example:5006/tutong/app/notice/updateNoticeIsPullStat";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        handlerNoNetWork();
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                        LogUtil.i("sameway", "json=" + responseInfo.result);
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // getInt also accepts a numeric string, so the result code parses
                            // whether the server sends it as text or as a number.
                            int resultCode = json.getInt("resultCode");
                            String resultMsg = json.getString("resultMsg");
                            if (10000 == resultCode) {
                                for (DycCommentNoticeDB db: list
                                        ) {
                                    DynamicInfoDB info = db.getDycDb();
                                    info.save();
                                    db.setCurUserId(userId);
                                    db.save();
                                }
                                data.addAll(list);
                                // A batch shorter than 10 means the server has no more, so local
                                // rows follow; the notifyDataSetChanged posted by loadLocalData
                                // also shows this batch.
                                if(list.size()<10){
                                    loadLocalData();
                                }else{
                                    adapter.notifyDataSetChanged();
                                    listView.loadMoreState(list.size());
                                }
                                return;
                            }
                            Utils.getInstance().showTextToast(resultMsg,getApplicationContext());
                            listView.loadMoreFail();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
