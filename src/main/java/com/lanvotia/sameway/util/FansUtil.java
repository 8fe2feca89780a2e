/*
 * Records that the current user follows another user and moves that user's stranger conversations
 * into regular conversations. It then sends broadcasts so that listeners can refresh. cancelFollow
 * only drops the follow entry and moves nothing back.
 */
package com.lanvotia.sameway.util;

import android.content.Context;
import android.content.Intent;

import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.StrangerCovDB;
import com.lanvotia.sameway.model.UserConfig;

import java.util.List;

import org.litepal.crud.DataSupport;

public class FansUtil {
	public static void follow(Context context, String fouserId) {
		String userId = UserConfig.getInstance(context).getUserId();
		// The value is an empty string because the map is used only to test whether a key is
		// present.
		SameWayApplication.staticUserFollowMap.put(fouserId, "");
		// LitePal query limited to the logged-in user and the followed user. An empty result still
		// sends both broadcasts, with an unread count of 0.
		List<StrangerCovDB> scList = DataSupport.where("userId = ? and friendId = ?", userId, fouserId).find(StrangerCovDB.class);
		int unreadcount = 0;
		// Move stranger conversations with this user into the regular conversation list
		for (StrangerCovDB sc : scList) {
			ConversationDb c = new ConversationDb();
			c.saveCtBySct(sc, c);
			unreadcount += sc.getUnreadCount();
			sc.delete();
		}
		// Carries the summed unread count as the unreadcount extra; for example, two stranger rows
		// with 2 and 3 unread give 5.
		context.sendBroadcast(new Intent("com.lanvotia.sameway.COVREFACTION").putExtra("unreadcount", unreadcount));
		context.sendBroadcast(new Intent("com.lanvotia.sameway.model.STRANGERCOVDB"));
	}

	public static void cancelFollow(Context context, String fouserId) {
		SameWayApplication.staticUserFollowMap.remove(fouserId);
	}
}
