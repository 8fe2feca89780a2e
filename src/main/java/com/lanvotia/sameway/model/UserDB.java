/*
 * Serializable bean for one user's profile, with paired getters and setters and no logic of its
 * own. Every field is a String, age and level included, so any parsing or range check belongs to
 * the caller. An unset field reads back as null. Besides the fields the class comment names, it
 * also holds userDestination and createTime.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * A user as posts and comments carry it: id, name, photo, sex, age, medal, level, sign.
 */
public class UserDB implements Serializable {

	/**
	 * Kept fixed so that instances written by Java serialization with this field layout can be
	 * read back. Adding a field keeps old copies readable, with the new field left null.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String userPhotoId;
	private String userSex;
	/**
	 * Held as text like every other field, so code that compares ages must convert it first; a
	 * null or non-numeric value is not caught here.
	 */
	private String userAge;
	private String userMedal;
	private String userLevel;
	private String userSign;
	private String userDestination;
	private String createTime;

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

	public String getUserPhotoId() {
		return userPhotoId;
	}

	public void setUserPhotoId(String userPhotoId) {
		this.userPhotoId = userPhotoId;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getUserAge() {
		return userAge;
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	public String getUserMedal() {
		return userMedal;
	}

	public void setUserMedal(String userMedal) {
		this.userMedal = userMedal;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getUserSign() {
		return userSign;
	}

	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}

	public String getUserDestination() {
		return userDestination;
	}

	public void setUserDestination(String userDestination) {
		this.userDestination = userDestination;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
