/*
 * Bean of Strings only; beginDate, endDate and createTime are kept as raw text with no parsing or
 * order check.
 */
package com.lanvotia.sameway.model;

/**
 * One trip on the user's route calendar: where to and from which day to which; posted on the EventBus when a trip is made.
 */
public class TravelVO {

	private String beginDate;
	private String createTime;
	private String endDate;
	/**
	 * A String, unlike TravelPlanDB's int id, so matching the two needs a conversion.
	 */
	private String id;
	private String targetArea;

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTargetArea() {
		return targetArea;
	}

	public void setTargetArea(String targetArea) {
		this.targetArea = targetArea;
	}
}

