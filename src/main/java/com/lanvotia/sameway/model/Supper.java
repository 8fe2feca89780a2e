/*
 * Serializable bean of three Strings with no checks, so any of them may be null.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * One user who liked a post (赞): id, nick name, avatar.
 */
public class Supper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * equals is not overridden, so two objects with the same id stay unequal in list lookups.
	 */
	private String id;
	private String nickName;
	private String headIcon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
}
