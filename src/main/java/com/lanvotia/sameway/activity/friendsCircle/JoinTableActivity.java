/*
 * Shows who has signed up for one activity, identified by the "themeId" extra, as a
 * pull-to-refresh, load-more list; the activity's owner can also invite or ignore each sign-up.
 * DownJoinInfo loads the first page and replaces userList, getUpJoinInfo appends older rows using
 * the last row's time as a cursor, and both feed handleData, which turns the JSON "result" array
 * into Dynamic_info rows. Tapping a row's action icon stores its index in positions and opens a
 * dialog whose buttons call inviteAndIngore, which updates or removes that same row when the
 * server answers. A broadcast receiver registered in initData and released in onDestroy redraws
 * rows when remark names change.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.Dynamic_info;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名列表 / 报名管理界面
 */
public class JoinTableActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadMoreListener {

    private Context context;
    private LoadMoreListView messageList;
    /**
     * Backing list shared by the adapter, both page loaders, the item click handler and
     * inviteAndIngore; every change to it is followed by adapter.notifyDataSetChanged().
     */
    private List<Dynamic_info> userList = new ArrayList<Dynamic_info>();
    private CommonAdapter<Dynamic_info> adapter;
    private int upPageNum = 1;
    /**
     * Handed to the list view as its page size, so the number of rows each load returns is judged
     * against 10.
     */
    private final int pageCount = 10;
    /**
     * userId is the activity owner's id from the intent and myId the logged-in user; when they
     * match, the screen works in management mode. time is the activity's end time string, compared
     * against the clock when an invite is confirmed.
     */
    String userId, themeId, myId, time;
    private BroadcastReceiver receiver;
    private SwipeRefreshLayout mSwipeLayout;
    private CustomDialog.Builder builder;
    /**
     * Index of the row whose action icon was tapped last; the dialog listener and
     * inviteAndIngore's callback both read it, so it has to stay in step with userList until the
     * server replies.
     */
    private int positions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_people);
        context = this;
        // Must be read before initData, which compares it with userId to pick the title and the
        // per-row icon visibility.
        myId = UserConfig.getInstance(context).getUserId();
        // initView must run first because initData attaches the adapter to messageList and
        // initEvent sets listeners on it.
        initView();
        initData();
        initEvent();
    }

    public void initView() {
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.join_swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        messageList = (LoadMoreListView) findViewById(R.id.join_people_list);

    }

    public void initData() {
        // Only redraws the rows, which makes convert call CommonUtils.handlRemark again so a newly
        // set remark name replaces the nickname.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                String action = intent.getAction();
                if ("action_remark".equals(action)) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter("action_remark"));

        themeId = getIntent().getStringExtra("themeId");
        userId = getIntent().getStringExtra("userId");
        time = getIntent().getStringExtra("time");
        // The owner gets the management title and the invite icons; anyone else gets a read-only
        // list titled as a plain sign-up list.
        if (userId.equals(myId)) {
            setTitleText("报名管理");
        } else {
            setTitleText("报名列表");
        }
        userList.clear();
        // Each row shows avatar, remark name or nickname, sex badge, level, medal text and a
        // celebrity medal icon; the trailing icon carries the owner's invite action.
        adapter = new CommonAdapter<Dynamic_info>(this, userList, R.layout.jointable_item) {

            @Override
            public void convert(ViewHolder helper, final Dynamic_info item, final int position) {
                RoundImageView photo = helper.getView(R.id.supper_photo);
                TextView name = helper.getView(R.id.supper_name);
                TextView lv = helper.getView(R.id.supper_lv);
                LinearLayout llsex = helper.getView(R.id.supper_llsex);
                TextView usersex = helper.getView(R.id.supper_sex);
                TextView model = helper.getView(R.id.supper_model);
                ImageView supper_more = helper.getView(R.id.supper_more);
                // Set on every bind because views are recycled, so a row never keeps visibility
                // left over from an earlier item.
                if (userId.equals(myId)) {
                    supper_more.setVisibility(View.VISIBLE);
                } else {
                    supper_more.setVisibility(View.GONE);
                }
                String photoId = item.getHeadphoto();
                ImgLoader.displayAvatar(photo, photoId);
                // A non-empty remark name wins over the server nickname; an empty one falls back
                // to the nickname.
                String remarkName = CommonUtils.handlRemark(item.getUserId());
                if (!TextUtils.isEmpty(remarkName)) {
                    name.setText(remarkName);
                } else {
                    name.setText(item.getNickname());
                }
                // Only "M" selects the man background and icon; any other value, including the
                // empty default from handleData, selects the woman variant.
                if ("M".equals(item.getSex())) {
                    llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
                    usersex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
                } else {
                    llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
                    usersex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
                }
                lv.setText("Lv." + item.getLevel());
                String num = item.getMedal();
                if (TextUtils.isEmpty(num)) {
                    model.setVisibility(View.GONE);
                } else {
                    model.setVisibility(View.VISIBLE);
                    model.setText(num);
                }
                ImageView medal = helper.getView(R.id.iv_xunzhang);
                // "1", "2" and "3" show pic_symbol_1, pic_symbol_3 and pic_symbol_2 in that order;
                // any other value, such as the "0" default from handleData, hides the icon.
                if (item.getUserMedal().equals("1")) {
                    medal.setVisibility(View.VISIBLE);
                    medal.setImageResource(R.drawable.pic_symbol_1);
                } else if (item.getUserMedal().equals("2")) {
                    medal.setVisibility(View.VISIBLE);
                    medal.setImageResource(R.drawable.pic_symbol_3);
                } else if (item.getUserMedal().equals("3")) {
                    medal.setVisibility(View.VISIBLE);
                    medal.setImageResource(R.drawable.pic_symbol_2);
                } else {
                    medal.setVisibility(View.GONE);
                }
                // Status "1" marks an invited user: the icon changes to new_ico_qr and the
                // listener is cleared so the user cannot be invited twice. Any other status keeps
                // the icon clickable.
                if ("1".equals(item.getStatus())){
                    supper_more.setImageResource(R.drawable.new_ico_qr);
                    supper_more.setOnClickListener(null);
                    supper_more.setClickable(false);
                } else {
                    supper_more.setImageResource(R.drawable.new_ico_tj);
                    supper_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saves the position before the dialog opens, because the shared
                            // dialog listener has no other way to know which row it acts on.
                            positions = position;
                            builder = new CustomDialog.Builder(context);
                            builder.setTitle("提示");
                            builder.setMessage("是否邀请？");
                            // Both buttons share one listener, which uses the button constant to
                            // choose between inviting and ignoring.
                            builder.setPositiveButton("确定", dialogButtonClickListener);

                            builder.setNegativeButton("忽略", dialogButtonClickListener);
                            builder.setEditTextVisible(false);
                            builder.create().show();

                        }
                    });
                }
            }

        };
        // The adapter, listener and page size are set before the first request so its callback can
        // report a load-more state to a list that is ready.
        messageList.setLoadMoreAdapter(adapter);
        messageList.setLoadMoreListener(this);
        messageList.setPageSize(pageCount);
        // Starts the first page as soon as the screen is set up; pull-to-refresh runs the same
        // call again later.
        DownJoinInfo();
    }

    public void initEvent() {
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();


            }
        });
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Guards against positions past the data rows, which the load-more list may report
                // for its own footer.
                if (userList.size() > position) {
                    Intent intent = new Intent(JoinTableActivity.this, ProfileActivity.class);
                    intent.putExtra("friendId", userList.get(position).getUserId());
                    startActivity(intent);

                }


            }
        });
    }

    //上滑报名列表
    private void getUpJoinInfo() {
        final HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("activityId", themeId);
        // Sends the last row's createTime as the paging cursor only when the list has at least two
        // rows; with zero or one row the request carries only activityId.
        if (userList.size() - 1 > 0) {
            params.addBodyParameter("currentTime", userList.get(userList.size() - 1).getTime());

        }
        String url = "http://api.example:5006/service/app/activity/queryGreatPeopleByActivityId";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String message) {
                messageList.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", " 报名头像上拉列表" + json);
                    // Only "10000" is handled as success. An empty page ends load-more, and "9999"
                    // shows the server-failure tip before falling through to loadMoreFail.
                    if ("10000".equals(resultCode)) {
                        ArrayList<Dynamic_info> dnclist = handleData(json);
                        if (null != dnclist && dnclist.size() > 0) {
                            userList.addAll(dnclist);
                            adapter.notifyDataSetChanged();
                            messageList.loadMoreState(dnclist.size());
                        } else {
                            messageList.loadMoreEnd();
                        }
                        // Returning here skips the loadMoreFail below, which is reached only by
                        // other codes or by a JSON parse error.
                        return;
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                messageList.loadMoreFail();
            }

        });

    }

    //下滑报名列表
    private void DownJoinInfo() {
        final HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // Sends no cursor, so the server returns the newest rows, which replace the whole list.
        params.addBodyParameter("activityId", themeId);
        String url = "http://api.example:5006/service/app/activity/queryGreatPeopleDownByActivityId";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String message) {
                messageList.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", " 报名头像下拉列表" + json);
                    if ("10000".equals(resultCode)) {
                        ArrayList<Dynamic_info> dnclist = handleData(json);
                        if (null != dnclist && dnclist.size() > 0) {
                            // Clears only when the refresh brought rows, so an empty answer leaves
                            // the rows already shown in place.
                            userList.clear();
                            userList.addAll(dnclist);
                            adapter.notifyDataSetChanged();
                            messageList.loadMoreState(dnclist.size());
                        } else {
                            messageList.loadMoreEnd();
                        }
                        return;
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                messageList.loadMoreFail();
            }

        });

    }

    /**
     * Throws JSONException when "result" is missing or is not an array; callers catch it and
     * report a failed load. Missing fields default to an empty string.
     */
    private ArrayList<Dynamic_info> handleData(JSONObject json) throws JSONException {
        JSONArray result = json.getJSONArray("result");
        ArrayList<Dynamic_info> list = new ArrayList<Dynamic_info>();
        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                Dynamic_info dyn = new Dynamic_info();
                dyn.setUserId(obj.has("id") ? obj.getString("id") : "");
                dyn.setNickname(obj.has("nickName") ? obj.getString("nickName") : "");
                dyn.setSex(obj.has("sex") ? obj.getString("sex") : "");
                dyn.setHeadphoto(obj.has("headIcon") ? obj.getString("headIcon") : "");
                dyn.setLevel(obj.has("lev") ? obj.getString("lev") : "");
                dyn.setTime(obj.has("createTime") ? obj.getString("createTime") : "");
                dyn.setMedal(obj.has("medalName") ? obj.getString("medalName") : "");
                // Defaults to "0" rather than an empty string; it matches none of "1" to "3", so
                // convert hides the medal icon.
                dyn.setUserMedal(obj.has("celebrityMedal") ? obj.getString("celebrityMedal") : "0");
                dyn.setStatus(obj.has("status") ? obj.getString("status") : "");
                list.add(dyn);
            }
        }
        return list;
    }

    /**
     * 报名列表界面发邀请 和 忽略
     * <p>
     * 同意：1
     * 忽略：2
     */
    private void inviteAndIngore(final String state) {
        final HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("activityId", themeId);
        // Looks up the user through positions at send time, so it identifies the row tapped last.
        params.addBodyParameter("userId", userList.get(positions).getUserId());
        params.addBodyParameter("state", state);
        String url = "http://api.example:5006/service/app/applyActivity/updateApplyActivityState";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String message) {
                messageList.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    LogUtil.i("xpp", "报名管理同意邀请（发送通知）和忽略邀请" + json.toString());
                    // Unlike the page loaders, this reads resultCode as an int, and it handles
                    // 10000, 9998, 9999 and 11111. Any other code does nothing.
                    int resultCode = json.getInt("resultCode");
                    if (resultCode == 10000) {
                        // State "1" keeps the row and sets its status to "1", so the next bind
                        // shows the non-clickable icon. Any other state removes the row from the
                        // list.
                        if (state.equals("1")) {
                            Dynamic_info dyn = userList.get(positions);
                            dyn.setStatus("1");
                            userList.set(positions, dyn);
                            adapter.notifyDataSetChanged();
                        } else {
                            userList.remove(positions);
                            adapter.notifyDataSetChanged();
                        }
                    } else if (resultCode == 9998) {
                        Toast.makeText(context, "参数错误!", Toast.LENGTH_SHORT).show();
                    } else if (resultCode == 9999) {
                        Toast.makeText(context, "请求失败!", Toast.LENGTH_SHORT).show();
                    } else if (resultCode == 11111) {
                        Toast.makeText(context, "你操作的数据已不存在!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * 邀请对话框的按钮事件：确定发邀请（已过期则忽略），忽略则忽略
     */
    private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The clock is formatted in the same zero-padded "yyyy-MM-dd HH:mm:ss" layout
                    // that time is expected to use, so comparing the two strings character by
                    // character follows calendar order.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                    String currentTime = df.format(new Date());
                    // A positive result means the activity's time is still ahead of now, so the
                    // invite is sent. An equal or earlier time counts as expired.
                    if (time.compareTo(currentTime) > 0) {
                        inviteAndIngore("1");
                    } else {
                        Toast.makeText(context, "该邀约已过期!", Toast.LENGTH_SHORT).show();
                        // An expired activity is sent as ignored, state "2", which removes the row
                        // from the list once the server accepts it.
                        inviteAndIngore("2");
                    }
                    dialog.dismiss();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    inviteAndIngore("2");
                    dialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public void loadMore() {
        getUpJoinInfo();
    }

    /**
     * Created on the UI thread, so handleMessage runs there and can touch views after the refresh
     * thread's delay.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            DownJoinInfo();
            // Stops the spinner as soon as the request is sent, not when its response arrives.
            mSwipeLayout.setRefreshing(false);
        }
    };

    @Override
    public void onRefresh() {
        // A worker thread waits about one second and then posts to handler, which keeps the delay
        // off the UI thread.
        new Thread() {
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData so the receiver does not outlive the activity.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

}
