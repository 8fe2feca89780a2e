/*
 * Bean for one plan filled from TravelPlanModel.Result's list; despite the DB suffix it is neither
 * a LitePal row nor Serializable.
 */
package com.lanvotia.sameway.model;

/**
 * One travel plan of a user (setoutplan/queryUserSetoutPlan): where from, where to, the dates, the
 * reason, and whether it is over (expired 1) or still ahead (0).
 */
public class TravelPlanDB {

	/**
	 * An int, unlike TravelVO's String id.
	 */
	private int id;
	private String fromCity;
	private String targetCity;
	/**
	 * Kept as raw text; nothing here checks that endDate comes after startDate.
	 */
	private String startDate;
	private String endDate;
	private String reason;
	/**
	 * An int, so a plan whose answer lacks expired reads as 0 and falls on the still-ahead side.
	 */
	private int expired;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFromCity() {
		return fromCity;
	}

	public void setFromCity(String fromCity) {
		this.fromCity = fromCity;
	}

	public String getTargetCity() {
		return targetCity;
	}

	public void setTargetCity(String targetCity) {
		this.targetCity = targetCity;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getExpired() {
		return expired;
	}

	public void setExpired(int expired) {
		this.expired = expired;
	}
}
