/*
 * Plain serializable bean. createTime is a primitive long, so a record whose time was never set
 * reads as 0, not null.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * One coin record of the land game: what happened (content) and when (createTime, ms).
 */
public class CoinRecordDB implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private long createTime;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
