/*
 * Builds the handshake payload: the sid, user and token go into one JSON object wrapped in a
 * MessageProtocol of the caller's type. PhoneConnector sends it as type 1. Decoding does nothing
 * because the receiver turns handshake replies into HandResponse objects.
 */
package com.lanvotia.sameway.imclient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机端连接请求类，继承父类Request
 * 
 *
 */
public class HandRequest extends Request {
	private String fromUser;
	private String token;
		
	public MessageProtocol encodeMessage(byte type) {
		// Returned as null if building the JSON fails.
		MessageProtocol content = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sid", getSid());
			jsonObj.put("fromUser", fromUser);
			jsonObj.put("token", token);
			
			content = new MessageProtocol();
			content.setType(type);
			content.setContent(jsonObj.toString());
		}catch(JSONException e) {
			e.printStackTrace();
		}
		return content;
	}
	
	public void decodeMessage(MessageProtocol msg) {}	

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer()
		.append(getSid())
		.append(",")
		.append(fromUser)
		.append(",")
		.append(token);
		
		return buf.toString();
	}
	
}
