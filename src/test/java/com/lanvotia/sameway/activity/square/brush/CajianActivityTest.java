/*
 * Checks CajianActivity opened from the square tab. The first test opens the screen as one user
 * and waits for the loading animation to hide, which leaves her position on the server. A second
 * user in the same city then opens it and must see her on the first card. The second test taps hi
 * before the delayed search can run and expects no screen to start.
 */
package com.lanvotia.sameway.activity.square.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.square.FragmentSquare;
import com.lanvotia.sameway.activity.square.SquareUsers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Brushing past, from the square tab: someone who was near shows as a card with their name and level. */
@RunWith(RobolectricTestRunner.class)
public class CajianActivityTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	/**
	 * Each call builds a new host and square fragment, so the screen runs under whichever account
	 * signed in last.
	 */
	private static CajianActivity openFromSquare() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSquare()).commitNow();
		host.findViewById(R.id.brush_img).performClick();
		return Robolectric.buildActivity(CajianActivity.class, SquareUsers.started(host)).setup().get();
	}

	@Test
	public void someoneWhoWasNearShowsAsACard() {
		SquareUsers.signIn("早到的人", "F", "西安市");
		CajianActivity first = openFromSquare();
		// her own visit leaves where she was
		SquareUsers.untilLater(() -> first.findViewById(R.id.gif_loading).getVisibility() != android.view.View.VISIBLE);

		SquareUsers.signIn("路过的人", "M", "西安市");
		CajianActivity brush = openFromSquare();
		ViewPager cards = (ViewPager) brush.findViewById(R.id.viewpager);
		// Cards arrive only after the delayed search, so the clock must move here too.
		SquareUsers.untilLater(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);

		// instantiateItem builds page 0's view directly, without depending on the pager having
		// laid out its children.
		TextView name = (TextView) ((android.view.View) cards.getAdapter().instantiateItem(cards, 0)).findViewById(R.id.card_name);
		assertEquals("早到的人", name.getText().toString());
	}

	@Test
	public void sayingHiBeforeAnyoneIsFoundOpensNoChat() {
		SquareUsers.signIn("先打招呼的人", "M", "成都市");
		CajianActivity brush = openFromSquare();
		// the search starts a second after the screen opens; hi is tapped before that
		brush.findViewById(R.id.ib_hi).performClick();
		assertNull(shadowOf(brush).getNextStartedActivity());
	}
}
