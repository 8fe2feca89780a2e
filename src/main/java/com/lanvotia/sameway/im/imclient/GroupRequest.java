/*
 * Outgoing group operation: encodeMessage packs sid, the two user ids, op, groupId, ts and
 * hashCode into a frame and records it. decodeMessage does nothing, so this type is only sent, not
 * read.
 */
package com.lanvotia.sameway.im.imclient;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupRequest extends Request {

	private String fromUser;
	private String toUser;
	private int op;
	private String groupId;
	private long ts;
	private String hashCode;
	
	private MessageProtocol sMessageProtocol;
	
	public MessageProtocol encodeMessage(byte level, int step) {
		MessageProtocol mp=null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sid", this.getSid());
			jsonObj.put("fromUser", fromUser);
			jsonObj.put("toUser", toUser);
			// op goes out as a plain number; this class gives it no meaning or range check.
			jsonObj.put("op", op);
			jsonObj.put("groupId", groupId);
			jsonObj.put("ts", ts);
			jsonObj.put("hashCode", hashCode);
			mp=new MessageProtocol(level,step,jsonObj.toString());
			// Recording the frame here is what lets getSeq and toString report a sequence after
			// sending.
			sMessageProtocol=mp;
		}catch(JSONException je) {
			je.printStackTrace();
		}
		
		return mp;
	}

	/**
	 * Empty body: a received frame leaves every field unchanged.
	 */
	public void decodeMessage(MessageProtocol e) {
	}
	
	
	
	public String getFromUser() {
		return fromUser;
	}



	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}



	public String getToUser() {
		return toUser;
	}



	public void setToUser(String toUser) {
		this.toUser = toUser;
	}



	public int getOp() {
		return op;
	}



	public void setOp(int op) {
		this.op = op;
	}



	public String getGroupId() {
		return groupId;
	}



	public void setGroupId(String groupId) {
		this.groupId = groupId;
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



	/**
	 * Reads sMessageProtocol, which encodeMessage records; returns 0 before the request is encoded.
	 */
	public int getSeq() {
		if (this.sMessageProtocol == null) {
			return 0;
		}
		return this.sMessageProtocol.getSeq();
	}
	
	
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append('{');
		buf.append(this.getSid());
		buf.append(',');
		buf.append(this.fromUser);
		buf.append(',');
		buf.append(this.toUser);
		buf.append(',');
		buf.append(this.op);
		buf.append(',');
		buf.append(this.groupId);
		buf.append(',');
		buf.append(this.ts);
		buf.append(',');
		buf.append(this.hashCode);
		buf.append(',');
		// Before encodeMessage this appends 0, so toString is usable at any time.
		buf.append(this.getSeq());
		buf.append('}');
		
		return buf.toString();
	}
	
}
