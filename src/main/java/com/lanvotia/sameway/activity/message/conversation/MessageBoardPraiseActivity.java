/*
 * Shows the current user's like notices as a paged list, taking new ones from the server first and
 * then older ones from the local LitePal store. onCreate runs initView, initEvent and initData,
 * then resetUnread; initData sets userId, builds the adapter and starts the first server page.
 * Each server page is parsed by handleData and handed to updateNoticeIsPull, which reports the ids
 * back, saves the rows locally and records them in filterIds. loadLocalData then pages through
 * stored notices while skipping those ids, so rows already shown from the server are not repeated.
 * The expand flag picks the source for later pages, and tapping a row fetches the liked post
 * before opening its detail screen.
 */
package com.lanvotia.sameway.activity.message.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.friend.DynamicDetailActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.plus.diary.DiaryDetailActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.DycPraiseNoticeDB;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MessageBoardPraiseActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener{

    private LoadMoreListView listView;
    private CommonAdapter<DycPraiseNoticeDB> adapter;
    private Context context;
    String type;
    private ArrayList<DycPraiseNoticeDB> data = new ArrayList<>();
    /**
     * Next server page to request; starts at 1 and advances only when handleData gets a non-empty
     * page.
     */
    private int upPageNum = 1 ;
    /**
     * Page size given to the list view and used as the limit of each local query.
     */
    private int pageSize = 10;
    /**
     * Source for loadMore: 0 asks the server, 1 reads the local store; only handlerNoNetWork sets
     * it to 1.
     */
    private int expand = 0;
    /**
     * Local page index, starting at 0; the local offset is pageNum * pageSize, so the third local
     * page starts at row 20.
     */
    private int pageNum  = 0;
    /**
     * Created with the activity on the main thread, so loadLocalData can post its list updates
     * back to the UI thread through it.
     */
    private Handler handler = new Handler();
    private BroadcastReceiver receiver;
    // Notice ids already pulled from the server; excluded from the local query
    private String filterIds = "";
    /**
     * Set in initData; resetUnread and every request read it, so it must be set before either
     * runs.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messageboard_praise);
        context = this;
        setTitleText("赞");
        initView();
        initEvent();
        initData();
        // Runs after initData because its queries use userId, which initData assigns.
        resetUnread();
    }

    /**
     * Sets the unread count of the newest covType 21 conversation to the number of covType 21 rows
     * minus the number of covType 20 rows, floored at 0. For example, 5 rows of type 21 and 3 of
     * type 20 give an unread count of 2. Nothing changes unless both lists have at least one row.
     */
    private void resetUnread(){
        List<ConversationDb> list = DataSupport.where("userId = ? and covType = 20", userId).order("covTime desc").find(ConversationDb.class);
        List<ConversationDb> list2 = DataSupport.where("userId = ? and covType = 21", userId).order("covTime desc").find(ConversationDb.class);
        if(list!=null && list.size()>0  && list2 !=null && list2.size() > 0) {
            int unread = list2.size() - list.size();
            ConversationDb db = list2.get(0);
            if(unread < 0)
                unread = 0;
            db.setUnreadCount(unread);
            // list2.get(0) is the same object as db, so this call persists the count set just
            // above.
            list2.get(0).updateCov(list2.get(0));
        }
    }

    public void initView() {
        listView = (LoadMoreListView) findViewById(R.id.messageboard_praise_listview);
    }

    public void initEvent() {
        // titleNext comes from BaseActivity; initData makes it visible and labels it, and a click
        // asks before clearing every stored notice.
        titleNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllDialog();
            }
        });
    }

    public void initData() {
        userId = UserConfig.getInstance(context).getUserId();
        titleNext.setVisibility(View.VISIBLE);
        titleNext.setText("清空");
        // An "action_remark" broadcast only redraws the rows, so each name is passed through
        // CommonUtils.handlRemark again with the current data.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("action_remark".equals(intent.getAction())) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter("action_remark"));
        adapter = new CommonAdapter<DycPraiseNoticeDB>(context, data, R.layout.messageboard_praise_item) {
            @Override
            public void convert(ViewHolder helper, final DycPraiseNoticeDB item, final int position) {
                ImageView userPhoto = helper.getView(R.id.messageboard_praise_man_head);
                ImageView imgPhoto = helper.getView(R.id.messageboard_praise_img);
                TextView praise_name = helper.getView(R.id.messageboard_praise_man_name);
                TextView praise_time = helper.getView(R.id.messageboard_praise_time);
                // The whole row opens the liked post, a long press offers deletion, and the
                // avatar's grandparent view opens the liker's profile.
                RelativeLayout messageboard_praise_item_layout = helper.getView(R.id.messageboard_praise_item_layout);
                final String photoUrl = data.get(position).getUserUrl();
                final String imtUrl = data.get(position).getImgUrl();
                praise_name.setText(CommonUtils.handlRemark(item.getUserId(),item.getUserName()));
                praise_time.setText(DataUtil.formatTimeString(MessageBoardPraiseActivity.this, data.get(position).getTime()));

                messageboard_praise_item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       getDynamicInfo(item);
                    }
                });

                messageboard_praise_item_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteDialog(position);
                        return true;
                    }
                });
                ViewGroup itemView = (ViewGroup) userPhoto.getParent().getParent();
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position was captured when the row was bound, and the list can shrink
                        // before the tap, so it is checked against the current size.
                        if(position<data.size()){
                            Intent intent = new Intent(mContext,ProfileActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // friendId is the liker's id, which handleData takes from fromUserId.
                            intent.putExtra("friendId",data.get(position).getUserId());
                            mContext.startActivity(intent);
                        }
                    }
                });
                ImgLoader.displayAvatar(userPhoto, photoUrl);
                ImgLoader.display(imgPhoto, imtUrl);
            }
        };
        listView.setLoadMoreAdapter(adapter);
        listView.setLoadMoreListener(this);
        listView.setPageSize(pageSize);
        data.clear();
        // data was just cleared, so the list starts empty and fills from the first server page.
        upLoadMore();
    }

    /**
     * Fetches the liked post by activityId, then opens its detail screen with a DynamicInfoDB
     * built by initPeopleInfo. A type of "9" opens DiaryDetailActivity and any other type opens
     * DynamicDetailActivity. On 10000, extId and dynamicType come from the server result. On 9998,
     * the stored type is used and isDelete is true. On 9999 only a toast is shown, and on a
     * network failure a toast is shown and nothing opens.
     */
    private void getDynamicInfo(final DycPraiseNoticeDB item){
        LogUtil.timeStart();
        HttpUtilsSign http = new HttpUtilsSign() ;
        RequestParams params = new RequestParams() ;
        params.addBodyParameter("dynamicId", "" + item.getActivityId()) ;
        params.addBodyParameter("type", "0") ;
        params.addBodyParameter("userId", userId) ;
        String url = "http://api.backend.example:5006/tutong/app/dynamic/queryDynamicById" ;
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                Utils.getInstance().showTextToast(getString(R.string.error_network),context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                LogUtil.timeEnd("动态详情请求", false);
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway","resultCode="+resultCode);
                    LogUtil.i("xpp","动态详情请求"+json.toString());
                    // Built before the code is checked because both the 10000 and the 9998
                    // branches send it; parseInt inside needs activityId to be numeric text.
                    DynamicInfoDB dyc = initPeopleInfo(item);
                    if("10000".equals(resultCode)) {
                        dyc.setExtId(json.optJSONObject("result").optInt("extId"));
                        dyc.setDynamicType("" + json.optJSONObject("result").optInt("dynamicType"));
                        Intent intent = new Intent(MessageBoardPraiseActivity.this, "9".equals(dyc.getDynamicType())?DiaryDetailActivity.class : DynamicDetailActivity.class);
                        intent.putExtra("position", 0);
                        intent.putExtra("isComment", false);
                        // The image collection is cleared before the object is put into the intent
                        // extras.
                        dyc.setImageCollection(null);
                        intent.putExtra("dynamic", dyc);
                        intent.putExtra("isDelete",false);
                        startActivity(intent);
                    }else if("9999".equals(resultCode)){
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),context);
                    }else if("9998".equals(resultCode)){
                        Intent intent = new Intent(MessageBoardPraiseActivity.this, "9".equals(dyc.getDynamicType())?DiaryDetailActivity.class : DynamicDetailActivity.class);
                        intent.putExtra("position",0) ;
                        intent.putExtra("isComment", false) ;
                        dyc.setImageCollection(null);
                        dyc.setDynamicType(dyc.getDynamicType());
                        intent.putExtra("dynamic", dyc) ;
                        intent.putExtra("isDelete",true) ;
                        startActivity(intent) ;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Requests page upPageNum of notices sent to the current user. A non-empty page goes to
     * updateNoticeIsPull. An empty page (handleData returns null) switches to local data. Both of
     * those paths return early, so loadMoreFail runs only after a 9999 code, any other code, or a
     * JSON error.
     */
    private void upLoadMore() {
        HttpUtilsSign http = new HttpUtilsSign() ;
        RequestParams params = new RequestParams() ;
        params.addBodyParameter("toUserId", userId) ;
        params.addBodyParameter("page", "" + upPageNum) ;
        String url = "http://api.backend.example:5006/tutong/app/userInfo/queryNotice" ;
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException exception, String message) {
                // On a network failure handlerNoNetWork decides between showing a failure and
                // switching to local pages.
                handlerNoNetWork();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("APP","留言板点赞列表返回内容"+json.toString());
                    if("10000".equals(resultCode)) {
                        // Passing true makes handleData advance upPageNum, so the next call asks
                        // for the following page.
                        ArrayList<DycPraiseNoticeDB> dnclist = handleData(json,true);
                        if(dnclist !=null && dnclist.size() > 0) {
                            updateNoticeIsPull(dnclist);
                        }else {
                            loadLocalData();
                        }
                        return;
                    }else if("9999".equals(resultCode)){
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),context) ;
                    }
                } catch(JSONException e) {
                    e.printStackTrace() ;
                }
                listView.loadMoreFail();
            }
        });
    }

    /**
     * Maps each result entry to a DycPraiseNoticeDB with a DynamicInfoDB attached. The liker comes
     * from userInfo and the liked post from dynamic. It returns null rather than an empty list
     * when the array is empty, and callers test for both.
     */
    private ArrayList<DycPraiseNoticeDB> handleData(JSONObject json,boolean isUp) throws JSONException {
        ArrayList<DycPraiseNoticeDB> list = new ArrayList<DycPraiseNoticeDB>();
        JSONArray result = json.getJSONArray("result");
        if(result.length() > 0){
            if(isUp) {
                // Advanced only for a non-empty page, so an empty page is asked for again on the
                // next server load.
                upPageNum++;
            }
            for(int i = 0 ;i<result.length() ;i++){
                JSONObject obj = result.getJSONObject(i);
                JSONObject userInfo = result.getJSONObject(i).getJSONObject("userInfo");
                JSONObject dynamic = result.getJSONObject(i).getJSONObject("dynamic");
                DycPraiseNoticeDB dyc = new DycPraiseNoticeDB();
                dyc.setNoticeId(obj.optInt("id"));
                dyc.setActivityId(obj.optString("activityId"));
                dyc.setTime(obj.optString("createTime"));
                dyc.setUserUrl(userInfo.optString("headIcon"));
                dyc.setUserName(userInfo.optString("nickName"));
                dyc.setImgUrl(dynamic.optString("imageCollection"));
                // greateState and collectState default to 1 when the dynamic object lacks them.
                dyc.setGreateState(dynamic.optInt("greateState",1));
                dyc.setCollectState(dynamic.optInt("collectState",1));
                dyc.setUserId(obj.optString("fromUserId"));
                dyc.setMedalName(dynamic.optString("medalName"));
                dyc.setDelState(dynamic.optString("delState"));
                dyc.setDynamicType(dynamic.optString("dynamicType"));
                DynamicInfoDB dycDb = new DynamicInfoDB();
                dycDb.setDeleteState(dynamic.optString("delState"));
                // The attached DynamicInfoDB uses activityId as its id; loadLocalData relies on
                // this to match stored posts back to notices.
                dycDb.setId(obj.optInt("activityId"));
                dycDb.setDynamicType(dynamic.optString("dynamicType"));
                dyc.setDycDb(dycDb);
                list.add(dyc);
            }
        }else{
            list = null;
        }
        return list;
    }
    @Override
    public void loadMore() {
        if(expand ==0) {
            upLoadMore();
        }else {
            loadLocalData();
        }
    }

    /**
     * Reports the page's notice ids to the server; getIds also adds them to filterIds here. On
     * 10000, each post and notice is saved with curUserId set to the current user, so the local
     * query, which filters on curUserId, can find them later. The page is then appended to data.
     */
    private void updateNoticeIsPull(final List<DycPraiseNoticeDB> list){
        HttpUtilsSign http = new HttpUtilsSign() ;
        RequestParams params = new RequestParams() ;
        params.addBodyParameter("noticeId", getIds(list)) ;
        String url = "http://api.backend.example:5006/tutong/app/notice/updateNoticeIsPullStat" ;
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException exception, String message) {
                handlerNoNetWork();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                LogUtil.i("sameway", "json=" + responseInfo.result);
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    int resultCode = json.getInt("resultCode");
                    String resultMsg = json.getString("resultMsg");
                    if (10000 == resultCode) {
                        for(DycPraiseNoticeDB dyc :list){
                            DynamicInfoDB info = dyc.getDycDb();
                            info.save();
                            dyc.setCurUserId(userId);
                            dyc.save();
                         }
                        data.addAll(list);
                        // A page smaller than 10 is taken to be the server's last one, so the rest
                        // of the list is filled from local data in the same load.
                        if(list.size() <10){
                            loadLocalData();
                        }else {
                            adapter.notifyDataSetChanged();
                            listView.loadMoreState(list.size());
                        }
                    } else {
                        Utils.getInstance().showTextToast(resultMsg, getApplicationContext());
                        listView.loadMoreFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Joins the notice ids with commas; for example, ids 4 and 7 give "4,7". It also appends them
     * to filterIds with a comma between batches, so a later batch "9" makes filterIds "4,7,9".
     * Every call grows filterIds, so it is called once per batch.
     */
    private String getIds(List<DycPraiseNoticeDB> list){
        String ids = "";
        for(DycPraiseNoticeDB notice : list){
            ids += notice.getNoticeId()+",";
        }
        if(ids.length() >0){
            ids = ids.substring(0,ids.length()-1);
        }
        if(filterIds.length() > 0){
            filterIds += ",";
        }
        filterIds += ids;
        return ids;
    }

    /**
     * Loads one page of stored notices on a worker thread, newest first, leaving out ids already
     * in filterIds. It then looks up the stored posts for those notices in one query and attaches
     * each to its notice. pageNum advances on the worker thread, and the list update is posted to
     * the main thread through handler.
     */
    private void loadLocalData(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                final List<DycPraiseNoticeDB> list = DataSupport.where("curUserId = ? and noticeId not in ("+filterIds+")", userId).order("time desc").limit(pageSize).offset(pageNum*pageSize).find(DycPraiseNoticeDB.class);
                // Slot 0 holds the where clause and slots 1..n the bound activityIds. For 3
                // notices this gives {"id in (?,?,?)", a1, a2, a3}.
                String[] conditions = new String[list.size() + 1];
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    if (i > 0) {
                        placeholders.append(",");
                    }
                    placeholders.append("?");
                    conditions[i + 1] = list.get(i).getActivityId();
                }
                conditions[0] = "id in (" + placeholders + ")";
                List<DynamicInfoDB> sfcarList = DataSupport.where(conditions).find(DynamicInfoDB.class);
                for (DycPraiseNoticeDB db : list) {
                    for (DynamicInfoDB info : sfcarList) {
                        // Post ids are ints and activityId is text, so the id is turned into a
                        // string before comparing; the first match wins.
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
                        // Fewer than 10 rows ends loading; a full page leaves the list ready to
                        // ask for more.
                        if(list != null && list.size() < 10) {
                            listView.loadMoreEnd();
                        }else {
                            listView.loadMoreStart();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * index is the row position captured at bind time. It is checked against the current size
     * before the stored row is deleted and then removed from the list.
     */
    private void showDeleteDialog(final int index){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定删除该条通知!");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(index<data.size()){
                    data.get(index).delete();
                    data.remove(index);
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

    /**
     * The author fields (id, name, avatar, sex, level) come from the current user's stored
     * profile, not from the notice. Type, medal, like and collect state, and content are copied
     * from the notice.
     */
    private DynamicInfoDB initPeopleInfo(DycPraiseNoticeDB notice) {
        DynamicInfoDB dyn = new DynamicInfoDB() ;
        dyn.setId(Integer.parseInt(notice.getActivityId()));
        dyn.setUserId(UserConfig.getInstance(context).getUserId());
        dyn.setNickName(UserConfig.getInstance(context).getNickName());
        dyn.setHeadIcon(UserConfig.getInstance(context).getUserPhotoUrl());
        dyn.setSex(UserConfig.getInstance(context).getSex());
        dyn.setLev(UserConfig.getInstance(context).getLev());
        dyn.setDynamicType(notice.getDynamicType());
        dyn.setMedalName(notice.getMedalName());
        dyn.setGreateState(notice.getGreateState());
        dyn.setCollectState(notice.getCollectState());
        dyn.setContent(notice.getDycContent());
        return dyn;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in initData and is unregistered here.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void showDeleteAllDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定清空点赞通知吗？");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Removes only this user's stored notices; saved DynamicInfoDB rows stay in the
                // store.
                DataSupport.deleteAll(DycPraiseNoticeDB.class, "curUserId = ?", userId);
                data.clear();
                adapter.notifyDataSetChanged();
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
     * A failed request with the network still up is shown as a load failure. With the network
     * down, expand becomes 1 so later loadMore calls read only local pages, and the first local
     * page is loaded at once.
     */
    public void handlerNoNetWork(){
        if(Utils.getInstance().isNetworkAvailable(getApplicationContext())){
            listView.loadMoreFail();
        }else {
            expand = 1;
            loadLocalData();
        }
    }

}
