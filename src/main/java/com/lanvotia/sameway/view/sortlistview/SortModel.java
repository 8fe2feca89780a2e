/*
 * Plain holder of one row's strings; the adapters read name, sortLetters, friendId and photoUrl,
 * and PinyinComparator orders rows by sortLetters.
 */
package com.lanvotia.sameway.view.sortlistview;


/**
 * One row of a letter-sorted list: name, its pinyin and the letter it is filed under.
 */
public class SortModel {

	private String name;
	/**
	 * Needs at least one char, since the adapters read its first char; "#" puts the row last.
	 */
	private String sortLetters;
	private String spells;
	/**
	 * The id SortAdapter passes to the chat page.
	 */
	private String friendId;
	private String photoUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getSpells() {
		return spells;
	}

	public void setSpells(String spells) {
		this.spells = spells;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
