package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * 邂逅日志信息
 */
public class RandomMeet implements Serializable {

	/**
	 * Keep this value fixed so serialized RandomMeet objects stay readable after the class
	 * changes.
	 */
	private static final long serialVersionUID = 4613874021822385469L;
	/** 编号ID */
	private int id;
	/** 用户id */
	private int userid;
	/** 邂逅用户id */
	private int meetUserid;
	/** 邂逅用户坐标经度 */
	private String longitude;
	/** 邂逅用户坐标纬度 */
	private String latitude;
	/** 邂逅用户中文描述 */
	private String location;
	/** 邂逅日期 */
	private String createDate;
	/** 邂逅时间 */
	private String createTime;
	/** 两个用户之间的距离(每次需要重新计算之后更新) */
	private String distance;
	/** 邂逅用户摇一摇次数 */
	private int meetCount;
	/** 邂逅用户等级 */
	private int meetLev;
	/** 邂逅用户徽章 */
	private int meetMedal;
	/** 邂逅用户性别 0 女,1男 */
	private String meetSex;
	/** 邂逅用户昵称 */
	private String meetNickName;
	/** 邂逅用户头像 */
	private String meetHeadIcon;
	/** 邂逅用户目的地 */
	private String targetArea;
	/** 邂逅用户年龄 */
	private int meetAge;
	/** 邂逅用户背景图 */
	private String background;
	/** 扩展标识 */
	private int ext;
	/** 名人勋章 状态：0=未获得，1=已获得 */
	private int celebrityMedal;

	/**
	 * Plain holder for one encounter between userid and meetUserid. The meet* fields describe the
	 * other user, not the owner of the record.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * @param userid the userid to set
	 */
	public void setUserid(int userid) {
		this.userid = userid;
	}

	/**
	 * @return the userid
	 */
	public int getUserid() {
		return userid;
	}

	/**
	 * @param meetUserid the meetUserid to set
	 */
	public void setMeetUserid(int meetUserid) {
		this.meetUserid = meetUserid;
	}

	/**
	 * @return the meetUserid
	 */
	public int getMeetUserid() {
		return meetUserid;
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
		// Unlike FingerInfo, this returns the raw field, so it can be null when no coordinate was
		// set.
		return longitude;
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
		// Can return null, as with getLongitude; no "" fallback here.
		return latitude;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @param createDate the createDate to set
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * @return the createDate
	 */
	public String getCreateDate() {
		return createDate;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * @param distance the distance to set
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * @return the distance
	 */
	public String getDistance() {
		// Returns whatever was last set. Nothing here recomputes it from the coordinates, so the
		// caller must update it as the field comment requires.
		return distance;
	}
	
	/**
	 * @param meetCount the meetCount to set
	 */
	public void setMeetCount(int meetCount) {
		this.meetCount = meetCount;
	}

	/**
	 * @return the meetCount
	 */
	public int getMeetCount() {
		return meetCount;
	}
	
	/**
	 * @param meetLev the meetLev to set
	 */
	public void setMeetLev(int meetLev) {
		this.meetLev = meetLev;
	}

	/**
	 * @return the meetLev
	 */
	public int getMeetLev() {
		return meetLev;
	}

	/**
	 * @param meetMedal the meetMedal to set
	 */
	public void setMeetMedal(int meetMedal) {
		this.meetMedal = meetMedal;
	}

	/**
	 * @return the meetMedal
	 */
	public int getMeetMedal() {
		return meetMedal;
	}

	/**
	 * @param meetSex the meetSex to set
	 */
	public void setMeetSex(String meetSex) {
		this.meetSex = meetSex;
	}

	/**
	 * @return the meetSex
	 */
	public String getMeetSex() {
		// A String code ("0" female, "1" male per the field comment), so compare as text. Other
		// values are accepted unchanged.
		return meetSex;
	}

	/**
	 * @param meetNickName the meetNickName to set
	 */
	public void setMeetNickName(String meetNickName) {
		this.meetNickName = meetNickName;
	}

	/**
	 * @return the meetNickName
	 */
	public String getMeetNickName() {
		return meetNickName;
	}

	/**
	 * @param meetHeadIcon the meetHeadIcon to set
	 */
	public void setMeetHeadIcon(String meetHeadIcon) {
		this.meetHeadIcon = meetHeadIcon;
	}

	/**
	 * @return the meetHeadIcon
	 */
	public String getMeetHeadIcon() {
		return meetHeadIcon;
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
	 * @param meetAge the meetAge to set
	 */
	public void setMeetAge(int meetAge) {
		this.meetAge = meetAge;
	}

	/**
	 * @return the meetAge
	 */
	public int getMeetAge() {
		return meetAge;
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
	 * @param ext the ext to set
	 */
	public void setExt(int ext) {
		this.ext = ext;
	}

	/**
	 * @return the ext
	 */
	public int getExt() {
		// No values are documented for ext; it is stored and returned as set.
		return ext;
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

	@Override
	public String toString() {
		// Prints every field, including nulls as "null". The output is for logging, not for
		// parsing back.
		return "RandomMeet [id=" + id + ", userid=" + userid + ", meetUserid="
				+ meetUserid + ", longitude=" + longitude + ", latitude="
				+ latitude + ", location=" + location + ", createDate="
				+ createDate + ", createTime=" + createTime + ", distance="
				+ distance + ", meetCount=" + meetCount + ", meetLev="
				+ meetLev + ", meetMedal=" + meetMedal + ", meetSex="
				+ meetSex + ", meetNickName=" + meetNickName
				+ ", meetHeadIcon=" + meetHeadIcon + ", targetArea="
				+ targetArea + ", meetAge=" + meetAge + ", background="
				+ background + ", ext=" + ext + ", celebrityMedal="
				+ celebrityMedal + "]";
	}

}
