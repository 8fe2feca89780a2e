/*
 * Carries one offer between network answers and the local database: SFCarListModel.Result and
 * SFCarNoticeDB.freeRideVo hold instances, and as a LitePal DataSupport subclass it is written
 * with save() and read back by LitePal queries. Every field except imageWidthAndHeight becomes a
 * column; that list is kept out by @Column(ignore = true) and is not restored when a row is
 * loaded. Being Serializable with a fixed serialVersionUID, an offer can also be written with Java
 * serialization.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import java.util.List;
import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * A carpool offer (顺风车) as the carpool lists and its notices carry it; stored by LitePal with the carpool notices (sfcarId keeps the server id, since save() takes id).
 */
public class SFCarInfoModel extends DataSupport implements Serializable {

	/**
	 * Fixed, so Java serialization does not compute one from the class shape; adding a field keeps
	 * older serialized copies readable, with the new field left at its default.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * After save() this holds LitePal's row id, not the server's; lookups by the server's id go
	 * through sfcarId.
	 */
	private int id;
	/**
	 * No unique constraint is declared, so saving the same offer twice stores two rows with the
	 * same sfcarId.
	 */
	private int sfcarId;
	private int createUserId;
	private String nickName;
	private String publishUserName;
	private String headIcon;
	private String sex;
	private String lev;
	private String medal;
	private String medalName;
	/**
	 * An int while lev and medal are Strings; a missing value reads as 0.
	 */
	private int celebrityMedal;
	private String systemAccount;
	private String mobilePhone;
	/**
	 * A String whose values are not checked here; getMobilePhone returns the number whatever this
	 * holds.
	 */
	private String isShowMobilePhone;
	private String depaPlace;
	private String destPlace;
	/**
	 * Two fixed slots, each set on its own; either may be null while the other is set.
	 */
	private String viaLandOne;
	private String viaLandTwo;
	private String depaTime;
	private String vehicleType;
	/**
	 * digitNumber is an int but joinNumber and commentNumber are Strings, so comparing or summing
	 * them needs Integer.parseInt, which throws NumberFormatException on null or non-numeric text,
	 * for example on an offer whose joinNumber was never set.
	 */
	private int digitNumber;
	private String joinNumber;
	private String commentNumber;
	private String content;
	/**
	 * type, state, isEnroll, delState and isUpdate are free Strings: no constants or checks bound
	 * their values, so they are compared with equals, not ==.
	 */
	private String type;
	private String state;
	/**
	 * An int, so a missing value reads as 0.
	 */
	private int collectState;
	private String isEnroll;
	private String delState;
	private String isUpdate;
	private String updateTime;
	/**
	 * The only image field that reaches the table; after a load imageWidthAndHeight stays null and
	 * only this String comes back.
	 */
	private String imageCollection;
	/**
	 * Keeps the list out of the table: LitePal neither stores nor loads it, so saving an offer
	 * never saves its ImageInfo items.
	 */
	@Column(ignore = true)
	private List<ImageInfo> imageWidthAndHeight;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSfcarId() {
		return sfcarId;
	}

	public void setSfcarId(int sfcarId) {
		this.sfcarId = sfcarId;
	}

	public int getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(int createUserId) {
		this.createUserId = createUserId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPublishUserName() {
		return publishUserName;
	}

	public void setPublishUserName(String publishUserName) {
		this.publishUserName = publishUserName;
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

	public String getMedal() {
		return medal;
	}

	public void setMedal(String medal) {
		this.medal = medal;
	}

	public String getMedalName() {
		return medalName;
	}

	public void setMedalName(String medalName) {
		this.medalName = medalName;
	}

	public int getCelebrityMedal() {
		return celebrityMedal;
	}

	public void setCelebrityMedal(int celebrityMedal) {
		this.celebrityMedal = celebrityMedal;
	}

	public String getSystemAccount() {
		return systemAccount;
	}

	public void setSystemAccount(String systemAccount) {
		this.systemAccount = systemAccount;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getIsShowMobilePhone() {
		return isShowMobilePhone;
	}

	public void setIsShowMobilePhone(String isShowMobilePhone) {
		this.isShowMobilePhone = isShowMobilePhone;
	}

	public String getDepaPlace() {
		return depaPlace;
	}

	public void setDepaPlace(String depaPlace) {
		this.depaPlace = depaPlace;
	}

	public String getDestPlace() {
		return destPlace;
	}

	public void setDestPlace(String destPlace) {
		this.destPlace = destPlace;
	}

	public String getViaLandOne() {
		return viaLandOne;
	}

	public void setViaLandOne(String viaLandOne) {
		this.viaLandOne = viaLandOne;
	}

	public String getViaLandTwo() {
		return viaLandTwo;
	}

	public void setViaLandTwo(String viaLandTwo) {
		this.viaLandTwo = viaLandTwo;
	}

	public String getDepaTime() {
		return depaTime;
	}

	public void setDepaTime(String depaTime) {
		this.depaTime = depaTime;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public int getDigitNumber() {
		return digitNumber;
	}

	public void setDigitNumber(int digitNumber) {
		this.digitNumber = digitNumber;
	}

	public String getJoinNumber() {
		return joinNumber;
	}

	public void setJoinNumber(String joinNumber) {
		this.joinNumber = joinNumber;
	}

	public String getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(String commentNumber) {
		this.commentNumber = commentNumber;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getCollectState() {
		return collectState;
	}

	public void setCollectState(int collectState) {
		this.collectState = collectState;
	}

	public String getIsEnroll() {
		return isEnroll;
	}

	public void setIsEnroll(String isEnroll) {
		this.isEnroll = isEnroll;
	}

	public String getDelState() {
		return delState;
	}

	public void setDelState(String delState) {
		this.delState = delState;
	}

	public String getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getImageCollection() {
		return imageCollection;
	}

	public void setImageCollection(String imageCollection) {
		this.imageCollection = imageCollection;
	}

	/**
	 * Returns the held list itself, not a copy, so a caller's changes show in this offer; null
	 * after a database load.
	 */
	public List<ImageInfo> getImageWidthAndHeight() {
		return imageWidthAndHeight;
	}

	public void setImageWidthAndHeight(List<ImageInfo> imageWidthAndHeight) {
		this.imageWidthAndHeight = imageWidthAndHeight;
	}
}
