/*
 * Caches raw JSON response strings for one user as a LitePal row, with one text column per list or
 * screen. Callers store and read whole JSON strings through the getters and setters; no parsing
 * happens here. The class declares no id field, and userId is the only value it offers for finding
 * the row that belongs to a user.
 */
package com.lanvotia.sameway.model;

import org.litepal.crud.DataSupport;

/**
 * @see 缓存bean
 * 
 */
public class CacheDB extends DataSupport {
	/**
	 * Kept as a string, and nothing in this class enforces one row per userId; duplicates are only
	 * avoided if callers update the existing row instead of saving a new one.
	 */
	private String userId;
	/**
	 * Each JSON field holds an unparsed response body; null means nothing is cached yet for that
	 * list.
	 */
	private String meetJson;// 发起邂逅
	private String mvDynamicJson;// 我的动态
	/**
	 * Cache for sign-up activity on encounters, kept apart from the user's own posts in
	 * mvDynamicJson.
	 */
	private String jnDynamicJson;//邂逅报名动态
	private String friendMeetJson;// 预约邂逅
	private String meSFCarJson;// 搭车
	private String dynamicNewsJson;// 朋友圈动态
	private String dynamicDestinationJson;// 到达目的地未同行
	private String dynamicCityJson;// 到达城市未同行

	// 我的 start
	private String meInfoJson;// 我的基本信息
	private String meDynamciJson;// 动态
	private String friendDynamicJson;// 了解她的友伴
	private String destinaDynamicJson;// 全部目的地同行
	private String newDynamicJson;// 全部最新同行
	// 我的 end
	
	private String dynamicAttationJson;//我的关注动态的集合
	
	/**
	 * Underscored names become column names as written, so the getters keep the underscore too.
	 */
	private String mePeople_destination;//全部的到达目的地的人
	private String mePeople_city;//全部到达城市的人
	/**
	 * One response body shared by the finished-car and encounter-summary views, so both read the
	 * same cached string.
	 */
	private String meApproaches;//我的车 已结束  我的邂逅概述的接口所有数据
	
	/**
	 * Visitor list for another user's profile; like every other field, it is cached under this
	 * row's userId only.
	 */
	private String visitHerevisiterJson;// 她的访客

	/**
	 * Getters return the stored string as is, so callers must handle null before parsing.
	 */
	public String getVisitHerevisiterJson() {
		return visitHerevisiterJson;
	}

	public void setVisitHerevisiterJson(String visitHerevisiterJson) {
		this.visitHerevisiterJson = visitHerevisiterJson;
	}

	public String getMeApproaches() {
		return meApproaches;
	}

	public void setMeApproaches(String meApproaches) {
		this.meApproaches = meApproaches;
	}

	public String getMePeople_city() {
		return mePeople_city;
	}

	public void setMePeople_city(String mePeople_city) {
		this.mePeople_city = mePeople_city;
	}

	public String getMePeople_destination() {
		return mePeople_destination;
	}

	public void setMePeople_destination(String mePeople_destination) {
		this.mePeople_destination = mePeople_destination;
	}

	public String getNewDynamicJson() {
		return newDynamicJson;
	}

	public void setNewDynamicJson(String newDynamicJson) {
		this.newDynamicJson = newDynamicJson;
	}

	public String getDestinaDynamicJson() {
		return destinaDynamicJson;
	}

	public void setDestinaDynamicJson(String destinaDynamicJson) {
		this.destinaDynamicJson = destinaDynamicJson;
	}

	public String getFriendDynamicJson() {
		return friendDynamicJson;
	}

	public void setFriendDynamicJson(String friendDynamicJson) {
		this.friendDynamicJson = friendDynamicJson;
	}

	public String getMeDynamciJson() {
		return meDynamciJson;
	}

	public void setMeDynamciJson(String meDynamciJson) {
		this.meDynamciJson = meDynamciJson;
	}

	public String getMeInfoJson() {
		return meInfoJson;
	}

	public void setMeInfoJson(String meInfoJson) {
		this.meInfoJson = meInfoJson;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMeetJson() {
		return meetJson;
	}

	public void setMeetJson(String meetJson) {
		this.meetJson = meetJson;
	}

	public String getMvDynamicJson() {
		return mvDynamicJson;
	}

	public void setMvDynamicJson(String mvDynamicJson) {
		this.mvDynamicJson = mvDynamicJson;
	}

	

	public String getJnDynamicJson() {
		return jnDynamicJson;
	}

	public void setJnDynamicJson(String jnDynamicJson) {
		this.jnDynamicJson = jnDynamicJson;
	}

	public String getFriendMeetJson() {
		return friendMeetJson;
	}

	public void setFriendMeetJson(String friendMeetJson) {
		this.friendMeetJson = friendMeetJson;
	}

	public String getMeSFCarJson() {
		return meSFCarJson;
	}

	public void setMeSFCarJson(String meSFCarJson) {
		this.meSFCarJson = meSFCarJson;
	}

	public String getDynamicNewsJson() {
		return dynamicNewsJson;
	}

	public void setDynamicNewsJson(String dynamicNewsJson) {
		this.dynamicNewsJson = dynamicNewsJson;
	}

	public String getDynamicDestinationJson() {
		return dynamicDestinationJson;
	}

	public void setDynamicDestinationJson(String dynamicDestinationJson) {
		this.dynamicDestinationJson = dynamicDestinationJson;
	}

	public String getDynamicCityJson() {
		return dynamicCityJson;
	}

	public void setDynamicCityJson(String dynamicCityJson) {
		this.dynamicCityJson = dynamicCityJson;
	}
	

	public String getDynamicAttationJson() {
		return dynamicAttationJson;
	}

	public void setDynamicAttationJson(String dynamicAttationJson) {
		this.dynamicAttationJson = dynamicAttationJson;
	}
	
}
