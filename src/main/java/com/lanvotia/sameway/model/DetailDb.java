/*
 * Plain bean with no base class and no Serializable, unlike the other models. LitePal cannot store
 * it, and it cannot be passed as a Serializable extra. Every value, counts included, is held as
 * the string it was set to.
 */
package com.lanvotia.sameway.model;

/**
 * An invitation (邀约) as the invitation lists and the details page show it.
 */
public class DetailDb {

	private String address;
	private String age;
	private String beginTime;
	/**
	 * commentNumber, greateNumber and joinNumber are strings. Arithmetic on them needs parsing
	 * first, and a null means the value was never set.
	 */
	private String commentNumber;
	private String description;
	private String greateNumber;
	private String headIcon;
	/**
	 * inviteId is the only identifier of the invitation here. userId identifies its author.
	 */
	private String inviteId;
	/**
	 * inviterSex is a separate field from sex, and this class keeps both without relating them.
	 */
	private String inviterSex;
	/**
	 * isGreate is a string flag, so any check compares text rather than a boolean.
	 */
	private String isGreate;
	private String joinNumber;
	private String nickName;
	private String payType;
	private String sex;
	private String targetArea;
	private String topic;
	private String userId;
	/**
	 * createTime stays the string given, with no parsing or format check.
	 */
	private String createTime;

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

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(String commentNumber) {
		this.commentNumber = commentNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGreateNumber() {
		return greateNumber;
	}

	public void setGreateNumber(String greateNumber) {
		this.greateNumber = greateNumber;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getInviteId() {
		return inviteId;
	}

	public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
	}

	public String getInviterSex() {
		return inviterSex;
	}

	public void setInviterSex(String inviterSex) {
		this.inviterSex = inviterSex;
	}

	public String getIsGreate() {
		return isGreate;
	}

	public void setIsGreate(String isGreate) {
		this.isGreate = isGreate;
	}

	public String getJoinNumber() {
		return joinNumber;
	}

	public void setJoinNumber(String joinNumber) {
		this.joinNumber = joinNumber;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTargetArea() {
		return targetArea;
	}

	public void setTargetArea(String targetArea) {
		this.targetArea = targetArea;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}

