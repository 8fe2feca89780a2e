/*
 * LitePal model and Serializable bean for one like notice. It has the same leading fields as
 * DycCommentNoticeDB but no comment, reply or second user fields. Only who liked, when, and a
 * summary of the post are stored.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import org.litepal.crud.DataSupport;
import org.litepal.annotation.Column;

/**
 * A like on one of the user's posts (途友圈点赞通知), stored by LitePal for the current user (curUserId); dycDb is the post.
 */
public class DycPraiseNoticeDB extends DataSupport implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is LitePal's row key, and noticeId is a separate int with no uniqueness kept here.
	 */
	private int id;
	private int noticeId;
	/**
	 * curUserId separates different users' likes within one table.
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
	 * greateState and collectState are ints, so unset values read 0. delState is a string and
	 * reads null.
	 */
	private int greateState;
	private int collectState;
	private String delState;
	/**
	 * Excluded from the table by ignore = true, so a row loaded from LitePal has dycDb null until
	 * a caller sets it. Java serialization still includes it.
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

	public DynamicInfoDB getDycDb() {
		return dycDb;
	}

	public void setDycDb(DynamicInfoDB dycDb) {
		this.dycDb = dycDb;
	}
}
