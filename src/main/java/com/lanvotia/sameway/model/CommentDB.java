/*
 * Serializable bean pairing a comment's text and time with two UserDB objects. Either user stays
 * null until its setter is called.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * A comment with its writer (userComment) and the user it answers (userByComment).
 */
public class CommentDB implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	/**
	 * The time stays the raw string given to the setter, with no parsing or format check.
	 */
	private String commentTime;
	private UserDB userComment;
	/**
	 * Refers to the user answered, not to a parent comment. No parent comment id is kept.
	 */
	private UserDB userByComment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public UserDB getUserComment() {
		return userComment;
	}

	public void setUserComment(UserDB userComment) {
		this.userComment = userComment;
	}

	public UserDB getUserByComment() {
		return userByComment;
	}

	public void setUserByComment(UserDB userByComment) {
		this.userByComment = userByComment;
	}
}
