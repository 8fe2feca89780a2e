/*
 * Logs a user in by phone and password through a signed POST. It then stores the returned profile
 * in UserConfig, connects to the messaging server on a background thread and, back on the main
 * thread, opens the next screen. Every failure path (network error, non-success code, unreadable
 * reply) shows a toast and goes through loginFailed. loginFailed reopens the login screen unless
 * the caller already is that screen.
 */
package com.lanvotia.sameway.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.ChooseDestinationActivity;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号+密码登录：登录成功后保存用户信息、连接即时通讯服务器，然后进入首页
 * (没有目的地时先选目的地)；失败时提示服务器返回的信息。
 */
public class HttpUtil {

    /**
     * Lazily created single instance shared by all callers; getInstance is synchronized so two
     * threads cannot create two instances.
     */
    private static HttpUtil instance;
    /**
     * Handler bound to the main looper, used to come back from the messaging connect thread before
     * starting activities.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private HttpUtil() {
    }

    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /**
     * 登录
     *
     * @param context  发起登录的界面，登录成功后关闭
     * @param phone    手机号
     * @param password 密码(明文，和UserConfig里保存的一样)
     * @param isShowDialog 是否显示"正在登录"
     * @param tag      传给首页的login参数("login"/"tutong")
     */
    public void startLoginAsyncTask(final Context context, final String phone, final String password,
                                    final boolean isShowDialog, final String tag) {
        // HttpUtilsSign adds the token, timestamp, device id and verify signature to params just
        // before sending.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);
        // The key is the phone number's UTF-8 bytes padded or cut to 24, and the encrypted
        // password travels as Base64 text.
        params.addBodyParameter("password", DES3Utils.encryptMode(password, DES3Utils.build3DesKey(phone)));
        if (isShowDialog) {
            // Both callbacks dismiss the loading dialog first, whether or not it was shown.
            SimpleHUD.showLoadingMessage(context, "正在登录，请稍候...", false);
        }
        String url = "http://api.app.example:5006/tutong/app/userAccount/login";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String msg) {
                SimpleHUD.dismiss();
                Utils.getInstance().showTextToast(context.getString(R.string.tip_network_fail), context);
                // A network failure also goes to loginFailed, so a login started from another
                // screen ends on the login screen with the phone passed along.
                loginFailed(context, phone);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
                SimpleHUD.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    LogUtil.i("sameway", "登录返回:" + json);
                    // getString throws JSONException when resultCode is missing, which ends in the
                    // generic failure toast below.
                    String resultCode = json.getString("resultCode");
                    // Only the code 10000 counts as success; any other code goes to the
                    // server-message branch.
                    if ("10000".equals(resultCode)) {
                        JSONObject obj = json.getJSONObject("result");
                        // id is required (getString). The other fields use optString, so missing
                        // ones are stored as empty strings.
                        final String id = obj.getString("id");
                        UserConfig user = UserConfig.getInstance(context);
                        user.setUserId(id);
                        user.setUserPhone(phone);
                        // The plain password is stored, not the encrypted one, so a later call can
                        // pass it back in.
                        user.setUserPassword(password);
                        user.setLoginType("4");
                        user.setToken(obj.optString("token"));
                        user.setUserSecretKey(obj.optString("secretKey"));
                        user.setNickName(obj.optString("nickName"));
                        user.setUserPhotoUrl(obj.optString("headIcon"));
                        user.setSex(obj.optString("sex"));
                        user.setTargetArea(obj.optString("targetArea"));
                        user.setSystemAccount(obj.optString("systemAccount"));
                        user.setIsBindPhone(obj.optString("isBindPhone"));
                        user.setBrithday(obj.optString("birthday"));
                        user.setSign(obj.optString("sign"));
                        user.setLev(obj.optString("lev"));
                        // save runs after all the setters, so the whole profile is persisted in
                        // one go.
                        user.save(context);
                        // Connecting runs off the main thread. Its result is only logged, so
                        // navigation goes on even when the connection fails.
                        new Thread() {
                            public void run() {
                                boolean flag = IMManager.getInstance(context).connect(id, context);
                                LogUtil.i("sameway", "登录后连接即时通讯服务器:" + flag);
                                // goOn starts activities, so it is posted back to the main thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        goOn(context, tag);
                                    }
                                });
                            }
                        }.start();
                    } else {
                        String resultMsg = json.optString("resultMsg");
                        // An empty or missing resultMsg falls back to a generic failure text.
                        if (TextUtils.isEmpty(resultMsg)) {
                            resultMsg = "登录失败!";
                        }
                        Utils.getInstance().showTextToast(resultMsg, context);
                        loginFailed(context, phone);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.getInstance().showTextToast("登录失败!", context);
                    loginFailed(context, phone);
                }
            }
        });
    }

    /** 登录成功：没有目的地先选目的地，否则进入首页 */
    private void goOn(Context context, String tag) {
        Intent intent;
        // targetArea was just saved from the login reply. An empty one sends the user to choose a
        // destination first, with logintype 1; otherwise the main screen opens with tag as login.
        if (TextUtils.isEmpty(UserConfig.getInstance(context).getTargetArea())) {
            intent = new Intent(context, ChooseDestinationActivity.class);
            intent.putExtra("logintype", 1);
        } else {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("login", tag);
        }
        context.startActivity(intent);
        // Finishing applies only when the context is an Activity; other contexts just start the
        // new screen.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** 登录失败：在登录界面时留在原处，否则打开登录界面 */
    private void loginFailed(Context context, String phone) {
        // On the login screen itself nothing happens and the user can retry; from any other screen
        // the login screen opens and the current one closes.
        if (context instanceof LoginActivity) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("phoneNumber", phone);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
