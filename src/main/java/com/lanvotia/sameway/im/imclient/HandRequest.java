/*
 * Handshake request: encodeMessage sends sid, fromUser and token as JSON in a frame with the given
 * level and step. Nothing is decoded and no frame is kept, so unlike the other request types it
 * has no getSeq.
 */
package com.lanvotia.sameway.im.imclient;

import org.json.JSONException;
import org.json.JSONObject;

public class HandRequest extends Request {

	private String fromUser;
	private String token;
	
	public MessageProtocol encodeMessage(byte level, int step) {
		MessageProtocol mp=null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sid", this.getSid());
			jsonObj.put("fromUser", fromUser);
			jsonObj.put("token", token);
			
			// Returns null if building the JSON throws; the error is only printed.
			mp=new MessageProtocol(level,step,jsonObj.toString());
		}catch(JSONException je) {
			je.printStackTrace();
		}
		
		return mp;
	}

	public void decodeMessage(MessageProtocol e) {
		
	}
	
	
	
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

	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append('{');
		buf.append(this.getSid());
		buf.append(',');
		buf.append(this.fromUser);
		buf.append(',');
		buf.append(this.token);
		buf.append('}');
		
		return buf.toString();
	}
	
}
