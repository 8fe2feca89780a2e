/*
 * Two bubble sides, each with its stored text.
 */
package com.lanvotia.sameway.model;

/**
 * Side of a chat bubble, stored in ChatDb.typedir: "left" for messages received, "right" for
 * messages sent.
 */
public enum MessageDirection {
	Left("left"), Right("right");

	private final String value;

	MessageDirection(String value) {
		this.value = value;
	}

	/**
	 * Stored rows match this text, not name(), so editing a string leaves older rows unmatched.
	 */
	public String value() {
		return value;
	}
}
