/*
 * Serializable bean for one visitor entry with no behavior and no database mapping; it only stores
 * what it is given.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * A visitor of the user’s page (who has seen me).
 */
public class SeenUserlist implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String nickName;
	private String headIcon;
	private String sex;
	/**
	 * An int here while TouristDB and SFCarInfoModel keep lev as a String, so code showing them in
	 * one view must convert.
	 */
	private int lev;
	private String tag;
	private String content;
	private String end;
	/**
	 * Two time fields of different types: createTime is raw text, while updateTime is a long that
	 * sorts directly with Long.compare; sorting on createTime would need parsing first.
	 */
	private String createTime;
	private long updateTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public int getLev() {
		return lev;
	}

	public void setLev(int lev) {
		this.lev = lev;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
