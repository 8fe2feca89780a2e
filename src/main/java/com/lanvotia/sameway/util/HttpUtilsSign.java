/*
 * Extends the xUtils HttpUtils so every send first signs its parameters. It adds a token, a
 * timestamp and a device string, hashes all text parameters with a secret, and attaches the hash
 * as both a body parameter and a verify header. Signed-in users use their own token and secret
 * key; others use a device-based token and APIClient.singKey.
 */
package com.lanvotia.sameway.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.model.UserConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 带签名的HttpUtils：发送前加上token、timestamp、deviceid和verify(参数和请求头)，
 * 签名方法同APIClient.post(url, true, ...)
 */
public class HttpUtilsSign extends HttpUtils {

	public HttpUtilsSign() {
		super();
	}

	@Override
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		// A null params object is replaced, so signing always has somewhere to add its fields.
		if (params == null) {
			params = new RequestParams();
		}
		sign(params);
		return super.send(method, url, params, callBack);
	}

	private void sign(RequestParams params) {
		Context context = SameWayApplication.getContext();
		UserConfig user = UserConfig.getInstance(context);
		String macAddress = Utils.getInstance().getUUIDForSign(context);
		String imie = Utils.getInstance().getTelephonyManager(context).getDeviceId();
		// An empty device id becomes 0, so the device string always keeps four parts.
		if (TextUtils.isEmpty(imie)) {
			imie = "0";
		}
		String token = user.getToken();
		// 未登录(没有token或用户id)时用设备标识和公共密钥
		boolean signedIn = !TextUtils.isEmpty(token) && !TextUtils.isEmpty(user.getUserId());
		if (signedIn) {
			params.addBodyParameter("token", token);
		} else {
			params.addBodyParameter("token", "deviceid_" + macAddress);
		}
		// The current time in milliseconds, as decimal text.
		params.addBodyParameter("timestamp", Long.valueOf(new Date().getTime()).toString());
		// Joined with double underscores: version name, Android release, device id or 0, and the
		// same UUID used in the fallback token.
		params.addBodyParameter("deviceid", Utils.getInstance().getVersionName(context) + "__"
				+ String.format(Locale.getDefault(), "Android%s", android.os.Build.VERSION.RELEASE)
				+ "__" + imie + "__" + macAddress);
		// verify is computed after the other fields are added and before itself, so it covers
		// token, timestamp and deviceid but not its own value.
		String verify = getSign(params, signedIn ? user.getUserSecretKey() : APIClient.singKey);
		params.addBodyParameter("verify", verify);
		params.addHeader("verify", verify);
	}

	/**
	 * 签名：全部文字参数按参数名排序，值依次连起来再接上密钥，取MD5
	 */
	private static String getSign(RequestParams requestParams, String secretKey) {
		// TreeMap orders by key, so the value order is fixed: for params b=2 and a=1 the hashed
		// text is 12 followed by the secret. Only text params are taken.
		Map<String, String> params = new TreeMap<String, String>(requestParams.getStringParams());
		StringBuilder sb = new StringBuilder();
		for (String value : params.values()) {
			// 值为null的参数不参与签名
			if (value != null) {
				sb.append(value);
			}
		}
		sb.append(secretKey);
		return MD5Util.string2MD5(sb.toString());
	}
}
