/*
 * Serializable pair of a province name and its cities; cityList is null until set.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A province of the city picker data with its cities.
 */
public class ProvinceModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * cityList is declared as ArrayList, not List, so callers of setCityList must pass an
	 * ArrayList.
	 */
	private ArrayList<CityModel> cityList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList<CityModel> cityList) {
		this.cityList = cityList;
	}
}
