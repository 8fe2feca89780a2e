/*
 * Holds one topic member's profile as String fields with plain accessors. Even values such as
 * level, sex and update time are kept as text, so any conversion or formatting is left to the code
 * that shows them. A field that was never set reads as null.
 */
package com.lanvotia.sameway.activity.square.interest;

/**
 * A member of an interest topic, as the topic's member list shows it.
 */
public class JoinUser {

	private String headicon;
	private String lev;
	private String nickName;
	private String sex;
	private String sign;
	private String updateTime;
	private String userId;
	private String targetArea;

	public String getHeadicon() {
		return headicon;
	}

	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}

	public String getLev() {
		return lev;
	}

	public void setLev(String lev) {
		this.lev = lev;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTargetArea(String targetArea) {
		this.targetArea = targetArea;
	}
}

