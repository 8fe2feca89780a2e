/*
 * Carries the three list filter choices as free strings with no defaults; each is null until set,
 * and nothing here checks which values are allowed.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * The filter of the people lists (sex, authentication, state), posted on the event bus when it changes.
 */
public class FilterMode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sex;
	private String authen;
	private String state;

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAuthen() {
		return authen;
	}

	public void setAuthen(String authen) {
		this.authen = authen;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
