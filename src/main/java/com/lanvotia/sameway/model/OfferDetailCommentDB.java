/*
 * Plain holder for one comment row. It is not a LitePal table and not Serializable, and every
 * field is a string that stays null when the answer leaves it out.
 */
package com.lanvotia.sameway.model;

/**
 * One comment on an invitation, or a reply to one (fatherId the first comment, byCommentId the one answered).
 */
public class OfferDetailCommentDB {

	private String byCommentId;
	private String comNickName;
	/**
	 * commentId identifies this comment; building a thread means matching other rows' fatherId and
	 * byCommentId against it.
	 */
	private String commentId;
	/**
	 * commentTime is text, so sorting comments by it compares strings, and the order is right only
	 * when every value has the same fixed-width format.
	 */
	private String commentTime;
	private String content;
	private String fatherId;
	private String headIcon;
	private String nickName;
	/**
	 * repplyId is a separate field from byCommentId and is not checked against it.
	 */
	private String repplyId;
	private String activityId;
	private String birthday;
	private String sex;

	public String getByCommentId() {
		return byCommentId;
	}

	public void setByCommentId(String byCommentId) {
		this.byCommentId = byCommentId;
	}

	public String getComNickName() {
		return comNickName;
	}

	public void setComNickName(String comNickName) {
		this.comNickName = comNickName;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRepplyId() {
		return repplyId;
	}

	public void setRepplyId(String repplyId) {
		this.repplyId = repplyId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}

