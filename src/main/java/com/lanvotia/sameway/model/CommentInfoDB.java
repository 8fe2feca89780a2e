/*
 * Flat serializable bean for one comment on a post. Instead of nested user objects, it stores the
 * writer's fields and the addressee's fields side by side as plain strings.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * One comment of a post: who wrote it (id, nickName, headIcon), to whom it answers (commentOnId, commentOnNickName), its text and time.
 */
public class CommentInfoDB implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * commentId is a separate field from id, and this class does not relate the two values.
	 */
	private String commentId;
	private String commentContent;
	/**
	 * commentOnId and commentOnNickName describe the user being answered. Both stay null for a
	 * comment that answers no one.
	 */
	private String commentOnId;
	private String commentOnNickName;
	private String nickName;
	private String headIcon;
	/**
	 * createTime is kept exactly as given, with no parsing, so its format is whatever the setter
	 * received.
	 */
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentOnId() {
		return commentOnId;
	}

	public void setCommentOnId(String commentOnId) {
		this.commentOnId = commentOnId;
	}

	public String getCommentOnNickName() {
		return commentOnNickName;
	}

	public void setCommentOnNickName(String commentOnNickName) {
		this.commentOnNickName = commentOnNickName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
