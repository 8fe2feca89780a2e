/*
 * Plain answer wrapper, not Serializable, whose Result starts with an empty list of plans.
 */
package com.lanvotia.sameway.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of setoutplan/queryUserSetoutPlan, read with fastjson: result.data holds a page of
 * travel plans.
 */
public class TravelPlanModel {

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

	public static class Result {
		/**
		 * Starts as an empty ArrayList, so getData() returns a list even when the answer has no
		 * data; setData(null) still replaces it with null.
		 */
		private List<TravelPlanDB> data = new ArrayList<TravelPlanDB>();

		public List<TravelPlanDB> getData() {
			return data;
		}

		public void setData(List<TravelPlanDB> data) {
			this.data = data;
		}
	}
}
