/*
 * Holds a one-to-one chat message and converts it to and from the JSON body of a MessageProtocol
 * frame. PhoneConnector fills it and calls encodeMessage to send it. decodeMessage parses a
 * received frame and keeps that frame so getSeq can report its sequence number. On decode, missing
 * optional keys get defaults: null nick and image, type 0, no extension object and isFriend 1.
 */
package com.lanvotia.sameway.im.imclient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现一对一聊天请求
 *
 */
public class TextRequest extends Request {

	private String fromUser; // 发送消息的用户编号
	private String fromNick;//当前昵称
	private String fromImage;//图片的基本路径
	private String toUser; // 接收消息的用户编号
	private String content; // 文本内容
	private int isFriend;//目标是否为好友关系 1为好友关系（解码时缺省为1）0为非好友关系
	private int type = 0;// 自定义文本类型
	private JSONObject extJson;
	private long ts; // 客户端协议消息时间
	private String hashCode; // 校验格式

	/**
	 * Set only by decodeMessage; it is null on a request built for sending.
	 */
	private MessageProtocol sMessageProtocol ;
	
	public TextRequest() {

	}

	/**
	 * The type parameter is the frame type byte and shadows the field, so the JSON type key comes
	 * from this.type. Null values such as an absent extJson are dropped from the body because
	 * org.json's put removes a null key. On JSONException the method returns null.
	 */
	@Override
	public MessageProtocol encodeMessage(byte type, int seq) {
		MessageProtocol protocol = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sid", this.getSid());
			jsonObj.put("fromUser", fromUser);
			jsonObj.put("fromNick", fromNick);
			jsonObj.put("fromImage", fromImage);
			jsonObj.put("toUser", toUser);
			jsonObj.put("content", content);
			jsonObj.put("isFriend", isFriend);
			jsonObj.put("ts", ts);
			jsonObj.put("hashCode", hashCode);
			jsonObj.put("type", this.type);
			jsonObj.put("extJSON", extJson);

			protocol = new MessageProtocol(type, seq, jsonObj.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return protocol;
	}

	/**
	 * The keys sid, fromUser, toUser, content, ts and hashCode are required, and a missing one
	 * throws JSONException. It is caught and printed, so fields decoded before the failure keep
	 * their new values and the rest stay as they were.
	 */
	@Override
	public void decodeMessage(MessageProtocol msg) {
		try {
			this.sMessageProtocol  = msg;
			JSONObject jsonObj = new JSONObject(msg.getContent());
			this.setSid(jsonObj.getString("sid"));

			fromUser = jsonObj.getString("fromUser");
			fromNick = jsonObj.optString("fromNick", null);
			fromImage = jsonObj.optString("fromImage", null);

			toUser = jsonObj.getString("toUser");
			content = jsonObj.getString("content");
			type = jsonObj.optInt("type");
			extJson = jsonObj.optJSONObject("extJSON");
			// An absent isFriend means friends: a body without the key decodes to 1, while an
			// explicit 0 is kept.
			if(jsonObj.has("isFriend")){
				isFriend = jsonObj.getInt("isFriend");
			}else{
				isFriend = 1;
			}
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public JSONObject getExtJson() {
		return extJson;
	}

	public void setExtJson(JSONObject extJson) {
		this.extJson = extJson;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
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
	 * Only valid after decodeMessage; on an object built for sending sMessageProtocol is null and
	 * this throws NullPointerException.
	 */
	public  int getSeq(){
		return sMessageProtocol.getSeq();
	}

	@Override
	public String toString() {
		// The stored frame prints as null for a request that was never decoded.
		return "TextRequest [fromUser=" + fromUser + ", fromNick=" + fromNick
				+ ", fromImage=" + fromImage + ", toUser=" + toUser
				+ ", content=" + content + ", isFriend=" + isFriend + ", type=" + type
				+ ", extJson=" + extJson + ", ts=" + ts + ", hashCode="
				+ hashCode + ", sMessageProtocol=" + sMessageProtocol + "]";
	}
	
	
}
