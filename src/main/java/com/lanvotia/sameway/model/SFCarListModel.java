/*
 * Wraps one page of offers as result.data inside the outer answer; resultCode is an int here,
 * unlike the String code of SFCarCommentInfoModel.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the carpool lists: result.data holds the offers.
 */
public class SFCarListModel implements Serializable {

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

	/**
	 * Static, so it is made without an outer instance; it stays Serializable because serializing
	 * the outer answer writes this object too, which would otherwise throw
	 * NotSerializableException.
	 */
	public static class Result implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * No default, so an answer without data leaves this null rather than empty.
		 */
		private List<SFCarInfoModel> data;

		public List<SFCarInfoModel> getData() {
			return data;
		}

		public void setData(List<SFCarInfoModel> data) {
			this.data = data;
		}
	}
}
