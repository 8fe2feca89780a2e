/*
 * Carries a notification as JSON inside a MessageProtocol frame: encodeMessage writes the sid and
 * notification fields into a new frame, and decodeMessage reads them back from a received frame
 * and keeps that frame for getSeq.
 */
package com.lanvotia.sameway.im.imclient;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyRequest extends Request {
	private MessageProtocol sMessageProtocol;
	private String fromUser;
	private String toUser;
	private int type;
	private String tip;
	private long ts;
	private String hashCode;

	@Override
	public MessageProtocol encodeMessage(byte type, int seq) {
		MessageProtocol message = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sid", getSid());
			jsonObj.put("fromUser", fromUser);
			jsonObj.put("toUser", toUser);
			jsonObj.put("type", this.type);
			jsonObj.put("tip", tip);
			jsonObj.put("ts", ts);
			jsonObj.put("hashCode", hashCode);

			message = new MessageProtocol(type, seq, jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	@Override
	public void decodeMessage(MessageProtocol msg) {
		try {
			sMessageProtocol = msg;

			// Each getter throws JSONException when its key is absent or of the wrong type; the
			// exception is only printed, and fields read before it keep their new values.
			JSONObject jsonObj = new JSONObject(msg.getContent());
			setSid(jsonObj.getString("sid"));
			fromUser = jsonObj.getString("fromUser");
			toUser = jsonObj.getString("toUser");
			type = jsonObj.getInt("type");
			tip = jsonObj.getString("tip");
			ts = jsonObj.getLong("ts");
			hashCode = jsonObj.getString("hashCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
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
	 * Reads the seq of the decoded frame, so it throws NullPointerException on an object that was
	 * never decoded.
	 */
	public int getSeq() {
		return sMessageProtocol.getSeq();
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer().append("{").append(getSid()).append(",").append(fromUser).append(",").append(toUser).append(",")
				.append(type).append(",").append(tip)
				.append(",").append(ts).append(",").append(hashCode).append("}");
		return buf.toString();
	}
}
