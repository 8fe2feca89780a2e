/*
 * LitePal model and Serializable bean for one invitation. The stored columns are the private
 * string fields plus meetCardType. The two public fields marked ignore hold screen state only and
 * are never written to the table. Every count and flag, such as joinNum, greateNum, isgreate,
 * isCollect, isDelete, state and status, is a string, so callers compare text rather than numbers
 * or booleans.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * An invitation (邀约) as the invitation lists, notices and favourites carry it; stored by LitePal with the invitation notices.
 */
public class Dynamic_info extends DataSupport implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id and invId are distinct strings. This class does not say which one the server treats as
	 * the invitation's key.
	 */
	private String id;
	private String invId;
	private String userId;
	private String nickname;
	private String headphoto;
	private String sex;
	private String age;
	/**
	 * level, medal, userMedal and celebrityMedal are four independent strings, each kept as set.
	 */
	private String level;
	private String medal;
	private String userMedal;
	private String celebrityMedal;
	private String title;
	private String description;
	private String targetArea;
	private String addrss;
	/**
	 * date and time are two separate strings. Nothing here joins, parses or checks them.
	 */
	private String date;
	private String time;
	private String picter;
	private String payType;
	private String inviterSex;
	private String joinNum;
	/**
	 * commentNum, greateNum, collectNum and shareNum are strings. Changing a count needs parsing
	 * and formatting back, and a null means it was never set.
	 */
	private String commentNum;
	private String greateNum;
	private String collectNum;
	private String shareNum;
	private String isgreate;
	private String isCollect;
	private String isDelete;
	private String applyState;
	/**
	 * state and status are separate string fields, and this class keeps both without relating
	 * them.
	 */
	private String state;
	private String status;
	/**
	 * The only int column. An invitation loaded without it reads 0.
	 */
	private int meetCardType;

	/** Send state of a post being uploaded, as in DynamicDB: 1 sent, 2 failed. */
	@Column(ignore = true)
	public int dycSendState = 0;
	/** False while a like request is in flight. */
	@Column(ignore = true)
	public boolean isCanSupper = true;

	/**
	 * Only dycSendState has a getter, and isCanSupper is read and written directly. Both are
	 * marked ignore only for LitePal, so Java serialization still carries them with the object.
	 * The initial 0 is neither of the listed states.
	 */
	public int getDycSendState() {
		return dycSendState;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInvId() {
		return invId;
	}

	public void setInvId(String invId) {
		this.invId = invId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadphoto() {
		return headphoto;
	}

	public void setHeadphoto(String headphoto) {
		this.headphoto = headphoto;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getMedal() {
		return medal;
	}

	public void setMedal(String medal) {
		this.medal = medal;
	}

	public String getUserMedal() {
		return userMedal;
	}

	public void setUserMedal(String userMedal) {
		this.userMedal = userMedal;
	}

	public String getCelebrityMedal() {
		return celebrityMedal;
	}

	public void setCelebrityMedal(String celebrityMedal) {
		this.celebrityMedal = celebrityMedal;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTargetArea() {
		return targetArea;
	}

	public void setTargetArea(String targetArea) {
		this.targetArea = targetArea;
	}

	public String getAddrss() {
		return addrss;
	}

	public void setAddrss(String addrss) {
		this.addrss = addrss;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPicter() {
		return picter;
	}

	public void setPicter(String picter) {
		this.picter = picter;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getInviterSex() {
		return inviterSex;
	}

	public void setInviterSex(String inviterSex) {
		this.inviterSex = inviterSex;
	}

	public String getJoinNum() {
		return joinNum;
	}

	public void setJoinNum(String joinNum) {
		this.joinNum = joinNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getGreateNum() {
		return greateNum;
	}

	public void setGreateNum(String greateNum) {
		this.greateNum = greateNum;
	}

	public String getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(String collectNum) {
		this.collectNum = collectNum;
	}

	public String getShareNum() {
		return shareNum;
	}

	public void setShareNum(String shareNum) {
		this.shareNum = shareNum;
	}

	public String getIsgreate() {
		return isgreate;
	}

	public void setIsgreate(String isgreate) {
		this.isgreate = isgreate;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public String getApplyState() {
		return applyState;
	}

	public void setApplyState(String applyState) {
		this.applyState = applyState;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getMeetCardType() {
		return meetCardType;
	}

	public void setMeetCardType(int meetCardType) {
		this.meetCardType = meetCardType;
	}
}
