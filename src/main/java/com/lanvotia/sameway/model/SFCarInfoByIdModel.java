/*
 * Serializable response envelope that pairs a numeric result code and a message with a single
 * SFCarInfoModel payload, all set and read through plain accessors.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

public class SFCarInfoByIdModel implements Serializable {

	/**
	 * Fixed at 1L; changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String resulrMsg;

	private int resultCode;

	private String pageSize;

	private SFCarInfoModel result;

	public String getResulrMsg() {
		return resulrMsg;
	}

	public void setResulrMsg(String resulrMsg) {
		this.resulrMsg = resulrMsg;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public SFCarInfoModel getResult() {
		return result;
	}

	public void setResult(SFCarInfoModel result) {
		this.result = result;
	}

}
