/*
 * Envelope read from JSON with an int resultCode, a top-level totalNum and result.data holding the
 * sign-up rows. All classes are static nested and Serializable, with serialVersionUID fixed at 1L.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the sign-ups of a carpool offer: result.data holds the users who signed up, totalNum
 * their count.
 */
public class SFCarBaoMingModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int resultCode;
	private String resultMsg;
	/**
	 * totalNum is read from the top level, beside resultCode, and is never derived from data, so
	 * it can differ from data.size(); it reads 0 when missing.
	 */
	private int totalNum;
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

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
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
		 * data stays null when the answer has no data key, so check it before iterating, even when
		 * totalNum is nonzero.
		 */
		private List<SFBaoMingInfo> data;

		public List<SFBaoMingInfo> getData() {
			return data;
		}

		public void setData(List<SFBaoMingInfo> data) {
			this.data = data;
		}

		/**
		 * A user who signed up; the offer's owner sees the phone number.
		 */
		public static class SFBaoMingInfo implements Serializable {

			private static final long serialVersionUID = 1L;

			private String userId;
			private String nickName;
			private String headIcon;
			private String sex;
			private String lev;
			/**
			 * mobilePhone is held as text exactly as sent; nothing here checks or formats it.
			 */
			private String mobilePhone;
			/**
			 * celebrityMedal is an int here, as in People_destination_Info, but a String in
			 * FansNotificationDB and NoticeDB.
			 */
			private int celebrityMedal;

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

			public String getMobilePhone() {
				return mobilePhone;
			}

			public void setMobilePhone(String mobilePhone) {
				this.mobilePhone = mobilePhone;
			}

			public int getCelebrityMedal() {
				return celebrityMedal;
			}

			public void setCelebrityMedal(int celebrityMedal) {
				this.celebrityMedal = celebrityMedal;
			}
		}
	}
}
