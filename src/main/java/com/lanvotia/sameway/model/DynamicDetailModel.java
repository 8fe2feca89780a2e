/*
 * Serializable response bean. The likes and comments are reached as getResult().getData(), and
 * either step returns null until set.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of a post’s detail: result.data holds its likes and comments.
 */
public class DynamicDetailModel implements Serializable {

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
	 * A static nested class, so it can be created and serialized without an outer
	 * DynamicDetailModel instance.
	 */
	public static class Result implements Serializable {

		private static final long serialVersionUID = 1L;

		private List<DynamicDetailDB> data;

		public List<DynamicDetailDB> getData() {
			return data;
		}

		public void setData(List<DynamicDetailDB> data) {
			this.data = data;
		}
	}
}
