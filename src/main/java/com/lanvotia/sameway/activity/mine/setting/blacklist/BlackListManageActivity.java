/*
 * Shows the signed-in user's blocked users in a paging list and lets them unblock someone.
 * initDate builds the adapter over the shared data list, registers this activity as the list's
 * load-more listener and fetches the first page. Each page request posts upPageNum and userId,
 * turns the result array into ShieldChatDB rows and advances upPageNum only when the page had
 * rows. Unblocking posts to a delete endpoint and, on success, drops the matching row. Tapping an
 * avatar opens ProfileActivity for a result, and onActivityResult removes the row when that screen
 * reports isBlack 0.
 */
package com.lanvotia.sameway.activity.mine.setting.blacklist;

import android.content.Intent;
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
 * 设置---黑名单
 *
 */
public class BlackListManageActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener {
    private LoadMoreListView messageList;
    CommonAdapter<ShieldChatDB> adapter;
    /**
     * Backing list shared by the adapter, the page loader and both removal paths; each change here
     * is followed by adapter.notifyDataSetChanged() so the list view matches it.
     */
    private ArrayList<ShieldChatDB> data = new ArrayList<>();
    /**
     * upPageNum is the next page to request, starting at 1 and raised in handleData only after a
     * non-empty page. pageSize is only handed to the list view through setPageSize and is never
     * sent to the server.
     */
    private int upPageNum = 1, pageSize = 10;
    String userId;
    /**
     * Request code used when an avatar opens ProfileActivity; onActivityResult only acts on this
     * code.
     */
    public static final int REQUEST_CODE_BLACK = 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initDate, because initDate dereferences messageList, which
        // initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blackpeople);
        initView();
        initEvent();
        initDate();
    }

    public void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.blacklist);
        messageList = (LoadMoreListView) findViewById(R.id.messageboard_praise_listview);

    }

    public void initEvent() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    public void initDate() {
        // userId is read once here and reused by both the page request and the unblock request, so
        // it must be set before upLoadMoreBlackList runs.
        userId = UserConfig.getInstance(this).getUserId();
        // The adapter holds the same data list, so rows appended or removed elsewhere appear after
        // notifyDataSetChanged without rebuilding the adapter.
        adapter = new CommonAdapter<ShieldChatDB>(this, data, R.layout.shieldchat_item) {
            @Override
            public void convert(ViewHolder helper, final ShieldChatDB item, final int position) {

                //取控件
                RoundImageView headphoto = helper.getView(R.id.iv_headphoto);
                final TextView relieve = helper.getView(R.id.tv_relieve);
                TextView name = helper.getView(R.id.tv_name);
                final LinearLayout llsex = helper.getView(R.id.llsex);
                TextView usersex = helper.getView(R.id.dyc_sex);
                TextView level = helper.getView(R.id.tv_level);
                TextView content = helper.getView(R.id.tv_content);

                //取数据
                String url = item.getHeadIcon();
                ImgLoader.displayAvatar(headphoto, url);
                headphoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        // The row's id is sent as "friendId"; onActivityResult later reads
                        // "friendId" and "isBlack" from the returned Intent to decide whether to
                        // drop that row.
                        intent.putExtra("friendId", item.getId());
                        startActivityForResult(intent, REQUEST_CODE_BLACK);
                    }
                });
                name.setText(item.getNickName());

                // Any sex value other than "M", including the empty string getArrayData stores
                // when the field is missing, gets the second style.
                if ("M".equals(item.getSex())) {
                    llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
                    usersex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
                }else{
                    llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
                    usersex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
                }
                // The level text is set only when lev is non-empty; for an empty lev the view is
                // left as it was.
                if (!TextUtils.isEmpty(item.getLev())) {
                    level.setText("Lv." + item.getLev());
                }
                content.setText(item.getSign());

                //点击解除黑名单
                relieve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String otherUserId = item.getId();
                        // position is passed along, but getRelieve finds the row to remove by id,
                        // not by this position.
                        getRelieve(otherUserId, position);
                    }
                });
            }
        };
        messageList.setLoadMoreAdapter(adapter);
        messageList.setLoadMoreListener(this);
        messageList.setPageSize(pageSize);

        // The first page is requested only while the list is empty; later pages come through
        // loadMore.
        if(data.size()<=0){
            upLoadMoreBlackList();
        }

    }


    private void upLoadMoreBlackList() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // The page number is sent as text: the first call sends "1", and after a page that had
        // rows the next call sends "2".
        params.addBodyParameter("currentPageNum", "" + upPageNum);
        params.addBodyParameter("currentUserId", userId);
        String url = "http://api.appserver.example:5006/tutong/app/byBlockOfUser/queryAllBlackUserByUserId";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException e, String s) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), BlackListManageActivity.this);
                messageList.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String s) {

                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "黑名单上拉：resultCode=" + json);


                    // On "10000" a non-empty page is appended and its row count goes to
                    // loadMoreState. An empty or missing page ends loading through loadMoreEnd,
                    // and upPageNum stays the same.
                    if ("10000".equals(resultCode)) {

                        ArrayList<ShieldChatDB> dnclist = handleData(json, true);
                        if (dnclist != null && dnclist.size() > 0) {
                            data.addAll(dnclist);
                            adapter.notifyDataSetChanged();
                            messageList.loadMoreState(dnclist.size());
                        } else {
                            messageList.loadMoreEnd();
                        }
                        return;

                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), BlackListManageActivity.this);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for any other resultCode and after a JSONException, including a missing
                // "result" array.
                messageList.loadMoreFail();
            }
        });
    }

    /**
     * Returns null for an empty result array, which the caller treats as the end of the list. isUp
     * decides whether the page counter advances, and getJSONArray throws when "result" is absent.
     */
    private ArrayList<ShieldChatDB> handleData(JSONObject json, boolean isUp) throws JSONException {
        ArrayList<ShieldChatDB> list = null;
        JSONArray result = json.getJSONArray("result");
        if (result.length() > 0) {
            if (isUp) {
                upPageNum++;
            }

            list = getArrayData(result);
        }
        return list;
    }

    /**
     * Builds one ShieldChatDB per array element, and any missing field becomes "". For example
     * {"id":"7","nickName":"a"} yields id "7", nickName "a", and empty headIcon, lev, sex, sign
     * and createTime.
     */
    private ArrayList<ShieldChatDB> getArrayData(JSONArray result) throws JSONException {
        ArrayList<ShieldChatDB> list = new ArrayList<ShieldChatDB>();
        LogUtil.i("sameway", "黑名单：list=" + list);
        if ((result != null) && (result.length() > 0)) {

            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                ShieldChatDB sc = new ShieldChatDB();
                sc.setId(obj.has("id") ? obj.getString("id")
                        : "");
                sc.setCreateTime(obj.has("createTime") ? obj.getString("createTime")
                        : "");
                sc.setHeadIcon(obj.has("headIcon") ? obj.getString("headIcon")
                        : "");
                sc.setLev(obj.has("lev") ? obj.getString("lev")
                        : "");
                sc.setNickName(obj.has("nickName") ? obj.getString("nickName")
                        : "");
                sc.setSex(obj.has("sex") ? obj.getString("sex")
                        : "");
                sc.setSign(obj.has("sign") ? obj.getString("sign")
                        : "");
                list.add(sc);
            }
        }
        return list;
    }

    //点击解除黑名单
    public void getRelieve(final String otherUserId, final int position) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("otherUserId", otherUserId);
        params.addBodyParameter("currentUserId", userId);
        String url = "http://api.appserver.example:5006/tutong/app/byBlockOfUser/deleteBlackUser";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException e, String s) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), BlackListManageActivity.this);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String s) {
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "黑名单解除：resultCode=" + json);

                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("解除黑名单成功！", BlackListManageActivity.this);

                        // Removes the first row whose id matches and stops there, so at most one
                        // row is dropped.
                        for (int i = 0; i < data.size(); i++) {
                            if (otherUserId.equals(data.get(i).getId())) {
                                data.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();

                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), BlackListManageActivity.this);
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
        upLoadMoreBlackList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch(requestCode){
            case REQUEST_CODE_BLACK:
                if(intent != null){
                    // A missing "isBlack" extra defaults to 1, so the row is kept unless the
                    // profile screen explicitly returns 0.
                    int isBlack = intent.getIntExtra("isBlack",1);
                    String friendId = intent.getStringExtra("friendId");
                    // Rows are removed only when isBlack is 0 and the list has rows; the adapter
                    // is refreshed on every result with a non-null Intent.
                    if(isBlack == 0 && !data.isEmpty()){
                        for(int i = 0;i<data.size();i++){
                            if(friendId.equals(data.get(i).getId())){
                                data.remove(i);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
        // The superclass is called after local handling, whatever the request code.
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
