/*
 * LitePal row of one count per uPhone; id has no setter and is filled by LitePal on save().
 */
package com.lanvotia.sameway.model;

import org.litepal.crud.DataSupport;

/**
 * Unread message count of one sender (uPhone).
 */
public class UreadCountDb extends DataSupport {
	private int id;
	private String uPhone;
	/**
	 * An int, so a missing value reads as 0.
	 */
	private int count;

	public int getId() {
		return id;
	}

	public String getuPhone() {
		return uPhone;
	}

	public void setuPhone(String uPhone) {
		this.uPhone = uPhone;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
