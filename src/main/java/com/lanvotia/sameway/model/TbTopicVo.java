/*
 * Serializable value object describing one topic: its text and anonymity setting, several counters
 * held as Strings, the viewer's relation in opType, an int pin flag and the creator as a UserDB.
 * Every member is a plain getter or setter with no checks or conversion.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

public class TbTopicVo implements Serializable {
	/**
	 * Public and fixed at 1L; changing it breaks deserializing earlier serialized topics.
	 */
	public static final long serialVersionUID = 1L;
	private String topicId;
	private String topicName;
	private String topicDescription;
	private String createTime;
	private String anonymityState;
	// 申明浏览人数
	private String browseNumber;
	// 申明贴子数量
	private String pasterNumber;
	// 3.申明认照片
	private String picterNumber;
	// 4.申明关注数量
	private String supperNumber;
	// 申明用户当前操作状态 0-未关注 1-已关注 2-自己的话题
	private String opType;
	private int topState;// 申明置顶状态0-不置顶1-置顶
	/**
	 * When set, UserDB must itself be serializable for Java serialization of a topic to succeed.
	 */
	private UserDB userInfo;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	private String type;

	public int getTopState() {
		return topState;
	}

	public void setTopState(int topState) {
		this.topState = topState;
	}

	public UserDB getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserDB userInfo) {
		this.userInfo = userInfo;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getTopicDescription() {
		return topicDescription;
	}

	public void setTopicDescription(String topicDescription) {
		this.topicDescription = topicDescription;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAnonymityState() {
		return anonymityState;
	}

	public void setAnonymityState(String anonymityState) {
		this.anonymityState = anonymityState;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	/**
	 * Counters are Strings as received, so callers must parse them before any arithmetic and may
	 * get null.
	 */
	public String getBrowseNumber() {
		return browseNumber;
	}

	public void setBrowseNumber(String browseNumber) {
		this.browseNumber = browseNumber;
	}

	public String getPasterNumber() {
		return pasterNumber;
	}

	public void setPasterNumber(String pasterNumber) {
		this.pasterNumber = pasterNumber;
	}

	public String getPicterNumber() {
		return picterNumber;
	}

	public void setPicterNumber(String picterNumber) {
		this.picterNumber = picterNumber;
	}

	public String getSupperNumber() {
		return supperNumber;
	}

	public void setSupperNumber(String supperNumber) {
		this.supperNumber = supperNumber;
	}

	public String getOpType() {
		return opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * Declared after its accessors; like the other counters it is a String, not a number.
	 */
	private String count;// 申明话题出现的次数

}
