/*
 * Serializable value object for one post within a topic: post and topic ids, the author as a
 * UserDB, content, time, counters and int status flags, plus the topic name and anonymity state
 * used when the post is shown. Accessors only read and write their fields.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

public class TopicPasterVo implements Serializable {

	/**
	 * Fixed at 1L; changing it breaks deserializing earlier serialized posts.
	 */
	private static final long serialVersionUID = 1L;

	// / <summary>
	// / 申明帖子的ID
	// / </summary>
	private String pasterId;
	// / <summary>
	// / 申明帖子所属分组
	// / </summary>
	private String topicId;
	// / <summary>
	// / 申明发帖人信息
	// / </summary>
	private UserDB userInfo;
	// / <summary>
	// / 申明发帖人所发的内容
	// / </summary>
	private String pasterContent;
	// / <summary>
	// / 申明发帖时间
	// / </summary>
	private String createTime;
	// / <summary>
	// / 申明评论数
	// / </summary>
	private String commentNumber;
	// / <summary>
	// / 申明是否删除。0--未删除 1--已删除
	// / </summary>
	private int state;
	// / <summary>
	// / 申明此帖子是否赞过。0--未赞过 1--已赞过
	// / </summary>
	private int greatState;
	// / <summary>
	// / 申明该贴不被显示出来的标记。0--显示 1--不显示
	// / </summary>
	private int messageWarnCount;

	/**
	 * Like count held as an int, while commentNumber is kept as a String.
	 */
	private int greatNum;//该贴点赞数据

	public int getGreatNum() {
		return greatNum;
	}

	public void setGreatNum(int greatNum) {
		this.greatNum = greatNum;
	}

	/**
	 * state, greatState and messageWarnCount are 0 until set, which by their listed codes means
	 * not deleted, not liked and shown.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getGreatState() {
		return greatState;
	}

	public void setGreatState(int greatState) {
		this.greatState = greatState;
	}

	public UserDB getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserDB userInfo) {
		this.userInfo = userInfo;
	}

	public String getPasterContent() {
		return pasterContent;
	}

	public void setPasterContent(String pasterContent) {
		this.pasterContent = pasterContent;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(String commentNumber) {
		this.commentNumber = commentNumber;
	}

	public String getPasterId() {
		return pasterId;
	}

	public void setPasterId(String pasterId) {
		this.pasterId = pasterId;
	}

	public int getMessageWarnCount() {
		return messageWarnCount;
	}

	public void setMessageWarnCount(int messageWarnCount) {
		this.messageWarnCount = messageWarnCount;
	}


	private String topicName;
	/**
	 * Starts at "2" rather than null, so a post whose setter is never called still reports "2".
	 */
	private String topicAnonymityState = "2";// 此字段用于匿名话题中聊天详细页面

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getTopicAnonymityState() {
		return topicAnonymityState;
	}

	/**
	 * The parameter is named anonymityState but writes topicAnonymityState.
	 */
	public void setTopicAnonymityState(String anonymityState) {
		this.topicAnonymityState = anonymityState;
	}

	//实体含义 1去首页查询这条贴文 0去正常查询
	private String type;

	/**
	 * Returns null until set, which is neither of the two listed codes.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
