/*
 * Signs in an author, posts, registers two other accounts and records a like from each through
 * greate/insertGreateInfo. It then opens SupperActivity on the post id. The test waits until the
 * adapter holds two UserDB items and compares their names sorted, so the order the server returns
 * does not matter.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.model.UserDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Who liked a post: the list a post's page opens shows the users who liked it. */
@RunWith(RobolectricTestRunner.class)
public class SupperActivityTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	/**
	 * Collects only the UserDB items; the list is empty while no adapter is set, so the wait can
	 * poll before loading ends.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof UserDB) {
				names.add(((UserDB) adapter.getItem(i)).getUserName());
			}
		}
		return names;
	}

	@Test
	public void listsTheUsersWhoLikedThePost() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String me = CircleUsers.signIn(ctx, "摄影师");
		String postId = CircleUsers.post(me, "日出");
		for (String nick : new String[] { "早起", "看海" }) {
			String fan = CircleUsers.register(nick).getString("id");
			CircleUsers.api("greate/insertGreateInfo", "dynamicId", postId, "greatePeople", fan, "type", "0", "operateType", "0");
		}

		Intent intent = new Intent(ctx, SupperActivity.class).putExtra("type", "dynamicId").putExtra("id", postId);
		SupperActivity likers = Robolectric.buildActivity(SupperActivity.class, intent).setup().get();
		final ListView list = (ListView) likers.findViewById(R.id.supper_list);
		Waits.until(() -> names(list).size() == 2);

		List<String> names = names(list);
		// sort(null) uses the natural String order by UTF-16 code units: 早 (U+65E9) sorts before 看
		// (U+770B).
		names.sort(null);
		assertEquals("[早起, 看海]", names.toString());
	}
}
