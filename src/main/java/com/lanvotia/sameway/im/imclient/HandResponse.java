/*
 * Handshake reply: decodeMessage reads sid, status, message and skey from the frame's JSON and
 * keeps the frame for getSeq. encodeMessage returns null, so this type is only received.
 */
package com.lanvotia.sameway.im.imclient;

import org.json.JSONException;
import org.json.JSONObject;

public class HandResponse extends Response {

	private int status;
	private String message;
	private String skey;
	
	/**
	 * Set only in decodeMessage, so getSeq needs a decoded instance.
	 */
	private MessageProtocol sMessageProtocol;
	
	public MessageProtocol encodeMessage(byte level, int step) {
		
		return null;
	}

	public void decodeMessage(MessageProtocol e) {
		try{
			sMessageProtocol=e;
			JSONObject jsonObj=new JSONObject(e.getContent());
			this.setSid(jsonObj.getString("sid"));
			status=jsonObj.getInt("status");
			message=jsonObj.getString("message");
			// skey is read last, so a reply without it still updates sid, status and message
			// before the failure is printed.
			skey=jsonObj.getString("skey");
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



	public String getSkey() {
		return skey;
	}



	public void setSkey(String skey) {
		this.skey = skey;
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
		buf.append(this.skey);
		// toString leaves out the sequence number, so it works before decoding.
		buf.append('}');
		
		return buf.toString();
	}
	
}
