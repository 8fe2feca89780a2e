/*
 * Status reply for a group message: decodeMessage reads sid, status, message and ts and keeps the
 * frame for getSeq. encodeMessage writes sid, status and message with a fresh timestamp.
 */
package com.lanvotia.sameway.im.imclient;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMsgResponse extends Response {

	private int status;
	private String message;
	private long ts;
	
	private MessageProtocol sMessageProtocol;
	
	public MessageProtocol encodeMessage(byte level, int step) {
		MessageProtocol mp=null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sid", this.getSid());
			jsonObj.put("status", status);
			jsonObj.put("message", message);
			// Stamps the encode time and ignores the ts field, so decoding a frame built here
			// yields the time of encoding, not the value set through setTs.
			jsonObj.put("ts", System.currentTimeMillis());
			
			mp=new MessageProtocol(level,step,jsonObj.toString());
		}catch(JSONException je) {
			je.printStackTrace();
		}
		
		return mp;
	}

	public void decodeMessage(MessageProtocol e) {
		try{
			// The only place the frame is stored, so getSeq and toString need a decoded instance.
			sMessageProtocol=e;
			JSONObject jsonObj=new JSONObject(e.getContent());
			this.setSid(jsonObj.getString("sid"));
			status=jsonObj.getInt("status");
			message=jsonObj.getString("message");
			// A parse failure is printed and leaves the later fields at their previous values.
			ts=jsonObj.getLong("ts");
		}catch(JSONException je) {
			je.printStackTrace();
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



	public int getSeq() {
		return this.sMessageProtocol.getSeq();
	}
	
	
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append('{');
		buf.append(this.getSid());
		buf.append(',');
		buf.append(this.status);
		buf.append(',');
		buf.append(this.message);
		buf.append(',');
		buf.append(this.ts);
		buf.append(',');
		buf.append(this.getSeq());
		buf.append('}');
		
		return buf.toString();
	}
	
}
