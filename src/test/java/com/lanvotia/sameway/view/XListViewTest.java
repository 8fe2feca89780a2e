/*
 * Drives an XListView with synthetic touches and footer clicks, counts how often its listener is
 * asked to refresh or load more, and checks a LoadMoreListView's failure footer. setUp builds a
 * three-row list in a 720 by 1200 root, with load more enabled, and lays it out by hand so its
 * children exist before any touch. Each request in the refresh and load tests is paired with
 * stopRefresh or stopLoadMore, because the counts show that a second request made before the stop
 * is not passed on.
 */
package com.lanvotia.sameway.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pull to refresh and load more, as the notice and invitation lists use them; the paged lists' retry footer. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private XListView list;
	/**
	 * Counts of the listener's calls. JUnit makes a new test instance per test method, so each
	 * test starts from zero.
	 */
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity);
		LinearLayout root = new LinearLayout(activity);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1200));
		activity.setContentView(root);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		// Loading is enabled here so the footer tests start with load more allowed; the footer
		// test turns it off again itself.
		list.setPullLoadEnable(true);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1200);
	}

	/**
	 * Builds a touch at x 100 and the given y, hands it straight to onTouchEvent without going
	 * through dispatch, then recycles it. A pull is therefore a down, some moves and an up, each
	 * sent by its own call.
	 */
	private void touch(int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
		e.setLocation(100, y);
		list.onTouchEvent(e);
		e.recycle();
	}

	/**
	 * Once laid out, the last child is taken to be the footer, since three rows sit well inside
	 * the 1200-pixel height.
	 */
	private View footer() {
		return list.getChildAt(list.getChildCount() - 1);
	}

	@Test
	public void pullingTheTopDownRefreshesOnceUntilStopped() {
		// A full pull of 400 pixels, from y 100 to 500, made in two moves of 200 each.
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 300);
		touch(MotionEvent.ACTION_MOVE, 500);
		touch(MotionEvent.ACTION_UP, 500);
		assertEquals(1, refreshes);
		// a second pull while refreshing asks nothing more
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 500);
		touch(MotionEvent.ACTION_UP, 500);
		assertEquals(1, refreshes);
		// Stopping ends the refreshing state, so the next full pull is counted again.
		list.stopRefresh();
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 300);
		touch(MotionEvent.ACTION_MOVE, 500);
		touch(MotionEvent.ACTION_UP, 500);
		assertEquals(2, refreshes);
	}

	@Test
	public void aShortPullDoesNotRefresh() {
		// A pull of 30 pixels, from y 100 to 130, must not count as a refresh.
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 130);
		touch(MotionEvent.ACTION_UP, 130);
		assertEquals(0, refreshes);
	}

	@Test
	public void tappingTheFooterLoadsMoreOnceUntilStopped() {
		ViewGroup footer = (ViewGroup) footer();
		footer.getChildAt(0).performClick();
		// The second tap arrives while the first load is still running, so it must not add to the
		// count.
		footer.getChildAt(0).performClick();
		assertEquals(1, loads);
		list.stopLoadMore();
		footer.getChildAt(0).performClick();
		assertEquals(2, loads);
		// no more pages: the footer goes and asks nothing
		list.setPullLoadEnable(false);
		// Loading is turned off first, then stopLoadMore ends the load still running. After that,
		// the footer's first child must be GONE and must ignore a tap.
		list.stopLoadMore();
		assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
		footer.getChildAt(0).performClick();
		assertEquals(2, loads);
	}

	/**
	 * Runs posted main-thread work first, then measures and lays out again. Views that posted work
	 * adds or changes then get bounds before the next step reads or clicks them.
	 */
	private static void layOut(View root) {
		shadowOf(Looper.getMainLooper()).idle();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1200);
	}

	@Test
	public void tappingAFailedPageFooterAsksForThePageOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoadMoreListView paged = new LoadMoreListView(activity);
		final int[] asked = {0};
		// A one-element array, because the lambda cannot change a local int.
		paged.setLoadMoreListener(() -> asked[0]++);
		paged.setLoadMoreAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		activity.setContentView(paged);
		layOut(paged);
		// the page asked for on showing the footer fails, and so does the list's own second try
		paged.loadMoreFail();
		layOut(paged);
		paged.loadMoreFail();
		layOut(paged);
		// The count is taken after both failures, so the assertion measures only the request
		// caused by the tap, however many the footer asked for earlier.
		int before = asked[0];
		((TextView) paged.findViewById(com.lanvotia.sameway.R.id.loadingfailure)).performClick();
		layOut(paged);
		assertEquals(before + 1, asked[0]);
	}
}
