/*
 * Sends POST requests through one shared AsyncHttpClient, optionally signing them first. For a
 * signed call, post adds token, timestamp and deviceid parameters, then getSign reads every URL
 * parameter back out of RequestParams by reflection, joins the values in key order, appends a
 * secret and returns the MD5 hash, which is sent as the verify parameter and header. The static
 * token is written by post and read by getSign, so the secret getSign chooses depends on the most
 * recent signed post. getSignTreeMap hashes a caller-built sorted map the same way but always with
 * singKey.
 */
package com.lanvotia.sameway.util;

import android.os.Build;
import android.text.TextUtils;

import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.model.UserConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络请求客户端
 */
public class APIClient {

    // 未登录时使用的签名密钥
    public static final String singKey = "YOUR_SIGN_KEY";

    /**
     * Reloaded from UserConfig on every signed post; if getSign is called before any signed post,
     * this is still null and singKey is used.
     */
    private static String token = null;

    /**
     * Shared by every request, so a header added with addHeader applies to requests made through
     * this client afterwards.
     */
    static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Unsigned variant: params go out exactly as the caller built them.
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler apiCallback) {

        post(url, false, params, apiCallback);

    }

    /**
     * 网络请求API
     *
     * @param url
     * @param needSign    否需要签名验证
     * @param params
     * @param apiCallback
     */
    public static void post(String url, boolean needSign, RequestParams params, AsyncHttpResponseHandler apiCallback) {

        if (needSign) {
            // Used both in the fallback token and as the last part of deviceid.
            String macAddress = Utils.getInstance().getUUIDForSign(SameWayApplication.getContext());
            String imie = Utils.getInstance().getTelephonyManager(SameWayApplication.getContext()).getDeviceId();
            // An empty device id becomes "0", so deviceid always has four "__"-separated parts.
            if (TextUtils.isEmpty(imie)) {
                imie = "0";
            }
            token = UserConfig.getInstance(SameWayApplication.getContext()).getToken();
            // Without both a token and a user id the request is treated as logged out and the
            // token becomes "deviceid_" plus the device UUID.
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(UserConfig.getInstance(SameWayApplication.getContext()).getUserId())) {
                params.put("token", "deviceid_" + macAddress);
            } else {
                params.put("token", token);
            }

            // Milliseconds since the epoch, sent as a decimal string.
            params.put("timestamp", Long.valueOf(new Date().getTime()).toString());
            // For example, version name 1.2 on Android 9 with no device id gives
            // "1.2__Android9__0__" followed by the UUID.
            params.put("deviceid", Utils.getInstance().getVersionName(SameWayApplication.getContext()) + "__" + String.format(Locale.getDefault(), "Android%s", android.os.Build.VERSION.RELEASE) + "__" + imie + "__" + macAddress);
            // Signed only after token, timestamp and deviceid are added so they are covered;
            // verify itself is added afterwards and is not part of its own input.
            String verify = getSign(params);
            params.put("verify", verify);
            // The same signature also travels as a request header.
            client.addHeader("verify", verify);
        }
        client.post(url, params, apiCallback);
    }

    /**
     * 签名验证
     *
     * @param requestParams
     * @return
     */
    public static String getSign(RequestParams requestParams) {
        // 从RequestParams对象中，利用反射获取urlParams这个ConcurrentHashMap对象
        // 遍历urlParams，获取键值对
        Map<String, String> params = new TreeMap<>();
        // Reflection reaches the private urlParams map; if it fails, the error is printed, the map
        // stays empty and the signature covers only the secret.
        try {
            Field field = requestParams.getClass().getDeclaredField("urlParams");
            field.setAccessible(true);
            // get the object for the field
            ConcurrentHashMap<String, String> param = (ConcurrentHashMap<String, String>) field.get(requestParams);
            field.setAccessible(false);
            // The TreeMap sorts by key, so with a=1 and b=2 the string is "12" followed by the
            // secret, whatever order the parameters were put in.
            for (Map.Entry<String, String> entry : param.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        Collection<String> c = params.values();
        StringBuilder sb = new StringBuilder();
        for (String str : c) {
            sb.append(str);
        }
        // 最后链接secrectKey
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(UserConfig.getInstance(SameWayApplication.getContext()).getUserId())) {
            sb.append(singKey);
        } else {
            sb.append(UserConfig.getInstance(SameWayApplication.getContext()).getUserSecretKey());
        }
        String sign = MD5Util.string2MD5(sb.toString());
        return sign;

    }

    /**
     * Each value is appended through its string form, and singKey is always the secret, whatever
     * the login state.
     */
    public static String getSignTreeMap(TreeMap<String, Object> params) {
        Collection<Object> c = params.values();
        StringBuilder sb = new StringBuilder();
        for (Object str : c) {
            sb.append(str);
        }
        // 最后链接secrectKey
        sb.append(singKey);
        String sign = MD5Util.string2MD5(sb.toString());
        return sign;

    }
}
