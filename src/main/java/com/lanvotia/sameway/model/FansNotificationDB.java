/*
 * Holds one follow notice as a LitePal row. DataSupport maps each non-static field of a supported
 * type to a column, and FansNotificationModel.Result parses its noticeList straight into these
 * objects, so one instance can be filled from JSON and then saved. The accessors only pass values
 * through, so nulls and empty strings are stored as given.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import org.litepal.crud.DataSupport;

/**
 * A notice that someone followed the user, stored by LitePal for the current user (curUserId).
 */
public class FansNotificationDB extends DataSupport implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * LitePal treats an int field named id as the table's primary key and sets it when the row is
	 * saved.
	 */
	private int id;
	/**
	 * noticeId is an ordinary column with no unique constraint, so saving the same notice twice
	 * gives two rows unless the caller looks it up first.
	 */
	private int noticeId;
	private String curUserId;
	private String fromUserId;
	private String nickName;
	private String headIcon;
	private String sex;
	private String lev;
	private String celebrityMedal;
	private String content;
	private String createTime;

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

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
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

	public String getCelebrityMedal() {
		return celebrityMedal;
	}

	public void setCelebrityMedal(String celebrityMedal) {
		this.celebrityMedal = celebrityMedal;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
