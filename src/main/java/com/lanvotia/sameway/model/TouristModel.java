/*
 * Serializable answer wrapper whose resultCode is a String, so success is tested with equals on
 * its text; the visitors sit in a ResponseList of TouristDB.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * Answer of landgrabordigtrap/landGrabAndDigTrapVistorList: result.data1 holds the visitors of a
 * land or trap, totalNum their count.
 */
public class TouristModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resultCode;
	private String resultMsg;
	/**
	 * Held apart from the list, so it can differ from the number of visitors in this answer; a
	 * missing value reads as 0.
	 */
	private int totalNum;
	private ResponseList<TouristDB> result;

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

	public ResponseList<TouristDB> getResult() {
		return result;
	}

	public void setResult(ResponseList<TouristDB> result) {
		this.result = result;
	}
}
