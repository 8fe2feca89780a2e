/*
 * Serializable bean for one comment with only getters and setters and no checks: every String
 * field may stay null, and the two int ids read as 0 when unset.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * One comment of a carpool offer.
 */
public class SFCarCommentModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id and freeRideId are ints while commentId and commentOnId are Strings, so matching one kind
	 * against the other needs a conversion, since an Integer never equals a String.
	 */
	private int id;
	private int freeRideId;
	private String commentId;
	private String commentContent;
	/**
	 * commentOnId and relyNickName are separate fields; nothing here sets or clears them together,
	 * so either may be null while the other is set.
	 */
	private String commentOnId;
	private String nickName;
	private String relyNickName;
	private String headIcon;
	/**
	 * Kept as raw text; this class neither parses it nor checks its format.
	 */
	private String createTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFreeRideId() {
		return freeRideId;
	}

	public void setFreeRideId(int freeRideId) {
		this.freeRideId = freeRideId;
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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRelyNickName() {
		return relyNickName;
	}

	public void setRelyNickName(String relyNickName) {
		this.relyNickName = relyNickName;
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
