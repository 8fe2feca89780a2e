/*
 * Envelope for the people lists, read from JSON. resultCode and resultMsg sit at the top, and
 * result carries two lists, data and data1, of the same People_destination_Info row type. Each row
 * holds one user's profile, place and distance fields. The nested classes are static, so a parser
 * can create them without an enclosing instance, and all of them are Serializable with a fixed
 * serialVersionUID.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the people lists (same destination, nearby): result.data and result.data1 hold the users.
 */
public class People_destination_Model implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * resultCode is a String here, so compare it with equals; HttpResp keeps the same key as an
	 * int.
	 */
	private String resultCode;
	private String resultMsg;
	private Result result;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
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
		 * data and data1 are filled independently, and either stays null when its key is absent,
		 * so check each before iterating.
		 */
		private List<People_destination_Info> data;
		private List<People_destination_Info> data1;

		public List<People_destination_Info> getData() {
			return data;
		}

		public void setData(List<People_destination_Info> data) {
			this.data = data;
		}

		public List<People_destination_Info> getData1() {
			return data1;
		}

		public void setData1(List<People_destination_Info> data1) {
			this.data1 = data1;
		}

		/** A user met at the same destination or city. */
		public static class People_destination_Info implements Serializable {

			private static final long serialVersionUID = 1L;

			private String userId;
			private String nickName;
			private String headIcon;
			private String sex;
			private String lev;
			/**
			 * celebrityMedal is an int in this row but a String in FansNotificationDB and
			 * NoticeDB, so values copied between them need conversion.
			 */
			private int celebrityMedal;
			private String sign;
			private String tag;
			private String currentCity;
			private String targetArea;
			/**
			 * distance is text, so sorting users by it compares strings unless it is parsed first,
			 * and parsing throws NumberFormatException on non-numeric text.
			 */
			private String distance;
			/**
			 * setoutplanState reads 0 when the answer leaves it out; nothing here limits its
			 * range.
			 */
			private int setoutplanState;
			private String updateTime;
			/**
			 * The boolean accessor is isIntersted, so bean-based mappers see the property as
			 * intersted, the same as the field; keep the field and the accessors in step when
			 * renaming.
			 */
			private boolean intersted;

			public String getUserId() {
				return userId;
			}

			public void setUserId(String userId) {
				this.userId = userId;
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

			public String getSex() {
				return sex;
			}

			public void setSex(String sex) {
				this.sex = sex;
			}

			public String getLev() {
				return lev;
			}

			public void setLev(String lev) {
				this.lev = lev;
			}

			public int getCelebrityMedal() {
				return celebrityMedal;
			}

			public void setCelebrityMedal(int celebrityMedal) {
				this.celebrityMedal = celebrityMedal;
			}

			public String getSign() {
				return sign;
			}

			public void setSign(String sign) {
				this.sign = sign;
			}

			public String getTag() {
				return tag;
			}

			public void setTag(String tag) {
				this.tag = tag;
			}

			public String getCurrentCity() {
				return currentCity;
			}

			public void setCurrentCity(String currentCity) {
				this.currentCity = currentCity;
			}

			public String getTargetArea() {
				return targetArea;
			}

			public void setTargetArea(String targetArea) {
				this.targetArea = targetArea;
			}

			public String getDistance() {
				return distance;
			}

			public void setDistance(String distance) {
				this.distance = distance;
			}

			public int getSetoutplanState() {
				return setoutplanState;
			}

			public void setSetoutplanState(int setoutplanState) {
				this.setoutplanState = setoutplanState;
			}

			public String getUpdateTime() {
				return updateTime;
			}

			public void setUpdateTime(String updateTime) {
				this.updateTime = updateTime;
			}

			public boolean isIntersted() {
				return intersted;
			}

			public void setIntersted(boolean intersted) {
				this.intersted = intersted;
			}
		}
	}
}
