/*
 * Carries a device registration: the user, timestamp, device type, device id and token, and a
 * hash. encodeMessage writes these as a JSON body inside a MessageProtocol frame, using the
 * caller's type byte and sequence number. PhoneConnector fills it, computes the hash from these
 * fields plus the session key, and sends it as type 12.
 */
package com.lanvotia.sameway.im.imclient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将当前用户注册到推送系统
 *
 */
public class RegisterRequest extends Request {
	private String fromUser; // 当前用户编号
	private long ts; // 时间戳
	private int deviceType; // 设备类型(2:android)
	private String deviceId; // 设备唯一id
	private String deviceToken; // 设备token
	private String hashCode; // 校验格式
	
	public RegisterRequest() {

	}
	/**
	 * Returns null if building the JSON throws JSONException, since protocol keeps its initial
	 * value. A null string field is left out of the body, because org.json's put removes a key
	 * whose value is null.
	 */
	@Override
	public MessageProtocol encodeMessage(byte type, int seq) {
		MessageProtocol protocol = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sid", this.getSid());
			jsonObj.put("fromUser", fromUser);
			jsonObj.put("ts", ts);
			jsonObj.put("deviceType", deviceType);
			jsonObj.put("deviceId", deviceId);
			jsonObj.put("deviceToken", deviceToken);
			jsonObj.put("hashCode", hashCode);
			
			protocol = new MessageProtocol(type, seq, jsonObj.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return protocol;
	}

	@Override
	public void decodeMessage(MessageProtocol msg) {

	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	
	public String getHashCode() {
		return hashCode;
	}

	public void setHashCode(String hashCode) {
		this.hashCode = hashCode;
	}

	@Override
	public String toString() {
		// Example: sid s, user u1, ts 5, type 2, id d, token t and hash h give {s,u1,5,2,d,t,h}.
		StringBuffer buf = new StringBuffer()
		.append("{").append(this.getSid()).append(",")
		.append(fromUser).append(",")
		.append(ts).append(",")
		.append(deviceType).append(",")
		.append(deviceId).append(",")
		.append(deviceToken).append(",")
		.append(hashCode).append("}");

		return buf.toString();
	}
}
