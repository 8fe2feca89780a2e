/*
 * Packs the polling request into a MessageProtocol as JSON with sid, fromUser, token, deviceId and
 * ts. The setters must be called before encodeMessage, and replies are not decoded here.
 */
package com.lanvotia.sameway.im.imclient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UDP推送的轮询请求，每次轮询发送一次
 *
 */
public class UdpRequest extends Request {

	private String fromUser; // 当前用户编号
	private String token; // 用户token
	private String deviceId; // 设备编号
	private long ts; // 客户端协议消息时间

	@Override
	public MessageProtocol encodeMessage(byte type, int seq) {
		MessageProtocol protocol = null;
		try {
			JSONObject jsonObj = new JSONObject();
			// In org.json, putting a null value removes the key, so strings that were never set
			// are left out of the JSON rather than sent as null.
			jsonObj.put("sid", this.getSid());
			jsonObj.put("fromUser", fromUser);
			jsonObj.put("token", token);
			jsonObj.put("deviceId", deviceId);
			jsonObj.put("ts", ts);

			protocol = new MessageProtocol(type, seq, jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return protocol;
	}

	@Override
	public void decodeMessage(MessageProtocol msg) {

	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}
}
