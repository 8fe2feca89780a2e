/*
 * Lists other users heading to the same destination on the same date, with the destination and
 * date taken from the targetArea and targetDate intent extras. initData turns targetDate from
 * yyyy-MM-dd into a short month-day form used in the title and in a greeting message, then builds
 * the adapter and requests the first page. loadMore requests each later page. Each row has a greet
 * button that opens a chat with a prefilled opening line, and an avatar that opens that user's
 * profile. A broadcast receiver, registered in initEvent and unregistered in onDestroy, redraws
 * the rows when a remark name changes, because rows show a remark name in place of the nickname
 * when one exists.
 */
package com.lanvotia.sameway.activity.square.myroute;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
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
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarPeopleActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener {
    private LoadMoreListView messageList;
    private CommonAdapter<UserDB> adapter;
    private ArrayList<UserDB> data = new ArrayList<>();
    private DisplayMetrics dm;
    //每页 十条数据
    protected final int pageCount = 10;
    /**
     * targetArea and targetDate come from the intent extras, default to "", and are sent unchanged
     * with every page request.
     */
    private String userId, targetArea, targetDate;
    /**
     * Kept as a field so onDestroy can unregister the same instance that initEvent registered.
     */
    private BroadcastReceiver receiver = null;
    //页码
    private int currentPageNum = 1;

    /**
     * Display format: M drops the month's leading zero while dd keeps the day's, so month 3, day 5
     * renders as 3月05号.
     */
    private SimpleDateFormat format = new SimpleDateFormat("M月dd号");
    /**
     * Expected input format of the targetDate extra.
     */
    private SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Stays "" when targetDate is empty or fails to parse; the title is then only the suffix, and
     * the greeting leaves out the date.
     */
    private String timeStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_people);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        this.messageList = (LoadMoreListView) this.findViewById(R.id.calendar_people_list);
    }

    private void initData() {
        userId = UserConfig.getInstance(getApplicationContext()).getUserId();
        // A missing extra becomes "", so request parameters and greeting text are never null.
        targetArea = getIntent().hasExtra("targetArea") ? getIntent().getStringExtra("targetArea") : "";
        targetDate = getIntent().hasExtra("targetDate") ? getIntent().getStringExtra("targetDate") : "";

        if (!TextUtils.isEmpty(targetDate)) {
            Date time = null;
            try {
                // A ParseException leaves timeStr empty instead of stopping the screen from
                // opening.
                time = format1.parse(targetDate);
                timeStr = format.format(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Set after parsing so the title already contains the formatted date when there is one.
        setTitleText(timeStr + "途同的人");

        dm = getResources().getDisplayMetrics();
        adapter = new CommonAdapter<UserDB>(getApplicationContext(), data, R.layout.item_calendar_people) {
            @Override
            public void convert(ViewHolder helper, final UserDB item, int position) {
                RoundImageView people_photo = helper.getView(R.id.people_photo);
                TextView people_name = helper.getView(R.id.people_name);
                TextView people_lv = helper.getView(R.id.people_lv);
                TextView people_sign = helper.getView(R.id.people_sign);
                TextView people_chat = helper.getView(R.id.people_chat);
                LinearLayout people_llsex = helper.getView(R.id.people_llsex);
                TextView people_sex = helper.getView(R.id.people_sex);

                // A remark name set for this user takes priority over the server nickname; the
                // action_remark broadcast re-runs this binding so edited remarks show up.
                String remarkName = CommonUtils.handlRemark(item.getUserId());
                if (!TextUtils.isEmpty(remarkName)) {
                    people_name.setText(remarkName);
                } else {
                    people_name.setText(item.getUserName());
                }
                // An empty level clears the text so that a recycled row does not keep the previous
                // user's level.
                if (!TextUtils.isEmpty(item.getUserLevel())) {
                    people_lv.setText("Lv." + item.getUserLevel());
                } else {
                    people_lv.setText("");
                }
                // Only "M" gets the male badge; any other value, including "", gets the other
                // style.
                if ("M".equals(item.getUserSex())) {
                    people_llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
                    people_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
                } else {
                    people_llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
                    people_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
                }

                //签名
                String sign = item.getUserSign();
                people_sign.setText(sign);
                people_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the greet_click analytics event before opening the chat.
                        MobclickAgent.onEvent(mContext, "greet_click");
                        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                        intent.putExtra("friendjid", item.getUserId());
                        intent.putExtra("friendname", item.getUserName());
                        intent.putExtra("friendimg", item.getUserPhotoId());
                        // The opening line combines timeStr and targetArea; when timeStr is empty
                        // the date part simply does not appear.
                        intent.putExtra("topicContent", "嘿，你也是" + timeStr + "到" + targetArea + "的吗？我也是哎，好巧哦！");
                        startActivity(intent);
                    }
                });

                String photoId = item.getUserPhotoId();
                ImgLoader.displayAvatar(people_photo, photoId);
                people_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        intent.putExtra("friendId", item.getUserId());
                        startActivity(intent);
                    }
                });

                ImageView medal = helper.getView(R.id.iv_xunzhang);
                // "1", "2" and "3" map to pic_symbol_1, pic_symbol_3 and pic_symbol_2 in that
                // order; any other value hides the icon. Rows built by getArrayData always have a
                // non-null medal value.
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

            }
        };
        messageList.setLoadMoreAdapter(adapter);
        messageList.setLoadMoreListener(this);
        messageList.setPageSize(pageCount);

        // data is empty on first creation, so the first page is requested here; later pages come
        // through loadMore.
        if (data.size() <= 0) {
            upLoadData();
        }
    }

    private void initEvent() {

        // Only redraws the existing rows and does not reload anything from the server.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // 备注编辑的广播
                if ("action_remark".equals(action)) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // Stays registered for the activity's whole lifetime and is paired with unregisterReceiver
        // in onDestroy.
        registerReceiver(receiver, new IntentFilter("action_remark"));
    }


    //查询基本数据 网络请求
    private void upLoadData() {
        // With no network only a toast is shown, and no request is sent.
        if (!Utils.getInstance().isNetworkAvailable(getApplicationContext())) {
            Utils.getInstance().showTextToast("请检查网络连接", getApplicationContext());
        } else {

            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            // currentPageNum starts at 1 and after each success becomes the server's echoed page
            // plus one; e.g. an echoed 1 makes the next request ask for page 2.
            params.addBodyParameter("currentPageNum", "" + currentPageNum);
            params.addBodyParameter("pageSize", "10");
            params.addBodyParameter("targetArea", targetArea);
            params.addBodyParameter("targetDate", targetDate);
            params.addBodyParameter("userId", userId);
            String url = "http://api.travel.example:5006/travel/app/mytravel/queryMyTravelListByDate";
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    messageList.loadMoreFail();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String resultCode = json.getString("resultCode");
                        LogUtil.i("sameway", "resultCode=" + json);
                        if ("10000".equals(resultCode)) {
                            try {
                                JSONArray array = json.getJSONArray("result");

                                currentPageNum = json.getInt("currentPageNum") + 1;//当前页码
                                ArrayList<UserDB> dnclist = getArrayData(array);
                                // A non-empty page is appended and its row count is passed to
                                // loadMoreState; an empty page marks the end of the list.
                                if (dnclist != null && dnclist.size() > 0) {
                                    data.addAll(dnclist);
                                    adapter.notifyDataSetChanged();
                                    messageList.loadMoreState(dnclist.size());
                                } else {
                                    messageList.loadMoreEnd();
                                }
                                // Returning here skips the loadMoreFail below, which is reached
                                // only on a non-success code or a JSON error.
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if ("9999".equals(resultCode)) {
                                Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only "9999" gets a toast; every other failure only marks the load as failed.
                    messageList.loadMoreFail();
                }
            });
        }
    }


    //解析用户信息
    private ArrayList<UserDB> getArrayData(JSONArray result) throws JSONException {
        // A null or empty array gives an empty list, never null. A missing key becomes "", except
        // for the medal.
        ArrayList<UserDB> list = new ArrayList<>();
        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                UserDB user = new UserDB();
                //uid
                user.setUserId(obj.has("id") ? obj.getString("id") : "");
                //sex
                user.setUserSex(obj.has("sex") ? obj.getString("sex") : "");
                //昵称
                user.setUserName(obj.has("nickName") ? obj.getString("nickName") : "");
                //头像
                user.setUserPhotoId(obj.has("headIcon") ? obj.getString("headIcon") : "");
                //等级
                user.setUserLevel(obj.has("lev") ? obj.getString("lev") : "");
                //行程目的地
                user.setUserDestination(obj.has("targetArea") ? obj.getString("targetArea") : "");
                //勋章标识
                user.setUserMedal(obj.has("medal") ? obj.getString("medal") : "");
                //签名
                user.setUserSign(obj.has("sign") ? obj.getString("sign") : "");
                //名人勋章
                user.setUserMedal(obj.has("celebrityMedal") ? obj.getString("celebrityMedal") : "0");

                list.add(user);
            }
        }
        return list;
    }

    @Override
    public void loadMore() {
        // Called by the list for the next page; the page number it sends is whatever the last
        // successful response set.
        upLoadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is null only if initEvent never ran, so unregistering is skipped when nothing
        // was registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
