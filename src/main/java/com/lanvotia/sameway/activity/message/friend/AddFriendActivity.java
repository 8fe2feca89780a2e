/*
 * Lets the user search other users by account number or nickname, page through the results, and
 * follow or unfollow them from each row. Pressing Enter resets the shared data list and calls
 * searchFriendList, which posts the query with upPageNum and appends each returned page to data,
 * the list the adapter draws from. The LoadMoreListView calls loadMore to fetch the next page.
 * Each row's button calls attention or cancellAttention; on a 10000 reply these flip that row's
 * isFriend flag and redraw. After a profile screen opened from a row closes, onActivityResult
 * copies its follow state back by id. A 10001 search reply hides the list and shows an
 * InterestFragment instead.
 */
package com.lanvotia.sameway.activity.message.friend;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.FansDB;
import com.lanvotia.sameway.model.FansModel;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.FansUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友
 */

public class AddFriendActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener {
    private LoadMoreListView messageList;//消息栏
    private CommonAdapter<FansDB> adapter;//适配器

    /**
     * Rows currently shown. The adapter reads this list directly, so every change to it must be
     * followed by notifyDataSetChanged. A new search clears it, and each page is appended to it.
     */
    private List<FansDB> data = new ArrayList<>();//消息列表内容
    /**
     * Holds the last page returned by the server. Only its elements are copied into data, so
     * clearing it never empties the visible list.
     */
    private List<FansDB> fansdata = new ArrayList<>();

    private Button cancel;
    /**
     * Page number sent with the next search request. A new search resets it to 1, and it advances
     * only when a full page of 10 comes back.
     */
    private int upPageNum = 1;
    private int pageSize = 10;
    private EditText search_friend_edit;
    private LinearLayout del_clean;
    private RelativeLayout friend_layout;
    private Context context;
    /**
     * Time in milliseconds of the last accepted Enter or Search key, used to drop repeats within
     * one second.
     */
    private long lastclicktime = 0;
    /**
     * Shown in place of the list when a search returns 10001, and then holds the InterestFragment.
     */
    private FrameLayout no_friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        // Kept so the callbacks and anonymous listeners below can reach the activity.
        context = this;
        // initView must run first, because initData and initEvent use the views it looks up.
        initView();
        initData();
        initEvent();
    }

    /**
     * 当前Activity不需要ActionBar
     */

    @Override
    public boolean hasActionBar() {
        return false;
    }

    public void initView() {
        cancel = (Button) findViewById(R.id.cancel);

        search_friend_edit = (EditText) findViewById(R.id.search_friend_edit);
        friend_layout = (RelativeLayout) findViewById(R.id.friend_layout);
        messageList = (LoadMoreListView) findViewById(R.id.addfriendactivity_lmlv_listview);//消息栏
        del_clean = (LinearLayout) findViewById(R.id.del_clean);//清空输入
        no_friend = (FrameLayout) findViewById(R.id.no_friend);

    }

    @SuppressWarnings("ShowToast")
    public void initData() {

        /**
         * 消息栏
         */

        adapter = new CommonAdapter<FansDB>(this, data, R.layout.activity_addfriend_item) {
            // Binds one FansDB row. position is the row's index into data and is passed to
            // attention or cancellAttention, which look the item up again by that index.
            @Override
            public void convert(ViewHolder helper, final FansDB item, final int position) {
                RoundImageView headphoto;//头像
                ImageView medal;
                final TextView add_friend_btn;//关注按钮
                TextView name;//姓名
                ImageView usersex;//性别
                TextView age;//年龄
                TextView sign;//用户签名
                TextView lev;//用户等级
                LinearLayout sex_lev;//性别等级背景
                headphoto = (RoundImageView) helper.getView(R.id.add_friend_head);
                medal = (ImageView) helper.getView(R.id.add_friend_iv_medal);
                add_friend_btn = (TextView) helper.getView(R.id.add_friend_btn);
                name = (TextView) helper.getView(R.id.add_friend_name);
                usersex = (ImageView) helper.getView(R.id.add_friend_sex);
                age = (TextView) helper.getView(R.id.add_friend_age);
                sign = (TextView) helper.getView(R.id.add_friend_sign);
                lev = (TextView) helper.getView(R.id.add_friend_lev);
                sex_lev = (LinearLayout) helper.getView(R.id.sex_lev_bg);

                String photoUrl = item.getHeadIcon();
                ImgLoader.displayAvatar(headphoto, photoUrl);//头像
                name.setText(item.getNickName());//姓名
                String celebrityMedal = item.getCelebrityMedal();//明星勋章
                // The medal is shown for any value other than "0" or the empty string; "1", "2"
                // and "3" each pick a drawable.
                if (!"0".equals(celebrityMedal) && !"".equals(celebrityMedal)) {
                    medal.setVisibility(View.VISIBLE);
                    if ("1".equals(celebrityMedal)) {
                        medal.setBackgroundResource(R.drawable.pic_symbol_1);
                    } else if ("2".equals(celebrityMedal)) {
                        medal.setBackgroundResource(R.drawable.pic_symbol_3);
                    } else if ("3".equals(celebrityMedal)) {
                        medal.setBackgroundResource(R.drawable.pic_symbol_2);
                    }
                } else {
                    medal.setVisibility(View.GONE);
                }
                final String sex = item.getSex();//用户性别
                // Any value other than "M", including null, gets the female icon and background.
                if ("M".equals(sex)) {
                    usersex.setImageResource(R.drawable.ico_man);//性别男
                    sex_lev.setBackgroundResource(R.drawable.corner_theme_sex_man);
                } else {
                    usersex.setImageResource(R.drawable.ico_won);//性别女
                    sex_lev.setBackgroundResource(R.drawable.corner_theme_sex_woman);

                }
                lev.setText("Lv." + item.getLev());//等级
                age.setText(item.getAge());//年龄
                sign.setText(item.getSign());//签名
                final String isFriend = item.getIsFriend();//是否关注
                // isFriend sets both the button label and what a click does. A value other than Y
                // or N sets no label here, and a click then does nothing beyond the self check.
                if ("N".equals(isFriend)) {//未关注
                    add_friend_btn.setText("添加关注");
                } else if ("Y".equals(isFriend)) {//已关注
                    add_friend_btn.setText("取消关注");
                }
                add_friend_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Following oneself is refused before any request is made.
                        if (item.getId().equals(UserConfig.getInstance(context).getUserId())) {
                            Toast.makeText(context, R.string.add_friend_no_me, Toast.LENGTH_SHORT).show();
                            return;
                        } else if ("Y".equals(isFriend)) {//已关注,取消关注
                            // Unfollowing asks for confirmation first. The builder's positive slot
                            // holds the dismiss-only 取消 button, and the negative slot holds the 确定
                            // button that confirms.
                            CustomDialog.Builder builder = new CustomDialog.Builder(AddFriendActivity.this);
                            builder.setMessage("确定您不再关注此人吗？");
                            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The request is sent only after the dialog closes, using the
                                    // row index captured when the row was bound.
                                    cancellAttention(position);
                                }
                            });
                            builder.setEditTextVisible(false);
                            builder.create().show();

                        } else if ("N".equals(isFriend)) {//未关注,添加关注
                            /**
                             *添加关注
                             */
                            attention(position);
                        }
                    }
                });
            }
        };
        // Load-more requests from the list come back through loadMore, which runs searchFriendList
        // for upPageNum. pageSize (10) is passed to the list as well.
        messageList.setLoadMoreAdapter(adapter);
        messageList.setLoadMoreListener(this);
        messageList.setPageSize(pageSize);

    }

    public void initEvent() {
        cancel.setOnClickListener(new View.OnClickListener() {//取消操作
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //监听键盘enter键
        search_friend_edit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter and the keyboard Search key both start a search. One press delivers both a
                // down and an up event to this listener, so the one-second gap below keeps one
                // press from searching twice.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_SEARCH) {

                    long nowtime = System.currentTimeMillis();

                    if (nowtime - lastclicktime > 1000) {
                        lastclicktime = nowtime;

                        // The trimmed text is only checked here. searchFriendList reads the field
                        // again when it builds the request.
                        String friendId = search_friend_edit.getText().toString().trim();


                        if (TextUtils.isEmpty(friendId)) {
                            Toast.makeText(context, "请输入途同号或昵称!", Toast.LENGTH_SHORT).show();
                        } else {
                            Utils.getInstance().hideSoftKeyboard(search_friend_edit, getApplicationContext());
                            friend_layout.setVisibility(View.VISIBLE);
                            // A new search starts from scratch: the list is emptied and redrawn,
                            // the page goes back to 1, and the empty-result view is hidden,
                            // because searchFriendList only appends.
                            data.clear();
                            adapter.notifyDataSetChanged();
                            upPageNum = 1;
                            no_friend.setVisibility(View.GONE);
                            searchFriendList();
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it.
                return false;
            }
        });


        //条目进入个人信息界面
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                               // Opens the tapped row's profile. Positions at or
                                               // beyond data.size() are ignored.
                                               @Override
                                               public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                                   //转到个人空间
                                                   if (data.size() > position) {
                                                       Intent intent5 = new Intent(context, ProfileActivity.class);
                                                       intent5.putExtra("friendId", data.get(position).getId());
                                                       // Request code 10001 is the one onActivityResult
                                                       // checks before copying the profile's follow state
                                                       // back into this list.
                                                       startActivityForResult(intent5, 10001);
                                                   }


                                               }
                                           }
        );

        search_friend_edit.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The clear button shows only while the box has text. Tapping it sets empty text,
                // which comes back here and hides the button.
                if (s.toString().length() > 0) {
                    del_clean.setVisibility(View.VISIBLE);
                } else {
                    del_clean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { // 文字改变后

            }
        });

        del_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_friend_edit.setText("");
            }
        });

    }

    /**
     * 请求服务器获取数据
     */
    private void searchFriendList() {

        final HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // The body carries the search text, the current user's id and the page number. The page
        // number advances only in onSuccess.
        params.addBodyParameter("systemAccount", search_friend_edit.getText().toString().trim());
        params.addBodyParameter("applyUserId", UserConfig.getInstance(context).getUserId());
        params.addBodyParameter("currentPageNum", "" + upPageNum);
        String url = "http://api.service.example:5006/tutong/app/userInfo/queryUserInfoBySystemAccount";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException e, String s) {
                Utils.getInstance().showTextToast(R.string.error_network, AddFriendActivity.this);
                // On network failure upPageNum is unchanged, so the next load-more asks for the
                // same page again.
                messageList.loadMoreFail();

            }


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String s) {

                try {
                    FansModel fans = JSON.parseObject(responseInfo.result, FansModel.class);
                    String resultCode = fans.getResultCode();
                    LogUtil.i("xpp", "搜索结果：responseInfo.result=" + responseInfo.result);

                    // Example: page 1 returns 10 items, so they are appended, upPageNum becomes 2
                    // and paging continues. A page of 7 items is appended and ends paging. An
                    // empty or null page just ends it.
                    if ("10000".equals(resultCode)) {
                        no_friend.setVisibility(View.GONE);
                        messageList.setVisibility(View.VISIBLE);
                        // This empties the previous page's list, not data, since data received
                        // that list's elements through addAll. The field is then replaced by the
                        // new page.
                        fansdata.clear();
                        fansdata = fans.getResult().getData();

                        if (fansdata != null && fansdata.size() > 0) {
                            data.addAll(fansdata);
                            adapter.notifyDataSetChanged();
                            // The full-page threshold is the literal 10, which matches pageSize.
                            if (fansdata.size() >= 10) {
                                upPageNum += 1;
                                messageList.loadMoreState(fansdata.size());
                            } else {
                                messageList.loadMoreEnd();
                            }

                        } else {
                            messageList.loadMoreEnd();
                        }
                        return;

                    } else if ("10001".equals(resultCode)) {

                        // The list is hidden, and an InterestFragment built with true replaces
                        // whatever no_friend holds. This branch has no return, so it also reaches
                        // loadMoreFail below.
                        no_friend.setVisibility(View.VISIBLE);
                        messageList.setVisibility(View.GONE);
                        InterestFragment f = InterestFragment.getInstence(true);
                        FragmentManager fm = getSupportFragmentManager();
                        fm.beginTransaction().replace(R.id.no_friend, f, "interest_fragment").commit();
                    } else {
                        // Any other code shows the server's message and stops paging.
                        adapter.notifyDataSetChanged();
                        Utils.getInstance().showTextToast(fans.getResultMsg(), AddFriendActivity.this);
                        messageList.loadMoreEnd();
                        return;
                    }
                } catch (Exception e) {
                    // A parse error or a null result object lands here and then reaches
                    // loadMoreFail.
                    e.printStackTrace();
                }

                messageList.loadMoreFail();
            }
        });

    }

    /**
     * 为好友添加关注
     */
    public void attention(final int position) {
        final HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // The FansDB is fetched before sending, so the callback updates that same object even if
        // data has changed by the time the reply arrives.
        final FansDB fan = data.get(position);
        params.addBodyParameter("friendId", fan.getId());
        params.addBodyParameter("userId", UserConfig.getInstance(context).getUserId());

        String url = "http://api.service.example:5006/tutong/app/friendRelation/insertFriendRelation";

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String s) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.optString("resultCode");
                    String resultMsg = json.optString("resultMsg");
                    LogUtil.i("APP", "关注返回信息" + json.toString());
                    // On success the follow is also recorded through FansUtil, the row's flag
                    // becomes Y, and the redraw relabels its button 取消关注. Any other code only
                    // shows resultMsg.
                    if (resultCode.equals("10000")) {
                        FansUtil.follow(context, fan.getId());

                        Toast.makeText(getApplicationContext(), "关注成功", Toast.LENGTH_SHORT).show();
                        fan.setIsFriend("Y");
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged, and the row stays unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 取消关注
     */

    public void cancellAttention(final int position) {
        UserConfig.getInstance();
        final HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // As in attention, the row object is captured before the request is sent.
        final FansDB fan = data.get(position);
        params.addBodyParameter("friendId", fan.getId());
        params.addBodyParameter("userId", UserConfig.getInstance(context).getUserId());
        String url = "http://api.service.example:5006/tutong/app/friendRelation/cancelFriendRelation";

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String s) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.optString("resultCode");
                    String resultMsg = json.optString("resultMsg");
                    LogUtil.i("APP", "取消关注返回信息" + json.toString());
                    // Mirrors attention: on success FansUtil.cancelFollow runs and the flag
                    // becomes N.
                    if (resultCode.equals("10000")) {
                        FansUtil.cancelFollow(context, fan.getId());
                        Toast.makeText(getApplicationContext(), "取消关注成功", Toast.LENGTH_SHORT).show();
                        fan.setIsFriend("N");
                        adapter.notifyDataSetChanged();


                    } else {
                        Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void loadMore() {
        // Each load-more fetches upPageNum, which the previous full page has already advanced.
        searchFriendList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("xpp", "关注：Attention_TAG=10001");
        // The data parameter here is the returned Intent, which hides the list field; that is why
        // the list is written as this.data below. If no Intent comes back, nothing changes.
        if (requestCode == 10001 && data != null) {
            String friendId = data.getStringExtra("friendId");
            // A missing isFriend extra counts as false and sets the row to N.
            boolean isFriend = data.getBooleanExtra("isFriend", false);
            // Every row with a matching id is updated, so a user listed more than once stays in
            // step.
            for (int i = 0; i < this.data.size(); i++) {
                if (this.data.get(i).getId().equals(friendId)) {
                    FansDB fans = this.data.get(i);
                    if (isFriend) {
                        fans.setIsFriend("Y");
                    } else {
                        fans.setIsFriend("N");
                    }
                    // This stores the same object back; the flag was already changed in place
                    // above.
                    this.data.set(i, fans);
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
