/*
 * Serializable response bean. The posts are reached as getResult().getData(), and either step
 * returns null until set.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the post lists: result.data holds the posts; expand is "1" while more pages follow.
 */
public class DynamicModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resultCode;
	private String resultMsg;
	/**
	 * expand is a string, so the check for more pages compares text, not a number, and a null
	 * expand matches no page state.
	 */
	private String expand;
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

	public String getExpand() {
		return expand;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * A static nested class, so it can be created and serialized on its own, apart from
	 * DynamicModel.
	 */
	public static class Result implements Serializable {

		private static final long serialVersionUID = 1L;

		private List<DynamicInfoDB> data;

		public List<DynamicInfoDB> getData() {
			return data;
		}

		public void setData(List<DynamicInfoDB> data) {
			this.data = data;
		}
	}
}
