/*
 * Group chat message carried as a JSON object inside a MessageProtocol frame. encodeMessage writes
 * sid plus seven fields with the given level and step. decodeMessage reads the same eight keys
 * back and keeps the frame, which getSeq and toString read.
 */
package com.lanvotia.sameway.im.imclient;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMsgRequest extends Request {

	private String fromUser;
	private String fromNick;
	private String fromImage;
	private String groupId;
	private String content;
	private long ts;
	private String hashCode;
	
	/**
	 * Assigned only by decodeMessage. encodeMessage does not record its frame, and instances
	 * filled through setters, as GroupResponse builds them, have none, so getSeq needs a prior
	 * decode.
	 */
	private MessageProtocol sMessageProtocol;
	
	public MessageProtocol encodeMessage(byte level, int step) {
		MessageProtocol mp=null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sid", this.getSid());
			jsonObj.put("fromUser", fromUser);
			jsonObj.put("fromNick", fromNick);
			jsonObj.put("fromImage", fromImage);
			jsonObj.put("groupId", groupId);
			jsonObj.put("content", content);
			// Sends the stored ts, not the current time, so the timestamp is whatever the caller
			// set.
			jsonObj.put("ts", ts);
			// Under org.json, putting a null value removes the key, so a null field is left out of
			// the payload, and decodeMessage on that payload would stop at the missing key.
			jsonObj.put("hashCode", hashCode);
			
			mp=new MessageProtocol(level,step,jsonObj.toString());
		}catch(JSONException je) {
			je.printStackTrace();
		}
		
		// Null if building the JSON throws; the exception is only printed.
		return mp;
	}

	public void decodeMessage(MessageProtocol e) {
		try{
			sMessageProtocol=e;
			JSONObject jsonObj=new JSONObject(e.getContent());
			this.setSid(jsonObj.getString("sid"));
			// Every key is required: getString and getLong throw on a missing key. Fields before
			// it stay updated, while those after it keep their old values.
			fromUser=jsonObj.getString("fromUser");
			fromNick=jsonObj.getString("fromNick");
			fromImage=jsonObj.getString("fromImage");
			groupId=jsonObj.getString("groupId");
			content=jsonObj.getString("content");
			ts=jsonObj.getLong("ts");
			hashCode=jsonObj.getString("hashCode");
		}catch(JSONException je) {
			je.printStackTrace();
		}
	}
	
	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getFromNick() {
		return fromNick;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}

	public String getFromImage() {
		return fromImage;
	}

	public void setFromImage(String fromImage) {
		this.fromImage = fromImage;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public String getHashCode() {
		return hashCode;
	}

	public void setHashCode(String hashCode) {
		this.hashCode = hashCode;
	}

	public int getSeq() {
		return this.sMessageProtocol.getSeq();
	}
	
	
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append('{');
		buf.append(this.getSid());
		buf.append(',');
		buf.append(this.fromUser);
		buf.append(',');
		buf.append(this.fromNick);
		buf.append(',');
		buf.append(this.fromImage);
		buf.append(',');
		buf.append(this.groupId);
		buf.append(',');
		buf.append(this.content);
		buf.append(',');
		buf.append(this.ts);
		buf.append(',');
		buf.append(this.hashCode);
		buf.append(',');
		buf.append(this.getSeq());
		buf.append('}');
		
		return buf.toString();
	}
	
}
