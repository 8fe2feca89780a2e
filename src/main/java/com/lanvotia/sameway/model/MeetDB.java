/*
 * Plain holder for one meet card, filled by setters or a JSON parser. It does not extend
 * DataSupport and is not Serializable, so LitePal does not store it, and Java serialization of it
 * throws NotSerializableException.
 */
package com.lanvotia.sameway.model;

/**
 * An invitation card of the square's meet cards (Fragment2).
 */
public class MeetDB {

	private String address;
	/**
	 * Counts and amounts such as age, commentNum, cost, people and supperNum are strings, so
	 * arithmetic needs parsing, and Integer.parseInt throws NumberFormatException on empty or
	 * non-numeric text.
	 */
	private String age;
	private String commentNum;
	private String cost;
	/**
	 * createTime and time are separate strings; nothing here parses or orders them.
	 */
	private String createTime;
	private String id;
	/**
	 * isGreate is a string, not a boolean, so checks on it compare text with equals.
	 */
	private String isGreate;
	/**
	 * meetCardType is the only int field; it reads 0 when never set.
	 */
	private int meetCardType;
	private String niceName;
	private String people;
	private String photo;
	private String sex;
	private String supperNum;
	private String theme;
	private String time;
	private String userId;
	private String area;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsGreate() {
		return isGreate;
	}

	public void setIsGreate(String isGreate) {
		this.isGreate = isGreate;
	}

	public int getMeetCardType() {
		return meetCardType;
	}

	public void setMeetCardType(int meetCardType) {
		this.meetCardType = meetCardType;
	}

	public String getNiceName() {
		return niceName;
	}

	public void setNiceName(String niceName) {
		this.niceName = niceName;
	}

	public String getPeople() {
		return people;
	}

	public void setPeople(String people) {
		this.people = people;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSupperNum() {
		return supperNum;
	}

	public void setSupperNum(String supperNum) {
		this.supperNum = supperNum;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setArea(String area) {
		this.area = area;
	}
}

