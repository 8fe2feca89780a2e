/*
 * LitePal model with the single column city, saved through the inherited DataSupport methods.
 */
package com.lanvotia.sameway.model;

import org.litepal.crud.DataSupport;

/**
 * A destination the user searched for, kept by LitePal as search history.
 */
public class Destination extends DataSupport {

	private String city;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
