/*
 * Keeps one travel notice from another user as a LitePal row, filled from the server's fields and
 * saved as is. Every value except id is a string, including counts and ids, and the accessors do
 * no checking, so nulls and empty strings pass through to the table.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import org.litepal.crud.DataSupport;

/**
 * A friend's travel notice (好友行程通知), stored by LitePal for the user it was sent to (toUserId).
 */
public class NoticeDB extends DataSupport implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * LitePal takes an int field named id as the primary key and sets it on save; it has no tie to
	 * the server's noticeId.
	 */
	private int id;
	/**
	 * noticeId is a String here but an int in FansNotificationDB, so code handling both kinds
	 * cannot share one comparison. It also has no unique constraint, so repeated saves add
	 * duplicate rows.
	 */
	private String noticeId;
	private String activityId;
	private String activityType;
	private String content;
	private String contentType;
	private String commentId;
	/**
	 * commentNumber is text, so counting with it needs parsing, which throws NumberFormatException
	 * on empty or non-numeric values.
	 */
	private String commentNumber;
	private String fromUserId;
	/**
	 * Rows for different users share one table, so filter queries on toUserId to get only one
	 * user's notices.
	 */
	private String toUserId;
	private String nickName;
	private String headIcon;
	private String sex;
	private String lev;
	/**
	 * medal and celebrityMedal are separate strings; celebrityMedal is a String here but an int in
	 * People_destination_Info.
	 */
	private String medal;
	private String celebrityMedal;
	private String createTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(String commentNumber) {
		this.commentNumber = commentNumber;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLev() {
		return lev;
	}

	public void setLev(String lev) {
		this.lev = lev;
	}

	public String getMedal() {
		return medal;
	}

	public void setMedal(String medal) {
		this.medal = medal;
	}

	public String getCelebrityMedal() {
		return celebrityMedal;
	}

	public void setCelebrityMedal(String celebrityMedal) {
		this.celebrityMedal = celebrityMedal;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
