/*
 * Saves four conversations for user 1 and checks the three MsgUtil unread totals, each of which
 * leaves out a different set.
 */
package com.lanvotia.sameway.util;

import static org.junit.Assert.assertEquals;

import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "消息(N)" on a notice screen's back button counts the unread of every other conversation in the list. */
@RunWith(RobolectricTestRunner.class)
public class MsgUtilTest {

	/**
	 * Every row belongs to user 1, the id set in UserConfig before the sums are taken.
	 */
	private static void cov(String friendId, String type, int unread) {
		ConversationDb c = new ConversationDb();
		c.setUserId("1");
		c.setFriendId(friendId);
		c.setCovType(type);
		c.setUnreadCount(unread);
		c.save();
	}

	@Test
	public void unreadLeavesOutTheScreensOwnKindAndHiddenConversations() {
		UserConfig.getInstance(SameWayApplication.getContext()).setUserId("1");
		cov("friendA", "0", 3);
		cov("fans", "50", 2);
		cov("board", "21", 4);
		cov("hidden", "20", 9);

		// Of 3, 2, 4 and 9, type 20 is never counted, so the visible total is 9. Leaving out fans
		// gives 9−2=7, leaving out the board gives 9−4=5, and leaving out friendA gives 9−3=6.
		assertEquals(7, MsgUtil.getUnReadNumOtherFans());
		assertEquals(5, MsgUtil.getUnReadNumOtherMessageBoard());
		assertEquals(6, MsgUtil.getUnReadNumForFriendOther("friendA"));
	}
}
