/*
 * Carries the reply to a notification as a JSON frame of sid, status, message and timestamp;
 * decodeMessage fills the fields from a received frame and keeps that frame for getSeq.
 */
package com.lanvotia.sameway.im.imclient;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyResponse extends Response {
	private MessageProtocol sMessageProtocol;

	private int status;
	private String message;
	private long ts;

	@Override
	public MessageProtocol encodeMessage(byte type, int seq) {
		MessageProtocol protocol = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sid",getSid());
			jsonObj.put("status", status);
			jsonObj.put("message", message);
			// The timestamp written is the time of encoding, not the ts field.
			jsonObj.put("ts", System.currentTimeMillis());

			protocol = new MessageProtocol(type, seq, jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return protocol;
	}

	@Override
	public void decodeMessage(MessageProtocol msg) {
		try {
			sMessageProtocol = msg;

			// A missing or mistyped key stops decoding at that key, leaving later fields
			// unchanged, and is only printed.
			JSONObject jsonObj = new JSONObject(msg.getContent());
			setSid(jsonObj.getString("sid"));
			status = jsonObj.getInt("status");
			message = jsonObj.getString("message");
			ts = jsonObj.getLong("ts");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	/**
	 * Valid only after decodeMessage; before it sMessageProtocol is null and this throws
	 * NullPointerException.
	 */
	public int getSeq() {
		return sMessageProtocol.getSeq();
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer().append("{").append(getSid())
				.append(",").append(status)
				.append(",").append(message).append(",").append(ts)
				.append("}");
		return buf.toString();
	}

}
