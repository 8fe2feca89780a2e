/*
 * Stores one invitation notice as a LitePal row and also carries the related dynamic in memory.
 * Every field except dycInfo becomes a column, and every value except noticeId is kept as a
 * string. The accessors only pass values through, so nulls are stored as given.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * A notice about an invitation (comment, praise, application), stored by LitePal for the current user (curUserId).
 */
public class InviteCommentDB extends DataSupport implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike FansNotificationDB and NoticeDB, this class declares no id field. noticeId has no
	 * unique constraint, so saving the same notice twice gives two rows unless the caller looks it
	 * up first.
	 */
	private int noticeId;
	/**
	 * Queries that do not filter on curUserId return the rows saved for every account.
	 */
	private String curUserId;
	private String userId;
	private String userName;
	private String userUrl;
	private String sex;
	private String age;
	private String lev;
	/**
	 * activityId, contentType, state, greateState and flag are strings, so comparisons need equals
	 * rather than ==.
	 */
	private String activityId;
	private String contentType;
	private String comment;
	private String commentName;
	private String replyName;
	private String inviteContent;
	private String imgUrl;
	/**
	 * time is kept as text, so ordering rows by this column compares strings, not moments.
	 */
	private String time;
	private String state;
	private String greateState;
	private String flag;
	/**
	 * ignore = true keeps dycInfo out of the table, so an object read back from the database has
	 * it null. Java serialization still writes it, because the annotation affects only LitePal.
	 */
	@Column(ignore = true)
	private Dynamic_info dycInfo;

	public int getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public String getCurUserId() {
		return curUserId;
	}

	public void setCurUserId(String curUserId) {
		this.curUserId = curUserId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserUrl() {
		return userUrl;
	}

	public void setUserUrl(String userUrl) {
		this.userUrl = userUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getLev() {
		return lev;
	}

	public void setLev(String lev) {
		this.lev = lev;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentName() {
		return commentName;
	}

	public void setCommentName(String commentName) {
		this.commentName = commentName;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public String getInviteContent() {
		return inviteContent;
	}

	public void setInviteContent(String inviteContent) {
		this.inviteContent = inviteContent;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getGreateState() {
		return greateState;
	}

	public void setGreateState(String greateState) {
		this.greateState = greateState;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public Dynamic_info getDycInfo() {
		return dycInfo;
	}

	public void setDycInfo(Dynamic_info dycInfo) {
		this.dycInfo = dycInfo;
	}
}
