/*
 * Event carrying only changed values: a field the sender did not set stays null, so a receiver
 * checks each one before overwriting the row found by id.
 */
package com.lanvotia.sameway.model;

/**
 * Posted on the EventBus when a land or trap changed on its info screen (new name, visitor badge
 * seen): the record lists update the row with this id.
 */
public class TerrEvent {

	private String id;
	private String terrName;
	private String shockPoint;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTerrName() {
		return terrName;
	}

	public void setTerrName(String terrName) {
		this.terrName = terrName;
	}

	public String getShockPoint() {
		return shockPoint;
	}

	public void setShockPoint(String shockPoint) {
		this.shockPoint = shockPoint;
	}
}
