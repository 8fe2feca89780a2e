package com.lanvotia.sameway.util;

import android.text.TextUtils;

import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.StrangerCovDB;
import com.lanvotia.sameway.model.UserConfig;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * 消息页的未读数：各界面的返回按钮显示"消息(N)"，N是除本界面那一类以外的未读数
 */
public class MsgUtil {

	/** 会话类型：留言板、邀约、粉丝、拼车、旅行通知 */
	private static final String TYPE_MESSAGE_BOARD = "21";
	private static final String TYPE_INVITE = "31";
	private static final String TYPE_FANS = "50";
	private static final String TYPE_SFCAR = "61";
	private static final String TYPE_TRAVEL = "80";

	/**
	 * 消息页列出的会话的未读数之和(类型为空、20、30的会话不列出)
	 */
	private static int getUnReadNumAll() {
		int count = 0;
		for (ConversationDb cdb : conversations()) {
			String type = cdb.getCovType();
			if (TextUtils.isEmpty(type) || "20".equals(type) || "30".equals(type)) {
				continue;
			}
			count += cdb.getUnreadCount();
		}
		return count;
	}

	/**
	 * 除类型为covType的会话以外的未读数
	 */
	private static int getUnReadNumOther(String covType) {
		int count = getUnReadNumAll();
		for (ConversationDb cdb : conversations()) {
			if (covType.equals(cdb.getCovType())) {
				count -= cdb.getUnreadCount();
			}
		}
		return Math.max(count, 0);
	}

	private static List<ConversationDb> conversations() {
		String userId = UserConfig.getInstance().getUserId();
		return DataSupport.where("userId = ?", userId).find(ConversationDb.class);
	}

	/**
	 * 除和friendId的会话以外的未读数
	 */
	public static int getUnReadNumForFriendOther(String friendId) {
		int count = getUnReadNumAll();
		for (ConversationDb cdb : conversations()) {
			if (friendId != null && friendId.equals(cdb.getFriendId())
					&& !"70".equals(cdb.getCovType())) {
				count -= cdb.getUnreadCount();
			}
		}
		return Math.max(count, 0);
	}

	/**
	 * 和陌生人friendId的会话的未读数
	 */
	public static int getUnReadNumStrangerCov(String friendId) {
		String userId = UserConfig.getInstance().getUserId();
		List<StrangerCovDB> list = DataSupport.where("userId = ? and friendId = ?", userId, friendId)
				.find(StrangerCovDB.class);
		int count = 0;
		for (StrangerCovDB sc : list) {
			count += sc.getUnreadCount();
		}
		return count;
	}

	public static int getUnReadNumOtherFans() {
		return getUnReadNumOther(TYPE_FANS);
	}

	public static int getUnReadNumOtherInvite() {
		return getUnReadNumOther(TYPE_INVITE);
	}

	public static int getUnReadNumOtherMessageBoard() {
		return getUnReadNumOther(TYPE_MESSAGE_BOARD);
	}

	public static int getUnReadNumOtherSFCar() {
		return getUnReadNumOther(TYPE_SFCAR);
	}

	public static int getUnReadNumOtherTravel() {
		return getUnReadNumOther(TYPE_TRAVEL);
	}
}
