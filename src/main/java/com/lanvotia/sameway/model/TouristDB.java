/*
 * Serializable bean for one visitor in TouristModel's list; despite the DB suffix it does not
 * extend DataSupport, so LitePal does not store it.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * A visitor of a land or trap; isSlave "0" when the visitor is not the owner's subject, updateTime
 * (ms) of the visit.
 */
public class TouristDB implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String nickName;
	private String headIcon;
	private String sex;
	private String lev;
	private String sign;
	private String targetArea;
	/**
	 * A String here while TerritoryInfo and SFCarInfoModel keep celebrityMedal as an int;
	 * Integer.parseInt on it throws NumberFormatException on null or non-numeric text.
	 */
	private String celebrityMedal;
	/**
	 * Test with "0".equals(isSlave) so a null value gives false instead of a NullPointerException.
	 */
	private String isSlave;
	/**
	 * A long that sorts with Long.compare and reads as 0 when missing, which puts such an entry
	 * first in an ascending sort.
	 */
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

	public String getTargetArea() {
		return targetArea;
	}

	public void setTargetArea(String targetArea) {
		this.targetArea = targetArea;
	}

	public String getCelebrityMedal() {
		return celebrityMedal;
	}

	public void setCelebrityMedal(String celebrityMedal) {
		this.celebrityMedal = celebrityMedal;
	}

	public String getIsSlave() {
		return isSlave;
	}

	public void setIsSlave(String isSlave) {
		this.isSlave = isSlave;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
