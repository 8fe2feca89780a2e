/*
 * Holds one answer of the notice query; its Result lists SFCarNoticeDB items that can then be
 * saved locally one by one. Unlike most answers here it is not Serializable.
 */
package com.lanvotia.sameway.model;

import java.util.List;

/**
 * The answer of notice/queryFreeRideNotice (拼车通知): resultCode, expand (1: no more on the server)
 * and result.noticeList.
 */
public class SFCarNotificationModel {

	private int resultCode;
	private String resultMsg;
	/**
	 * A missing value reads as 0, which is not the no-more value.
	 */
	private int expand;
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

	public int getExpand() {
		return expand;
	}

	public void setExpand(int expand) {
		this.expand = expand;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public static class Result {

		/**
		 * No default: null when the answer has no noticeList.
		 */
		private List<SFCarNoticeDB> noticeList;

		public List<SFCarNoticeDB> getNoticeList() {
			return noticeList;
		}

		public void setNoticeList(List<SFCarNoticeDB> noticeList) {
			this.noticeList = noticeList;
		}
	}
}
