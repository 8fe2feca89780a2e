/*
 * Serializable bean holding only the city's name, with no default or validation.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * A city of the city picker data.
 */
public class CityModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
