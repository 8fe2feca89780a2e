/*
 * Builds a tab strip above a ViewPager inside a plain activity, gives the pager a four-page
 * adapter whose titles are T0 to T3, links the two and listens for page changes through the strip.
 * The adapter is set before setViewPager, so the pager already has its four pages when the strip
 * is linked. Clicking the fourth tab must move the pager, reach the strip's listener, and turn
 * only that tab red. The main looper is idled before and after the click, so work the views posted
 * runs before the assertions read them.
 */
package com.lanvotia.sameway.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The post feed's tabs: a tap opens its page, the current tab takes the selected colour, a badge pinned to a tab keeps it reachable. */
@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {

	@Test
	public void aTappedTabOpensItsPage() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(activity);
		ViewPager pager = new ViewPager(activity);
		pager.setId(View.generateViewId());
		root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
		activity.setContentView(root);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 4;
			}

			public boolean isViewFromObject(View v, Object o) {
				return v == o;
			}

			public Object instantiateItem(ViewGroup c, int p) {
				TextView t = new TextView(activity);
				c.addView(t);
				return t;
			}

			public void destroyItem(ViewGroup c, int p, Object o) {
				c.removeView((View) o);
			}

			public CharSequence getPageTitle(int p) {
				return "T" + p;
			}
		});
		tabs.setViewPager(pager);
		// A one-element array lets the anonymous listener write the position back. It starts at
		// -1, so a listener that is never called fails the check against 3.
		final int[] selected = {-1};
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected[0] = position;
			}
		});
		tabs.setSelectedTextColor(Color.RED);
		// The badge is set on tab 3 before the click, so the click below also shows that this tab
		// still takes taps once a badge is attached.
		new BadgeView(activity).setTargetView(tabs.getTabAtIndex(3));
		// Runs whatever the views posted to the main thread while being set up, so the tabs exist
		// and are laid out before one is clicked.
		shadowOf(Looper.getMainLooper()).idle();

		// Index 3 is the last of getCount's four pages (0 to 3), so its title from getPageTitle is
		// T3.
		tabs.getTabAtIndex(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(3, selected[0]);
		assertEquals("T3", tabs.getTabAtIndex(3).getText().toString());
		// Only the current tab is red: tab 3 after the click is red, and tab 0, the pager's
		// starting page, is not.
		assertEquals(Color.RED, tabs.getTabAtIndex(3).getCurrentTextColor());
		assertNotEquals(Color.RED, tabs.getTabAtIndex(0).getCurrentTextColor());
	}
}
