/*
 * Base callback for xUtils HTTP requests whose response body is a JSON object carrying a
 * resultCode field. Each success is parsed once: code 30008 diverts to the re-login flow instead
 * of the subclass, and any other code goes to the abstract two-argument onSuccess. Failures are
 * ignored unless a subclass overrides onFailure. The static helpers tear down session state.
 * showDialogForReLogin launches the logout prompt activity, stops the socket service and clears
 * the user singleton and the cached relationship maps. logout blanks and saves the stored profile,
 * stops IM, removes the social logins and returns to the login screen.
 */
package com.lanvotia.sameway.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.SocketService;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.dialog.TopLogoutDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestCallBackChild extends RequestCallBack<String> {


    /**
     * Subclass hook; httpResult is always the empty string here, because "result" is read only in
     * the 30008 case, so subclasses must parse responseInfo.result themselves.
     */
    public abstract void onSuccess(ResponseInfo<String> responseInfo, String httpResult);

    @Override
    public void onFailure(HttpException error, String msg) {
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            JSONObject o = new JSONObject(responseInfo.result);
            // A body that is not JSON, or that lacks resultCode, throws here, and then neither the
            // re-login flow nor the subclass runs.
            String resultCode = o.getString("resultCode");
            String httpResult = "";

            if ("30008".equals(resultCode)) {
                // "result" is optional; when it is missing, the empty string makes the prompt fall
                // back to its default text.
                if (o.has("result"))
                    httpResult = o.getString("result");
                showDialogForReLogin(httpResult);
            } else {
                onSuccess(responseInfo, httpResult);
            }
        } catch (JSONException e) {
            // Parse errors are only printed to the log; the subclass is never notified.
            e.printStackTrace();
        }
    }

    private static CustomDialog cdialog;

    public static void showDialogForReLogin(String backInfo) {
        // When the main activity reference is null, nothing happens: no prompt appears and the
        // session state is kept.
        if (MainActivity.mainActiviy != null) {
            String result = backInfo;
            if (TextUtils.isEmpty(result)) {
                result = "确定退出登录？";
            }
            SameWayApplication context = SameWayApplication.getContext();
            Intent intent = new Intent(context, TopLogoutDialog.class);
            intent.putExtra("result", result);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            context.stopService(new Intent(context, SocketService.class));
            // The user singleton and the cached follow, friend and remark maps are cleared so that
            // a later login does not see stale data.
            UserConfig.setInstance(null);
            SameWayApplication.staticUserFollowMap.clear();
            SameWayApplication.staticUserFriendMap.clear();
            SameWayApplication.staticUserRemarkMap.clear();
        }
    }

    /**
     * Expects MainActivity.mainActiviy to be set, since it is dereferenced without a check. Stored
     * fields are blanked and saved before IM, binding and the OAuth grants are torn down.
     */
    public static void logout() {
        MobclickAgent.onProfileSignOff();
        Context context = SameWayApplication.getContext();

        UserConfig.getInstance(context).setUserPassword("");
        UserConfig.getInstance(context).setUserId("");
        UserConfig.getInstance(context).setUserPhotoUrl("");
        // 偏好城市
        UserConfig.getInstance(context).setTargetArea("");

        UserConfig.getInstance(context).setSystemAccount("");
        UserConfig.getInstance(context).setNickName("");
        UserConfig.getInstance(context).setSex("");
        //用户年龄
        UserConfig.getInstance(context).setAge("");
        // 签名
        UserConfig.getInstance(context).setSign("");
        UserConfig.getInstance(context).setLocation("");
        // 手机
        UserConfig.getInstance(context).setBandPhone("");
        // 生日
        UserConfig.getInstance(context).setBrithday("");

        // 手机号是否绑定
        UserConfig.getInstance(context).setIsBindPhone("");
        //名人认证
        UserConfig.getInstance(context).setBandCelebrityStatus("");
        //名人认证描述
        UserConfig.getInstance(context).setBandCelebrityDetails("");
        UserConfig.getInstance(context).clear(context);
        UserConfig.getInstance(context).save(context);

        IMManager.getInstance(context).stopConnect();
        Utils.setBind(context, false);
        UMSocialService mController = SameWayApplication.mController;

        // Removes the stored WeChat, QQ and Sina Weibo authorizations; the null listener means the
        // outcomes are not observed.
        mController.deleteOauth(context, SHARE_MEDIA.WEIXIN, null);
        mController
                .deleteOauth(context, SHARE_MEDIA.QQ, null);
        mController.deleteOauth(context,
                SHARE_MEDIA.SINA, null);

        Intent intent = new Intent(MainActivity.mainActiviy, LoginActivity.class);
        MainActivity.mainActiviy.startActivity(intent);

        MainActivity.mainActiviy.stopService(new Intent(MainActivity.mainActiviy,
                SocketService.class));
        // The main activity finishes only after LoginActivity has been started, so the login
        // screen takes its place.
        MainActivity.mainActiviy.finish();
        SameWayApplication.staticUserRemarkMap.clear();
        SameWayApplication.staticUserFollowMap.clear();
        SameWayApplication.staticUserFriendMap.clear();


    }


}
