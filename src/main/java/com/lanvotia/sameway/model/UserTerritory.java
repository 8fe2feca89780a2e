/*
 * Serializable record of a user's territory or sign-in point: owner, name, center and coordinates
 * held as Strings, a time span, counts, a type code, a list of LandVisitor entries and owner
 * display data. Accessors are plain, except getUserInfo, which substitutes an empty map for null.
 * toString reports only the territory's own scalar fields.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/***
 * 用户领地Entity
 * 
 */
public class UserTerritory implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private int userId;//拥有者的ID
	private String territoryName;
	private String territoryCenter;
	/**
	 * Coordinates are Strings as received; callers must parse them before any distance or map
	 * calculation.
	 */
	private String longitude;
	private String latitude;
	/**
	 * beginTime and endTime are longs while totalTime is an int, and nothing here keeps totalTime
	 * equal to their difference.
	 */
	private long beginTime;
	private long endTime;// 结束时间戳
	private int totalTime;// 总计时间
	private int signCount;
	private String isUpdate;
	private String createTime;
	private String shockPoint;
	/**
	 * Is 0 until set, which the code list maps to an ordinary territory.
	 */
	private int type;// 领地/签到点类型：0-普通领地   1-签到点
	//type =1 ------签到提示--------
	//type =2 ------金币提示--------
	private int coinCount;// 领地上金币数量

	/**
	 * Visitor entries; the getter returns null when unset, unlike getUserInfo.
	 */
	private List<LandVisitor> userList;
	/**
	 * Package-private, so other classes in this package can read these three directly as well as
	 * through accessors.
	 */
	String headIcon;// 用户头像
	String nickName;// 昵称
	String sex;//性别
	private HashMap<String, String> userInfo;

	public List<LandVisitor> getUserList() {
		return userList;
	}

	public void setUserList(List<LandVisitor> userList) {
		this.userList = userList;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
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

	public HashMap<String, String> getUserInfo() {
		// A fresh empty map is returned when the field is null and is not stored, so entries put
		// into it are lost; setUserInfo is needed to keep data.
		return userInfo == null ? new HashMap<String, String>() : userInfo;
	}

	public void setUserInfo(HashMap<String, String> userInfo) {
		this.userInfo = userInfo;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getId() {
		return id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setTerritoryName(String territoryName) {
		this.territoryName = territoryName;
	}

	public String getTerritoryName() {
		return territoryName;
	}

	public void setTerritoryCenter(String territoryCenter) {
		this.territoryCenter = territoryCenter;
	}

	public String getTerritoryCenter() {
		return territoryCenter;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setSignCount(int signCount) {
		this.signCount = signCount;
	}

	public int getSignCount() {
		return signCount;
	}

	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getIsUpdate() {
		return isUpdate;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setShockPoint(String shockPoint) {
		this.shockPoint = shockPoint;
	}

	public String getShockPoint() {
		return shockPoint;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setCoinCount(int coinCount) {
		this.coinCount = coinCount;
	}

	public int getCoinCount() {
		return coinCount;
	}

	@Override
	public String toString() {
		// Leaves out totalTime, userList, headIcon, nickName, sex and userInfo.
		return "UserTerritory [id=" + id + ", userId=" + userId
				+ ", territoryName=" + territoryName + ", territoryCenter="
				+ territoryCenter + ", longitude=" + longitude + ", latitude="
				+ latitude + ", beginTime=" + beginTime + ", endTime="
				+ endTime + ", signCount=" + signCount + ", isUpdate="
				+ isUpdate + ", createTime=" + createTime + ", shockPoint="
				+ shockPoint + ", type=" + type + ", coinCount=" + coinCount
				+ "]";
	}

	

}
