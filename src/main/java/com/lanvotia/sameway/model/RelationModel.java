/*
 * Envelope with a String resultCode, compared with equals, and a single int flag inside result.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * Answer of friendRelation/queryIsOrNoFriendS: result.state is 1 when the user follows the other, 0 when not.
 */
public class RelationModel implements Serializable {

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
	 * Result is a static nested class, so a parser can create it on its own.
	 */
	public static class Result implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * state is a primitive int, so a missing key reads as 0, the same as the not-following
		 * answer; nothing here rejects other values.
		 */
		private int state;

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}
}
