/*
 * Decodes the server's reply to device registration from the message's JSON content: sid and
 * status are required, while message and ts are optional. This class is only decoded, never
 * encoded.
 */
package com.lanvotia.sameway.im.imclient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备注册的响应信息
 *
 */
public class RegisterResponse extends Response {

	private int status; // 操作结果状态
	private String message; // 操作结果状态消息
	private long ts;

	private MessageProtocol sMessageProtocol;

	@Override
	public MessageProtocol encodeMessage(byte type, int seq) {
		return null;
	}

	@Override
	public void decodeMessage(MessageProtocol msg) {
		try {
			this.sMessageProtocol = msg;

			JSONObject jsonObj = new JSONObject(msg.getContent());
			// A missing sid or status throws and is only printed, leaving the later fields unset.
			this.setSid(jsonObj.getString("sid"));
			status = jsonObj.getInt("status");
			message = jsonObj.optString("message");
			ts = jsonObj.optLong("ts");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public long getTs() {
		return ts;
	}

	public int getSeq() {
		// Throws NullPointerException if called before decodeMessage.
		return sMessageProtocol.getSeq();
	}

	@Override
	public String toString() {
		return "{" + getSid() + "," + status + "," + message + "," + ts + "}";
	}
}
