/*
 * Fixed once built: the topic id is set by the constructor and has no setter.
 */
package com.lanvotia.sameway.activity.square.interest;

/**
 * Event posted when the user has read an interest topic's new posts, id being the topic's extid.
 */
public class ReadStatusEvent {

	private String id;

	public ReadStatusEvent(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
