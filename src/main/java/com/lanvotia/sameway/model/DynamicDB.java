/*
 * Holds one feed entry as a LitePal DataSupport record that can also be written with Java
 * serialization. Every method is a getter or setter, so the class only carries values and computes
 * nothing. Fields marked @Column(ignore = true) are left out of the LitePal table and exist only
 * in memory; the public ones among them are read and written directly rather than through
 * accessors. Counts and states that look numeric, such as the like and comment counts, are kept as
 * Strings here.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class DynamicDB extends DataSupport implements Serializable{

	/**
	 * Part of the Java serialization identity: serialized instances read back into this class only
	 * while this value matches, so change it when the field layout stops being compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;//动态id
	private String pictureId;//图片id
	private String dycId;//地址id
	private String dycMessage;//活动标题
	private String dycTime;//活动发布时间
	private String dycType;//活动类型 welfare 福利
	private String dycDescription;//活动详情描述
	private String dycBeginTime;//活动开始时间
	private String dycInviterSex;//活动要求性别    mail 男人  femail 女生
	private String dycPayType;//活动支付方式
	private String dycJoinNum;//活动参与人数上限
	/**
	 * Kept as a String like the other counters in this class, so arithmetic needs parsing first;
	 * Integer.parseInt throws on a null or non-numeric value.
	 */
	private String dycSupperNum;//活动已点赞数量
	private String dycDestination;//活动目的地
	private String dycLocation;//活动真实位置
	private String dycInvAddress;//活动邀请函地址
	private String dycCommentNum;//活动评论数量
	private String dycImageStr;//动态图片的地址的字符串
	private String dycImageTags;//图片上标签
	private String userId;
	private String dynamicType;//动态条目类型: 普通-common  系统动态-sys  福利-welfare  模板动态-template 搜索动态--seach  广告-ad 活动-activity(邀约)
	private String dycInvTopic;//动态搜索的关键字
	/**
	 * Stored as a String, not an int as in DynamicInfoDB, so compare with
	 * "1".equals(getCollectState()) rather than ==.
	 */
	private String collectState;// 0 收藏  1已收藏
	private String addressTag;// 地址标签    
	private String isLastOfAddress;// 地址标签  是否是最后一个标签   0 不是  1是
	/**
	 * Starts at -1 rather than Java's default 0, so an instance whose medal was never set can be
	 * told apart from one explicitly set to 0; the name likewise starts as "" instead of null.
	 */
	private int dycMedal = -1;//是否获取认证勋章
	private String dycMedalName = "";//勋章名称
	/**
	 * From here through userInfo every field carries the ignore flag, so LitePal does not store it
	 * and the value is gone when a saved record is queried back; Java serialization still carries
	 * these fields because none is transient.
	 */
	@Column(ignore = true)
	public int dycSendState = 0;//区分状态  1 成功  2失败
	@Column(ignore = true)
	public String bowsePower;//分享权限  公开all  私密 own
	@Column(ignore = true)
	public String deleteState;//是否是自己的发布    0 自己 1 他人
	@Column(ignore = true)
	public boolean isCanSupper = true;//能否点赞  true 可以  false 不可以
	@Column(ignore = true)
	public boolean isWechatShare = false;//是否开启微信分享
	@Column(ignore = true)
	public boolean isQzoneShare = false;//是否开启qq分享
	@Column(ignore = true)
	public boolean isSinaShare = false;//是否开启新浪微博分享
	/**
	 * Skipped by LitePal but still part of Java serialization, so serializing an instance with a
	 * non-null userInfo requires that UserDB object to be serializable too.
	 */
	@Column(ignore = true)
	public UserDB userInfo;//发活动的人的信息 

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDycId() {
		return dycId;
	}

	public void setDycId(String dycId) {
		this.dycId = dycId;
	}

	public String getDycMessage() {
		return dycMessage;
	}

	public void setDycMessage(String dycMessage) {
		this.dycMessage = dycMessage;
	}

	public String getDycTime() {
		return dycTime;
	}

	public void setDycTime(String dycTime) {
		this.dycTime = dycTime;
	}

	public String getDycDescription() {
		return dycDescription;
	}

	public void setDycDescription(String dycDescription) {
		this.dycDescription = dycDescription;
	}

	public String getDycBeginTime() {
		return dycBeginTime;
	}

	public void setDycBeginTime(String dycBeginTime) {
		this.dycBeginTime = dycBeginTime;
	}

	public String getDycInviterSex() {
		return dycInviterSex;
	}

	public void setDycInviterSex(String dycInviterSex) {
		this.dycInviterSex = dycInviterSex;
	}

	public String getDycPayType() {
		return dycPayType;
	}

	public void setDycPayType(String dycPayType) {
		this.dycPayType = dycPayType;
	}

	public String getDycJoinNum() {
		return dycJoinNum;
	}

	public void setDycJoinNum(String dycJoinNum) {
		this.dycJoinNum = dycJoinNum;
	}

	public String getDycSupperNum() {
		return dycSupperNum;
	}

	public void setDycSupperNum(String dycSupperNum) {
		this.dycSupperNum = dycSupperNum;
	}

	public String getDycDestination() {
		return dycDestination;
	}

	public void setDycDestination(String dycDestination) {
		this.dycDestination = dycDestination;
	}

	public String getDycLocation() {
		return dycLocation;
	}

	public void setDycLocation(String dycLocation) {
		this.dycLocation = dycLocation;
	}

	public String getDycCommentNum() {
		return dycCommentNum;
	}

	public void setDycCommentNum(String dycCommentNum) {
		this.dycCommentNum = dycCommentNum;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public UserDB getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserDB userInfo) {
		this.userInfo = userInfo;
	}
	
	public String getDycType() {
		return dycType;
	}

	public void setDycType(String dycType) {
		this.dycType = dycType;
	}

	/**
	 * Returns the list itself, not a copy, so changes the caller makes to it show up in this
	 * object.
	 */
	public ArrayList<PictureDB> getDycImageList() {
		return dycImageList;
	}

	public void setDycImageList(ArrayList<PictureDB> dycImageList) {
		this.dycImageList = dycImageList;
	}

	/**
	 * An ordinary instance field even though it sits among the accessors; it starts as null, so
	 * callers must check before iterating.
	 */
	private ArrayList<PictureDB> dycImageList;

	public String getPictureId() {
		return pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public String getDycImageStr() {
		return dycImageStr;
	}

	public void setDycImageStr(String dycImageStr) {
		this.dycImageStr = dycImageStr;
	}

	public String getGreateState() {
		return greateState;
	}

	public void setGreateState(String greateState) {
		this.greateState = greateState;
	}
	
	/**
	 * Another state kept as a String, so set it with the string form such as "1", not an int.
	 */
	private String greateState;// 0未点赞  1已点赞
	
	public String getDeleteState() {
		return deleteState;
	}

	public void setDeleteState(String deleteState) {
		this.deleteState = deleteState;
	}

	public String getDynamicType() {
		return dynamicType;
	}

	public void setDynamicType(String dynamicType) {
		this.dynamicType = dynamicType;
	}

	public String getDycInvTopic() {
		return dycInvTopic;
	}

	public void setDycInvTopic(String dycInvTopic) {
		this.dycInvTopic = dycInvTopic;
	}

	public String getDycInvAddress() {
		return dycInvAddress;
	}

	public void setDycInvAddress(String dycInvAddress) {
		this.dycInvAddress = dycInvAddress;
	}
	
	
	public String getDycImageTags() {
		return dycImageTags;
	}

	public void setDycImageTags(String dycImageTags) {
		this.dycImageTags = dycImageTags;
	}

	public String getDycApplyState() {
		return dycApplyState;
	}

	public void setDycApplyState(String dycApplayState) {
		this.dycApplyState = dycApplayState;
	}

	/**
	 * A regular instance field declared below its accessors; like the other states it is a String
	 * and starts as null.
	 */
	private String dycApplyState;

	public String getCollectState() {
		return collectState;
	}

	public void setCollectState(String collectState) {
		this.collectState = collectState;
	}
	public String getAddressTag() {
		return addressTag;
	}

	public void setAddressTag(String addressTag) {
		this.addressTag = addressTag;
	}

	public String getIsLastOfAddress() {
		return isLastOfAddress;
	}

	public void setIsLastOfAddress(String isLastOfAddress) {
		this.isLastOfAddress = isLastOfAddress;
	}
	
	public int getDycMedal() {
		return dycMedal;
	}

	public void setDycMedal(int dycMedal) {
		this.dycMedal = dycMedal;
	}

	public String getDycMedalName() {
		return dycMedalName;
	}

	public void setDycMedalName(String dycMedalName) {
		this.dycMedalName = dycMedalName;
	}
}
