/*
 * Plain holder for three int flags that drive red-dot hints, exposed through getters and setters
 * with no validation, so any int can be stored.
 */
package com.lanvotia.sameway.model;

/***
 * 红点提示entity
 */
public class RedTips {

	/**
	 * 0-冒险精灵中新纪录   1-冒险精灵中没有新消息
	 */
	int destinationNewId;
	
	/**
	 * 是否是该用户在某个地点的最后一条新消息  0-否  1-是
	 */
	int isLastOfAddress;
	
	/**
	 * 缘分精灵中是否有朋友纪录：0-有新纪录   1-没有新纪录
	 */
	int friendNewId;
	
	public int getDestinationNewId() {
		return destinationNewId;
	}
	public void setDestinationNewId(int destinationNewId) {
		this.destinationNewId = destinationNewId;
	}
	public int getFriendNewId() {
		return friendNewId;
	}
	public void setFriendNewId(int friendNewId) {
		this.friendNewId = friendNewId;
	}
	public int getIsLastOfAddress() {
		return isLastOfAddress;
	}
	public void setIsLastOfAddress(int isLastOfAddress) {
		this.isLastOfAddress = isLastOfAddress;
	}
	@Override
	public String toString() {
		// Prints the flags in declaration order, as in RedTips{destinationNewId=0,
		// isLastOfAddress=1, friendNewId=1}.
		return "RedTips{" +
				"destinationNewId=" + destinationNewId +
				", isLastOfAddress=" + isLastOfAddress +
				", friendNewId=" + friendNewId +
				'}';
	}
}
