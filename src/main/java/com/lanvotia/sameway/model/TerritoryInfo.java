/*
 * Serializable bean for one territory, with its owner's profile flattened into the same object.
 * When it serves as the coins-collected event, every String but id is null and every int is 0, so
 * a receiver of that event should read nothing else from it.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * A territory with its owner (userTerritoryRecord/queryTerritoryInfo). Also posted on the EventBus
 * with only the id set when the coins of that land were collected.
 */
public class TerritoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id keys the territory; userId is the owner, whose profile fields follow it.
	 */
	private String id;
	private String userId;
	private String territoryName;
	/**
	 * territoryCenter, longitude and latitude are Strings, so using them as numbers needs
	 * Double.parseDouble, which throws NullPointerException on null and NumberFormatException on
	 * bad text, for example on the event copy where both are null.
	 */
	private String territoryCenter;
	private String longitude;
	private String latitude;
	private String beginTime;
	private String endTime;
	/**
	 * Ints read as 0 when missing, while the time fields above stay null.
	 */
	private int signCount;
	/**
	 * An int here while SFCarInfoModel keeps isUpdate as a String.
	 */
	private int isUpdate;
	/**
	 * TerrEvent has a String field of the same name, so a value from that event fits here without
	 * conversion.
	 */
	private String shockPoint;
	private String nickName;
	private String iconPath;
	private String sex;
	/**
	 * lev is a String and celebrityMedal an int, the same types SFCarInfoModel uses.
	 */
	private String lev;
	private int celebrityMedal;
	private String medalName;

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

	public String getTerritoryName() {
		return territoryName;
	}

	public void setTerritoryName(String territoryName) {
		this.territoryName = territoryName;
	}

	public String getTerritoryCenter() {
		return territoryCenter;
	}

	public void setTerritoryCenter(String territoryCenter) {
		this.territoryCenter = territoryCenter;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getSignCount() {
		return signCount;
	}

	public void setSignCount(int signCount) {
		this.signCount = signCount;
	}

	public int getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getShockPoint() {
		return shockPoint;
	}

	public void setShockPoint(String shockPoint) {
		this.shockPoint = shockPoint;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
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

	public int getCelebrityMedal() {
		return celebrityMedal;
	}

	public void setCelebrityMedal(int celebrityMedal) {
		this.celebrityMedal = celebrityMedal;
	}

	public String getMedalName() {
		return medalName;
	}

	public void setMedalName(String medalName) {
		this.medalName = medalName;
	}
}
