/*
 * Serializable bean that only stores what it is given; id and content are Strings without checks.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * One of the user's visits to a land or trap (landgrabordigtrap/myVistorLordOrTrapList): id is the
 * land's id, content says what was visited, updateTime (ms) when.
 */
public class Sign implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	/**
	 * A long, so it can be compared directly or passed to new java.util.Date(long); a missing
	 * value reads as 0.
	 */
	private long updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
