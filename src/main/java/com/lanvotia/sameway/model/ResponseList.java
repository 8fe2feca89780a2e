/*
 * Generic holder of the two row lists; because of type erasure, a parser needs the full
 * parameterized type to build the T rows.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import java.util.List;

/**
 * The list part of an answer: result.data holds the rows (result.data1 a second list where an
 * endpoint sends one).
 */
public class ResponseList<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Either list stays null when its key is missing.
	 */
	private List<T> data;
	private List<T> data1;

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public List<T> getData1() {
		return data1;
	}

	public void setData1(List<T> data1) {
		this.data1 = data1;
	}
}
