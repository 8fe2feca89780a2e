/*
 * Signs in a fresh account, posts through the server and opens DynamicInfoActivity on that post
 * id, with the extras a caller would set. The test waits for the post text to load into
 * dyc_message. It then checks that the emoji pager stays hidden until the comment box is opened
 * and its face button is tapped.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A post's page: it shows the post, and the emoji panel opens only from the face button of the comment box. */
@RunWith(RobolectricTestRunner.class)
public class DynamicInfoActivityTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	@Test
	public void thePostShowsAndTheFaceButtonOpensTheEmojiPanel() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The account is signed in before the page is built, so the page sees it in UserConfig.
		String me = CircleUsers.signIn(ctx, "看详情");
		String postId = CircleUsers.post(me, "江边的晚霞");

		Intent intent = new Intent(ctx, DynamicInfoActivity.class).putExtra("dynamicId", postId).putExtra("position", 0)
				.putExtra("commentNum", "0").putExtra("friendId", me).putExtra("isSupper", "1");
		DynamicInfoActivity page = Robolectric.buildActivity(DynamicInfoActivity.class, intent).setup().get();
		final TextView message = (TextView) page.findViewById(R.id.dyc_message);
		Waits.until(() -> message.getText().toString().contains("江边的晚霞"));
		assertFalse(page.findViewById(R.id.face_viewpager).isShown());

		// The comment box is opened first and the face button tapped second, in that order, before
		// the panel is checked.
		page.findViewById(R.id.dyc_comment_layout).performClick();
		page.findViewById(R.id.face).performClick();
		assertTrue(page.findViewById(R.id.face_viewpager).isShown());
	}
}
