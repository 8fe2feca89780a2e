/*
 * Serializable bean for one user row of the fans and attention lists. Every value, including age,
 * lev and isFriend, is kept as a string.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * A fan or followed user as the fans/attention lists carry it.
 */
public class FansDB implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id and userId are separate strings, and this class does not say which one identifies the
	 * user.
	 */
	private String id;
	private String userId;
	private String nickName;
	private String headIcon;
	private String sex;
	private String age;
	private String lev;
	private String sign;
	private String celebrityMedal;
	/**
	 * isFriend is a string flag, so a friendship check compares text and treats null as never set.
	 */
	private String isFriend;
	/**
	 * createTime, loginTime and updateTime are three independent strings, with no parsing,
	 * ordering or format check.
	 */
	private String createTime;
	private String loginTime;
	private String updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getCelebrityMedal() {
		return celebrityMedal;
	}

	public void setCelebrityMedal(String celebrityMedal) {
		this.celebrityMedal = celebrityMedal;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
