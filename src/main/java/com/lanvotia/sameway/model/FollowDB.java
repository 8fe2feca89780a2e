/*
 * Stores the current user's follow list in the local LitePal database, one row per pair of user id
 * and followed friend id. save replaces every row for a user with a new list, and getAll reads
 * those rows back by the same user id column.
 */
package com.lanvotia.sameway.model;

import com.lanvotia.sameway.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class FollowDB extends DataSupport implements Serializable {

	private static final long serialVersionUID = 93470540865350849L;
	/** 编号 */
	private long id;
	/** 主用户ID */
	String userId;
	/** 关注好友的id */
	String friendId;

	public FollowDB(String userId, String friendId) {
		this.userId = userId;
		this.friendId = friendId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	/**
	 * Replaces rather than merges: rows for userId are deleted first, then the list is inserted,
	 * so an empty list clears that user's follows while a null list leaves them untouched. The
	 * entries themselves are not checked to carry the same userId as the argument.
	 */
	public static void save(ArrayList<FollowDB> list, String userId) {
		if (list != null) {
			DataSupport.deleteAll(FollowDB.class, "userId = ?", userId);
			DataSupport.saveAll(list);
			LogUtil.d("保存关注人列表:" + list.toString());
		}
	}

	@Override
	public String toString() {
		return "FollowDB [id=" + id + ", userId=" + userId + ", friendId="
				+ friendId + "]";
	}

	/**
	 * No ordering clause is given, so callers should not rely on the order of the returned rows.
	 */
	public static List<FollowDB> getAll(String userId) {
		List<FollowDB> list = DataSupport.where("userId = ? ", userId).find(
				FollowDB.class);
		return list;
	}

}
