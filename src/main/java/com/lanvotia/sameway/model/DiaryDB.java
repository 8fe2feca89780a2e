/*
 * LitePal model keeping a draft's text and picture paths as flat strings. Splitting filepaths on
 * "@" and matching the pictures to the "<img>" marks is left to whatever reads the row.
 */
package com.lanvotia.sameway.model;

import org.litepal.crud.DataSupport;

/**
 * LitePal table row for the draft of a diary (途记) one user is writing: its title, text (with
 * "<img>" where a picture stands), cover picture and the pictures' local paths joined by "@".
 * userid holds the md5 of the user id ("once" appended for a draft that is kept only once).
 */
public class DiaryDB extends DataSupport {

	/**
	 * id also has a setter, so a caller can give the row LitePal's key before updating it.
	 */
	private int id;
	private String userid;
	private String title;
	private String content;
	private String coverpath;
	/**
	 * Kept as a single joined string, so the order of the paths must match the order of the
	 * "<img>" marks in content.
	 */
	private String filepaths;
	//兴趣词
	private String interestwords;
	//兴趣词id
	private String interestwordsid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCoverpath() {
		return coverpath;
	}

	public void setCoverpath(String coverpath) {
		this.coverpath = coverpath;
	}

	public String getFilepaths() {
		return filepaths;
	}

	public void setFilepaths(String filepaths) {
		this.filepaths = filepaths;
	}

	public String getInterestwords() {
		return interestwords;
	}

	public void setInterestwords(String interestwords) {
		this.interestwords = interestwords;
	}

	public String getInterestwordsid() {
		return interestwordsid;
	}

	public void setInterestwordsid(String interestwordsid) {
		this.interestwordsid = interestwordsid;
	}
}
