/*
 * Persists group-chat messages in the LitePal database, one row per message with sender, group,
 * times, body, status, sequence and type. saveOrUpdate is the write path: it looks a message up by
 * id, then either overwrites the stored columns or inserts the message. imgProgress and isUpload
 * are excluded from the table, so they exist in memory only; toString prints stored and in-memory
 * fields alike.
 */
package com.lanvotia.sameway.model;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 群组聊天内容
 */
public class MutilChatDB extends DataSupport implements Serializable{

	private static final long serialVersionUID = 1L;
	/** 编号 */
	private int id;
	/** 当前用户ID */
	private String myUser;
	/** 除我以外的用户ID */
	private String fromUser;
	/** 朋友昵称 */
	private String fromNick;
	/** 朋友头像 */
	private String fromImage;
	/** 群组ID */
	private String groupId;
	/** 消息发送本地时间 */
	private long localMsgtime;
	/** 消息时间 */
	private long msgTime;
	/** 信息内容 */
	private String msgBody;
	/** 信息状态 0 //普通消息  1 //未读 5//已经读2//不可见 */
	private int msgStatus = 0;
	/**
	 * saveOrUpdate writes this under the key msgSeq; SQLite column names are case-insensitive, so
	 * that key still targets this column.
	 */
	private int msgseq;
	/** message类型见MessageType枚举 */
	private String typeDir;
	/**
	 * Excluded from the table by the ignore flag; progress starts at 100 on each new instance, so
	 * a message loaded from the database starts at the initializer value rather than any earlier
	 * progress.
	 */
	@Column(ignore = true)
	public int imgProgress = 100;
	/**
	 * Likewise not stored; it starts false on each new instance.
	 */
	@Column(ignore = true)
	public boolean isUpload = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMyUser() {
		return myUser;
	}

	public void setMyUser(String myUser) {
		this.myUser = myUser;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	/**
	 * @return the fromNick
	 */
	public String getFromNick() {
		return fromNick;
	}

	/**
	 * @param fromNick
	 *            the fromNick to set
	 */
	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}

	/**
	 * @return the fromImage
	 */
	public String getFromImage() {
		return fromImage;
	}

	/**
	 * @param fromImage
	 *            the fromImage to set
	 */
	public void setFromImage(String fromImage) {
		this.fromImage = fromImage;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * @return the msgTime
	 */
	public long getMsgTime() {
		return msgTime;
	}

	public long getLocalMsgtime() {
		return localMsgtime;
	}

	public void setLocalMsgtime(long localMsgtime) {
		this.localMsgtime = localMsgtime;
	}

	/**
	 * @param msgTime
	 *            the msgTime to set
	 */
	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	/**
	 * @return the msgBody
	 */
	public String getMsgBody() {
		return msgBody;
	}

	/**
	 * @param msgBody
	 *            the msgBody to set
	 */
	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	/**
	 * @return the msgStatus
	 */
	public int getMsgStatus() {
		// Codes per the field comment: 0 normal, 1 unread, 5 read, 2 invisible; the default is 0
		// and no value is checked on set or get.
		return msgStatus;
	}

	/**
	 * @param msgStatus
	 *            the msgStatus to set
	 */
	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	/**
	 * Holds a MessageType name as a string per the field comment; nothing here checks that it
	 * matches a constant.
	 */
	public String getTypeDir() {
		return typeDir;
	}

	public void setTypeDir(String typeDir) {
		this.typeDir = typeDir;
	}

	/**
	 * @return the msgseq
	 */
	public int getMsgseq() {
		return msgseq;
	}

	/**
	 * @param msgseq
	 *            the msgseq to set
	 */
	public void setMsgseq(int msgseq) {
		this.msgseq = msgseq;
	}

	@Override
	public String toString() {
		return "MutilChatDB [id=" + id + ", myUser=" + myUser + ", fromUser="
				+ fromUser + ", fromNick=" + fromNick + ", fromImage="
				+ fromImage + ", groupId=" + groupId + ", msgTime=" + msgTime
				+ ", localMsgtime=" + localMsgtime + ", msgBody=" + msgBody
				+ ", msgStatus=" + msgStatus + ", msgseq=" + msgseq
				+ ", typeDir=" + typeDir + ", imgProgress=" + imgProgress
				+ ", isUpload=" + isUpload + "]";
	}

	/**
	 *聊天信息保存或更新
	 * @param cdb
	 */
	public void saveOrUpdate(MutilChatDB cdb) {
		if (cdb == null) {
			return;
		}
		// The id is turned into a string because the condition arguments are strings; an unsaved
		// message with id 0 finds no row unless a stored row has id 0, and falls through to the
		// insert.
		List<MutilChatDB> listcov = DataSupport.where("id = ?", "" + cdb.getId()).find(MutilChatDB.class);
		if (listcov != null && listcov.size() > 0) {
			// The update copies sender, group, body, msgTime, status, type and sequence but not
			// localMsgtime, so the stored local send time is kept when a row is overwritten.
			ContentValues values = new ContentValues();
			values.put("myUser", cdb.getMyUser());
			values.put("fromUser", cdb.getFromUser());
			values.put("fromNick", cdb.getFromNick());
			values.put("fromImage", cdb.getFromImage());
			values.put("groupId", cdb.getGroupId());
			values.put("msgBody", cdb.getMsgBody());
			values.put("msgTime", cdb.getMsgTime());
			values.put("msgStatus", cdb.getMsgStatus());
			values.put("typeDir", cdb.getTypeDir());
			values.put("msgSeq", cdb.getMsgseq());
			// Uses the same id condition as the lookup, so only the rows the lookup found are
			// changed.
			DataSupport.updateAll(MutilChatDB.class, values, "id = ?", cdb.getId()+"");
		} else {
			// With no stored row, cdb itself is inserted rather than the receiver, which serves
			// only as the call target.
			cdb.save();
		}
	}

}
