/*
 * Generic envelope whose result holds the typed payload. Because of type erasure, a parser given
 * only HttpResp.class cannot know T, so it needs the full parameterized type to build result.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * The server's answer envelope with a typed result: {"resultCode":10000,"resultMsg":...,"resultType":...,"result":...}.
 */
public class HttpResp<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int resultCode;
	private String resultMsg;
	private String resultType;
	/**
	 * Serializing an HttpResp throws NotSerializableException when result holds an object that is
	 * not Serializable.
	 */
	private T result;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}
}
