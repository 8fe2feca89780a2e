/*
 * Immutable: the constructor sets id, avatar and nick once and only getters follow, so every
 * receiver of a posted event reads the same values.
 */
package com.lanvotia.sameway.model;

/**
 * Event posted when a user's avatar or nick name is seen to change, so lists showing that user
 * (conversations) can update.
 */
public class UserInfoChange {

	private int id;
	private String avatar;
	private String nick;

	public UserInfoChange(int id, String avatar, String nick) {
		this.id = id;
		this.avatar = avatar;
		this.nick = nick;
	}

	public int getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNick() {
		return nick;
	}
}
