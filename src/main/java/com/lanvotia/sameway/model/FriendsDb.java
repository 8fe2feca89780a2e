/*
 * Caches friend entries (nickname and avatar path) in the LitePal database, keyed by the pair of
 * the owner's myId and the friend's userId. saveOrUpdateCov is the write path: it looks that pair
 * up, then either updates every matching row or inserts the given object.
 */
package com.lanvotia.sameway.model;

import android.content.ContentValues;

import java.util.List;

import org.litepal.crud.DataSupport;

public class FriendsDb extends DataSupport {

	private String nickName;
	private String userId;
	private String headIcon;
	private String myId;

	public String getMyId() {
		return myId;
	}

	public void setMyId(String myId) {
		this.myId = myId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	/**
	 * 好友关系保存与更新(如已有，则更新,插入则保存)
	 * 
	 * @param cov
	 */
	public void saveOrUpdateCov(FriendsDb cov) {
		// Both key parts are needed for the lookup and update, so a null object or key makes the
		// call silently do nothing.
		if (cov == null || cov.getMyId() == null || cov.getUserId() == null) {
			return;
		}
		List<FriendsDb> listcov = DataSupport.where(
				"myId = ? and userId = ?", cov.getMyId(), cov.getUserId())
				.find(FriendsDb.class);
		// When the pair already exists, every matching row gets the new nickname and avatar;
		// userId and myId are written back with the same values used in the match.
		if (listcov != null && listcov.size() > 0) {
			ContentValues values = new ContentValues();
			values.put("nickName", cov.getNickName());
			values.put("userId", cov.getUserId());
			values.put("headIcon", cov.getHeadIcon());
			values.put("myId", cov.getMyId());
			DataSupport.updateAll(FriendsDb.class, values,
					"myId = ? and userId = ?", cov.getMyId(), cov.getUserId());
		} else {
			// Inserts cov itself, not the receiver, so the method behaves the same whichever
			// instance it is called on.
			cov.save();
		}
	}

}
