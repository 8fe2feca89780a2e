/*
 * Holds one posted dynamic entry tied to a city or custom area: ids, picture path, signature text,
 * release place and creation time. Every field is a String and there is no logic; each getter
 * returns its field unchanged, null when unset.
 */
package com.lanvotia.sameway.model;

public class Foot {

	/** 动态ID */
	String dynamicId;
	/* 用户ID */
	String userId;
	/** 城市或自定义地域名称 */
	String city;
	/** 城市或自定义地域图片 */
	String cityPicter;
	/** 签名 */
	String content;
	/** 发布于*/
	String releasePlace;
	/** 创建时间 */
	String createTime;
	/** 地域标签(1、美食，2、旅游，3、风景) */
	String addressTag;
	/** 默认 1城市2自定义地域 */
	String dynamicType;

	public String getDynamicId() {
		return dynamicId;
	}

	public void setDynamicId(String dynamicId) {
		this.dynamicId = dynamicId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityPicter() {
		return cityPicter;
	}

	public void setCityPicter(String cityPicter) {
		this.cityPicter = cityPicter;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReleasePlace() {
		return releasePlace;
	}

	public void setReleasePlace(String releasePlace) {
		this.releasePlace = releasePlace;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns the tag as raw text; the 1 to 3 codes in the field comment are not checked here.
	 */
	public String getAddressTag() {
		return addressTag;
	}

	public void setAddressTag(String addressTag) {
		this.addressTag = addressTag;
	}

	/**
	 * The type is text ("1" or "2" per the field comment), so compare it as a string, e.g.
	 * equals("1"), not against an int.
	 */
	public String getDynamicType() {
		return dynamicType;
	}

	public void setDynamicType(String dynamicType) {
		this.dynamicType = dynamicType;
	}

	
}
