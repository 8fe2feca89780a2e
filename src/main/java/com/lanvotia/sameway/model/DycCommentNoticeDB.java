/*
 * LitePal model and Serializable bean for one notice about a post. All plain fields are columns.
 * dycDb is marked ignore, so the post is carried only in memory and is null on a row just loaded
 * from the table. The fields split into the acting user (userId, userName, userUrl), the comment
 * and reply, and a second user group (dycUserId, nickName, headIcon, sex, lev).
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import org.litepal.crud.DataSupport;
import org.litepal.annotation.Column;

/**
 * A comment, reply or like on a post (途友圈通知), stored by LitePal for the current user (curUserId); dycDb is the post.
 */
public class DycCommentNoticeDB extends DataSupport implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is LitePal's row key. noticeId is a separate int, and nothing here keeps it unique, so
	 * two rows can hold the same notice.
	 */
	private int id;
	private int noticeId;
	/**
	 * All users' notices share one table, and curUserId is the only field here that separates
	 * them.
	 */
	private String curUserId;
	private String activityId;
	private String dynamicType;
	private String dycContent;
	private String userId;
	private String userName;
	private String userUrl;
	private String imgUrl;
	private String time;
	private String medalName;
	/**
	 * greateState and collectState are ints, so an unset state reads 0, while delState is a string
	 * and reads null.
	 */
	private int greateState;
	private int collectState;
	private String delState;
	private String contentType;
	/**
	 * The comment and reply are kept as plain id and name strings, not as CommentDB objects, and
	 * nothing here checks that an id matches its name.
	 */
	private String comment;
	private String commentId;
	private String commentName;
	private String replyId;
	private String replyName;
	/**
	 * dycUserId and the fields after it form a user group separate from userId, userName and
	 * userUrl. The class ties neither group to dycDb.
	 */
	private String dycUserId;
	private String nickName;
	private String headIcon;
	private String sex;
	private String lev;
	/**
	 * ignore = true keeps LitePal from mapping the nested DynamicInfoDB. Java serialization still
	 * writes it, so a notice passed as Serializable carries its post whenever dycDb is set.
	 */
	@Column(ignore = true)
	private DynamicInfoDB dycDb;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getDynamicType() {
		return dynamicType;
	}

	public void setDynamicType(String dynamicType) {
		this.dynamicType = dynamicType;
	}

	public String getDycContent() {
		return dycContent;
	}

	public void setDycContent(String dycContent) {
		this.dycContent = dycContent;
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

	public String getMedalName() {
		return medalName;
	}

	public void setMedalName(String medalName) {
		this.medalName = medalName;
	}

	public int getGreateState() {
		return greateState;
	}

	public void setGreateState(int greateState) {
		this.greateState = greateState;
	}

	public int getCollectState() {
		return collectState;
	}

	public void setCollectState(int collectState) {
		this.collectState = collectState;
	}

	public String getDelState() {
		return delState;
	}

	public void setDelState(String delState) {
		this.delState = delState;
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

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentName() {
		return commentName;
	}

	public void setCommentName(String commentName) {
		this.commentName = commentName;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public String getDycUserId() {
		return dycUserId;
	}

	public void setDycUserId(String dycUserId) {
		this.dycUserId = dycUserId;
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

	public DynamicInfoDB getDycDb() {
		return dycDb;
	}

	public void setDycDb(DynamicInfoDB dycDb) {
		this.dycDb = dycDb;
	}
}
