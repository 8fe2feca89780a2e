/*
 * Shows the signed-in user's saved items as a paged swipe list that mixes three kinds of row
 * (types 1, 2 and 5), each backed by its own model object. upLoadMoreDynamic fetches a page,
 * getArrayData parses it, and the rows are appended to the shared data list that the adapter
 * draws; each new page then goes to refDynamicData, which writes fresh like, comment and state
 * values into those same row objects. Removal always passes through the shared id list: edit mode
 * with checkboxes and the batch button, or the swipe menu, both end in deleteMultipleCollect.
 * Opening a row sends its position to a detail screen, and onActivityResult uses that position to
 * patch or drop the row.
 */
package com.lanvotia.sameway.activity.mine.favorite;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.friend.DynamicDetailActivity;
import com.lanvotia.sameway.activity.plus.diary.DiaryDetailActivity;
import com.lanvotia.sameway.activity.sfCar.SFCarInfoActivity;
import com.lanvotia.sameway.activity.square.invite.InviteInfoActivity;
import com.lanvotia.sameway.adapter.MyCollectionAdapter;
import com.lanvotia.sameway.model.CollectionModel;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.Dynamic_info;
import com.lanvotia.sameway.model.SFCarInfoModel;
import com.lanvotia.sameway.model.UserConfig;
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
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives load-more callbacks from the list and handles its row taps; the data and list fields
 * are the state shared between these callbacks, the dialogs and the HTTP callbacks.
 */
public class CollectionActivity extends BaseActivity implements LoadMoreListViewSwipe.LoadMoreListener, AdapterView.OnItemClickListener {

    /**
     * Request codes passed to startActivityForResult in onItemClick and matched in
     * onActivityResult; this one goes with InviteInfoActivity for type 2 rows.
     */
    public static final int SUPPER_COMMENT_ResponCode = 10000;         // 邀请详情
    /**
     * Goes with DynamicDetailActivity for type 1 rows; type 1 rows with dynamicType 9 open
     * DiaryDetailActivity through startActivity, so they never come back with this code.
     */
    public static final int SUPPER_COMMENT_TAG = 10001;                // 动态详情
    /**
     * Goes with SFCarInfoActivity for type 5 rows.
     */
    public static final int SUPPER_COMMENT_SFCAR = 10002;              // 顺风车帖子详情

    /**
     * Set to this activity in onCreate before initData runs, because the swipe menu creator and
     * the toasts read it.
     */
    private Context context;

    /**
     * Edit button: it is hidden while editing and title_cancel takes its place, and it is also
     * hidden whenever the list is empty.
     */
    private TextView title_next;
    private TextView title_cancel;
    private LinearLayout message; // 收藏为空时显示的View
    /**
     * Holds selectAll and cancell; it is visible only in edit mode and hidden again on cancel or
     * when the last row is deleted.
     */
    private LinearLayout bottomlayout;
    private LoadMoreListViewSwipe messageList;
    private MyCollectionAdapter adapter;

    /**
     * The same list instance is handed to the adapter, so appending or removing rows here and then
     * calling notifyDataSetChanged is how the screen updates; the last row's updateTime is the
     * paging cursor.
     */
    private ArrayList<CollectionModel> data = new ArrayList<CollectionModel>();
    /**
     * Batch unfavorite button; its enabled flag and text color follow the number of selected rows.
     */
    private TextView cancell;
    private CheckBox selectAll;

    /**
     * Read once in initData; it is sent with every page request, and with the refresh request only
     * when it is non-empty.
     */
    private String userId;
    /**
     * Handed to the list as its page size; the row count of each page is reported back through
     * loadMoreState.
     */
    private final int pageCount = 10;

    /**
     * 备注更新广播接收器
     */
    private BroadcastReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView looks up the views, initData needs messageList and the
        // adapter and sends the first page request, and initEvent then attaches the listeners
        // while that request is still pending.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_collection);
        context = this;
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        setTitleText("我的收藏");
        title_next = (TextView) findViewById(R.id.title_edit);
        title_next.setText("编辑");
        title_cancel = (TextView) findViewById(R.id.title_cancel);
        title_cancel.setText("取消");
        // titleBack is inherited from BaseActivity.
        titleBack.setText("我的");

        messageList = (LoadMoreListViewSwipe) findViewById(R.id.collection_list);
        bottomlayout = (LinearLayout) findViewById(R.id.collection_bottom);
        selectAll = (CheckBox) findViewById(R.id.collection_all);
        cancell = (TextView) findViewById(R.id.collection_cancell);
        message = (LinearLayout) findViewById(R.id.collection_message);
    }

    private void initData() {
        userId = UserConfig.getInstance(this).getUserId();
        // The adapter is built on the data field itself, so the list shows whatever data holds at
        // the next notifyDataSetChanged.
        adapter = new MyCollectionAdapter(this, data, R.layout.collection_item);
        //给条目的侧滑添加上相关的按钮 删除收藏
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // A single menu item, so the menu click listener only ever needs to handle index
                // 0.
                SwipeMenuItem openItem = new SwipeMenuItem(context);
                openItem.setBackground(new ColorDrawable(Color.parseColor("#ff3b2f")));
                // Width is given in dp and converted with dp2px, so 90 becomes 270 pixels on a
                // screen with density 3.0.
                openItem.setWidth(dp2px(90));
                openItem.setTitle("删除");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };

        // Hooks the list up: the swipe menu, load-more into loadMore, the page size, the adapter,
        // and taps into onItemClick.
        messageList.setMenuCreator(creator);
        messageList.setLoadMoreListener(this);
        messageList.setPageSize(pageCount);
        messageList.setLoadMoreAdapter(adapter);
        messageList.setOnItemClickListener(this);

        // 下载动态数据
        upLoadMoreDynamic();
    }

    /**
     * applyDimension scales dp by the display density and the result is truncated to int; for
     * example, 90dp at density 2.625 gives 236.25, stored as 236.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver stays null only if onCreate ended before initEvent assigned it.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    private void initEvent() {
        // Enters edit mode only when at least one row is loaded; otherwise it shows a toast and
        // the title bar stays as it is.
        title_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.size() > 0) {
                    title_next.setVisibility(View.GONE);
                    title_cancel.setVisibility(View.VISIBLE);
                    bottomlayout.setVisibility(View.VISIBLE);
                    // Starts with the batch button disabled and in the same color that
                    // enableCancelCollect uses for zero selections.
                    cancell.setEnabled(false);
                    cancell.setTextColor(Color.parseColor("#adadad"));
                    // The selection is cleared on every entry into edit mode, because the cancel
                    // handler leaves the selection flags as they were.
                    adapter.setEditing(true);
                    adapter.selectAll(false);
                } else {
                    Utils.getInstance().showTextToast("收藏夹为空,请先收藏数据!", context);
                }
            }
        });

        // Leaves edit mode. deleteMultipleCollect also calls this through performClick after a
        // successful delete.
        title_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title_next.setVisibility(View.VISIBLE);
                title_cancel.setVisibility(View.GONE);
                bottomlayout.setVisibility(View.GONE);
                adapter.setEditing(false);
            }
        });


        // Checking or unchecking applies to every row through the adapter, switches the label
        // between select-all and deselect-all, and then recomputes the button state.
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adapter.selectAll(isChecked);
                if (isChecked) {
                    selectAll.setText("取消全选");
                } else {
                    selectAll.setText("全选");
                }

                enableCancelCollect();
                // This runs after enableCancelCollect, so the checkbox state sets the final
                // enabled flag while the text color still follows the selected count.
                cancell.setEnabled(isChecked);
            }
        });

        /**
         * 取消收藏(批量)
         */
        cancell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // list is the shared id field declared further down. It is cleared here and
                // refilled with the ids of the selected rows in data order, and the success
                // handler of deleteMultipleCollect reads it later.
                list.clear();
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isSelect()) {
                        String id = data.get(i).getId();
                        list.add(id);
                    }
                }
                LogUtil.i("sameway", "list集合=" + list.toString());
                // The ids are collected before the dialog appears, so selection changes made while
                // the dialog is open are not sent.
                CustomDialog.Builder builder = new CustomDialog.Builder(CollectionActivity.this);
                builder.setTitle("提示");
                builder.setMessage("确认取消收藏选中的内容吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Joins the ids with commas and no trailing comma. For a, b and c the loop
                        // appends "a,", then "b,", then "c", giving "a,b,c"; an empty list gives
                        // an empty string and the toast below.
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.size() - 1 > i) {
                                sb.append(list.get(i) + ",");
                            } else if (list.size() - 1 == i) {
                                sb.append(list.get(i));
                            }
                        }
                        LogUtil.i("sameway", "String字符串=" + sb.toString());
                        if (!TextUtils.isEmpty(sb.toString())) {
                            deleteMultipleCollect(sb.toString());
                        } else {
                            Utils.getInstance().showTextToast("请选择想取消收藏的数据!", context);
                        }
                        // The dialog closes in both branches, and the toast branch sends no
                        // request.
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        // On the "action_remark" broadcast the list is only redrawn from the row objects it
        // already has; nothing is fetched again.
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("action_remark".equals(intent.getAction())) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter("action_remark"));

        //左滑删除收藏
        messageList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        String id = adapter.getItem(position).getId();
                        list.clear();
                        list.add(id);
                        showDeleteDialog();
                        break;
                }
                return false;
            }
        });
    }

    /*首次进入时下载数据，或下载更多数据*/
    private void upLoadMoreDynamic() {
        // Cursor paging: the first request sends only userId, and later ones also send the
        // updateTime of the last row already loaded.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // With data empty, at first load or after every row has been deleted, no updateTime is
        // sent.
        if (data.size() > 0) {
            params.addBodyParameter("updateTime", data.get(data.size() - 1).getUpdateTime());
        }

        params.addBodyParameter("userId", userId);
        String url = "http://api.travel-app.example:5006/server/app/collect/queryCollect";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException e, String s) {
                Utils.getInstance().showTextToast(
                        getString(R.string.tip_network_fail), CollectionActivity.this);
                // Tells the list that the load failed, after the network-failure toast.
                messageList.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String s) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "收藏夹数据列表：" + responseInfo.result);
                    // On 10000 the page is parsed, appended, drawn and reported to the list by its
                    // size, and then handed to refDynamicData to fetch its counts.
                    if ("10000".equals(resultCode)) {
                        LinkedList<CollectionModel> dnclist = handleData(json, true);
                        data.addAll(dnclist);
                        adapter.notifyDataSetChanged();
                        messageList.loadMoreState(dnclist.size());
                        // Only the new page is refreshed. refDynamicData changes these same row
                        // objects, which are now also in data, so its later redraw shows the new
                        // values.
                        refDynamicData(dnclist);

                        // Visibility depends on the total number of rows, not on the page size, so
                        // an empty first page shows the empty view and hides both title buttons.
                        if (data.size() > 0) {
                            messageList.setVisibility(View.VISIBLE);
                            message.setVisibility(View.GONE);
                            title_next.setVisibility(View.VISIBLE);
                            title_cancel.setVisibility(View.GONE);
                        } else {
                            messageList.setVisibility(View.GONE);
                            message.setVisibility(View.VISIBLE);
                            title_next.setVisibility(View.GONE);
                            title_cancel.setVisibility(View.GONE);
                        }
                        // The returns keep the trailing toast for any other resultCode and for a
                        // JSONException thrown during parsing.
                        return;
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(
                                getString(R.string.tip_server_fail), CollectionActivity.this);
                        messageList.loadMoreFail();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for any resultCode other than 10000 or 9999, or after a parse error;
                // unlike the 9999 branch, it does not call loadMoreFail.
                Utils.getInstance().showTextToast(
                        getString(R.string.tip_server_fail), CollectionActivity.this);
            }
        });
    }

    /**
     * Reads the required "result" array and hands it to getArrayData; if the key is missing, the
     * JSONException ends in the caller's catch and the server-fail toast.
     */
    private LinkedList<CollectionModel> handleData(JSONObject json, boolean isUp) throws JSONException {
        JSONArray result = json.getJSONArray("result");
        LinkedList<CollectionModel> list = getArrayData(result);
        return list;
    }

    /*分析数据并返回结果*/
    private LinkedList<CollectionModel> getArrayData(JSONArray result)
            throws JSONException {

        JSONObject json;
        LinkedList<CollectionModel> list = new LinkedList<CollectionModel>();
        // A null or empty array gives an empty list, which reaches loadMoreState as a page of 0
        // rows.
        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                json = result.getJSONObject(i);
                CollectionModel col = new CollectionModel();
                // type and id are required. A row without them throws and aborts the whole page,
                // including rows that were already parsed.
                String type = json.getString("type");
                col.setType(type);
                col.setId(json.getString("id"));
                col.setSelect(false);
                col.setSelectAll(false);
                // collectCreateTime becomes the row's updateTime, which upLoadMoreDynamic sends as
                // the cursor; it is empty when the key is absent.
                col.setUpdateTime(json.has("collectCreateTime") ? json.getString("collectCreateTime") : "");

                if ("1".equals(type)) { // 动态
                    JSONObject obj;
                    // A missing personalDynamic object becomes an empty object, so every field
                    // below falls back to its default instead of throwing.
                    if (json.has("personalDynamic")) {
                        obj = json.getJSONObject("personalDynamic");
                    } else {
                        obj = new JSONObject();
                    }

                    DynamicInfoDB dyc = new DynamicInfoDB();
                    // The id comes from the outer activityId and not from the nested object; -1
                    // when it is absent. getDycPersonalIds sends this id, and handleRefData
                    // matches on it.
                    dyc.setId(json.has("activityId") ? json.getInt("activityId") : -1);
                    dyc.setUserId(obj.has("userId") ? obj.getString("userId") : "");
                    dyc.setNickName(obj.has("nickName") ? obj.getString("nickName") : "");
                    dyc.setDycType(obj.has("type") ? obj.getString("type") : "");
                    dyc.setSex(obj.has("sex") ? obj.getString("sex") : "");
                    dyc.setHeadIcon(obj.has("headIcon") ? obj.getString("headIcon") : "");
                    dyc.setLev(obj.has("lev") ? obj.getString("lev") : "");
                    dyc.setMedalName(obj.has("medalName") ? obj.getString("medalName") : "");
                    // Defaults when a key is absent: numbers 0, greateState 1, ids -1, strings
                    // empty.
                    dyc.setCelebrityMedal(obj.has("celebrityMedal") ? obj.getInt("celebrityMedal") : 0);
                    dyc.setReleasePlace(obj.has("releasePlace") ? obj.getString("releasePlace") : "");
                    dyc.setContent(obj.has("content") ? obj.getString("content") : "");
                    dyc.setGreatNumber(obj.has("greatNumber") ? obj.getInt("greatNumber") : 0);
                    dyc.setCreateTime(obj.has("createTime") ? obj.getString("createTime") : "");
                    dyc.setCommentsNumber(obj.has("commentsNumber") ? obj.getInt("commentsNumber") : 0);
                    dyc.setImageCollection(obj.has("imageCollection") ? obj.getString("imageCollection") : "");
                    dyc.setDestination(obj.has("description") ? obj.getString("description") : "");
                    dyc.setGreateState(obj.has("greateState") ? obj.getInt("greateState") : 1);

                    dyc.setTagCollection(obj.has("tagCollection") ? obj.getString("tagCollection") : "");
                    dyc.setDynamicType(obj.has("dynamicType") ? obj.getString("dynamicType") : "");
                    dyc.setToPlace(obj.has("toPlace") ? obj.getString("toPlace") : "");
                    dyc.setFromPlace(obj.has("fromPlace") ? obj.getString("fromPlace") : "");
                    dyc.setPlaceDistance(obj.has("placeDistance") ? obj.getString("placeDistance") : "");
                    dyc.setTagsId(obj.has("tagsId") ? obj.getInt("tagsId") : -1);
                    dyc.setTagsName(obj.has("tagsName") ? obj.getString("tagsName") : "");
                    dyc.setExtId(obj.has("extId") ? obj.getInt("extId") : -1);
                    dyc.setExt(obj.has("ext") ? obj.getString("ext") : "");
                    // Every loaded row starts with collectState 0; onActivityResult drops a row
                    // when the detail screen returns 1.
                    dyc.setCollectState(0);
                    dyc.bowsePower = obj.has("bowsePower") ? obj.getString("bowsePower") : "";
                    // delState defaults to "N"; onItemClick refuses to open a row whose state is
                    // "Y".
                    dyc.setDeleteState(obj.has("delState") ? obj.getString("delState") : "N");

                    col.setDynamicInfoDB(dyc);
                } else if ("2".equals(type)) { // 活动
                    // Same fallback as for type 1: a missing activity object makes every field
                    // take its default.
                    JSONObject obj;
                    if (json.has("activity")) {
                        obj = json.getJSONObject("activity");
                    } else {
                        obj = new JSONObject();
                    }

                    Dynamic_info dyc = new Dynamic_info();
                    // invId is the outer activityId kept as a string; getDycActivityIds sends it,
                    // and handleRefData matches on it with equals.
                    dyc.setInvId(json.has("activityId") ? json.getString("activityId") : "");
                    dyc.setUserId(obj.has("userId") ? obj.getString("userId") : "");
                    dyc.setNickname(obj.has("nickName") ? obj.getString("nickName") : "");
                    dyc.setSex(obj.has("sex") ? obj.getString("sex") : "");
                    dyc.setAge(obj.has("birthday") ? obj.getString("birthday") : "");
                    dyc.setMedal(obj.has("medalName") ? obj.getString("medalName") : "");
                    dyc.setCelebrityMedal(obj.has("celebrityMedal") ? obj.getString("celebrityMedal") : "");
                    dyc.setHeadphoto(obj.has("headIcon") ? obj.getString("headIcon") : "");
                    dyc.setTitle(obj.has("topic") ? obj.getString("topic") : "");
                    dyc.setTargetArea(obj.has("targetArea") ? obj.getString("targetArea") : "");
                    dyc.setAddrss(obj.has("address") ? obj.getString("address") : "");
                    dyc.setDescription(obj.has("description") ? obj.getString("description") : "");
                    dyc.setTime(obj.has("createTime") ? obj.getString("createTime") : "");
                    dyc.setDate(obj.has("beginTime") ? obj.getString("beginTime") : "");
                    dyc.setInviterSex(obj.has("inviterSex") ? obj.getString("inviterSex") : "");
                    dyc.setPayType(obj.has("payType") ? obj.getString("payType") : "");
                    dyc.setJoinNum(obj.has("joinNumber") ? obj.getString("joinNumber") : "");
                    dyc.setGreateNum(obj.has("greateNumber") ? obj.getString("greateNumber") : "");
                    dyc.setCommentNum(obj.has("commentNumber") ? obj.getString("commentNumber") : "");
                    dyc.setLevel(obj.has("lev") ? obj.getString("lev") : "");
                    dyc.setPicter(obj.has("imageCollection") ? obj.getString("imageCollection") : "");
                    dyc.setApplyState(obj.has("applyState") ? obj.getString("applyState") : "");
                    dyc.setIsgreate(obj.has("isgreate") ? obj.getString("isgreate") : "");
                    // Starts as "0"; the invite branch of onActivityResult removes the row when
                    // the returned collect value is "1".
                    dyc.setIsCollect("0");
                    dyc.setIsDelete(obj.has("delState") ? obj.getString("delState") : "N");
                    col.setDynamic_info(dyc);
                } else if ("5".equals(type)) { //顺风车帖子
                    JSONObject obj;
                    // Unlike the other types, freeRide and most of its fields are read without has
                    // checks, so any missing key throws and the caller discards the whole page.
                    obj = json.getJSONObject("freeRide");
                    SFCarInfoModel sfcar = new SFCarInfoModel();
                    // sfcarId comes from the outer activityId with -1 as default, while id comes
                    // from the nested object.
                    sfcar.setSfcarId(json.has("activityId") ? json.getInt("activityId") : -1);
                    sfcar.setId(obj.getInt("id"));
                    sfcar.setCreateUserId(obj.getInt("createUserId"));
                    sfcar.setNickName(obj.getString("nickName"));
                    sfcar.setSex(obj.getString("sex"));
                    sfcar.setMedalName(obj.getString("medalName"));
                    sfcar.setCelebrityMedal(obj.getInt("celebrityMedal"));
                    sfcar.setHeadIcon(obj.getString("headIcon"));
                    sfcar.setContent(obj.getString("content"));
                    sfcar.setUpdateTime(obj.getString("createTime"));
                    sfcar.setDepaTime(obj.getString("depaTime"));
                    sfcar.setDepaPlace(obj.getString("depaPlace"));
                    sfcar.setDestPlace(obj.getString("destPlace"));
                    sfcar.setDigitNumber(obj.getInt("digitNumber"));
                    sfcar.setImageCollection(obj.getString("imageCollection"));
                    sfcar.setLev(obj.getString("lev"));
                    sfcar.setMobilePhone(obj.getString("mobilePhone"));
                    sfcar.setPublishUserName(obj.getString("publishUserName"));
                    sfcar.setState(obj.getString("state"));
                    sfcar.setType(obj.getString("type"));
                    // Only joinNumber, commentNumber and delState are optional here.
                    sfcar.setJoinNumber(obj.has("joinNumber") ? obj.getString("joinNumber") : "");
                    sfcar.setCommentNumber(obj.has("commentNumber") ? obj.getString("commentNumber") : "");
                    sfcar.setCollectState(0);
                    sfcar.setVehicleType(obj.getString("vehicleType"));
                    sfcar.setViaLandOne(obj.getString("viaLandOne"));
                    sfcar.setViaLandTwo(obj.getString("viaLandTwo"));
                    sfcar.setIsEnroll(obj.getString("isEnroll"));
                    sfcar.setIsShowMobilePhone(obj.getString("isShowMobilePhone"));
                    sfcar.setDelState(obj.has("delState") ? obj.getString("delState") : "N");
                    col.setSfCarInfoModel(sfcar);
                } else {
                    // An unrecognised type returns at once with the rows parsed so far, so that
                    // row and every later row in the page are left out; types 1, 3, 2 give a
                    // single row.
                    return list;
                }
                // A row is appended only after its type branch has attached the matching model.
                list.add(col);
            }
        }
        return list;
    }

    @Override
    public void loadMore() {
        // Called by the list when it wants the next page; the cursor comes from the last row in
        // data.
        upLoadMoreDynamic();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A screen closed without a result intent changes nothing.
        if (intent == null) {
            return;
        }
        // 邀请
        if ( SUPPER_COMMENT_ResponCode == requestCode && intent.hasExtra("position")) {
            // Invite result: the string extras fall back to empty strings, and the position is the
            // index in data that onItemClick sent out.
            String commentnum = intent.hasExtra("commentnum") ? intent.getStringExtra("commentnum") : "";
            String joinnum = intent.hasExtra("joinnum") ? intent.getStringExtra("joinnum") : "";
            int position = intent.getIntExtra("position", -1);
            boolean delete = intent.getBooleanExtra("delete", false);
            String collect = intent.hasExtra("collect") ? intent.getStringExtra("collect") : "";
            String isJoin = intent.hasExtra("isjoin") ? intent.getStringExtra("isjoin") : "";
            // The row's model is changed in place, so the adapter sees the new values at the next
            // redraw.
            Dynamic_info dyc = data.get(position).getDynamic_info();
            dyc.setCommentNum(commentnum);
            dyc.setJoinNum(joinnum);
            dyc.setIsCollect(collect);
            dyc.setApplyState(isJoin);
            if (delete) {
                dyc.setIsDelete("Y");
            }

            data.get(position).setDynamic_info(dyc);

            // "1" drops the row from data, after its fields have been updated.
            if ("1".equals(collect)) {
                data.remove(position);
            }
            adapter.notifyDataSetChanged();
        } else if ( SUPPER_COMMENT_TAG == requestCode && intent.hasExtra("position")) {
            //动态
            int position = intent.getIntExtra("position", -1);
            // Dynamic result: a missing collectState extra counts as 1, so that case also removes
            // the row.
            boolean delete = intent.getBooleanExtra("delete", false);
            int greateState = intent.getIntExtra("greateState", 0);
            int greatNumber = intent.getIntExtra("greateNumber", 0);
            int commentsNumber = intent.getIntExtra("commentsNumber", 0);
            int collectState = intent.getIntExtra("collectState", 1);

            DynamicInfoDB dyc = data.get(position).getDynamicInfoDB();
            dyc.setGreatNumber(greatNumber);
            dyc.setCommentsNumber(commentsNumber);
            dyc.setGreateState(greateState);
            dyc.setCollectState(collectState);
            data.get(position).setDynamicInfoDB(dyc);

            // The row is removed from data before the delete flag is set; the flag still lands on
            // the same model object.
            if (collectState==1) {
                data.remove(position);
            }

            if (delete) {
                dyc.setDeleteState("Y");
            }
            adapter.notifyDataSetChanged();
        }else if (SUPPER_COMMENT_SFCAR==requestCode && intent.hasExtra("position")){
            //顺风车返回结果
            String commentnum = intent.getStringExtra("commentCount");
            // Car post result: collect defaults to 0, so a missing extra keeps the row.
            String joinnum = intent.getStringExtra("joinCount");
            int position = intent.getIntExtra("position", -1);
            int collect = intent.getIntExtra("collect", 0);
            String isJoin = intent.getStringExtra("isJoin");
            // The model is read through the adapter but written back and removed through data.
            SFCarInfoModel sfcar = adapter.getItem(position).getSfCarInfoModel();
            sfcar.setCommentNumber(commentnum);
            sfcar.setJoinNumber(joinnum);
            sfcar.setCollectState(collect);
            sfcar.setIsEnroll(isJoin);
            data.get(position).setSfCarInfoModel(sfcar);

            // 1 drops the row, just as in the other two branches.
            if (collect == 1) {
                data.remove(position);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /*刷新已加载条目的点赞、评论等状态*/
    private synchronized void refDynamicData(final LinkedList<CollectionModel> list) {
        // Builds one comma-joined id list for each kind of row in the given page, sending only the
        // non-empty ones. Type 5 rows contribute no ids.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // 列表中普通人物动态连接ID
        String perIds = getDycPersonalIds(list);
        if (perIds.length() > 0) {
            params.addBodyParameter("personalDynamicId", perIds);
        }
        // 列表中官方动态连接ID
        String offIds = getDycOfficialIds(list);
        if (offIds.length() > 0) {
            params.addBodyParameter("officialDynamicId", offIds);
        }
        // 列表中活动动态连接ID
        String actIds = getDycActivityIds(list);
        if (actIds.length() > 0) {
            params.addBodyParameter("activityId", actIds);
        }

        if (!TextUtils.isEmpty(userId)) {
            params.addBodyParameter("userId", userId);
        }

        String url = "http://api.travel-app.example:5006/server/app/dynamic/queryGreatAndCommentByDynamicId";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException e, String s) {
                // Failure only notifies the list, with no toast.
                messageList.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String s) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCodeR=" + resultCode);
                    if ("10000".equals(resultCode)) {
                        // handleRefData writes the new values straight into the row objects of
                        // this page. The loop puts type 5 rows back into the returned list at
                        // their old index, clamped to its size: page [1,5,2] with both others
                        // matched gives [a,c], then b is inserted at min(1,2)=1, giving [a,b,c].
                        LinkedList<CollectionModel> dnclist = handleRefData(json, list);
                        for (int i = 0; i < list.size(); i++) {
                            if ("5".equals(list.get(i).getType())) {
                                dnclist.add(Math.min(i, dnclist.size()), list.get(i));
                            }
                        }
                        // The redraw shows the in-place changes made by handleRefData to the row
                        // objects held in data.
                        adapter.notifyDataSetChanged();
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(
                                getString(R.string.tip_server_fail), getApplicationContext());
                        messageList.loadMoreFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error, such as a missing required key in handleRefData, ends here
                    // with no toast.
                    messageList.loadMoreFail();
                }
            }
        });
    }

    /*动态刷新已存在的数据*/
    private LinkedList<CollectionModel> handleRefData(final JSONObject json, LinkedList<CollectionModel> listData) throws JSONException {
        // Collects a temporary row for each refreshed item in the three response arrays, then
        // copies their values into the matching rows of listData.
        LinkedList<CollectionModel> list = new LinkedList<CollectionModel>();
        JSONObject result;
        // If "result" is missing, an empty object stands in, every array below is null, and
        // nothing matches.
        if (json.has("result")) {
            result = json.getJSONObject("result");
        } else {
            result = new JSONObject();
        }

        JSONArray resultOfficial;
        if (result.has("officialDynamic")) {
            resultOfficial = result.getJSONArray("officialDynamic");
        } else {
            resultOfficial = null;
        }

        if (resultOfficial != null && resultOfficial.length() > 0) {
            for (int i = 0; i < resultOfficial.length(); i++) {
                JSONObject obj = resultOfficial.getJSONObject(i);
                CollectionModel col = new CollectionModel();
                // Official and personal items are both tagged type 1, so the matching below tells
                // them apart only by id.
                col.setType("1");
                DynamicInfoDB dyc = new DynamicInfoDB();
                // Every key in these entries is read without a has check; any missing one throws
                // and the caller calls loadMoreFail.
                dyc.setId(obj.getInt("dynamicId"));
                dyc.setGreatNumber(obj.getInt("greatNumber"));
                dyc.setCommentsNumber(obj.getInt("commentsNumber"));
                dyc.setDeleteState(obj.getString("state"));
                dyc.setGreateState(obj.getInt("greateState"));
                dyc.setCollectState(obj.getInt("collectState"));
                col.setDynamicInfoDB(dyc);
                list.add(col);
            }
        }

        JSONArray resultPersonal;
        if (result.has("personalDynamic")) {
            resultPersonal = result.getJSONArray("personalDynamic");
        } else {
            resultPersonal = null;
        }

        if (resultPersonal != null && resultPersonal.length() > 0) {
            for (int i = 0; i < resultPersonal.length(); i++) {
                JSONObject obj = resultPersonal.getJSONObject(i);
                CollectionModel col = new CollectionModel();
                col.setType("1");
                DynamicInfoDB dyc = new DynamicInfoDB();
                dyc.setId(obj.getInt("dynamicId"));
                dyc.setGreatNumber(obj.getInt("greatNumber"));
                dyc.setCommentsNumber(obj.getInt("commentsNumber"));
                dyc.setDeleteState(obj.getString("state"));
                dyc.setGreateState(obj.getInt("greateState"));
                dyc.setCollectState(obj.getInt("collectState"));
                col.setDynamicInfoDB(dyc);
                list.add(col);
            }
        }

        JSONArray resultActivity;
        if (result.has("activityList")) {
            resultActivity = result.getJSONArray("activityList");
        } else {
            resultActivity = null;
        }

        if (resultActivity != null && resultActivity.length() > 0) {
            for (int i = 0; i < resultActivity.length(); i++) {
                JSONObject obj = resultActivity.getJSONObject(i);
                CollectionModel col = new CollectionModel();
                // Activity items become type 2 rows, and their numbers and states stay strings,
                // like the fields in Dynamic_info.
                col.setType("2");
                Dynamic_info dyc = new Dynamic_info();
                dyc.setInvId(obj.getString("dynamicId"));
                dyc.setGreateNum(obj.getString("greatNumber"));
                dyc.setCommentNum(obj.getString("commentsNumber"));
                dyc.setApplyState(obj.getString("applyState"));
                dyc.setIsDelete(obj.getString("state"));
                dyc.setIsgreate(obj.getString("greateState"));
                dyc.setIsCollect(obj.getString("collectState"));
                col.setDynamic_info(dyc);
                list.add(col);
            }
        }

        // For each loaded row, the first temporary row with the same type and id supplies its
        // counts and states; they are written into the loaded row's own model object, which then
        // goes into list2. Unmatched rows keep their old values and are left out of list2.
        LinkedList<CollectionModel> list2 = new LinkedList<CollectionModel>();
        CollectionModel dd, temp;
        Dynamic_info dyc;
        DynamicInfoDB dbDyc;
        for (int i = 0; i < listData.size(); i++) {
            dd = listData.get(i);
            for (int j = 0; j < list.size(); j++) {
                temp = list.get(j);
                if ("2".equals(dd.getType()) && "2".equals(temp.getType())
                        && dd.getDynamic_info().getInvId().equals(temp.getDynamic_info().getInvId())) {
                    dyc = dd.getDynamic_info();
                    dyc.setInvId(temp.getDynamic_info().getInvId());
                    dyc.setGreateNum(temp.getDynamic_info().getGreateNum());
                    dyc.setCommentNum(temp.getDynamic_info().getCommentNum());
                    dyc.setApplyState(temp.getDynamic_info().getApplyState());
                    dyc.setIsDelete(temp.getDynamic_info().getIsDelete());
                    dyc.setIsgreate(temp.getDynamic_info().getIsgreate());
                    dyc.setIsCollect(temp.getDynamic_info().getIsCollect());
                    dd.setDynamic_info(dyc);

                    list2.add(dd);
                    break;
                } else if ("1".equals(dd.getType()) && "1".equals(temp.getType())
                        && dd.getDynamicInfoDB().getId() == (temp.getDynamicInfoDB().getId())) {
                    dbDyc = dd.getDynamicInfoDB();
                    dbDyc.setId(temp.getDynamicInfoDB().getId());
                    dbDyc.setGreatNumber(temp.getDynamicInfoDB().getGreatNumber());
                    dbDyc.setCommentsNumber(temp.getDynamicInfoDB().getCommentsNumber());
                    dbDyc.setDeleteState(temp.getDynamicInfoDB().getDeleteState());
                    dbDyc.setGreateState(temp.getDynamicInfoDB().getGreateState());
                    dbDyc.setCollectState(temp.getDynamicInfoDB().getCollectState());
                    dd.setDynamicInfoDB(dbDyc);

                    list2.add(dd);
                    break;
                }
            }
        }

        return list2;
    }

    /*获得普通动态帖子ID组合*/
    private String getDycPersonalIds(LinkedList<CollectionModel> list) {
        // Prefixes each id with a comma and then cuts the first character: ids 12 and 15 give
        // ",12,15" and then "12,15". With no type 1 rows the result is "", and the caller skips
        // the parameter.
        String str = "";
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if ("1".equals(list.get(i).getType())) {
                    str += "," + list.get(i).getDynamicInfoDB().getId();
                }
            }
            if (str.length() > 0) {
                str = str.substring(1);
            }
        }
        return str;
    }

    /*获得官方动态帖子ID组合*/
    private String getDycOfficialIds(LinkedList<CollectionModel> list) {
        // Same joining as getDycPersonalIds, for rows of type "0".
        String str = "";
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if ("0".equals(list.get(i).getType())) {
                    str += "," + list.get(i).getDynamicInfoDB().getId();
                }
            }
            if (str.length() > 0) {
                str = str.substring(1);
            }
        }
        return str;
    }

    /*获得活动动态帖子ID组合*/
    private String getDycActivityIds(LinkedList<CollectionModel> list) {
        // Same joining, using the string invId of type 2 rows.
        String str = "";
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if ("2".equals(list.get(i).getType())) {
                    str += "," + list.get(i).getDynamic_info().getInvId();
                }
            }
            if (str.length() > 0) {
                str = str.substring(1);
            }
        }
        return str;
    }

    //存放ID
    List<String> list = new ArrayList<>();

    /**
     * 取消收藏
     */
    private void deleteMultipleCollect(String collectionId) {
        // Takes the comma-joined collection ids built by the batch dialog or showDeleteDialog. On
        // success it removes the rows whose ids are in the shared list field, so that list must
        // still hold the same ids when the reply arrives.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();

        params.addBodyParameter("idList", collectionId);
        String url = "http://api.travel-app.example:5006/server/app/collect/deleteMultipleCollect";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException e, String s) {
                Utils.getInstance().showTextToast(
                        getString(R.string.tip_network_fail), getApplicationContext());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String s) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + resultCode);
                    if ("10000".equals(resultCode)) {
                        // performClick runs the cancel listener right away, leaving edit mode; if
                        // the list ends up empty, the block below hides the edit button again.
                        title_cancel.performClick();

                        // For each id, only the first row with that id is removed. For list [b,d]
                        // and data [a,b,c,d], b is removed, giving [a,c,d], and then d, giving
                        // [a,c].
                        for (int j = 0; j < list.size(); j++) {
                            for (int i = 0; i < data.size(); i++) {
                                String id = data.get(i).getId();
                                if (id.equals(list.get(j))) {
                                    data.remove(i);
                                    break;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // With nothing left, the empty view replaces the list and every edit
                        // control is hidden.
                        if (data.size() == 0) {
                            messageList.setVisibility(View.GONE);
                            message.setVisibility(View.VISIBLE);
                            bottomlayout.setVisibility(View.GONE);
                            title_next.setVisibility(View.GONE);
                            title_cancel.setVisibility(View.GONE);
                        }
                    } else if ("9998".equals(resultCode)) {
                        // 9998 and 9999 show different string resources; any other code is ignored
                        // silently.
                        Utils.getInstance().showTextToast(
                                getString(R.string.reset_fail_5), getApplicationContext());
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(
                                getString(R.string.reset_fail_6), getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Positions at or beyond the number of loaded rows do nothing.
            if (data.size()>position) {
                CollectionModel item = data.get(position);
                // In edit mode a tap goes to adapter.select. The button is enabled at first, but
                // enableCancelCollect then sets the final enabled flag and color from the selected
                // count.
                if (adapter.isEditing()) {
                    adapter.select(position);
                    cancell.setEnabled(true);
                    enableCancelCollect();
                } else {
                    String type = item.getType();
                    if ("1".equals(type)) {
                        DynamicInfoDB dymic = item.getDynamicInfoDB();
                        // Rows flagged "Y" as deleted do not open.
                        if (dymic.getDeleteState().equals("Y")) {
                            return;
                        }
                        // Diary-type dynamics open with startActivity, so no result returns and
                        // the row is never patched from that screen.
                        if("9".equals(dymic.getDynamicType())){
                            Intent intent = new Intent(this, DiaryDetailActivity.class);
                            intent.putExtra("position", position);
                            intent.putExtra("dynamic", dymic);
                            intent.putExtra("isComment", false);
                            startActivity(intent);
                        }else {
                        Intent intent = new Intent(this, DynamicDetailActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("dynamic", dymic);
                        intent.putExtra("isComment", false);
                        startActivityForResult(intent, SUPPER_COMMENT_TAG);
                        }
                    } else if ("2".equals(type)) {
                        Dynamic_info inv = item.getDynamic_info();
                        if (inv.getIsDelete().equals("Y")) {
                            return;
                        }
                        Intent intent = new Intent(this, InviteInfoActivity.class);
                        // The position goes out with the intent and comes back in the result,
                        // where onActivityResult uses it as the index into data.
                        intent.putExtra("position", position);
                        intent.putExtra("id", inv.getInvId());
                        intent.putExtra("userId", inv.getUserId());
                        intent.putExtra("applyState", inv.getApplyState());
                        intent.putExtra("dynamicInfo", inv);
                        startActivityForResult(intent, SUPPER_COMMENT_ResponCode);
                    }else if ("5".equals(type)){
                        SFCarInfoModel sfcar = item.getSfCarInfoModel();
                        // A car post flagged "Y" as deleted does not open either.
                        if (sfcar.getDelState().equals("Y")) {
                            return;
                        }
                        Intent intent = new Intent(this, SFCarInfoActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("sfCarInfoModel", sfcar);
                        startActivityForResult(intent, SUPPER_COMMENT_SFCAR);
                    }
                }
            }
    }

    private void enableCancelCollect() {
        // Enabled with the selected-row color when the adapter reports at least one selected row;
        // otherwise disabled with the zero-selection color.
        int selectedCount = adapter.getSelectCount();
        cancell.setEnabled(selectedCount != 0);
        if (selectedCount != 0) {
            cancell.setTextColor(Color.parseColor("#000000"));
        } else {
            cancell.setTextColor(Color.parseColor("#adadad"));
        }
    }

    /**
     * 提示对话框
     */
    private void showDeleteDialog() {
        // Confirmation for the swipe delete. It sends list.get(0), which the swipe listener set
        // just before showing this dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定删除该收藏？");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the request is sent.
                        dialog.cancel();
                        StringBuffer sb = new StringBuffer();
                        sb.append(list.get(0));
                        deleteMultipleCollect(sb.toString());
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //取消弹出框
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
