/*
 * A game hub screen that shows the user's coin figures and launches the land-grab and trap-dig
 * flows, plus the friend, record and help screens. Each resume sends two signed POSTs, and their
 * callbacks write into the two coin TextViews. The collect button sends a third request that
 * zeroes one view and refreshes the other. Grabbing land first asks LocationUtil for a fix;
 * locationResult passes the location to robLand, whose response code picks the next screen.
 * Digging uses a saved position from shared preferences when one exists, otherwise a destination
 * picker whose result returns through onActivityResult, and the invite user id from the launching
 * intent is forwarded on every dig and grab path.
 */
package com.lanvotia.sameway.activity.land;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.setting.NewsDestinationActivity;
import com.lanvotia.sameway.activity.visitHere.MyRegionRecordActivity;
import com.lanvotia.sameway.activity.visitHere.VisitHerePlayExplainActivity;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserTerritory;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LocationUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.AppToast;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Acts as both the location listener and the click listener, so it is passed to LocationUtil.start
 * and to the collect view.
 */
public class LandMainActivity extends BaseActivity implements LocationUtil.LocationResultListener, View.OnClickListener {
    /**
     * Intent extra key read once in onCreate into action, which is later forwarded to the record
     * and friend-list screens.
     */
    public static final String INTENT_ACTION = "action";
    /**
     * Read from this activity's own intent and reused as the extra key when forwarding to
     * DugLandActivity; robLand sends the same value as invitationUserId.
     */
    public static final String EXTR_INVITE_USER_ID = "EXTR_INVITE_USER_ID";
    /**
     * Request code for the destination picker; onActivityResult acts only on this code.
     */
    private static final int REQUEST_CITY = 0;

    /**
     * Overwritten in onCreate by getStringExtra, which returns null when the extra is absent, so
     * the record and friend-list intents can carry null instead of the empty default.
     */
    String action = "";
    /**
     * Shows the collectable coins: capped at "999+" by getCanCollectionCoins and set to 0 after a
     * successful collect.
     */
    TextView coin;
    /**
     * Shows the coin total, written by getCoins and by the collect response.
     */
    TextView coinCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chooses the layout variant by whether an on-screen navigation bar exists; this must
        // happen before initView, whose findViewById calls read from the inflated layout.
        if (hasSoftKeys(this)) {
            setContentView(R.layout.activity_land_main);
        } else {
            setContentView(R.layout.activity_land_main_no_nav_bar);
        }
        action = getIntent().getStringExtra(INTENT_ACTION);

        mContentView.setBackgroundColor(Color.parseColor("#491D00"));
        initView();
        initData();
        setTitle("趣味社交");
    }

    // Detects an on-screen navigation bar by comparing real and usable display sizes
    public boolean hasSoftKeys(Context ctx) {
        // Starts as false, so an API 17+ device whose real and usable sizes match reports no soft
        // keys.
        boolean hasSoftwareKeys = false;
        WindowManager manager = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics is available from API 17; older devices instead check for hardware menu
        // and back keys.
        if(Build.VERSION.SDK_INT >= 17){
            Display d = manager.getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);
            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);
            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // The usable metrics exclude system decorations, so a shortfall in either dimension
            // counts; for example, a real height of 1920 against a usable 1794 leaves 126, giving
            // true.
            hasSoftwareKeys =  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        }else {
            boolean hasMenuKey = ViewConfiguration.get(ctx).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // An on-screen bar is assumed only when neither hardware key is reported.
            if (!hasMenuKey && !hasBackKey) {
                hasSoftwareKeys = true;
            }
        }
        return hasSoftwareKeys;
    }

    @Override
    public StatusBarStyle getStatusBarStyle() {
        return StatusBarStyle.STATUS_BAR_STYLE_GAME;
    }
    @Override
    protected boolean showTitleBarDivider() {
        return false;
    }

    private void initView() {
        coin = (TextView) findViewById(R.id.coin);
        coinCount = (TextView) findViewById(R.id.coin_count);
        // The collect view is the only one registered as a click listener here, and the null check
        // keeps initView from crashing on a layout without this id.
        View v = findViewById(R.id.collect_coin);
        if (null != v)
            v.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both figures are refetched on every resume, so returning from the record, friend or
        // result screens shows server values; the two requests are independent and can finish in
        // either order.
        getCoins();
        getCanCollectionCoins();
    }

    /**
     * Requests the collectable coin sum for the current user and shows it in coin.
     */
    private void getCanCollectionCoins() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        http.send(HttpRequest.HttpMethod.POST,
                "http://api.example:5006/tutong/app/landgrabordigtrap/myCanChargeSumCoins", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        HttpResp<Map<String, Integer>> result = JSON.parseObject(responseInfo.result, new TypeReference<HttpResp<Map<String, Integer>>>() {
                        });
                        // Only result code 10000 updates the view; any other code shows a generic
                        // server-error toast, and a transport failure leaves the text unchanged.
                        if (result.getResultCode() == 10000) {
                            Integer coins = result.getResult().get("coins");
                            // Values above 999 are capped for display: 1200 shows "999+", while
                            // 999 shows "999".
                            coin.setText(coins > 999 ? "999+" : String.valueOf(coins));
                        } else {
                            Utils.getInstance().showTextToast("服务器异常,请稍后重试....", mContext);
                        }
                    }
                }
        );
    }

    /**
     * Fetches the user's total coins into coinCount with the same result-code handling as
     * getCanCollectionCoins but no cap, so 1200 shows "1200".
     */
    private void getCoins() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        http.send(HttpRequest.HttpMethod.POST,
                "http://api.example:5006/tutong/app/landgrabordigtrap/myCoins", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        HttpResp<Map<String,Integer>> result = JSON.parseObject(responseInfo.result, new TypeReference<HttpResp<Map<String,Integer>>>(){});
                        if (result.getResultCode() == 10000) {
                            coinCount.setText(String.valueOf(result.getResult().get("coins")));
                        } else {
                            Utils.getInstance().showTextToast("服务器异常,请稍后重试....", mContext);
                        }
                    }
                }
        );
    }

    /**
     * Triggered by the collect view. On code 10000 it shows the server message in an AppToast,
     * sets the collectable count to 0 locally without refetching, and takes the new total from the
     * same response's "coins" entry.
     */
    public void collectCoin() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        http.send(HttpRequest.HttpMethod.POST,
                "http://api.example:5006/tutong/app/landgrabordigtrap/collectSumCoins", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        HttpResp<Map<String, Integer>> result = JSON.parseObject(responseInfo.result, new TypeReference<HttpResp<Map<String, Integer>>>() {
                        });
                        if (result.getResultCode() == 10000) {
                            AppToast toast = new AppToast(LandMainActivity.this);
                            toast.setText(result.getResultMsg());
                            toast.show();
                            coin.setText(String.valueOf(0));
                            coinCount.setText(String.valueOf(result.getResult().get("coins")));
                        } else {
                            Utils.getInstance().showTextToast("服务器异常,请稍后重试....", mContext);
                        }
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_CITY is handled; results for other request codes are ignored.
        switch (requestCode) {
            case REQUEST_CITY:
                // A cancelled picker or a missing data intent opens nothing.
                if (resultCode == RESULT_OK && null != data) {
                    String city = data.getStringExtra("result");
                    // The picked city is sent as "city" instead of the last_lat/last_lon pair used
                    // by the saved-position path in onClick, so DugLandActivity receives one form
                    // or the other.
                    Intent intent = new Intent(this, DugLandActivity.class).putExtra("city", city);
                    String inviteUserId = getIntent().getStringExtra(EXTR_INVITE_USER_ID);
                    // The invite id is forwarded only when non-empty, matching the onClick dig
                    // path and robLand.
                    if(!TextUtils.isEmpty(inviteUserId)) {
                        intent.putExtra(EXTR_INVITE_USER_ID, inviteUserId);
                    }
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each branch logs an analytics event before acting, except the help button.
        switch (v.getId()) {
            // Three ids fall through to one branch that opens the coin record screen.
            case R.id.coin_count:
            case R.id.icon_coin:
            case R.id.tip:
                MobclickAgent.onEvent(mContext, "goldrecord_click");
                startActivity(new Intent(this, CoinRecordActivity.class));
                break;
            case R.id.collect_coin:
                MobclickAgent.onEvent(mContext, "collectgoldcoins_click");
                collectCoin();
                break;
            case R.id.button_rob:
                MobclickAgent.onEvent(mContext, "robterritory_click");
                // A fix is requested only while GPS is on; the loading HUD shown here stays up
                // until locationResult, locationFilared, robLand's callbacks or onBackPressed
                // dismisses it.
                if (Utils.isOPenGPS(this)) {
                    SimpleHUD.showLoadingMessage(mContext, "搜寻中...", true);
                    MobclickAgent.onEvent(this, "land_rob");
                    // Passes this activity as the listener, so the outcome arrives in
                    // locationResult or locationFilared.
                    LocationUtil.getInstance(this).start(this);
                } else {
                    Utils.getInstance().showOpenGpsDialog(this);
                }
                break;
            case R.id.my_land:
                MobclickAgent.onEvent(mContext, "browsingrecord_click");
                intent = new Intent(this, MyRegionRecordActivity.class);
                intent.putExtra("action", "rob");
                intent.putExtra("visit", false);
                intent.putExtra("landMain", true);
                startActivity(intent);
                break;
            case R.id.button_dug:
                MobclickAgent.onEvent(mContext, "digger_click");
                if (Utils.isOPenGPS(this)) {
                    MobclickAgent.onEvent(this, "land_dug");
                    // A saved position skips the picker only if both values are non-empty; for
                    // example, a stored latitude with no longitude still opens the picker.
                    SharedPreferences sp = getSharedPreferences("dug_land_position", Context.MODE_PRIVATE);
                    String lat = sp.getString("last_lat","");
                    String lon = sp.getString("last_lon","");
                    if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                        intent = new Intent(this, DugLandActivity.class);
                        intent.putExtra("last_lat",lat);
                        intent.putExtra("last_lon",lon);
                        String inviteUserId = getIntent().getStringExtra(EXTR_INVITE_USER_ID);
                        if(!TextUtils.isEmpty(inviteUserId)) {
                            intent.putExtra(EXTR_INVITE_USER_ID, inviteUserId);
                        }
                        startActivity(intent);
                    } else {
                        // With no saved position, the picker is opened for a result, and
                        // onActivityResult then starts DugLandActivity with the chosen city.
                        intent = new Intent(this, NewsDestinationActivity.class);
                        intent.putExtra("destination", 2);
                        intent.putExtra("newActivity", true);
                        startActivityForResult(intent, REQUEST_CITY);
                    }
                } else {
                    Utils.getInstance().showOpenGpsDialog(this);
                }
                break;
            case R.id.my_dug:
                MobclickAgent.onEvent(mContext, "browsingrecord_click");
                // Opens the same record screen as my_land, but with action "dug" instead of "rob".
                intent = new Intent(this, MyRegionRecordActivity.class);
                intent.putExtra("action", "dug");
                intent.putExtra("visit", false);
                intent.putExtra("landMain", true);
                startActivity(intent);
                break;
            case R.id.button_record:
                MobclickAgent.onEvent(mContext, "browsingrecord_click");
                // Passes this screen's own action with visit true, and leaves out the landMain
                // flag that the other two record entries set.
                intent = new Intent(this, MyRegionRecordActivity.class);
                intent.putExtra("action", action);
                intent.putExtra("visit", true);
                startActivity(intent);
                break;
            case R.id.button_invite_friend:
                MobclickAgent.onEvent(mContext, "invitefriends_click");
                // The invite, give and get branches differ only in the "action" value; "game"
                // always carries this screen's action.
                intent = new Intent(this, FriendListActivity.class);
                intent.putExtra("action", "invite");
                intent.putExtra("game", action);
                startActivity(intent);
                break;
            case R.id.button_give_coin:
                MobclickAgent.onEvent(mContext, "giftgold_click");
                intent = new Intent(this, FriendListActivity.class);
                intent.putExtra("action", "give");
                intent.putExtra("game", action);
                startActivity(intent);
                break;
            case R.id.button_get_coin:
                MobclickAgent.onEvent(mContext, "askforgold_click");
                intent = new Intent(this, FriendListActivity.class);
                intent.putExtra("action", "get");
                intent.putExtra("game", action);
                startActivity(intent);
                break;
            case R.id.button_helper:
                startActivity(new Intent(this, VisitHerePlayExplainActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, any pending location request is stopped and the loading
        // HUD removed so neither outlives the screen.
        super.onBackPressed();
        LocationUtil.getInstance(this).stopLocation();
        SimpleHUD.dismiss();
    }

    /**
     * Sends the located position, address parts and user id to the grab endpoint; the response
     * code chooses between the result screen, the land info screen and an error toast.
     */
    private void robLand(AMapLocation loc) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // Latitude and longitude are sent as decimal strings built by concatenating with "".
        params.addBodyParameter("latitude", "" + loc.getLatitude());
        params.addBodyParameter("longitude", "" + loc.getLongitude());
        params.addBodyParameter("postCode", loc.getCityCode());
        params.addBodyParameter("address", loc.getAddress());
        params.addBodyParameter("city", loc.getCity());
        params.addBodyParameter("area", loc.getDistrict());
        params.addBodyParameter("province", loc.getProvince());
        String userId = UserConfig.getInstance().getUserId();
        params.addBodyParameter("userId", userId);
        String inviteUserId = getIntent().getStringExtra(EXTR_INVITE_USER_ID);
        // invitationUserId is added only for a non-empty invite id, so a plain launch sends no
        // such parameter.
        if(!TextUtils.isEmpty(inviteUserId)) {
            params.addBodyParameter("invitationUserId", inviteUserId);
        }

        http.send(HttpRequest.HttpMethod.POST,
                "http://api.example:5006/tutong/app/landgrabordigtrap/landGrab", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A transport failure also closes the HUD, so the loading overlay never
                        // stays after a failed request.
                        SimpleHUD.dismiss();
                        Utils.getInstance().showTextToast("请求失败,请稍后重试....", mContext);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        HttpResp<UserTerritory> result = JSON.parseObject(responseInfo.result, new TypeReference<HttpResp<UserTerritory>>() {
                        });
                        // Dismissed before branching, so the HUD closes on every server response,
                        // including unhandled codes.
                        SimpleHUD.dismiss();
                        int code = result.getResultCode();
                        // These five codes all open the result screen, passing the code itself as
                        // game_result along with the territory and the server message.
                        if (code == 10000 || code == 9997 || code == 9995 || code == 9998 || code == 9994 ) {
                            Intent intent = new Intent(mContext, LandGameResultActivity.class);
                            intent.putExtra("game_type", "rob");
                            intent.putExtra("game_result", code);
                            intent.putExtra("UserTerritory", result.getResult());
                            intent.putExtra("message", result.getResultMsg());
                            startActivity(intent);
                        } else if (9993 == code) {
                            Intent intent = new Intent(mContext, LandInfoActivity.class);
                            intent.putExtra("landId", "" + result.getResult().getId());
                            intent.putExtra("type", result.getResult().getType() == 1 ? "land" : "trip");
                            startActivity(intent);
                        } else if (code == 9996) {
                            Intent intent = new Intent(mContext, LandInfoActivity.class);
                            intent.putExtra("type", result.getResult().getType() == 1 ? "land" : "trip");
                            intent.putExtra("landId", "" + result.getResult().getId());
                            startActivity(intent);
                        } else {
                            Utils.getInstance().showTextToast("服务器异常,请稍后重试....", mContext);
                        }
                    }
                }
        );
    }

    @Override
    public void locationResult(AMapLocation loc) {
        // A null location ends the search quietly by closing the HUD, with no toast.
        if (loc != null) {
            robLand(loc);
        } else {
            SimpleHUD.dismiss();
        }
    }

    @Override
    public void locationFilared() {
        // Failure callback from LocationUtil: closes the HUD opened in onClick and asks the user
        // to retry.
        SimpleHUD.dismiss();
        Utils.getInstance().showTextToast("定位失败请稍后重试", this);
    }

}
