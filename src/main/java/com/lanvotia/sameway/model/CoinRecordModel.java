/*
 * Serializable response bean. resultCode and resultMsg carry the server's status strings, and the
 * coin records sit one level down inside a ResponseList of CoinRecordDB.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * Answer of landgrabordigtrap/coinInfo: result.data holds the coin records, totalNum the coins the
 * user has.
 */
public class CoinRecordModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resultCode;
	private String resultMsg;
	/**
	 * Kept as a String, so no parsing happens here, and a missing total stays null.
	 */
	private String totalNum;
	private ResponseList<CoinRecordDB> result;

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

	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public ResponseList<CoinRecordDB> getResult() {
		return result;
	}

	public void setResult(ResponseList<CoinRecordDB> result) {
		this.result = result;
	}
}
