/*
 * Checks that the posts feed pages, using twelve posts from one author on the StandInServer and a
 * StatusFragment hosted alone in a plain FragmentActivity. The first load must hold the ten newest
 * in newest-first order. Jumping to the last row must append the two older posts. A drag down from
 * the top, made of synthetic touch events, must bring a post written afterwards to row zero. id
 * reads a row's post id through the adapter, and touch dispatches one event to the list.
 */
package com.lanvotia.sameway.activity.friendsCircle.friend;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ListView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.friendsCircle.CircleUsers;
import com.lanvotia.sameway.activity.message.MessageTestUsers;
import com.lanvotia.sameway.model.DynamicInfoDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The posts feed pages: ten posts first, the next ones when scrolled to the end, and a pull from the top brings a new post in. */
@RunWith(RobolectricTestRunner.class)
public class StatusFragmentPagingTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	private static String id(ListView list, int i) {
		return String.valueOf(((DynamicInfoDB) MessageTestUsers.adapter(list).getItem(i)).getId());
	}

	private static void touch(ListView list, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// The event is at x 100 with no meta state, and its down time equals its event time.
		MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
		list.dispatchTouchEvent(e);
		// MotionEvent.obtain hands out a pooled event, so it is returned with recycle once the
		// list has handled it.
		e.recycle();
		Waits.until(() -> true);
	}

	@Test
	public void scrollingToTheEndLoadsPageTwoAndAPullRefreshes() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String author = CircleUsers.register("日更").getString("id");
		List<String> older = new ArrayList<String>();
		older.add(CircleUsers.post(author, "旧帖 1"));
		older.add(CircleUsers.post(author, "旧帖 2"));
		Thread.sleep(1100); // the feed pages by the second of the last row shown
		List<String> newer = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			// Inserting at index 0 leaves newer newest first. After the loop, newer.get(0) is "新帖
			// 9" and newer.get(9) is "新帖 0", the order the feed must show.
			newer.add(0, CircleUsers.post(author, "新帖 " + i));
		}
		CircleUsers.signIn(ctx, "读者");

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, StatusFragment.newInstance()).commitNow();
		final ListView list = (ListView) host.findViewById(R.id.id_stickynavlayout_innerscrollview);
		Waits.until(() -> MessageTestUsers.adapter(list).getCount() == 10);
		for (int i = 0; i < 10; i++) {
			assertEquals(newer.get(i), id(list, i));
		}

		// Selecting the last of the ten loaded rows reaches the end of the list, which is what
		// asks for the next page.
		list.setSelection(list.getCount() - 1);
		Waits.until(() -> MessageTestUsers.adapter(list).getCount() > 10);
		// Page two keeps newest first, so row 10 is "旧帖 2" (older.get(1)) and row 11 is "旧帖 1"
		// (older.get(0)).
		assertEquals(older.get(1), id(list, 10));
		assertEquals(older.get(0), id(list, 11));

		String fresh = CircleUsers.post(author, "刚发的");
		list.setSelection(0);
		Waits.until(() -> list.getFirstVisiblePosition() == 0);
		// The drag starts at y 300. It then moves in 40-pixel steps from 340 to 1100, which is
		// twenty moves and 800 pixels in all, before the release at 1100.
		touch(list, MotionEvent.ACTION_DOWN, 300);
		for (int y = 340; y <= 1100; y += 40) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 1100);
		Waits.until(() -> fresh.equals(id(list, 0)));
		// After the refresh the fresh post leads, and the former first row, newer.get(0), sits
		// right after it.
		assertEquals(newer.get(0), id(list, 1));
	}
}
