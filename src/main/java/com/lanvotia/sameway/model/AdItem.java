/*
 * Holds one ad entry as a LitePal model. Only id, tervalTime and the package-private userId are
 * mapped to table columns. Every other field is marked ignored and lives only in memory, so values
 * set through those setters are gone once a record is saved and read back.
 */
package com.lanvotia.sameway.model;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 广告条目
 * 
 */
public class AdItem extends DataSupport {
	/**
	 * ID
	 */
	private int id;
	/**
	 * 广告标题
	 */
	@Column(ignore = true)
	private String title;

	/**
	 * 广告内容
	 */
	@Column(ignore = true)
	private String content;

	/**
	 * 广告背景图片
	 */
	@Column(ignore = true)
	private String backGroundImg;

	/**
	 * 广告类型
	 */
	@Column(ignore = true)
	private String type;

	/**
	 * 扩展ID
	 */
	@Column(ignore = true)
	private String extId;

	/**
	 * 扩展
	 */
	@Column(ignore = true)
	private String ext;

	/**
	 * 开始时间
	 */
	@Column(ignore = true)
	private String startTime;

	/**
	 * 结束时间
	 */
	@Column(ignore = true)
	private String closeTime;

	/**
	 * 间隔时间
	 */
	private int tervalTime;

	/**
	 * 状态
	 */
	@Column(ignore = true)
	private int state;

	/**
	 * 用户ID
	 */
	int userId;

	/**
	 * 第一次获取广告的时间
	 */
	@Column(ignore = true)
	private long firstGetTime = System.currentTimeMillis();

	/**
	 * state is an ignored column, so a record loaded from the database reports 0 here until
	 * setState is called.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Starts as the construction time of this object in milliseconds. Because the field is not
	 * stored, it is only as old as the in-memory object unless setFirstGetTime overrides it.
	 */
	public long getFirstGetTime() {
		return firstGetTime;
	}

	public void setFirstGetTime(long firstGetTime) {
		this.firstGetTime = firstGetTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setExtId(String extId) {
		this.extId = extId;
	}

	public String getExtId() {
		return extId;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
	
	public String getExt() {
		return ext;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setCloseTime(String closeTime) {
		this.closeTime = closeTime;
	}

	public String getCloseTime() {
		return closeTime;
	}

	/**
	 * tervalTime is one of the persisted columns; this class fixes no unit for it.
	 */
	public void setTervalTime(int tervalTime) {
		this.tervalTime = tervalTime;
	}

	public int getTervalTime() {
		return tervalTime;
	}

	public void setBackGroundImg(String backGroundImg) {
		this.backGroundImg = backGroundImg;
	}

	public String getBackGroundImg() {
		return backGroundImg;
	}

	@Override
	public String toString() {
		// Leaves out state, userId and firstGetTime, so log lines built from it never show those
		// values.
		return "AdItem [id=" + id + ", title=" + title + ", content="
				+ content + ", type=" + type + ", extId=" + extId + ", ext="
				+ ext + ", startTime=" + startTime + ", closeTime=" + closeTime
				+ ", tervalTime=" + tervalTime + ", backGroundImg="
				+ backGroundImg + "]";
	}
}
