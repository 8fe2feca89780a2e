/*
 * A plain bean: despite the DB suffix it does not extend DataSupport, so LitePal cannot save it,
 * and it is not Serializable.
 */
package com.lanvotia.sameway.model;

/**
 * A user in one of the settings' user lists (shielded chats, no-disturb, black list), as the
 * lists' answers carry it.
 */
public class ShieldChatDB {

	/**
	 * equals and hashCode are not overridden, so two entries with the same id are unequal objects
	 * and list remove(Object) only finds the same instance.
	 */
	private String id;
	private String createTime;
	private String headIcon;
	private String lev;
	private String nickName;
	private String sex;
	private String sign;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getLev() {
		return lev;
	}

	public void setLev(String lev) {
		this.lev = lev;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
