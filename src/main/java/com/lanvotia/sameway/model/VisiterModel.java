/*
 * Serializable container for one page of a visitor-list answer: status strings, a paging marker
 * and a count at the top, with the visitor records nested two levels down in Result and
 * Visiter_Info. Every class is a plain bean with no logic, so any field missing from the parsed
 * answer stays null, or 0 for the int fields. Readers go through getResult(), then getData() or
 * getData1(), then each Visiter_Info's getters.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the visitors of a place: result.data and result.data1 hold the visitors, totalNum their count; expand is "0" when no page follows.
 */
public class VisiterModel implements Serializable {

	/**
	 * Each nested class declares its own version id too, since Java serialization versions every
	 * class separately.
	 */
	private static final long serialVersionUID = 1L;

	private String resultCode;
	private String resultMsg;
	private String expand;
	/**
	 * Primitive int, so an answer without a count leaves it at 0 rather than null.
	 */
	private int totalNum;
	/**
	 * Null until the parser sets it, so callers must check it before reaching the visitor lists.
	 */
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

	public String getExpand() {
		return expand;
	}

	public void setExpand(String expand) {
		this.expand = expand;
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

	/**
	 * Static and Serializable so a whole VisiterModel can be written with Java serialization; a
	 * nested value that was not serializable would make writeObject throw
	 * NotSerializableException.
	 */
	public static class Result implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Both lists share one element type and are filled independently; either is null when the
		 * answer lacks that key, so check it before iterating.
		 */
		private List<Visiter_Info> data;
		private List<Visiter_Info> data1;

		public List<Visiter_Info> getData() {
			return data;
		}

		public void setData(List<Visiter_Info> data) {
			this.data = data;
		}

		public List<Visiter_Info> getData1() {
			return data1;
		}

		public void setData1(List<Visiter_Info> data1) {
			this.data1 = data1;
		}

		/** A user who visited the same place. */
		public static class Visiter_Info implements Serializable {

			private static final long serialVersionUID = 1L;

			private String userId;
			private String nickName;
			private String headIcon;
			private String sex;
			private String lev;
			/**
			 * The only numeric field of a visitor: unlike lev, which is a String, it is 0 when
			 * absent.
			 */
			private int celebrityMedal;
			private String medalName;
			private String sign;
			private String tag;
			private String targetArea;
			private String updateTime;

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

			public String getMedalName() {
				return medalName;
			}

			public void setMedalName(String medalName) {
				this.medalName = medalName;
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

			public String getTargetArea() {
				return targetArea;
			}

			public void setTargetArea(String targetArea) {
				this.targetArea = targetArea;
			}

			public String getUpdateTime() {
				return updateTime;
			}

			public void setUpdateTime(String updateTime) {
				this.updateTime = updateTime;
			}
		}
	}
}
