/*
 * Serializable value object for one popular destination: area name, post code, image path, pinyin
 * and id, with a toString that lists all five fields.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * 热门目的地信息
 */
public class HotDestination implements Serializable {

	/**
	 * Fixed version id; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3L;
	/** 编号 */
	int id;
	/** 地区名称 */
	String targetArea;
	/** 邮编，用于拼接图片地址 */
	String postCode;
	/** 图片路径 */
	String cityImage;
	/** 地区的拼音 */
	String pinYing;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTargetArea() {
		return targetArea;
	}

	public void setTargetArea(String targetArea) {
		this.targetArea = targetArea;
	}

	/**
	 * Per the field comment the post code is joined into image addresses; it is returned exactly
	 * as stored, with no formatting.
	 */
	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getCityImage() {
		return cityImage;
	}

	public void setCityImage(String cityImage) {
		this.cityImage = cityImage;
	}

	public String getPinYing() {
		return pinYing;
	}

	public void setPinYing(String pinYing) {
		this.pinYing = pinYing;
	}

	@Override
	public String toString() {
		return "HotDestination [id=" + id + ", targetArea=" + targetArea
				+ ", postCode=" + postCode + ", cityImage=" + cityImage
				+ ", pinYing=" + pinYing + "]";
	}

}
