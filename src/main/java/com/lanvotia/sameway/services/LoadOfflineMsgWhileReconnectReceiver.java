/*
 * Fetches the messages the server held while the client was offline, usually after
 * ConnectivityReceiver's broadcast. onReceive throttles repeat broadcasts, then loadOfflineMessage
 * posts the user id. On success it passes each returned entry through handlerOfflineData to
 * IMMessageListener.handlerMessage with a fresh receive sequence number, and then
 * removeOfflineMessage asks the server to delete them. The static isReceiving flag blocks a second
 * fetch while one is in flight, and every response callback clears it.
 */
package com.lanvotia.sameway.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.im.IMMessageListener;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadOfflineMsgWhileReconnectReceiver extends BroadcastReceiver {

	public static final String ACTION = "LOAD_OFFLINE_MSG_WHILE_RECONECT_RECEIVER";
	public static boolean isReceiving = false;// 防止短时间重复收到消息反复拉去，导致消息在界面重复显示
	public static long _lastConnectionTime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		long temp = System.currentTimeMillis();

		LogUtil.i("chenyl", "接收广播时间间隔=" + (temp - _lastConnectionTime));
		// The timestamp is updated even when the broadcast is skipped, so the window slides: with
		// a fetch at t=0, broadcasts at 3000 and 6000 ms are both dropped because each is under
		// 5000 ms after the one before. The initial 0 lets the first broadcast through.
		if (temp - _lastConnectionTime < 5000) {
			// 在最后一次收到广播5秒内，不重复拉取离线消息
			_lastConnectionTime = temp;
			return;
		}
		_lastConnectionTime = temp;
		String userId = UserConfig.getInstance(context.getApplicationContext())
				.getUserId();
		LogUtil.i("chenyl", "接收到拉取离线消息的广播，准备拉取....");
		if (!TextUtils.isEmpty(userId)) {
			loadOfflineMessage(context, userId);
		}
	}

	/**
	 * 获取离线消息
	 * 
	 * @param context
	 */
	private void loadOfflineMessage(final Context context, final String userId) {
		LogUtil.i("chenyl", "发送拉取请求");
		// A call made while a fetch is in flight is dropped, not queued.
		if (!isReceiving) {
			isReceiving = true;
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", userId);

			String remoteInterface = "http://api.app.example:5006/app/notice/queryOffLineMsg";

			http.send(HttpRequest.HttpMethod.POST, remoteInterface, params,
					new RequestCallBackChild() {

						@Override
						public void onFailure(HttpException error, String msg) {
							isReceiving = false;
							LogUtil.i("chenyl", "拉取失败！");

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo,
								String ret) {
							try {
								LogUtil.i("chenyl", "拉取离线消息成功！");
								JSONObject jsonObj = new JSONObject(
										responseInfo.result);
								String resultCode = jsonObj
										.getString("resultCode");
								LogUtil.i("sameway", "resultCode=" + jsonObj);
								isReceiving = false;
								
								// Only "10000" with a "result" array processes and deletes
								// messages; "9999" and every other code show the same
								// tip_server_fail toast, and the last branch also logs. A
								// JSONException skips the rest, and finally still clears the flag.
								if ("10000".equals(resultCode)) {
									if (jsonObj.has("result")) {
										JSONArray res = jsonObj
												.getJSONArray("result");
										// The delete request is sent only after every entry has
										// been handed on; if an entry throws JSONException partway
										// through, removeOfflineMessage is never called.
										handlerOfflineData(res, context, userId);
										removeOfflineMessage(context, userId);

									}
								} else if ("9999".equals(resultCode)) {
									// 表明查询异常
									Utils.getInstance().showTextToast(
											context.getResources().getString(
													R.string.tip_server_fail),
											context);
								} else {
									// 查询失败
									Utils.getInstance().showTextToast(
											context.getResources().getString(
													R.string.tip_server_fail),
											context);
									
									LogUtil.i("chenyl", "拉取离线消息失败！");
								}
								
								isReceiving = false;
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								isReceiving = false;
							}
						}

					});
		}
	}

	/**
	 * 对离线消息进行逐个解析
	 * 
	 * @param res
	 * @param context
	 * @param userId
	 * @throws JSONException
	 */
	private void handlerOfflineData(JSONArray res, Context context,
			String userId) throws JSONException {
		if (res != null) {
			int len = res.length();
			for (int i = 0; i < len; i++) {
				JSONObject chatJsonObj = res.getJSONObject(i);
				// Missing fields default to the empty string, not null.
				String fromUser = "";
				String fromNick = "";
				String fromImage = "";
				String toUser = "";
				String content = "";
				String createTime = "";
				if (chatJsonObj.has("fromUser")) {
					fromUser = chatJsonObj.getString("fromUser");
				}
				if (chatJsonObj.has("fromNick")) {
					fromNick = chatJsonObj.getString("fromNick");
				}
				if (chatJsonObj.has("fromImage")) {
					fromImage = chatJsonObj.getString("fromImage");
				}
				if (chatJsonObj.has("toUser")) {
					toUser = chatJsonObj.getString("toUser");
				}
				if (chatJsonObj.has("content")) {
					content = chatJsonObj.getString("content");
				}
				if (chatJsonObj.has("createTime")) {
					createTime = chatJsonObj.getString("createTime");
				}
				String msgId = "";
				if (chatJsonObj.has("msgId")) {
					msgId = chatJsonObj.getString("msgId");
				} else {
					// An entry without msgId gets a random UUID, so the same entry fetched twice
					// would get two different ids.
					msgId = UUID.randomUUID().toString();
				}

				int msgType = chatJsonObj.optInt("type");
				JSONObject extJson = chatJsonObj.optJSONObject("extJSON");

				// 消息的接收序号
				int receiveSequence = SameWayApplication
						.getReceiveSequence();
				receiveSequence++;
				// 将接收消息序号保存起来
				SameWayApplication.saveReceiveSequence(receiveSequence);

				long time = 0L;

				// If parse throws ParseException, time stays 0 and the message is still passed on.
				try {
					time = DataUtil.sdfs.parse(createTime).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				IMMessageListener.handlerMessage(context, toUser,
						content, fromUser, time, msgId, receiveSequence,
						fromNick, fromImage, msgType, extJson);

			}
		}
	}

	/**
	 * Static so it can run from the fetch callback; the response content is not acted on, and
	 * every outcome only clears isReceiving.
	 */
	private static void removeOfflineMessage(Context context, String userId) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);

		String remoteInterface = "http://api.app.example:5006/app/notice/delOffLineMsg";

		http.send(HttpRequest.HttpMethod.POST, remoteInterface, params,
				new RequestCallBackChild() {

					@Override
					public void onFailure(HttpException error, String msg) {

						isReceiving = false;

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String ret) {
						try {
							JSONObject jsonObj = new JSONObject(
									responseInfo.result);
							String resultCode = jsonObj
									.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + jsonObj);
							if ("10000".equals(resultCode)) {
								if (jsonObj.has("result")) {
								}
								isReceiving = false;
							} else if ("9999".equals(resultCode)) {
								// 表明查询异常

								isReceiving = false;
							} else {
								// 查询失败
								isReceiving = false;
							}
							isReceiving = false;
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							isReceiving = false;
						}
					}

				});
	}
}
