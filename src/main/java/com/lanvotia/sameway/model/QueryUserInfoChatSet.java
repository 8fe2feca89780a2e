/*
 * Envelope read from JSON with an int resultCode. result holds the other user's profile, the chat
 * and follow flags and two counts, all in one static nested class.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * The answer of userInfo/queryUserInfoChatSet (the other user as the chat screen and its settings
 * show them) and of userAttention/queryUserRemarkByUserId (follow and fan counts).
 */
public class QueryUserInfoChatSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private int resultCode;
	private String resultMsg;
	private Result result;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public static class Result implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * A missing int key reads as 0. For isStopChat and isFriendRelation, 0 is one of the
		 * states their notes give, so a missing flag looks the same as a set one.
		 */
		private int id;
		/**
		 * nickName, headIcon and sign stay null when absent, so display code must handle null.
		 */
		private String nickName;
		private String headIcon;
		private String sign;
		private int celebrityMedal;
		/** 0: 已屏蔽对方的聊天 */
		private int isStopChat;
		/** 1: 未关注对方, 0: 已关注 */
		private int isFriendRelation;
		/**
		 * followInterestCount and fansCount are unchecked ints, so they read 0 both when the user
		 * has none and when the answer omits them.
		 */
		private int followInterestCount;
		private int fansCount;

		public int getId() {
			return id;
		}

		public void setId(int id) {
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

		public String getSign() {
			return sign;
		}

		public void setSign(String sign) {
			this.sign = sign;
		}

		public int getCelebrityMedal() {
			return celebrityMedal;
		}

		public void setCelebrityMedal(int celebrityMedal) {
			this.celebrityMedal = celebrityMedal;
		}

		public int getIsStopChat() {
			return isStopChat;
		}

		public void setIsStopChat(int isStopChat) {
			this.isStopChat = isStopChat;
		}

		public int getIsFriendRelation() {
			return isFriendRelation;
		}

		public void setIsFriendRelation(int isFriendRelation) {
			this.isFriendRelation = isFriendRelation;
		}

		public int getFollowInterestCount() {
			return followInterestCount;
		}

		public void setFollowInterestCount(int followInterestCount) {
			this.followInterestCount = followInterestCount;
		}

		public int getFansCount() {
			return fansCount;
		}

		public void setFansCount(int fansCount) {
			this.fansCount = fansCount;
		}
	}
}
