/*
 * Shows one record list in a fragment container, chosen from the launching intent. It reads the
 * user id, falling back to the logged-in user, and an action extra that selects traps, territories
 * or, for any other or missing value, the visit log. For traps and territories it also checks
 * whether the shown user is the logged-in one. It passes the resulting title string to
 * RegionRecordFragment, which branches on that exact string. getGold posts a collect-all request
 * and, on success, broadcasts GETGOLD_SUCCESS so the fragment zeroes its coin counts.
 */
package com.lanvotia.sameway.activity.visitHere;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.AppToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRegionRecordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Intent extra key for the list selector; its expected values are the two constants below.
     */
    public static final String INTENT_ACTION = "action";
    public static final String INTENT_ACTION_DUG_LAND = "dug";
    public static final String INTENT_ACTION_ROB_LAND = "rob";
    /**
     * Broadcast action sent after coins are collected; RegionRecordFragment listens for it and
     * resets every row's coin count to zero.
     */
    public static final String GETGOLD_SUCCESS = "get_gold_success";

    private Context context;
    /**
     * Read by RegionRecordFragment through a cast of its host activity as the user whose records
     * are requested, so it is set here before the fragment is added.
     */
    public String userId;
    boolean visitHere = false;
    String action = INTENT_ACTION_ROB_LAND;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        context = this;
        // An absent or empty "userId" extra falls back to the stored logged-in user id.
        userId = getIntent().hasExtra("userId") ? getIntent().getStringExtra("userId") : "";
        if (TextUtils.isEmpty(userId)) {
            userId = UserConfig.getInstance(this).getUserId();
        }
        visitHere = getIntent().getBooleanExtra("visit", false);
        // Overwrites the field's default; without the extra, action becomes null, which matches
        // neither constant and leads to the visit-record branch.
        action = getIntent().getStringExtra(MyRegionRecordActivity.INTENT_ACTION);
        initView();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The strings passed to newInstance must match those RegionRecordFragment compares against
		// exactly; for other users they start with "TA", while the visible titles use "Ta".
		if (INTENT_ACTION_DUG_LAND.equals(action)) {
			if (userId.equals(UserConfig.getInstance().getUserId())) {
				setTitle("我的陷阱");
                transaction.replace(R.id.container, RegionRecordFragment.newInstance("我的陷阱")).commit();
			} else {
                setTitle("Ta拥有的陷阱");
                transaction.replace(R.id.container,RegionRecordFragment.newInstance("TA拥有的陷阱")).commit();
			}
        } else if (INTENT_ACTION_ROB_LAND.equals(action)) {
			if (userId.equals(UserConfig.getInstance().getUserId())) {
                setTitle("我的领地");
                transaction.replace(R.id.container,RegionRecordFragment.newInstance("我的领地")).commit();
			} else {
                setTitle("Ta拥有的领地");
                transaction.replace(R.id.container,RegionRecordFragment.newInstance("TA拥有的领地")).commit();
			}
        } else {
            setTitle("访问记录");
            transaction.replace(R.id.container,RegionRecordSignFragment.newInstance("访问记录")).commit();
		}
        
		
    }

    @Override
	public StatusBarStyle getStatusBarStyle() {
		// Trap lists use the trip style; every other action, including none, uses the game style.
		if(INTENT_ACTION_DUG_LAND.equals(getIntent().getStringExtra(INTENT_ACTION))){
			return StatusBarStyle.STATUS_BAR_STYLE_TRIP;
		}
		return StatusBarStyle.STATUS_BAR_STYLE_GAME;
	}


    @Override
    protected boolean showTitleBarDivider() {
        return false;
    }

    private void initView() {
        titleNext.setVisibility(View.GONE);
    }

    /**
     * Type "2" collects trap coins and "1" territory coins, matching the screen's action. Result
     * code 10000 shows the server message in an AppToast and broadcasts GETGOLD_SUCCESS. Any other
     * code shows the message as a plain toast. Network failures show a generic error, and
     * unparsable JSON is only printed.
     */
    private void getGold() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        if(INTENT_ACTION_DUG_LAND.equals(action)){
            params.addBodyParameter("type", "2");            //设置全部领取金币为陷阱
        }else{
            params.addBodyParameter("type", "1");            //设置全部领取金币为领主
        }

        String url = "http://api.game-server.example:5006/tutong/app/landgrabordigtrap/collectAllLordOrTrapCoins";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.getInstance().showTextToast(R.string.error_network, context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
                String json = responseInfo.result;
                try {
                    JSONObject obj = new JSONObject(json);
                    int resultCode = obj.optInt("resultCode");
                    if (10000 == resultCode) {
                        AppToast toast = new AppToast(context);
                        toast.setText(obj.optString("resultMsg"));
                        toast.show();
                        sendBroadcast(new Intent(GETGOLD_SUCCESS));
                    } else {
                        Utils.getInstance().showTextToast(obj.optString("resultMsg"), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title-bar next button triggers the collect-all request.
            case R.id.title_next:
                getGold();
                break;
        }

    }
    @Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}
}
