/*
 * A plain holder filled through setters. Because an int defaults to 0, an event whose setState is
 * never called reads as an unfollow.
 */
package com.lanvotia.sameway.activity.square.interest;

/**
 * Event posted when the user follows (state 1) or unfollows (state 0) an interest topic, id being
 * the topic's extid.
 */
public class AttentionEvent {

	private String id;
	private int state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
