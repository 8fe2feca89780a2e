/*
 * Serializable answer whose Result holds two FansDB lists kept apart; nothing here merges them or
 * drops a user found in both.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import java.util.List;

/**
 * 想去同一目的地的人(途同)：result.data 和 result.data1 两组用户
 */
public class TuTongPersonModel implements Serializable {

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
	 * Writing the outer answer with Java serialization also writes these lists, which throws
	 * NotSerializableException if an element is not Serializable.
	 */
	public static class Result implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * No defaults, so either list is null when the answer lacks it.
		 */
		private List<FansDB> data;
		private List<FansDB> data1;

		public List<FansDB> getData() {
			return data;
		}

		public void setData(List<FansDB> data) {
			this.data = data;
		}

		public List<FansDB> getData1() {
			return data1;
		}

		public void setData1(List<FansDB> data1) {
			this.data1 = data1;
		}
	}
}
