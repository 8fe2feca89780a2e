package com.lanvotia.sameway.model;

/**
 * Plain data holder for one user's profile. Flags are ints whose meanings are given in the field
 * comments; no setter checks that a value is in range.
 */
public class FingerInfo {
	/** ID */
	private int id;
	/** 年龄 */
	private int age;
	/** 昵称 */
	private String nickName;
	/** 头像路径 */
	private String headIcon;
	/** 背景图 */
	private String background;
	/** 性别 */
	private String sex;
	/** 经度 */
	private String longitude;
	/** 纬度 */
	private String latitude;
	/** 目的地 */
	private String targetArea;
	/**
	 * No values are documented for bindType; it is stored and returned exactly as set.
	 */
	private int bindType;
	/** 等级 */
	private int lev;
	/** 徽章 */
	private int medal;
	/** 排序 */
	private int orderNum;
	/** 是否开启吻友 1开启/0未开启 */
	private int isOpenKiss;
	/** 邮编 */
	private String postCode;
	/** 是否好友关系 1好友/0非好友 */
	private int isFriendRelation;
	/** 0:正常,1:该别人黑名单 ,2：被黑名单 ,3:解除黑名单 */
	private int isBlack;
	/** 是否被举报 1正常/0不正常 */
	private int isBlockUser;
	/** 被禁言 0不禁，1禁言 */
	private int isStopChat;
	/** 是否第三方登录0不是/ 1是 */
	private int isfirstThirdLogin;
	/** 关注兴趣人数 */
	private int followInterestCount;
	/**
	 * Like the other counters here, fansCount is a plain int with no lower bound enforced, so a
	 * negative value is kept as given.
	 */
	private int fansCount;
	/** 名人勋章 状态：0=未获得，1=已获得 */
	private int celebrityMedal;
	/** 高级勋章描述 */
	private String medalName;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * @param age the age to set
	 */
	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * @return the age
	 */
	public int getAge() {
		return age;
	}

	/**
	 * @param nickName the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @param headIcon the headIcon to set
	 */
	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	/**
	 * @return the headIcon
	 */
	public String getHeadIcon() {
		return headIcon;
	}

	/**
	 * @param background the background to set
	 */
	public void setBackground(String background) {
		this.background = background;
	}

	/**
	 * @return the background
	 */
	public String getBackground() {
		return background;
	}

	/**
	 * @param sex the sex to set
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * @return the sex
	 */
	public String getSex() {
		return sex;
	}

	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the longitude
	 */
	public String getLongitude() {
		// Returns "" rather than null when no longitude was set, so callers can concatenate or
		// test length without a null check. The field itself may still hold null.
		return longitude == null ? "" : longitude;
	}

	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the latitude
	 */
	public String getLatitude() {
		// Same null-to-"" rule as getLongitude: a missing latitude reads as "", never null.
		return latitude == null ? "" : latitude;
	}

	/**
	 * @param targetArea the targetArea to set
	 */
	public void setTargetArea(String targetArea) {
		this.targetArea = targetArea;
	}

	/**
	 * @return the targetArea
	 */
	public String getTargetArea() {
		return targetArea;
	}

	/**
	 * @param bindType the bindType to set
	 */
	public void setBindType(int bindType) {
		this.bindType = bindType;
	}

	/**
	 * @return the bindType
	 */
	public int getBindType() {
		return bindType;
	}

	/**
	 * @param lev the lev to set
	 */
	public void setLev(int lev) {
		this.lev = lev;
	}

	/**
	 * @return the lev
	 */
	public int getLev() {
		return lev;
	}

	/**
	 * @param medal the medal to set
	 */
	public void setMedal(int medal) {
		this.medal = medal;
	}

	/**
	 * @return the medal
	 */
	public int getMedal() {
		return medal;
	}

	/**
	 * @param orderNum the orderNum to set
	 */
	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	/**
	 * @return the orderNum
	 */
	public int getOrderNum() {
		return orderNum;
	}

	/**
	 * @param isOpenKiss the isOpenKiss to set
	 */
	public void setIsOpenKiss(int isOpenKiss) {
		this.isOpenKiss = isOpenKiss;
	}

	/**
	 * @return the isOpenKiss
	 */
	public int getIsOpenKiss() {
		return isOpenKiss;
	}

	/**
	 * @param postCode the postCode to set
	 */
	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	/**
	 * @return the postCode
	 */
	public String getPostCode() {
		return postCode;
	}

	/**
	 * @param isFriendRelation the isFriendRelation to set
	 */
	public void setIsFriendRelation(int isFriendRelation) {
		this.isFriendRelation = isFriendRelation;
	}

	/**
	 * @return the isFriendRelation
	 */
	public int getIsFriendRelation() {
		return isFriendRelation;
	}

	/**
	 * @param isBlack the isBlack to set
	 */
	public void setIsBlack(int isBlack) {
		this.isBlack = isBlack;
	}

	/**
	 * @return the isBlack
	 */
	public int getIsBlack() {
		return isBlack;
	}

	/**
	 * @param isBlockUser the isBlockUser to set
	 */
	public void setIsBlockUser(int isBlockUser) {
		this.isBlockUser = isBlockUser;
	}

	/**
	 * @return the isBlockUser
	 */
	public int getIsBlockUser() {
		return isBlockUser;
	}

	/**
	 * @param isStopChat the isStopChat to set
	 */
	public void setIsStopChat(int isStopChat) {
		this.isStopChat = isStopChat;
	}

	/**
	 * @return the isStopChat
	 */
	public int getIsStopChat() {
		return isStopChat;
	}

	/**
	 * @param isfirstThirdLogin the isfirstThirdLogin to set
	 */
	public void setIsfirstThirdLogin(int isfirstThirdLogin) {
		this.isfirstThirdLogin = isfirstThirdLogin;
	}

	/**
	 * @return the isfirstThirdLogin
	 */
	public int getIsfirstThirdLogin() {
		return isfirstThirdLogin;
	}

	/**
	 * @param followInterestCount the followInterestCount to set
	 */
	public void setFollowInterestCount(int followInterestCount) {
		this.followInterestCount = followInterestCount;
	}

	/**
	 * @return the followInterestCount
	 */
	public int getFollowInterestCount() {
		return followInterestCount;
	}

	/**
	 * @param fansCount the fansCount to set
	 */
	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	/**
	 * @return the fansCount
	 */
	public int getFansCount() {
		return fansCount;
	}

	/**
	 * @param celebrityMedal the celebrityMedal to set
	 */
	public void setCelebrityMedal(int celebrityMedal) {
		this.celebrityMedal = celebrityMedal;
	}

	/**
	 * @return the celebrityMedal
	 */
	public int getCelebrityMedal() {
		return celebrityMedal;
	}

	/**
	 * @param medalName the medalName to set
	 */
	public void setMedalName(String medalName) {
		this.medalName = medalName;
	}

	/**
	 * @return the medalName
	 */
	public String getMedalName() {
		return medalName;
	}

	/**
	 * Reads the fields directly rather than through the getters, so an unset longitude or latitude
	 * prints as "null" here even though the getters return "".
	 */
	@Override
	public String toString() {
		return "FingerInfo [id=" + id + ", age=" + age + ", nickName=" + nickName
				+ ", headIcon=" + headIcon + ", background=" + background
				+ ", sex=" + sex + ", longitude=" + longitude + ", latitude="
				+ latitude + ", targetArea=" + targetArea + ", bindType="
				+ bindType + ", lev=" + lev + ", medal=" + medal
				+ ", orderNum=" + orderNum + ", isOpenKiss=" + isOpenKiss
				+ ", postCode=" + postCode + ", isFriendRelation="
				+ isFriendRelation + ", isBlack=" + isBlack
				+ ", isBlockUser=" + isBlockUser + ", isStopChat="
				+ isStopChat + ", isfirstThirdLogin=" + isfirstThirdLogin
				+ ", followInterestCount=" + followInterestCount
				+ ", fansCount=" + fansCount + ", celebrityMedal="
				+ celebrityMedal + ", medalName=" + medalName + "]";
	}

}
