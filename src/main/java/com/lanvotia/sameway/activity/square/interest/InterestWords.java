/*
 * Stores one interest topic both as a LitePal row and as a Serializable object that can be put
 * into Intents or Bundles. Every field except dynInfo is a persisted column. dynInfo is marked
 * ignored, so the related DynamicInfoDB has to be attached again after a row is read back. Setters
 * store what they are given, with no checks and no derived values.
 */
package com.lanvotia.sameway.activity.square.interest;

import com.lanvotia.sameway.model.DynamicInfoDB;
import java.io.Serializable;
import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * An interest topic (兴趣词): name, picture, description; kept by LitePal as the topics the user used (friendId).
 */
public class InterestWords extends DataSupport implements Serializable {

	/**
	 * Kept fixed so that serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id is the local row id. It is separate from extid, which the events use to identify the
	 * topic.
	 */
	private int id;
	private String extid;
	private String name;
	private String imgUrl;
	private String description;
	private String hotNum;
	private int state;
	private boolean hasNew;
	private String createTime;
	private String friendId;
	@Column(ignore = true)
	private DynamicInfoDB dynInfo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getExtid() {
		return extid;
	}

	public void setExtid(String extid) {
		this.extid = extid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHotNum() {
		return hotNum;
	}

	public void setHotNum(String hotNum) {
		this.hotNum = hotNum;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public DynamicInfoDB getDynInfo() {
		return dynInfo;
	}

	public void setDynInfo(DynamicInfoDB dynInfo) {
		this.dynInfo = dynInfo;
	}
}
