/*
 * Checks that a TitleFragment opened with only a "name" extra shows a NewsTopicFragment as its
 * pager's current page. A user is signed in against the server started once for the class, and the
 * activity is built through its full lifecycle. The shown page is then looked up by the tag that
 * FragmentPagerAdapter gives its pages.
 */
package com.lanvotia.sameway.activity.square.flight;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.square.SquareUsers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A topic under a tab strip: it opens on its newest page. */
@RunWith(RobolectricTestRunner.class)
public class TitleFragmentTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	@Test
	public void theTopicOpensOnItsNewestPage() {
		SquareUsers.signIn("看热点的人", "M", "广州市");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TitleFragment.class).putExtra("name", "飞行");
		TitleFragment topic = Robolectric.buildActivity(TitleFragment.class, intent).setup().get();

		ViewPager pager = (ViewPager) topic.findViewById(R.id.pager);
		// The tag joins the pager id and the current item index, so it finds whichever page is
		// actually shown rather than assuming page 0.
		assertTrue(topic.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":" + pager.getCurrentItem()) instanceof NewsTopicFragment);
	}
}
