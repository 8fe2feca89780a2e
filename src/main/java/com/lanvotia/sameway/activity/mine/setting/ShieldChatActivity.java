/*
 * Shows the current user's list of people whose chat is blocked, one page at a time, and lets the
 * user unblock them from the list. initData builds an adapter over the shared data list and asks
 * for the first page. Later pages come from LoadMoreListView calling loadMore, and each reply goes
 * through handleData and getArrayData into data. Rows leave data when an unblock request gets
 * result code 10000, or when ProfileActivity returns isChecked false. A broadcast receiver redraws
 * the rows so remark names stay current.
 */
package com.lanvotia.sameway.activity.mine.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.ShieldChatDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 屏蔽聊天
 */
public class ShieldChatActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener {

    /**
     * Set in initView; the title text is fixed there.
     */
    private TextView titleText;
    CommonAdapter<ShieldChatDB> adapter;
    String userId;
    private LoadMoreListView listView;
    /**
     * The one list the adapter draws from; page replies append to it, and unblocking or a profile
     * result removes from it, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<ShieldChatDB> data = new ArrayList<ShieldChatDB>();
    /**
     * Next page number to request, starting at 1; handleData raises it only when a page comes back
     * with rows, so an empty or failed page is asked for again on the next loadMore.
     */
    private int upPageNum = 1;
    /**
     * Sent as pageSize on each request and also given to the list view with setPageSize, so both
     * use the same page length.
     */
    private final int pageCount = 10;
    /**
     * Request code for opening ProfileActivity from an avatar; onActivityResult reacts only to
     * this code.
     */
    public static final int REQUEST_CODE_SHIELDCHAT = 1000;
    /**
     * Created and registered in initEvent; stays null until then, which is why onDestroy checks it
     * before unregistering.
     */
    private BroadcastReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blackpeople);
        // initView must run first because initData and initEvent use listView and titleBack;
        // initData starts the first page request before the receiver is registered.
        initView();
        initData();
        initEvent();
    }

    public void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("已屏蔽聊天的人");
        // titleBack is not declared in this class; it is looked up here and given its click
        // listener in initEvent.
        titleBack = (TextView) findViewById(R.id.title_back);
        listView = (LoadMoreListView) findViewById(R.id.messageboard_praise_listview);
    }

    public void initData() {
        userId = UserConfig.getInstance(this).getUserId();
        // The adapter holds data itself, not a copy of it, so every change to data below shows
        // once notifyDataSetChanged is called.
        adapter = new CommonAdapter<ShieldChatDB>(ShieldChatActivity.this, data, R.layout.shieldchat_item) {
            @Override
            public void convert(ViewHolder helper, final ShieldChatDB item, final int position) {
                RoundImageView headphoto = helper.getView(R.id.iv_headphoto);
                TextView relieve = helper.getView(R.id.tv_relieve);
                TextView name = helper.getView(R.id.tv_name);
                TextView content = helper.getView(R.id.tv_content);
                LinearLayout llsex = helper.getView(R.id.llsex);
                TextView usersex = helper.getView(R.id.dyc_sex);
                TextView level = helper.getView(R.id.tv_level);
                String url = item.getHeadIcon();
                ImgLoader.displayAvatar(headphoto, url);
                headphoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        // The profile screen gets the blocked user's id; onActivityResult later
                        // reads friendId and isChecked back.
                        intent.putExtra("friendId", item.getId());
                        startActivityForResult(intent, REQUEST_CODE_SHIELDCHAT);
                    }
                });
                // A non-empty remark name from handlRemark wins over the server nickname; this
                // lookup runs each time a row is drawn, so the action_remark broadcast only has to
                // redraw.
                String remarkName = CommonUtils.handlRemark(item.getId());
                if (!TextUtils.isEmpty(remarkName)) {
                    name.setText(remarkName);
                } else {
                    //备注名为空的情况
                    name.setText(item.getNickName());
                }
                // Any value other than "M", including the empty string getArrayData stores for a
                // missing sex key, gets the woman badge.
                if ("M".equals(item.getSex())) {
                    llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
                    usersex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
                } else {
                    llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
                    usersex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
                }
                // When lev is empty the level text is left as it is, and no "Lv." label is set.
                if (!TextUtils.isEmpty(item.getLev())) {
                    level.setText("Lv." + item.getLev());
                }
                content.setText(item.getSign());
                relieve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String otherUserId = item.getId();
                        // position is passed on, but getRelieve finds the row to remove by user
                        // id, so a shifted list still removes the right row.
                        getRelieve(otherUserId, position); //解除屏蔽聊天
                    }
                });
            }
        };
        listView.setLoadMoreAdapter(adapter);
        listView.setLoadMoreListener(this);
        listView.setPageSize(pageCount);
        // data starts empty, so this always fetches page 1 when the activity is created.
        if (data.size() <= 0) {
            upLoadMoreShieldChat();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
    }

    public void initEvent() {
        titleBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                finish();
            }
        });
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // On action_remark every visible row is drawn again, which reruns the remark
                // lookup in convert.
                if ("action_remark".equals(intent.getAction())) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter("action_remark"));
    }

    /**
     * Posts a request for page upPageNum of the current user's chat-blocked users and merges the
     * reply into data.
     */
    private void upLoadMoreShieldChat() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("currentPageNum", upPageNum + "");
        params.addBodyParameter("pageSize", "" + pageCount);
        params.addBodyParameter("currentUserId", userId);
        String url = "http://api.backend.example:5006/service/app/byBlockOfUser/queryAllStopChatByUserId";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException exception, String result) {
                Utils.getInstance().showTextToast(ShieldChatActivity.this.getString(R.string.tip_network_fail), ShieldChatActivity.this);
                listView.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String message) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "足迹上拉：resultCode=" + json);
                    if ("10000".equals(resultCode)) {
                        // With pageCount 10, the first call sends currentPageNum 1; if the reply
                        // has 10 rows, upPageNum becomes 2 and the 10 rows are appended.
                        ArrayList<ShieldChatDB> dnclist = handleData(json, true);
                        // An empty result array makes handleData return null, and that is reported
                        // as the end of the list, not as a failure.
                        if (dnclist == null || dnclist.size() <= 0) {
                            listView.loadMoreEnd();
                            return;
                        }
                        data.addAll(dnclist);
                        adapter.notifyDataSetChanged();
                        // The number of rows just added is handed to the list view, which was
                        // given the page size in initData.
                        listView.loadMoreState(dnclist.size());
                        return;
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(ShieldChatActivity.this.getString(R.string.tip_server_fail), ShieldChatActivity.this);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listView.loadMoreFail();
            }
        });
    }

    /**
     * Reads the result array, raises upPageNum when isUp is true and the array has rows, and
     * returns the parsed rows, or null if the array is empty.
     */
    private ArrayList<ShieldChatDB> handleData(JSONObject json, boolean isUp)
            throws JSONException {
        // A missing or non-array result key throws JSONException, which the caller catches before
        // calling loadMoreFail.
        JSONArray result = json.getJSONArray("result");
        ArrayList<ShieldChatDB> arrayData = null;
        if (result.length() > 0) {
            if (isUp) {
                upPageNum++;
            }
            arrayData = getArrayData(result);
        }
        return arrayData;
    }

    private ArrayList<ShieldChatDB> getArrayData(JSONArray result)
            throws JSONException {
        ArrayList<ShieldChatDB> list = new ArrayList<ShieldChatDB>();
        LogUtil.i("sameway", "屏蔽聊天：list=" + list);
        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                ShieldChatDB sc = new ShieldChatDB();
                // Every field missing from the JSON object becomes an empty string, so adapter
                // code never gets null from these getters.
                sc.setId(obj.has("id") == true ? obj.getString("id") : "");
                sc.setCreateTime(obj.has("createTime") == true ? obj.getString("createTime") : "");
                sc.setHeadIcon(obj.has("headIcon") == true ? obj.getString("headIcon") : "");
                sc.setLev(obj.has("lev") == true ? obj.getString("lev") : "");
                sc.setNickName(obj.has("nickName") == true ? obj.getString("nickName") : "");
                sc.setSex(obj.has("sex") == true ? obj.getString("sex") : "");
                sc.setSign(obj.has("sign") == true ? obj.getString("sign") : "");
                list.add(sc);
            }
        }
        return list;
    }


    //解除屏蔽聊天
    public void getRelieve(final String otherUserId, final int position) {
        // Posts the unblock request for otherUserId; the list changes only after the server
        // replies with code 10000.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("otherUserId", otherUserId);
        params.addBodyParameter("currentUserId", userId);
        String url = "http://api.backend.example:5006/service/app/byBlockOfUser/deleteStopChat";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException exception, String result) {
                // On network failure the row stays in the list, so the user can tap unblock again.
                Utils.getInstance().showTextToast(ShieldChatActivity.this.getString(R.string.tip_network_fail), ShieldChatActivity.this);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String message) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "屏蔽聊天上拉：resultCode=" + json);
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("解除屏蔽聊天成功！", ShieldChatActivity.this);
                        // Only the first row with a matching id is removed; the loop stops at once
                        // so later indexes are not skipped.
                        for (int i = 0; i < data.size(); i++) {
                            if (otherUserId.equals(data.get(i).getId())) {
                                data.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();

                        return;
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(ShieldChatActivity.this.getString(R.string.tip_server_fail), ShieldChatActivity.this);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void loadMore() {
        // Called by LoadMoreListView when it wants the next page; upPageNum already points at that
        // page.
        upLoadMoreShieldChat();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        switch (requestCode) {
            case REQUEST_CODE_SHIELDCHAT:
                if (resultData != null) {
                    // If isChecked is missing it defaults to true, so rows are only removed when
                    // the profile screen explicitly returns false.
                    boolean isChecked = resultData.getBooleanExtra("isChecked", true);
                    String friendId = resultData.getStringExtra("friendId");
                    if (!isChecked && !data.isEmpty()) {
                        for (int i = 0; i < data.size(); i++) {
                            if (friendId.equals(data.get(i).getId())) {
                                data.remove(i);
                            }
                        }
                    }
                    // Runs whenever result data came back, even with nothing removed, so remark
                    // edits made on the profile screen also show.
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

}
