/*
 * Wraps resultCode, resultMsg and a list of City entries, each a place name with latitude and
 * longitude kept as text.
 */
package com.lanvotia.sameway.model;

import java.util.ArrayList;

/**
 * The answer of dynamic/queryUserBeenAddressByUserId: the places a user has posted from, read
 * with fastjson.
 */
public class ReachedCity {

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

	public static class Result {
		/**
		 * data starts as an empty list, so a Result built without data returns no cities rather
		 * than null. A JSON null or setData(null) still replaces it with null.
		 */
		private ArrayList<City> data = new ArrayList<City>();

		public ArrayList<City> getData() {
			return data;
		}

		public void setData(ArrayList<City> data) {
			this.data = data;
		}
	}

	/** One place: its name and where it is. */
	public static class City {
		private String place;
		/**
		 * The coordinates are text, so map code must parse them, and Double.parseDouble throws
		 * NumberFormatException on empty or malformed values.
		 */
		private String latitude;
		private String longitude;

		public String getPlace() {
			return place;
		}

		public void setPlace(String place) {
			this.place = place;
		}

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}
	}
}
