/*
 * Answer wrapper for the destination list, with resultCode and resultMsg as strings and the rows
 * one level down in result.data.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the destination list: result.data holds the destinations.
 */
public class HotDestinationModel implements Serializable {

	private static final long serialVersionUID = 1L;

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

	/**
	 * Result is a static nested class, so a JSON parser can build it without an outer instance; a
	 * missing data key leaves getData returning null.
	 */
	public static class Result implements Serializable {

		private static final long serialVersionUID = 1L;

		private List<HotDestination> data;

		public List<HotDestination> getData() {
			return data;
		}

		public void setData(List<HotDestination> data) {
			this.data = data;
		}
	}
}
