/*
 * Carries a chat message both ways. PhoneConnector fills it and encodes it as a type-4 frame.
 * MessageReceiver decodes incoming type-4 frames into it and passes it to listeners. Encoding and
 * decoding use the same JSON keys.
 */
package com.lanvotia.sameway.imclient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本消息请求对象类，包含一些文本消息需要携带的属性，如：
 * fromUser、fromNick、fromImage、toUser、content等
 * 
 *
 */
public class TextRequest extends Request {
	private String fromUser;
	private String fromNick;
	private String fromImage;
	private String toUser;
	private String skey;
	private String content;
	private long ts;
	
	public MessageProtocol encodeMessage(byte type) {
		// Returned as null if the JSON cannot be built.
		MessageProtocol content = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sid", getSid());
			// In org.json a null value removes the key, so null fields are simply absent from the
			// JSON.
			jsonObj.put("fromUser", this.fromUser);
			jsonObj.put("fromNick", this.fromNick);
			jsonObj.put("fromImage", this.fromImage);
			jsonObj.put("toUser", this.toUser);
			jsonObj.put("skey", this.skey);
			jsonObj.put("content", this.content);
			// ts holds the sender's millisecond clock, stored as a JSON number.
			jsonObj.put("ts", this.ts);
			
			content = new MessageProtocol();
			content.setType(type);
			content.setContent(jsonObj.toString());
		}catch(JSONException e) {
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * An absent string key decodes to null, matching the null field the sender had. The receiver
	 * still dispatches the object and acknowledges it.
	 */
	public void decodeMessage(MessageProtocol msg) {
		try {
			// Text that is not valid JSON throws JSONException here; it is caught and the fields
			// keep their previous values.
			JSONObject jsonObj = new JSONObject(msg.getContent());
			setSid(jsonObj.optString("sid", null));
			this.fromUser = jsonObj.optString("fromUser", null);
			this.fromNick = jsonObj.optString("fromNick", null);
			this.fromImage = jsonObj.optString("fromImage", null);
			this.toUser = jsonObj.optString("toUser", null);
			this.skey = jsonObj.optString("skey", null);
			this.content = jsonObj.optString("content", null);
			// Unlike the string keys, ts is read with getLong, so a missing ts throws. The catch
			// prints it, leaving ts unchanged and the earlier fields already set.
			this.ts = jsonObj.getLong("ts");		
		}catch(JSONException e) {
			e.printStackTrace();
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

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public String getSkey() {
		return skey;
	}

	public void setSkey(String skey) {
		this.skey = skey;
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
	
	/**
	 * Used for logging; null fields print as "null".
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer()
		.append("{")
		.append(getSid())
		.append(",")
		.append(fromUser)
		.append(",")
		.append(fromNick)
		.append(",")
		.append(fromImage)
		.append(",")
		.append(toUser)
		.append(",")
		.append(skey)
		.append(",")
		.append(content)
		.append(",")
		.append(ts)
		.append("}");		
		
		return buf.toString();
	}
}
