/*
 * Checks deleting a favourite by swiping its row in CollectionActivity. A post by one user is
 * collected by a signed-in user through the API. The test then drives raw touch events across the
 * first row: a drag from the right edge to the left, then a tap where the delete button shows. It
 * confirms the CustomDialog and expects the list to be empty, the empty message to show and no
 * collect record of that user to remain on the server.
 */
package com.lanvotia.sameway.activity.mine.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.friendsCircle.CircleUsers;
import com.lanvotia.sameway.activity.message.MessageTestUsers;
import com.lanvotia.sameway.view.dialog.CustomDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Favourites: a row swiped to the left shows its delete button; tapping it and confirming takes the favourite away on the server too. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	private static void touch(ListView list, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant; the last argument 0 gives the event no
		// meta state.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
		// Given a condition that holds at once, so every event is followed by a call into Waits
		// before the next one is sent.
		Waits.until(() -> true);
	}

	@Test
	public void aSwipedRowIsDeletedFromItsMenu() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String author = CircleUsers.register("山行").getString("id");
		String postId = CircleUsers.post(author, "雪山日出");
		String me = CircleUsers.signIn(ctx, "收藏家");
		// The favourite is added through the API with type 1, so the page opens with exactly that
		// one row.
		CircleUsers.api("collect/insertCollect", "userId", me, "activityId", postId, "type", "1");

		CollectionActivity page = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.collection_list);
		// Waits for a laid-out child as well as the adapter count, because the swipe reads the
		// first child's position and size.
		Waits.until(() -> MessageTestUsers.adapter(list).getCount() == 1 && list.getChildCount() > 0);

		View row = list.getChildAt(0);
		// The middle of the first row's height, so every event lands on that row.
		float y = row.getTop() + row.getHeight() / 2f;
		float right = list.getWidth() - 10;
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		// Moves left in 60-pixel steps. On a 480-pixel list, right is 470, and moves go to 410,
		// 350 and so on down to 50, after which the up event lands at 10.
		for (float x = right - 60; x > 10; x -= 60) {
			touch(list, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(list, MotionEvent.ACTION_UP, 10, y);
		// A scrollX above zero means the row has slid left to show its delete button.
		Waits.until(() -> list.getChildAt(0).getScrollX() > 0);

		// A tap near the right edge, where the revealed delete button now sits.
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		touch(list, MotionEvent.ACTION_UP, right, y);
		// Waits for the confirm dialog to be a CustomDialog that is showing; the click below then
		// presses its 确定.
		Waits.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(MessageTestUsers.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));

		Waits.until(() -> MessageTestUsers.adapter(list).getCount() == 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.collection_message).getVisibility());
		assertEquals(0, CircleUsers.stored("collect").stream().filter(c -> me.equals(c.getString("userId"))).count());
	}
}
