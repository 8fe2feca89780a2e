/*
 * Models one single-chat message as a LitePal row that is also Serializable. The two factories
 * create new text or voice messages with a random uuid, the current time and a sequence number.
 * setUserInfo then fills in the two account ids that saveOrUpdateCov keys on. saveOrUpdate inserts
 * or rewrites a row by its id, and getExtJSONObject turns the stored extension text into a
 * JSONObject.
 */
package com.lanvotia.sameway.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.util.LogUtil;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * @see 单聊表
 * 
 */
public class ChatDb extends DataSupport implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized messages readable while the fields stay
	 * compatible.
	 */
	protected static final long serialVersionUID = 2337343646047183530L;
	protected int id;// 数据库自用
	protected long msgtime;// 时间戳，可能是发送方
	/**
	 * Not stored. It is only set by the factories or the setter, and its getter is private.
	 */
	@Column(ignore = true)
	protected long localMsgtime;// 本地发送时记录的时间
	/**
	 * Holds an ordinal of MessageType, so reordering that enum's constants changes what stored
	 * rows mean.
	 */
	@Column(defaultValue = "0")
	protected int msgType;// 消息类型
	/**
	 * For voice messages this holds the voice file name rather than text.
	 */
	public String msgbody;// 内容
	/**
	 * Filled from SameWayApplication.getMessageSequence() by both factories.
	 */
	protected int msgseq;// 聊天框中 相同的数据 比较条件
	protected int isRead; // 0未读 1已读
	@Column(defaultValue = "0")
	protected int isPlay; // 0 未播放 1已播放
	protected String userAccount;// 会话id
	protected String typedir; //发送发还是接受方
	protected String fromImg;//头像
	protected String fromName;//名称
	protected String myAccount;//自己的id号
	@Column(defaultValue = "")
	protected String fileUrl = "";//文件地址
	
	@Column(defaultValue = "{}")
	protected String extJSON;//扩展字段
	/**
	 * Unique column. Both factories assign a random UUID, so each message they create gets its own
	 * value.
	 */
	@Column(defaultValue = "unknown", unique = true)
	protected String uuid;
	/**
	 * Both factories set this to 1.
	 */
	protected int msgStatus = 0;// 消息状态
	/**
	 * In-memory only: upload progress defaults to 100 and is lost on reload.
	 */
	@Column(ignore = true)
	public int imgProgress = 100;
	@Column(ignore = true)
	public boolean isUpload = false;//是否要上传到服务器
	boolean isResend = false;


	/**
	 * Sets the direction from direction.value() but no account ids or names; call setUserInfo
	 * before saveOrUpdateCov, which returns early while the accounts are empty.
	 */
	public static ChatDb voiceMessage(String voiceFileName,
			MessageDirection direction) {
		ChatDb msg = new ChatDb();
		msg.msgbody = voiceFileName;
		msg.typedir = direction.value();
		msg.uuid = UUID.randomUUID().toString();
		msg.msgtime = System.currentTimeMillis();
		msg.localMsgtime = msg.msgtime;
		msg.msgseq = SameWayApplication.getMessageSequence();
		msg.msgStatus = 1;
		msg.msgType = MessageType.TYPE_VOICE.ordinal();
		return msg;
	}

	/**
	 * Sets sender image and name but leaves typedir and the accounts null; callers fill those in
	 * separately.
	 */
	public static ChatDb message(String fromImg,
			String fromNick, String content, MessageType type) {
		ChatDb msg = new ChatDb();
		msg.fromImg = fromImg;
		msg.fromName = fromNick;
		msg.msgbody = content;
		msg.msgType = type.ordinal();
		msg.uuid = UUID.randomUUID().toString();
		msg.msgtime = System.currentTimeMillis();
		msg.localMsgtime = msg.msgtime;
		msg.msgseq = SameWayApplication.getMessageSequence();
		msg.msgStatus = 1;
		return msg;
	}

	public boolean isResend() {
		return isResend;
	}

	public void setResend(boolean resend) {
		isResend = resend;
	}

	/**
	 * Swaps null for "{}" and strips one leading and one trailing double quote before parsing. For
	 * example, a stored value of "{"a":1}" with outer quotes becomes {"a":1}. The cleaned text is
	 * written back into extJSON, and a parse failure yields an empty object instead of an
	 * exception.
	 */
	public JSONObject getExtJSONObject() {
		JSONObject ret;
		try {
			extJSON = (extJSON == null ? "{}" : extJSON);
			extJSON = extJSON.replaceAll("^\"|\"$", "");
			ret = new JSONObject(extJSON);
		} catch (JSONException e) {
			e.printStackTrace();
			ret = new JSONObject();
		}
		return ret;
	}

	public String getExtJSON() {
		return extJSON;
	}

	public void setExtJSON(String extJSON) {
		this.extJSON = extJSON;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}


	/**
	 * 设置会话双方的信息
	 * 
	 * @param myId
	 * @param friendId
	 * @param fromImg
	 * @param fromName
	 */
	public void setUserInfo(String myId,String friendId, String fromImg,
			String fromName) {
		// myId becomes myAccount and friendId becomes userAccount, the pair saveOrUpdateCov uses
		// as its key.
		setMyAccount(myId);
		setUserAccount(friendId);
		setFromImg(fromImg);
		setFromName(fromName);	
	}

	

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromImg() {
		return fromImg;
	}

	public void setFromImg(String fromImg) {
		this.fromImg = fromImg;
	}
	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
	public int getIsPlay() {
		return isPlay;
	}

	public void setIsPlay(int isPlay) {
		this.isPlay = isPlay;
	}
	
	
	public String getTypedir() {
		return typedir;
	}

	public void setTypedir(String typedir) {
		this.typedir = typedir;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getMsgtime() {
		return msgtime;
	}

	public void setMsgtime(long msgtime) {
		this.msgtime = msgtime;
	}

	

	public String getMsgbody() {
		// Returns "" for null, so saveOrUpdate writes an empty string instead of null into
		// msgbody.
		return msgbody == null ? "" : msgbody;
	}

	public void setMsgbody(String msgbody) {
		this.msgbody = msgbody;
	}

	public int getMsgseq() {
		return msgseq;
	}

	public void setMsgseq(int msgseq) {
		this.msgseq = msgseq;
	}

	public String getMyAccount() {
		return myAccount;
	}

	public void setMyAccount(String myAccount) {
		this.myAccount = myAccount;
	}

	

	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}


	/**
	 * Private, so other classes cannot read the local send time.
	 */
	private long getLocalMsgtime() {
		return localMsgtime;
	}

	public void setLocalMsgtime(long localMsgtime) {
		this.localMsgtime = localMsgtime;
	}

	/**
	 * 保存
	 * 
	 * @param ct
	 */
	public void saveOrUpdateCov(ChatDb ct) {
		// ct is only null-checked; everything after works on this object, and nothing is saved
		// when either account is empty.
		if (ct == null || TextUtils.isEmpty(getUserAccount())
				|| TextUtils.isEmpty(getMyAccount())) {
			return;
		}
		// Finds every stored message in the same conversation, matched by the friend and own
		// account pair.
		List<ChatDb> listcov = DataSupport.where(
				"userAccount = ? and myAccount = ?", getUserAccount(),
				getMyAccount()).find(ChatDb.class);

		if (listcov == null || listcov.size() <= 0) {
			save();
		} else {
			// Existing rows of the conversation take this message's fromImg, and then this message
			// is saved as a row as well. Both branches therefore save the object; the else branch
			// only adds the avatar refresh.
			ContentValues values = new ContentValues();
			values.put("fromImg", getFromImg());
			updateAll(ChatDb.class, values,
					"userAccount = ? and myAccount = ?", getUserAccount(),
					getMyAccount());
			save();
		}
	}

	/**
	 * 保存
	 * 
	 */
	public void saveOrUpdate() {
		// Keyed on id. A message never saved has id 0, the query finds nothing, and the object is
		// inserted.
		List<ChatDb> listcov = DataSupport
				.where("id = ?", "" + getId())
				.find(ChatDb.class);

		if (listcov == null || listcov.size() <= 0) {
			LogUtil.i("chenyl", "save [" + toString() + "]");
			save();
		} else {
			// Only these ten columns are rewritten; msgType, isPlay, fileUrl, extJSON and uuid
			// keep their stored values.
			ContentValues values = new ContentValues();
			values.put("msgtime", getMsgtime());
			values.put("msgbody", getMsgbody());
			values.put("msgseq", getMsgseq());
			values.put("isRead", getIsRead());
			values.put("userAccount", getUserAccount());
			values.put("typedir", getTypedir());
			values.put("fromName", getFromName());
			values.put("fromImg", getFromImg());
			values.put("myAccount", getMyAccount());
			values.put("msgStatus", getMsgStatus());
			LogUtil.i("chenyl", "update [" + toString() + "]");
			DataSupport.updateAll(ChatDb.class, values,
					"id = ?", "" + getId());
		}
	}

	
	@Override
	public String toString() {
		// Leaves out isResend.
		return "ChatDb [id=" + id + ", msgtime=" + msgtime + ", localMsgtime="
				+ localMsgtime + ", msgType=" + msgType + ", msgbody="
				+ msgbody + ", msgseq=" + msgseq + ", isRead=" + isRead
				+ ", isPlay=" + isPlay + ", userAccount=" + userAccount
				+ ", typedir=" + typedir + ", fromImg=" + fromImg
				+ ", fromName=" + fromName + ", myAccount=" + myAccount
				+ ", fileUrl=" + fileUrl + ", extJSON=" + extJSON + ", uuid="
				+ uuid + ", msgStatus=" + msgStatus + ", imgProgress="
				+ imgProgress + ", isUpload=" + isUpload + "]";
	}
	
}
