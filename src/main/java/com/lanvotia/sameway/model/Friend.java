/*
 * One person row with identity, picture and message, all kept as strings. It is Serializable, and
 * the fixed serialVersionUID keeps rows written by Java serialization readable after fields are
 * added.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * A friend row of the land game lists (userId, nick name, avatar) with the message a request carries.
 */
public class Friend implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id and userId are separate fields; neither is checked here for null or uniqueness.
	 */
	private String id;
	private String userId;
	private String nickName;
	/**
	 * headIcon and userPhoto are two independent picture strings; setting one does not fill the
	 * other.
	 */
	private String headIcon;
	private String userPhoto;
	private String age;
	private String sex;
	private String content;
	private String flag;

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

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
