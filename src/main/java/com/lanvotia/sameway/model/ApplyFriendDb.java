/*
 * Stores one incoming friend request as a LitePal row. It keeps the applicant's phone, nickname,
 * photo URL, sex, birthday and city, the request time and the verification text, all as plain
 * strings, plus an int id.
 */
package com.lanvotia.sameway.model;

import org.litepal.crud.DataSupport;

/**
 * @see 申请加好友数据库存储bean
 * 
 */
public class ApplyFriendDb extends DataSupport {
	/**
	 * LitePal treats a field named id as the row key and fills it in on save.
	 */
	private int id;
	private String uPhone;// 手机号
	/**
	 * Kept as text, so ordering rows by this column sorts by string value rather than by time.
	 */
	private String time;// 时间
	private String uPhotoUrl;
	private String uNick;
	/**
	 * Holds the verification message the applicant sent with the request.
	 */
	private String resone;// 验证信息
	private String uSex;
	private String uBirthday;
	private String uCity;

	public String getuNick() {
		return uNick;
	}

	public void setuNick(String uNick) {
		this.uNick = uNick;
	}

	public String getuPhotoUrl() {
		return uPhotoUrl;
	}

	public void setuPhotoUrl(String uPhotoUrl) {
		this.uPhotoUrl = uPhotoUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getuPhone() {
		return uPhone;
	}

	public void setuPhone(String uPhone) {
		this.uPhone = uPhone;
	}

	public String getResone() {
		return resone;
	}

	public void setResone(String resone) {
		this.resone = resone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getuSex() {
		return uSex;
	}

	public void setuSex(String uSex) {
		this.uSex = uSex;
	}

	public String getuBirthday() {
		return uBirthday;
	}

	public void setuBirthday(String uBirthday) {
		this.uBirthday = uBirthday;
	}

	public String getuCity() {
		return uCity;
	}

	public void setuCity(String uCity) {
		this.uCity = uCity;
	}

}
