/*
 * Bundles the like list, the comment list and their two totals for one entry's detail view, as a
 * plain Serializable holder with no database mapping.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import java.util.List;

/**
 * 动态详情  点赞列表数据结构
 */
public class DynamicDetailDB implements Serializable {
	
	
	private static final long serialVersionUID = 1L;
	private List<Supper> greateList;//赞列表
	private List<CommentInfoDB> commentsList;//评论列表

	/**
	 * The totals are set apart from the lists and never derived from their sizes, so a page
	 * holding 10 comments can still report a total of 40.
	 */
	private int greateTotalNumber;//数量赞次数
	/**
	 * The field name starts with a capital letter, which is why the setter assigns it without
	 * this; the accessors still follow the usual commentsTotalNumber bean naming.
	 */
	private int CommentsTotalNumber;//评论次数
	
	public List<Supper> getGreateList() {
		return greateList;
	}

	public void setGreateList(List<Supper> greateList) {
		this.greateList = greateList;
	}

	public List<CommentInfoDB> getCommentsList() {
		return commentsList;
	}

	public void setCommentsList(List<CommentInfoDB> commentsList) {
		this.commentsList = commentsList;
	}

	public int getGreateTotalNumber() {
		return greateTotalNumber;
	}

	public void setGreateTotalNumber(int greateTotalNumber) {
		this.greateTotalNumber = greateTotalNumber;
	}

	public int getCommentsTotalNumber() {
		return CommentsTotalNumber;
	}

	public void setCommentsTotalNumber(int commentsTotalNumber) {
		CommentsTotalNumber = commentsTotalNumber;
	}

}
