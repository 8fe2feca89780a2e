/*
 * Stores one LitePal row per stranger conversation, located by the userId and friendId pair.
 * saveOrUpdateCov and updateCov act on the object passed in, not on the receiver. The first merges
 * by that pair and adds unread counts, while the second overwrites by id with the count given.
 * saveSctByCt copies a ConversationDb into an instance and hands it to saveOrUpdateCov.
 */
package com.lanvotia.sameway.model;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 陌生人的 消息会话 DB
 * 
 *
 */
public class StrangerCovDB extends DataSupport {

	/**
	 * Row key; updateCov finds its row only by this value.
	 */
	private int id;

	/** 1.用户ID：用户本身 */
	private String userId;
	/** 2.聊天记录ID: userId+friendId作为聊天记录ID */
	private String friendId;

	/** 3.聊天对象名称：只支持1个群聊 */
	private String userName;
	/** 4.聊天时间：最近一条聊天时间或者创建时间 */
	private String covTime;
	/** 5.聊天内容：默认为空，且随着新消息的插入自动更新 */
	private String covContent;
	/** 6.聊天对象头像： 群聊则自定义，单聊则为对方头像 */
	private String covPhoto;

	/**
	 * saveOrUpdateCov treats this as an increment to add to the stored count; updateCov writes it
	 * as the new total.
	 */
	private int unreadCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCovTime() {
		return covTime;
	}

	public void setCovTime(String covTime) {
		this.covTime = covTime;
	}

	public String getCovContent() {
		return covContent;
	}

	public void setCovContent(String covContent) {
		this.covContent = covContent;
	}

	public String getCovPhoto() {
		return covPhoto;
	}

	public void setCovPhoto(String covPhoto) {
		this.covPhoto = covPhoto;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	/***
	 * 新增或更新会话，已有会话时累加未读数
	 * 
	 * @param cov 会话
	 */
	public void saveOrUpdateCov(StrangerCovDB cov) {
		// Both key strings must be non-empty because they select the row; otherwise nothing is
		// read or written.
		if (null != cov && !TextUtils.isEmpty(cov.getUserId())
				&& !TextUtils.isEmpty(cov.getFriendId())) {
			List<StrangerCovDB> listcov = DataSupport
					.where("userId = ? and friendId = ?", cov.getUserId(),
							cov.getFriendId()).find(StrangerCovDB.class);
			if (listcov != null && listcov.size() > 0) {
				ContentValues values = new ContentValues();
				values.put("covContent", cov.getCovContent());
				values.put("covPhoto", cov.getCovPhoto());
				values.put("userName", cov.getUserName());
				values.put("covTime", cov.getCovTime());
				values.put("friendId", cov.getFriendId());
				int unreadCount = cov.getUnreadCount();
				// Adds the incoming count to the first match's count: stored 3 plus incoming 2
				// writes 5, and every row for the pair gets that total.
				values.put("unreadCount", listcov.get(0).getUnreadCount()
						+ unreadCount);
				// userId is not in values, so it keeps its stored value.
				DataSupport.updateAll(StrangerCovDB.class, values,
						"userId = ? and friendId = ?", cov.getUserId(),
						cov.getFriendId());
			} else {
				// No row for the pair yet, so the object is inserted with its own unread count as
				// the starting value.
				cov.save();
			}
		}
	}

	/***
	 * 按ID更新会话
	 * 
	 * @param cov 会话
	 * @return 更新的行数
	 */
	public int updateCov(StrangerCovDB cov) {
		// Returns 0 when the argument or either key is empty, else the number of rows updateAll
		// changed for that id.
		int num = 0;
		if (null != cov && !TextUtils.isEmpty(cov.getUserId())
				&& !TextUtils.isEmpty(cov.getFriendId())) {
			ContentValues values = new ContentValues();
			values.put("covContent", cov.getCovContent());
			values.put("covPhoto", cov.getCovPhoto());
			values.put("userName", cov.getUserName());
			values.put("covTime", cov.getCovTime());
			values.put("friendId", cov.getFriendId());
			values.put("unreadCount", cov.getUnreadCount());
			num = DataSupport.updateAll(StrangerCovDB.class, values,
					"id = ?", cov.getId() + "");
		}
		return num;
	}

	/**
	 * Does nothing if either argument is null; the copied unread count is added to any count
	 * already stored for the same pair.
	 */
	public void saveSctByCt(StrangerCovDB scdb, ConversationDb conversation) {
		if (null != scdb && null != conversation) {
			scdb.setUserId(conversation.getUserId());// 1.用户ID：用户本身
			scdb.setFriendId(conversation.getFriendId());
			scdb.setCovContent(conversation.getCovContent());
			scdb.setCovTime(conversation.getCovTime());
			scdb.setUserName(conversation.getUserName());
			scdb.setCovPhoto(conversation.getCovPhoto());
			scdb.setUnreadCount(conversation.getUnreadCount());
			scdb.saveOrUpdateCov(scdb);
		}
	}



}
