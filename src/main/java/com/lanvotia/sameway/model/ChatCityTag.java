/*
 * Plain serializable bean. Each field is set only through its setter, with no checks on the value.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * A topic tag of a city's group chat.
 */
public class ChatCityTag implements Serializable {

	/**
	 * The fixed serialVersionUID keeps stored or passed tags readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String tagName;
	private String tagIcon;
	private String tagSequence;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setTagIcon(String tagIcon) {
		this.tagIcon = tagIcon;
	}

	public void setTagSequence(String tagSequence) {
		this.tagSequence = tagSequence;
	}
}

