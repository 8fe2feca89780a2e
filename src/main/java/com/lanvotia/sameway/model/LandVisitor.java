/*
 * Serializable holder of one visitor's id, picture and isSlave value.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * A user who visited a territory of the land game.
 */
public class LandVisitor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String headIcon;
	/**
	 * isSlave is an int, not a boolean, so it reads 0 when the answer leaves it out; nothing here
	 * limits it to 0 or 1.
	 */
	private int isSlave;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public int getIsSlave() {
		return isSlave;
	}

	public void setIsSlave(int isSlave) {
		this.isSlave = isSlave;
	}
}
