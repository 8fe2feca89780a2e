/*
 * Carries the status reply to a one-to-one message as the JSON body of a MessageProtocol frame.
 * PhoneConnector sends one as type 5 with status 0, and decodeMessage reads one back and keeps its
 * frame for getSeq.
 */
package com.lanvotia.sameway.im.imclient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现一对一聊天的响应信息
 *
 */
public class TextResponse extends Response {

	private int status; // 操作结果状态
	private String message; // 操作结果状态消息
	private long ts;
	
	private MessageProtocol sMessageProtocol ;

	public TextResponse() {

	}

	@Override
	public MessageProtocol encodeMessage(byte type, int seq) {
		MessageProtocol protocol = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sid", this.getSid());

			jsonObj.put("status", status);
			jsonObj.put("message", message);
			// The body's ts is the time of encoding; the ts field is not used when sending.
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
			// All four keys are required; a JSONException is printed and leaves the later fields
			// unchanged.
			this.sMessageProtocol = msg;
			
			JSONObject jsonObj = new JSONObject(msg.getContent());
			this.setSid(jsonObj.getString("sid"));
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

	public  int getSeq(){
		return sMessageProtocol.getSeq();
	}
	@Override
	public String toString() {
		// Calls getSeq, so it needs a decoded frame; on a response that was never decoded
		// sMessageProtocol is null and this throws.
		StringBuffer buf = new StringBuffer().append("{")
				.append(this.getSid()).append(",").append(status)
				.append(",")
				.append(message).append(",")
				.append(ts).append(",") .append(getSeq())
				.append("}");

		return buf.toString();
	}
}
