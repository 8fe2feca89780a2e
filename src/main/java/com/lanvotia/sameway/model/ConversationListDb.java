/*
 * LitePal model with an int id and two strings. As a DataSupport subclass, it is saved and queried
 * through LitePal.
 */
package com.lanvotia.sameway.model;

import org.litepal.crud.DataSupport;

/**
 * One conversation row per sender (userPhone), with the time of its last message.
 */
public class ConversationListDb extends DataSupport {
	/**
	 * id has only a getter, so its value comes from LitePal when the row is saved, not from
	 * callers.
	 */
	private int id;
	private String userPhone;
	private String msgTime;

	public int getId() {
		return id;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
}
