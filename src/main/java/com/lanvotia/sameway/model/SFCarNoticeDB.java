/*
 * One notice, used both as an element of SFCarNotificationModel's noticeList and as a LitePal row
 * written with save(); curUserId lets one table hold the notices of several users. The offer rides
 * along in freeRideVo, which is never stored, so after a load only sfcarId links a notice to its
 * offer.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * A carpool notice, stored by LitePal for the current user (curUserId); freeRideVo is the offer it is about.
 */
public class SFCarNoticeDB extends DataSupport implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * LitePal's row id after save(); noticeId is a separate field that save() leaves as it is.
	 */
	private int id;
	private int noticeId;
	private String curUserId;
	private String fromUserId;
	private String nickName;
	private String headIcon;
	/**
	 * No values are defined here; any int is kept, and a missing value reads as 0.
	 */
	private int contentType;
	private String content;
	private String createTime;
	private int sfcarId;
	/**
	 * Kept out of the table, so saving a notice does not save its offer and a loaded notice has
	 * this field null.
	 */
	@Column(ignore = true)
	private SFCarInfoModel freeRideVo;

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

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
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

	public int getSfcarId() {
		return sfcarId;
	}

	public void setSfcarId(int sfcarId) {
		this.sfcarId = sfcarId;
	}

	public SFCarInfoModel getFreeRideVo() {
		return freeRideVo;
	}

	public void setFreeRideVo(SFCarInfoModel freeRideVo) {
		this.freeRideVo = freeRideVo;
	}
}
