/*
 * Opens BaseWebViewActivity with a title and a blank page, then checks the title bar text, that
 * the screen's web view sits inside the shared content layout, and that the back button finishes
 * the activity.
 */
package com.lanvotia.sameway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lanvotia.sameway.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A screen on BaseActivity shows its title in the title bar above its own layout, and back closes it. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void titleShowsAboveTheScreenAndBackClosesIt() {
		// about:blank gives the web view a page that needs no server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class)
				.putExtra("title", "活动详情")
				.putExtra("url", "about:blank");
		BaseWebViewActivity activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();

		TextView title = (TextView) activity.findViewById(R.id.title_text);
		assertEquals("活动详情", title.getText().toString());
		// Searching from content_layout shows that the activity's own layout went into the
		// container under the title bar.
		assertNotNull(activity.findViewById(R.id.content_layout).findViewById(R.id.webView1));

		activity.findViewById(R.id.title_back).performClick();
		// Under Robolectric, finish marks the activity as finishing without destroying it, so
		// isFinishing is what the click changes.
		assertTrue(activity.isFinishing());
	}
}
