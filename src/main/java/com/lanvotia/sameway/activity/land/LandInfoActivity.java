/*
 * Shows the details of one territory, either a land or a trap, chosen by an ID passed in the
 * Intent. onCreate styles a transparent title bar, picks a provisional background from the
 * Intent's type extra, and starts getLandInfo. When the server reply arrives, the background is
 * chosen again from the territory's own type, and a RobLandInfoFragment or TrapInfoFragment is
 * placed in the container along with the result code.
 */
package com.lanvotia.sameway.activity.land;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserTerritory;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.StatusBarCompatUtils.StatusBarCompat;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * The title bar, content layout and mContentView views used here come from BaseActivity.
 */
public class LandInfoActivity extends BaseActivity {
    /**
     * Intent keys and type values that LandGameResultActivity uses to open this screen.
     */
    public final static String INTENT_LAND_TYPE = "type";
    public final static String INTENT_LAND_ID = "landId";
    public final static String INTENT_TYPE_LAND = "land";
    public final static String INTENT_TYPE_TRIP = "trip";
    private UserTerritory territory;
    /**
     * Sent as the "id" body parameter; it stays null if the Intent has no INTENT_LAND_ID extra.
     */
    String landId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        // White title text and a transparent bar, so the title shows over the full-screen
        // background drawable.
        titleBack.setTextColor(Color.WHITE);
        titleText.setTextColor(Color.WHITE);
        titleBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_nav_return, 0, 0, 0);
        titleBarLayout.setBackgroundColor(Color.TRANSPARENT);
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
        // 设置顶部导航栏沉浸式
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT, true);

        Intent intent = getIntent();
        landId = intent.getStringExtra(INTENT_LAND_ID);
        // Only the exact value INTENT_TYPE_LAND gets the land background; a missing or other type
        // gets the trap one until the server reply corrects it.
        if (INTENT_TYPE_LAND.equals(intent.getStringExtra(INTENT_LAND_TYPE)))
            setLandBG();
        else
            setTrapBG();
        getLandInfo();

        // Keep the title bar below the transparent status bar
        StatusBarCompat.setFitsSystemWindows(this.getWindow(), false);
        // With fitsSystemWindows off, content draws under the status bar, so the title bar is
        // pushed down by padding_status_bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBarLayout
                .getLayoutParams();
        params.topMargin = (int) this.getResources().getDimension(
                R.dimen.padding_status_bar);
        titleBarLayout.setLayoutParams(params);

    }

    private void setTrapBG() {
        setTitle("陷阱详情");
        mContentView.setBackgroundResource(R.drawable.trap_bg1);

    }

    /**
     * Sets the animated flag background and starts it at once; the cast needs land_info_flag_anim
     * to be an animation drawable.
     */
    private void setLandBG() {
        mContentView.setBackgroundResource(R.drawable.land_info_flag_anim);
        AnimationDrawable anim = (AnimationDrawable) mContentView
                .getBackground();
        anim.start();
        setTitle("领地详情");
    }

    @Override
    public StatusBarStyle getStatusBarStyle() {
        return StatusBarStyle.STATUS_BAR_STYLE_TRANSPARENT;
    }

    @Override
    protected boolean showTitleBarDivider() {
        return false;
    }

    /**
     * Posts the current user id and landId. On success it stores the territory and places the
     * matching fragment; on a network error it only shows a toast.
     */
    public void getLandInfo() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        params.addBodyParameter("id", landId);
        http.send(HttpRequest.HttpMethod.POST, "http://api.landgame.example:5006/game/app/landgrabordigtrap/lordOrTrapInfo", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Utils.getInstance().showTextToast(R.string.error_network, SameWayApplication.getInstance());
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> resp) {
                        HttpResp<UserTerritory> result = JSON.parseObject(resp.result,
                                new TypeReference<HttpResp<UserTerritory>>() {
                                });

                        int resultCode = result.getResultCode();

                        territory = result.getResult();
                        // Codes 10000 and 9998 both carry a territory to show, and the code is
                        // passed on so the fragment can tell them apart.
                        if (resultCode == 10000 || resultCode == 9998) {
                            // Type 1 is land; every other type is shown as a trap, matching the
                            // type rule in LandGameResultActivity.
                            if (1 == territory.getType()) {
                                setLandBG();
                                // commitAllowingStateLoss lets the replace go through even if the
                                // reply arrives after the activity has saved its state.
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container,
                                                RobLandInfoFragment.newInstance(territory, resultCode)).commitAllowingStateLoss();

                            } else {
                                setTrapBG();
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container,
                                                TrapInfoFragment.newInstance(territory, resultCode)).commitAllowingStateLoss();
                            }

                        } else {
                            // For any other code, the server's own message is shown and the
                            // container stays empty.
                            Utils.getInstance().showTextToast(result.getResultMsg(), mContext);
                        }
                    }

                });
    }

}
