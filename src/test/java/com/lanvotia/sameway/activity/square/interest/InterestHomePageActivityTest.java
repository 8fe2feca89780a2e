/*
 * Drives the interest screens from the square tab. A new word searched from the home page shows
 * the not-found text with no create button. The same word searched as a post's word picks can be
 * created, and the screen finishes with the word as its result. The word is then found in the
 * all-interests list, followed from its page, and listed among the followed. A second test checks
 * that a word of more than ten characters is refused and that the tag table does not change.
 */
package com.lanvotia.sameway.activity.square.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.square.FragmentSquare;
import com.lanvotia.sameway.activity.square.SquareUsers;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Interests: a word not known yet is searched from the square's interest page (nothing found) and
 * made where a post picks its word; it is among all interests, its page is followed, and it is
 * among the followed ones; a word longer than ten characters is not made.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestHomePageActivityTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	private static InterestHomePageActivity openFromSquare() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSquare()).commitNow();
		host.findViewById(R.id.interest_enter).performClick();
		// The started intent comes from the tap on the square's interest entry, so the home page
		// opens with it.
		return Robolectric.buildActivity(InterestHomePageActivity.class, SquareUsers.started(host)).setup().get();
	}

	/** The home page's header (search, followed, all), the first row of its list. */
	private static View header(InterestHomePageActivity home) {
		ListView list = (ListView) home.findViewById(R.id.all_listview);
		// Row 0 is built new on every call, and clicks on its buttons start screens from home.
		return list.getAdapter().getView(0, null, list);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only InterestWords items are named, so header or other rows in the list are skipped.
			if (item instanceof InterestWords) {
				names.add(((InterestWords) item).getName());
			}
		}
		return names;
	}

	private static InterestSearchActivity search(Intent intent, String word) {
		InterestSearchActivity search = Robolectric.buildActivity(InterestSearchActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.des_seach)).setText(word);
		// create_fl shows once the typed word has been checked against the server, for both the
		// home search and the post search.
		Waits.until(() -> search.findViewById(R.id.create_fl).getVisibility() == View.VISIBLE);
		return search;
	}

	/** The word search as the post screens open it, to pick the post's word (where=1). */
	private static Intent forPost() {
		return new Intent(RuntimeEnvironment.getApplication(), InterestSearchActivity.class).putExtra("where", 1);
	}

	@Test
	public void aNewWordIsMadeListedFollowedAndAmongTheFollowed() {
		SquareUsers.signIn("爱露营", "F", "杭州市");
		// The suffix from 0 to 999 keeps repeated runs from finding a word stored earlier; for
		// example "湖边露营417".
		String word = "湖边露营" + (System.nanoTime() % 1000);
		InterestHomePageActivity home = openFromSquare();
		header(home).findViewById(R.id.interest_home_search).performClick();
		InterestSearchActivity found = search(SquareUsers.started(home), word);
		assertEquals("抱歉，暂无#" + word + "#这个感冒词", ((TextView) found.findViewById(R.id.no_name)).getText().toString());
		// Opened from the home page without where, the search offers no create button even for an
		// unknown word.
		assertEquals(View.GONE, found.findViewById(R.id.create).getVisibility());

		InterestSearchActivity search = search(forPost(), word);
		search.findViewById(R.id.create).performClick();
		Waits.until(search::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// The result carries the new word under "interestwords", as a post screen reads it.
		assertEquals(word, shadowOf(search).getResultIntent().getStringExtra("interestwords"));

		header(home).findViewById(R.id.interest_all).performClick();
		InterestAllActivity all = Robolectric.buildActivity(InterestAllActivity.class, SquareUsers.started(home)).setup().get();
		ListView words = (ListView) all.findViewById(R.id.list);
		Waits.until(() -> names(words).contains(word));
		// The index is taken from names(), which counts only InterestWords rows.
		words.performItemClick(null, names(words).indexOf(word), 0);
		Intent toPage = SquareUsers.started(all);
		ActivityController<InterestMainActivity> page = Robolectric.buildActivity(InterestMainActivity.class,
				toPage.putExtra("state", 0)).create();
		TextView follow = (TextView) page.get().findViewById(R.id.attention);
		// The left compound drawable before the check; the wait below detects its replacement.
		Drawable plus = follow.getCompoundDrawables()[0];
		page.start().postCreate(null).resume().visible().topActivityResumed(true);
		assertEquals("关注", follow.getText().toString());
		// the page's own check of the follow state (asked at onCreate) sets 关注 again with a new icon; the tap waits for it
		Waits.until(() -> follow.getCompoundDrawables()[0] != plus);
		// Tapping before the check answers would let that answer set 关注 back over the tap's 已关注.
		follow.performClick();
		Waits.until(() -> "已关注".equals(follow.getText().toString()));

		header(home).findViewById(R.id.att_more).performClick();
		// The followed list is opened from the same home page, whose header is built again.
		MineAttentionActivity followed = Robolectric.buildActivity(MineAttentionActivity.class, SquareUsers.started(home)).setup().get();
		ListView mine = (ListView) followed.findViewById(R.id.attention_list);
		Waits.until(() -> names(mine).contains(word));
	}

	@Test
	public void aWordOfMoreThanTenCharactersIsNotMade() {
		SquareUsers.signIn("话多的人", "M", "杭州市");
		// The word is fourteen characters long, four over the limit.
		InterestSearchActivity search = search(forPost(), "这是一个超过十个字的兴趣词语");
		// The tag row count before the tap; an equal count afterwards shows nothing was stored.
		int before = SquareUsers.stored("tag").size();

		search.findViewById(R.id.create).performClick();

		assertEquals("每个感冒词最多10个字", ShadowToast.getTextOfLatestToast());
		// The screen stays open after the refusal, so no result goes back to a post screen.
		assertTrue(!search.isFinishing());
		assertEquals(before, SquareUsers.stored("tag").size());
	}
}
