/*
 * Keeps one conversation-list row per owner, peer and conversation type as a LitePal model.
 * saveOrUpdateCov inserts the row or updates all rows with the same type, userId and friendId. For
 * some types it adds the new unread count to the stored one; for the others it replaces it.
 * updateCov rewrites a row chosen by id, and saveCtBySct moves a stranger conversation into the
 * single-chat type through saveOrUpdateCov.
 */
package com.lanvotia.sameway.model;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 
 * @see 会话表
 * 
 */
public class ConversationDb extends DataSupport {
	private int id;
	private String friendId;// 会话id
	private String userId; // 归属
	private String userName;// 名称
	private String covTime; // 消息发送时间
	private String covType;// 会话类型
	private String covContent; // 消息内容
	private String covPhoto; // 会话头像
	/**
	 * Either summed or replaced by saveOrUpdateCov, depending on covType.
	 */
	private int unreadCount;// 未读数量
	private String activityId; // 报名管理：报名的邀约
	private String beginTime; // 报名管理：邀约的时间

	/**
	 * 0 means no badge. Neither update method writes this column, so it only changes through a
	 * full save.
	 */
	private int medal = 0;// 无标签

	public int getMedal() {
		return medal;
	}

	public void setMedal(int medal) {
		this.medal = medal;
	}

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

	

	public String getCovTime() {
		return covTime;
	}

	public void setCovTime(String covTime) {
		this.covTime = covTime;
	}

	public String getCovType() {
		return covType;
	}

	public void setCovType(String covType) {
		this.covType = covType;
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

	public String getUserName() {
		// Returns "" for null or empty, so both update methods write an empty string rather than
		// null.
		return TextUtils.isEmpty(userName) ? "" : userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	
	/**
	 * 保存
	 * 
	 * @param cov
	 */
	public void saveOrUpdateCov(ConversationDb cov) {
		// covType, userId and friendId form the lookup key, so missing any of them skips the save;
		// the method also works on cov, not on this object.
		if (cov == null || TextUtils.isEmpty(cov.getCovType())
				|| TextUtils.isEmpty(cov.getUserId())
				|| TextUtils.isEmpty(cov.getFriendId())) {
			return;
		}
		List<ConversationDb> listcov = DataSupport.where(
				"covType = ? and userId = ? and friendId = ?",
				cov.getCovType(), cov.getUserId(), cov.getFriendId()).find(
				ConversationDb.class);

		// No row with this key exists yet, so cov is inserted with its own unread count.
		if (listcov == null || listcov.size() <= 0) {
			cov.save();
		} else {
			ContentValues values = new ContentValues();
			values.put("covContent", cov.getCovContent());
			values.put("covPhoto", cov.getCovPhoto());
			values.put("userName", cov.getUserName());
			values.put("covType", cov.getCovType());
			values.put("covTime", cov.getCovTime());
			values.put("friendId", cov.getFriendId());
			values.put("activityId", cov.getActivityId());
			values.put("beginTime", cov.getBeginTime());
			// For types "0", "10" and "70" the incoming count is added to the first matching row's
			// count: stored 3 plus new 2 writes 5. For any other type the stored count is
			// replaced, so stored 3 and new 2 writes 2.
			if("0".equals(cov.getCovType())){//单聊
				int unreadCount = cov.getUnreadCount();
				values.put("unreadCount",
						unreadCount + listcov.get(0).getUnreadCount());	
			}else if("10".equals(cov.getCovType())){//系统通知
				int unreadCount = cov.getUnreadCount();
				values.put("unreadCount",
						unreadCount + listcov.get(0).getUnreadCount());
			}else if("70".equals(cov.getCovType())){//陌生人
				int unreadCount = cov.getUnreadCount();
				values.put("unreadCount",
						unreadCount + listcov.get(0).getUnreadCount());
			}else{
				values.put("unreadCount",
						cov.getUnreadCount());
			}
			// Updates every row matching the key, and each one gets the same count taken from the
			// first match.
			DataSupport
					.updateAll(
							ConversationDb.class,
							values,
							"covType = ? and userId = ? and friendId = ?",
							cov.getCovType(), cov.getUserId(),
							cov.getFriendId());
		}
	}

	/**
	 * 更新
	 * 
	 * @param cov
	 */
	public int updateCov(ConversationDb cov) {
		// Returns the number of rows changed, or 0 when a key field is empty. It selects by cov's
		// id, not by the key triple.
		if (cov == null || TextUtils.isEmpty(cov.getCovType())
				|| TextUtils.isEmpty(cov.getUserId())
				|| TextUtils.isEmpty(cov.getFriendId())) {
			return 0;
		}
		// activityId and beginTime are not written here, and unreadCount replaces rather than
		// adds.
		ContentValues values = new ContentValues();
		values.put("covContent", cov.getCovContent());
		values.put("covPhoto", cov.getCovPhoto());
		values.put("userName", cov.getUserName());
		values.put("covType", cov.getCovType());
		values.put("covTime", cov.getCovTime());
		values.put("friendId", cov.getFriendId());
		values.put("unreadCount",
				cov.getUnreadCount());
		return DataSupport.updateAll(ConversationDb.class, values, "id = ?",
				cov.getId()+"");
	}
	/**
	 * 陌生人会话转换到会话表中
	 * @param scdb
	 * @param c1
	 */
	public void saveCtBySct(StrangerCovDB scdb,ConversationDb c1){
		// Copies the stranger conversation's fields into c1, then saves through the normal key
		// lookup.
		if (scdb == null || c1 == null ) {
			return;
		}
		c1.setUserId(scdb.getUserId());//登入者的id
		c1.setFriendId(scdb.getFriendId());//陌生人的id
		c1.setCovContent(scdb.getCovContent());
		c1.setCovTime(scdb.getCovTime());
		c1.setUserName(scdb.getUserName());
		c1.setCovPhoto(scdb.getCovPhoto());//陌生人的头像
		c1.setUnreadCount(scdb.getUnreadCount());
		// Type "0" makes the stranger's unread count add onto any existing single-chat row for the
		// same user and friend.
		c1.setCovType("0");
		c1.saveOrUpdateCov(c1);
	}

	
	

	@Override
	public String toString() {
		// Leaves out activityId and beginTime.
		return "ConversationDb [id=" + id + ", friendId=" + friendId
				+ ", userId=" + userId + ", userName=" + userName
				+ ", covTime=" + covTime + ", covType=" + covType
				+ ", covContent=" + covContent + ", covPhoto=" + covPhoto
				+ ", unreadCount=" + unreadCount + ", medal=" + medal + "]";
	}
}
