/*
 * Plain serializable holder for one comments answer: a String result code and message, a total
 * count and the comments in a ResponseList, set only through the setters, so an unset result stays
 * null.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * Answer of the comments of a carpool offer: result.data holds the comments, totalNum their count.
 */
public class SFCarCommentInfoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resultCode;
	private String resultMsg;
	/**
	 * Kept apart from the list, so nothing here ties it to the list's size; a missing value reads
	 * as 0.
	 */
	private int totalNum;
	private ResponseList<SFCarCommentModel> result;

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

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public ResponseList<SFCarCommentModel> getResult() {
		return result;
	}

	public void setResult(ResponseList<SFCarCommentModel> result) {
		this.result = result;
	}
}
