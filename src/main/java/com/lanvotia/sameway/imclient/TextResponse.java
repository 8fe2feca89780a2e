/*
 * Encodes and decodes the acknowledgement for a text message. PhoneConnector builds one with
 * status 0 to answer a received message. MessageReceiver decodes incoming type-5 frames into it
 * for the sender waiting on that sid.
 */
package com.lanvotia.sameway.imclient;

import org.json.JSONException;
import org.json.JSONObject;

public class TextResponse extends Response {
	/**
	 * 0 is the value this client sends for a delivered message.
	 */
	private int status;
	private String message;
	private String toUser;
	private long ts;
	
	public MessageProtocol encodeMessage(byte type) {
		MessageProtocol content = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sid", getSid());
			jsonObj.put("status", this.status);
			jsonObj.put("message", this.message);
			jsonObj.put("toUser", this.toUser);
			// The timestamp is taken at encode time; the ts field itself is not written.
			jsonObj.put("ts", System.currentTimeMillis());
			
			content = new MessageProtocol();
			content.setType(type);
			content.setContent(jsonObj.toString());
		}catch(JSONException e) {
			e.printStackTrace();
		}
		return content;
	}
	
	public void decodeMessage(MessageProtocol msg) {
		try {
			JSONObject jsonObj = new JSONObject(msg.getContent());
			// Each key is read with a strict getter, so a missing key throws; the catch leaves
			// that field and the ones after it unset.
			setSid(jsonObj.getString("sid"));
			this.status = jsonObj.getInt("status");
			this.message = jsonObj.getString("message");
			this.toUser = jsonObj.getString("toUser");
			this.ts = jsonObj.getLong("ts");
		}catch(JSONException e) {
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
	
	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer()
		.append("{")
		.append(getSid())
		.append(",")
		.append(status)
		.append(",")
		.append(message)
		.append(",")
		.append(toUser)
		.append(",")
		.append(ts)
		.append("}");
		
		return buf.toString();
	}	
}
