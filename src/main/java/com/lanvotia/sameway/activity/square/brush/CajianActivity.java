/*
 * Shows the people the user has passed nearby, fetched from the server, either as swipeable cards
 * or as a spinning carousel. A delayed handler message calls initData, which posts the stored
 * coordinates, or first starts location and calls itself again once a fix arrives. The response
 * type decides the view: "cardList" builds one pager page per entry, with say-hi, profile,
 * meeting-history and dismiss actions, and "ringList" fills a carousel that spins once through
 * synthetic touch events. One Handler carries every step: negative message codes trigger scheduled
 * work, and non-negative codes are the positions of dismissed cards to remove. mData, views and
 * the pager pages share the same index order, and every removal and lookup depends on that.
 */
package com.lanvotia.sameway.activity.square.brush;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.CajianDetailAdapter;
import com.lanvotia.sameway.adapter.CircleRandomAdapter;
import com.lanvotia.sameway.adapter.RadomPageAdapter;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.RandomMeet;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LocationUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.util.ViewHolder;
import com.lanvotia.sameway.util.ZoomOutPageTransformer;
import com.lanvotia.sameway.view.carousel.Carousel;
import com.lanvotia.sameway.view.carousel.CarouselAdapter;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as the click listener for the hi button, every card and the guide overlay, as the
 * callback of its own Handler, and as the carousel's item listener.
 */
public class CajianActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, CarouselAdapter.OnItemClickListener {
    ImageButton hiButton;
    ViewPager viewPager;
    private ProgressDialog proDialog;
    /**
     * Holds only the main list request, so back navigation can cancel it; the detail and dismiss
     * requests are not kept.
     */
    private HttpHandler<String> sendHttpHandler;
    private ViewStub viewStub;
    private Carousel carousel;
    int itemWidth = 0;

    GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener;
    /**
     * People returned by the list request; entry i backs views entry i, pager page i and carousel
     * position i.
     */
    protected ArrayList<RandomMeet> mData = new ArrayList<RandomMeet>(10);
    /**
     * One inflated card per mData entry, built in refresh; a removal must take the same index out
     * of both lists.
     */
    List<View> views = new ArrayList<View>();
    int currentIndex = 1;
    /**
     * The message codes are negative so they never collide with the non-negative card positions
     * that handleMessage treats as removals.
     */
    private final static int WHAT_ROTATE_CIRCLE = -1;
    protected final static int WHAT_SHOW_EMPTY = -2;
    private final static int WHAT_REQUEST_DATA = -3;
    /**
     * Built with this activity as its callback during construction on the main thread, so every
     * message below is handled on the UI thread.
     */
    Handler handler = new Handler(this);

    RelativeLayout rootView;
    GifImageView gifLoading;

    /**
     * Set only by refresh; removal messages come from card close buttons, which exist only after
     * refresh has run.
     */
    RadomPageAdapter radomPageAdapter = null;


    int MAX_COUNT = 0;

    /**
     * X coordinate of the fake drag in emulateMotion; it starts at 50 and is never reset, so the
     * spin plays once per activity instance.
     */
    private int autoAnimeX = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(this, R.layout.activity_cajian, null);
        setContentView(view);

        hiButton = (ImageButton) findView(R.id.ib_hi);
        viewPager = (ViewPager) findView(R.id.viewpager);

        rootView = (RelativeLayout) findView(R.id.rootView);
        hiButton.setOnClickListener(this);

        gifLoading = (GifImageView) findView(R.id.gif_loading);

        carousel = (Carousel) findView(R.id.id_carousel);
        // titleText and titleBack are inherited from BaseActivity.
        titleText.setText("擦肩而过");
        titleBack.setText("发现");

        proDialog = new ProgressDialog(this);

        // Transparent dialog that requestCajianDetail reuses to show the meeting history.
        dialog = new Dialog(this, R.style.TransparentDialogStyle);
        dialog.setCancelable(true);
        // A 16dp gap between cards and three offscreen pages keep the neighbouring cards built
        // while the zoom transformer scales them during a swipe.
        viewPager.setPageMargin(Utils.getInstance().dp2px(16, this));
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        // The first request runs one second after creation, when handleMessage receives
        // WHAT_REQUEST_DATA, not inline here.
        handler.sendEmptyMessageDelayed(WHAT_REQUEST_DATA, 1000);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the list request if it is still running, so its callback does not touch the
        // closing activity's views.
        if (sendHttpHandler != null) {
            sendHttpHandler.cancel();
        }
        finish();
    }

    /**
     * Sends the list request only when both coordinates are stored; otherwise it starts location,
     * whose callback calls initData again, and that call checks UserConfig afresh.
     */
    private void initData() {
        HttpUtilsSign http = new HttpUtilsSign();
        UserConfig user = UserConfig.getInstance(getApplicationContext());
        String userLong = user.getLongitude();
        String userLat = user.getLatitude();

        if (TextUtils.isEmpty(userLong) || TextUtils.isEmpty(userLat)) {
            Utils.getInstance().showTextToast("正在获取您当前的位置...", getApplicationContext());
            startLocation();
        } else {
            String url = "http://api.server.example:5006/tutong/app/shoulders/queryShouldersMain";
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", user.getUserId());
            params.addBodyParameter("lon", userLong);
            params.addBodyParameter("lat", userLat);
            // Asks for the first page of at most eight people.
            params.addBodyParameter("currentPageNum", "0");
            params.addBodyParameter("pageSize", "8");
            // Each location detail is sent only when non-empty; the postcode, province, city and
            // area come from static fields on SameWayApplication.
            if (!TextUtils.isEmpty(user.getCurrentAddress())) {
                params.addBodyParameter("currentAddress", user.getCurrentAddress());
            }
            if (!TextUtils.isEmpty(SameWayApplication.currentCityPostCode)) {
                params.addBodyParameter("postCode", SameWayApplication.currentCityPostCode);
            }

            if (!TextUtils.isEmpty(SameWayApplication.province)) {
                params.addBodyParameter("province", SameWayApplication.province);
            }
            if (!TextUtils.isEmpty(SameWayApplication.currentCity)) {
                params.addBodyParameter("city", SameWayApplication.currentCity);
            }
            if (!TextUtils.isEmpty(SameWayApplication.area)) {
                params.addBodyParameter("area", SameWayApplication.area);
            }

            sendHttpHandler = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(getApplicationContext(), "网络异常!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    HttpResp<List<RandomMeet>> resp = JSON.parseObject(result, new TypeReference<HttpResp<List<RandomMeet>>>() {
                    });
                    // The loading animation is hidden for any result code, but onFailure leaves it
                    // showing.
                    gifLoading.setVisibility(View.GONE);
                    if (10000 == resp.getResultCode()) {
                        // Entries are appended, not replaced, so mData keeps its order for pages
                        // and carousel positions.
                        mData.addAll(resp.getResult());
                        // "ringList" switches to the carousel 200 ms later through
                        // WHAT_SHOW_EMPTY; "cardList" builds the card pager right away.
                        if ("ringList".equals(resp.getResultType())) {
                            handler.sendEmptyMessageDelayed(WHAT_SHOW_EMPTY, 200);
                        } else if ("cardList".equals(resp.getResultType())) {

                            // show the usage guide only once
                            SharedPreferences sp = getPreferences(MODE_PRIVATE);
                            // The flag lives in this activity's own preferences and is written
                            // only after the stub is shown. Once a ViewStub is inflated,
                            // findViewById no longer finds it, so the null check also covers
                            // repeated calls.
                            if (!sp.getBoolean("has_show_cajian_tip", false)) {
                                viewStub = (ViewStub) findViewById(R.id.helper);
                                if (viewStub != null) {
                                    viewStub.setVisibility(View.VISIBLE);
                                    sp.edit().putBoolean("has_show_cajian_tip", true).commit();
                                }
                            }

                            refresh();
                        }
                    } else if (9999 == resp.getResultCode()) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
                    } else if (9998 == resp.getResultCode()) {
                        Utils.getInstance().showTextToast(getString(R.string.reset_fail_5), getApplicationContext());
                    }
                }

            });

        }
    }

    /**
     * Returns true only when this app's process is listed with IMPORTANCE_BACKGROUND, and false
     * when it is not listed at all.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND ? true : false;
            }
        }
        return false;
    }

    /**
     * On a fix, the callback re-enters initData; the failure callback is empty, so a failed fix
     * sends no request and the loading animation stays.
     */
    private void startLocation() {
        LocationUtil location = LocationUtil.getInstance(this);
        location.start(new LocationUtil.LocationResultListener() {
            @Override
            public void locationResult(AMapLocation aMapLocation) {
                initData();
                LogUtil.i("LY", "擦肩而过定位成功");
            }

            @Override
            public void locationFilared() {

            }
        });
    }

    /**
     * Builds one card per mData entry in order, hands the list to a new RadomPageAdapter kept for
     * later removals, and sets the hi button image.
     */
    protected void refresh() {

        for (int i = 0; i < mData.size(); i++) {
            views.add(generateItemView(i));
        }
        viewPager.setCurrentItem(1);
        viewPager.setAdapter(radomPageAdapter = new RadomPageAdapter(views));
        hiButton.setImageResource(R.drawable.passusby_hi_btn_nor);
    }

    /**
     * Builds one card page for mData entry pos. The avatar and close button carry pos as a tag,
     * and the detail text carries the item itself.
     */
    private View generateItemView(final int pos) {
        View v = View.inflate(this, R.layout.page_item_cajian_card, null);

        RandomMeet item = mData.get(pos);
        ImageView img = (ImageView) ViewHolder.get(R.id.card_img, v);
        TextView name = (TextView) ViewHolder.get(R.id.card_name, v);
        TextView card_level = (TextView) ViewHolder.get(R.id.card_level, v);
        TextView dis = (TextView) ViewHolder.get(R.id.card_distance, v);
        TextView desc = (TextView) ViewHolder.get(R.id.card_detail, v);
        desc.setTag(item);
        TextView desti = (TextView) ViewHolder.get(R.id.card_destination, v);
        ImageButton close = (ImageButton) ViewHolder.get(R.id.card_close, v);
        ImgLoader.displayAvatar(img, item.getMeetHeadIcon());
        name.setText(item.getMeetNickName());
        dis.setText("距离" + item.getDistance());
        card_level.setText("LV." + item.getMeetLev());
        int iconSex = R.drawable.ico_man;
        if ("F".equals(item.getMeetSex())) {
            iconSex = R.drawable.ico_won;
            card_level.setBackgroundResource(R.drawable.corner_theme_sex_woman);
        } else {
            card_level.setBackgroundResource(R.drawable.corner_theme_sex_man);
        }
        card_level.setCompoundDrawablesWithIntrinsicBounds(iconSex, 0, 0, 0);
        // Only the meet count is rendered in the accent colour, through Html.fromHtml.
        desc.setText(Html.fromHtml("你们相遇了" + "<font color='#ff5555'>" + item.getMeetCount() + "</font>" + "次了哦"));
        // The regex is anchored at the end, so only a single trailing 市 character is stripped from
        // the target area.
        desti.setText(item.getTargetArea().replaceAll("市$", ""));
        // These clicks reach onClick, which looks up the person from the pager's current page
        // rather than from these tags.
        img.setOnClickListener(this);
        desc.setOnClickListener(this);
        close.setOnClickListener(this);
        close.setTag(pos);
        img.setTag(pos);
        return v;
    }

    /**
     * Fetches up to 30 meeting records between the user and one person and shows them in the
     * shared dialog; the progress dialog covers the request.
     */
    private void requestCajianDetail(String friendjid) {
        if (!proDialog.isShowing()) {
            proDialog.show();
        }
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance(CajianActivity.this).getUserId());
        params.addBodyParameter("meetUserid", friendjid);
        params.addBodyParameter("currentPageNum", "0");
        params.addBodyParameter("pageSize", "30");
        String url = "http://api.server.example:5006/tutong/app/shoulders/queryPassMeetCardInfo";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @SuppressWarnings("static-access")
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                proDialog.hide();
                HttpResp<ArrayList<RandomMeet>> result = JSON.parseObject(responseInfo.result,
                        new TypeReference<HttpResp<ArrayList<RandomMeet>>>() {
                        });

                if (10000 == result.getResultCode()) {
                    // An empty or missing list ends with a toast and no dialog.
                    if (result.getResult() == null || result.getResult().isEmpty()) {
                        Toast.makeText(CajianActivity.this, "暂无相遇信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    View contentview = View.inflate(CajianActivity.this, R.layout.activity_cajian_history, null);
                    ImageView close = (ImageView) contentview.findViewById(R.id.id_btn_cajian_close);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    RecyclerView recyclerView = (RecyclerView) contentview.findViewById(R.id.id_recyclview_cajian_history);
                    LinearLayoutManager llm = new LinearLayoutManager(CajianActivity.this);
                    llm.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(llm);
                    recyclerView.setAdapter(new CajianDetailAdapter(result.getResult(), getApplicationContext()));
                    // The history list is fixed at 320 by 400 dp, converted to pixels for this
                    // device.
                    int width = Utils.getInstance().dp2px(320, getApplicationContext());
                    int height = Utils.getInstance().dp2px(400, getApplicationContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                    recyclerView.setLayoutParams(params);
                    LinearLayout layout = new LinearLayout(CajianActivity.this);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    android.view.ViewGroup.LayoutParams layoutparams = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                    layout.setLayoutParams(layoutparams);
                    layout.setGravity(Gravity.CENTER);
                    dialog.addContentView(contentview, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The inflated history view becomes the dialog content, and its close button
                    // dismisses the same shared dialog.
                    dialog.setContentView(contentview);
                    dialog.setCancelable(true);
                    // The guard keeps a second response from calling show on a dialog that is
                    // already open.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The progress dialog is hidden on failure too, so it never stays up after the
                // request ends.
                proDialog.hide();
                Toast.makeText(CajianActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();

            }
        });

    }

    Dialog dialog;

    @Override
    public void onClick(View v) {
        // With no data, only guide overlay taps are handled and the hi button does nothing; this
        // also keeps mData.get below from running on an empty list.
        if (mData.isEmpty()) {
            if (v.getId() != R.id.ib_hi) {
                handlerTipsClick(v);
            }
            return;
        }
        // The current page index is used directly as the mData index, which holds because the
        // pages were built in mData order.
        RandomMeet item = mData.get(viewPager.getCurrentItem());
        final int friendId = item.getMeetUserid();

        switch (v.getId()) {
            case R.id.ib_hi: {
                MobclickAgent.onEvent(this, "inform_click");
                Intent intent = new Intent(getApplication(), ChatActivity.class);
                intent.putExtra("friendjid", "" + friendId);
                intent.putExtra("friendname", item.getMeetNickName());
                intent.putExtra("friendimg", item.getMeetHeadIcon());
                // The greeting embeds the place and distance of the meeting and goes to
                // ChatActivity as the autoSendMessage extra.
                intent.putExtra("autoSendMessage", "人海茫茫我们能遇见彼此也许就是命中注定吧。我们曾在“" + item.getLocation() + "”擦肩而过，当时你我之间的距离只有" + item.getDistance());
                this.startActivity(intent);
                break;
            }
            // Tapping the avatar or the card info opens the same profile screen.
            case R.id.card_img:
            case R.id.card_info: {

                startActivity(new Intent(this, ProfileActivity.class).putExtra("friendId", "" + friendId));

                break;
            }
            case R.id.card_detail:

                requestCajianDetail("" + friendId);

                break;
            case R.id.card_close:
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("擦肩而过也是一种缘分,真的不要再见了吗？");
                builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // friendId is fixed when the close button is tapped, but the position is
                        // read again when the user confirms, so it is the page showing at that
                        // moment.
                        notMeetSecondTime(UserConfig.getInstance().getUserId(), "" + friendId, viewPager.getCurrentItem());
                    }
                });
                builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            // Any other id belongs to the guide overlay.
            default:

                handlerTipsClick(v);
                break;
        }
    }

    // steps through the guide overlay images
    private void handlerTipsClick(View v) {
        if (!(v instanceof RelativeLayout)) {
            v.setVisibility(View.GONE);
        }
        switch (v.getId()) {
            case R.id.root:
                // The checks run in chain order, and isViewVisiable also answers true for an id it
                // cannot find, so the order decides which step a root tap advances.
                if (isViewVisiable(R.id.iv_hi)) {
                    showView(R.id.iv_hi, R.id.iv_close);
                } else if (isViewVisiable(R.id.iv_close)) {
                    showView(R.id.iv_close, R.id.iv_user_info);
                } else if (isViewVisiable(R.id.iv_user_info)) {
                    showView(R.id.iv_user_info, R.id.iv_detail);
                } else {
                    // After inflation the stub passes visibility on to its inflated layout, so
                    // this hides the whole overlay.
                    viewStub.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_hi:
                findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
                break;
            case R.id.iv_detail:
                viewStub.setVisibility(View.GONE);
                break;
            case R.id.iv_user_info:
                findViewById(R.id.iv_detail).setVisibility(View.VISIBLE);
                break;
            case R.id.iv_close:
                findViewById(R.id.iv_user_info).setVisibility(View.VISIBLE);
                break;
            case R.id.skip:
                viewStub.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Hides the first view and shows the second, moving the guide one step on.
     */
    void showView(int viewId, int viewId2) {
        findViewById(viewId).setVisibility(View.GONE);
        findViewById(viewId2).setVisibility(View.VISIBLE);
    }

    /**
     * True when the view is visible, and also when no view with that id exists.
     */
    boolean isViewVisiable(int viewId) {
        View v = findViewById(viewId);
        return v == null || v.getVisibility() == View.VISIBLE || v.getVisibility() == View.VISIBLE;
    }

    /**
     * Tells the server not to match these two users again. On code 10000 it posts a message whose
     * what is the card position, so handleMessage removes that card on the UI thread.
     */
    private void notMeetSecondTime(String userid, String notMeetUserId, final int position) {
        HttpUtilsSign http = new HttpUtilsSign();
        String url = "http://api.server.example:5006/tutong/app/shoulders/insertNoMeet";
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userid);
        params.addBodyParameter("meetUserid", notMeetUserId);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtil.i("devlog", "" + result);
                try {
                    JSONObject jObject = new JSONObject(result);
                    // getString also returns numeric fields as text, so the comparisons below work
                    // whether the code is sent as a number or a string.
                    String resultCode = jObject.getString("resultCode");
                    if ("10000".equals(resultCode)) {
                        handler.sendMessage(handler.obtainMessage(position));
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
                    } else if ("9998".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.reset_fail_5), getApplicationContext());
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the card stays.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getApplicationContext(), "网络异常!", Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // non-negative what is the position of the card to remove
        if (msg.what >= 0) {
            // The same index is removed from both lists so views, mData and pages stay aligned.
            views.remove(msg.what);
            mData.remove(msg.what);
            // Subtracting one and adding it back leaves curr equal to the current page.
            int curr = viewPager.getCurrentItem() - 1;
            curr++;
            // Setting the same adapter again makes the pager rebuild its pages from the shortened
            // views list.
            viewPager.setAdapter(radomPageAdapter);
            int count = radomPageAdapter.getCount();
            // The page is restored only when it is above zero and still in range. For example,
            // removing the last of three cards at position 2 leaves count 2, so curr 2 is skipped
            // and the pager keeps the page the adapter reset gives it.
            if (curr > 0 && curr < count)
                viewPager.setCurrentItem(curr);
            // Removing the last card closes the activity.
            if (count == 0) {
                finish();
            }
        } else if (msg.what == WHAT_REQUEST_DATA) {
            initData();
        } else if (msg.what == WHAT_ROTATE_CIRCLE) {
            emulateMotion();
        } else if (msg.what == WHAT_SHOW_EMPTY) {
            // Hides the card layout and shows the carousel, which is filled from the same mData
            // list.
            findView(R.id.root).setVisibility(View.GONE);
            findView(R.id.id_layout_cajian_carousel).setVisibility(View.VISIBLE);
            carousel.setOnItemClickListener(this);
            CircleRandomAdapter adapter = new CircleRandomAdapter(this, mData);
            carousel.setAdapter(adapter);
            carousel.layout(0, false);
            // The automatic spin starts 300 ms after the carousel is laid out.
            handler.sendEmptyMessageDelayed(WHAT_ROTATE_CIRCLE, 300);
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * The position indexes mData directly, because CircleRandomAdapter was built over the same
     * list.
     */
    @Override
    public void onItemClick(CarouselAdapter<?> parent, View view, int position, long id) {
        RandomMeet item = mData.get(position);
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("friendId", "" + item.getMeetUserid());
        startActivity(intent);
    }

    // fakes a horizontal drag on the carousel so it spins once by itself
    public void emulateMotion() {
        long downtime = SystemClock.uptimeMillis();
        if (autoAnimeX == 50) {
            MotionEvent eventDown = MotionEvent.obtain(downtime, downtime, MotionEvent.ACTION_DOWN, 50, 50, 0);
            carousel.onTouchEvent(eventDown);
            eventDown.recycle();
            autoAnimeX += 10;
            handler.sendEmptyMessageDelayed(WHAT_ROTATE_CIRCLE, 50);
        } else if (50 < autoAnimeX && 500 > autoAnimeX) {
            // The event time is set 100 ms after the down time, giving the carousel a drag with a
            // time span between its points.
            MotionEvent eventMove = MotionEvent.obtain(downtime, downtime + 100, MotionEvent.ACTION_MOVE, autoAnimeX, 50, 0);
            carousel.onTouchEvent(eventMove);
            eventMove.recycle();
            autoAnimeX += 10;
            handler.sendEmptyMessageDelayed(WHAT_ROTATE_CIRCLE, 50);
        } else if (500 <= autoAnimeX) {
            MotionEvent eventUp = MotionEvent.obtain(downtime, downtime, MotionEvent.ACTION_UP, 500, 50, 0);
            carousel.onTouchEvent(eventUp);
            eventUp.recycle();
        }
    }
}
