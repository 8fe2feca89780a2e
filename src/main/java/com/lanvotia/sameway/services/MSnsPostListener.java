/*
 * Handles share callbacks from the Umeng social SDK by showing a toast when sharing starts and
 * another on success. When completion code 200 arrives and a user id is known, invCollect posts
 * the user id, activityId, type and shareUrl to the server. Other completion codes show nothing.
 * The server's reply is only logged, and failures are ignored.
 */
package com.lanvotia.sameway.services;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONException;
import org.json.JSONObject;

public class MSnsPostListener implements SocializeListeners.SnsPostListener {

	private Context context;
	private String userId;
	private String activityId;
	private String type;
	private String shareUrl;

	/**
	 * Sets only the context, so userId stays null and onComplete never reports the share.
	 */
	public MSnsPostListener(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The user id is read once here; a later login or logout does not change it.
	 */
	public MSnsPostListener(Context mCon, String activityId, String type,
			String shareUrl) {
		super();
		this.userId = UserConfig.getInstance(mCon).getUserId();
		this.context = mCon;
		this.activityId = activityId;
		this.type = type;
		this.shareUrl = shareUrl;
	}

	@Override
	public void onStart() {
		Toast.makeText(context, "分享中...", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
		if (eCode == 200) {
			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			if (!TextUtils.isEmpty(userId))
				invCollect();
		}
	}

	private void invCollect() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("activityId", activityId);
		params.addBodyParameter("type", type);
		params.addBodyParameter("shareUrl", shareUrl);

		String remoteInterface = "http://admin.app.example:5009/app/share/insertShare";

		// No retry: both callbacks only log or do nothing, so a failed report is lost.
		http.send(HttpRequest.HttpMethod.POST, remoteInterface, params,
				new RequestCallBackChild() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String ret) {
						try {
							JSONObject jsonObj = new JSONObject(
									responseInfo.result);
							String resultCode = jsonObj
									.getString("resultCode");
							// Every result code leads to the same outcome, the log line above; a
							// JSONException only prints its stack trace.
							LogUtil.i("sameway", "resultCode=" + resultCode);
							if ("10000".equals(resultCode)) {

							} else if ("9999".equals(resultCode)) {

							} else {
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

}
