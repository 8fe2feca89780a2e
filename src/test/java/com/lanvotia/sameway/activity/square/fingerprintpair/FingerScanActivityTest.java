/*
 * Drives FingerScanActivity from the square tab. The pairing test has her long-press the print and
 * waits until the middle panel shows and the tip image hides. He then does the same, and the test
 * waits until his title names her. The pace test steps the looper in 16 ms slices, draws the decor
 * view whenever the wave is dirty, and counts the frames. It checks that taps on the wave do not
 * raise the frame rate.
 */
package com.lanvotia.sameway.activity.square.fingerprintpair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.square.FragmentSquare;
import com.lanvotia.sameway.activity.square.SquareUsers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Fingerprint pairing, from the square tab: a long press on the print pairs the user with someone of the other sex who pressed it too. */
@RunWith(RobolectricTestRunner.class)
public class FingerScanActivityTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	private static FingerScanActivity openFromSquare() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSquare()).commitNow();
		host.findViewById(R.id.fingerprint_pair).performClick();
		return Robolectric.buildActivity(FingerScanActivity.class, SquareUsers.started(host)).setup().get();
	}

	@Test
	public void aLongPressPairsWithSomeoneOfTheOtherSex() {
		SquareUsers.signIn("她", "F", "厦门市");
		FingerScanActivity hers = openFromSquare();
		hers.findViewById(R.id.finger).performLongClick();
		// His press can only pair after hers is registered, so the test waits for her screen to
		// reach its waiting state first.
		SquareUsers.untilLater(() -> hers.findViewById(R.id.panel_middle).getVisibility() == android.view.View.VISIBLE
				&& hers.findViewById(R.id.img_tip).getVisibility() != android.view.View.VISIBLE);

		SquareUsers.signIn("他", "M", "厦门市");
		FingerScanActivity his = openFromSquare();
		his.findViewById(R.id.finger).performLongClick();

		TextView title = (TextView) his.findViewById(R.id.title);
		SquareUsers.untilLater(() -> "恭喜,你与她指纹配对成功!".equals(title.getText().toString()));
	}

	/** Runs the screen for ms at 60 frames a second, drawing it when the wave asks to be redrawn; returns the wave's frames. */
	private static int waveFrames(FingerScanActivity screen, int ms) {
		View wave = screen.findViewById(R.id.waveview);
		View root = screen.getWindow().getDecorView();
		// The canvas is sized to the decor view so the whole window can be drawn each frame.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		int frames = 0;
		// Steps of 16 ms give 63 steps for 1000 ms (t from 0 to 992) and 7 for 100 ms, so at most
		// 63 frames are counted in a second.
		for (int t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// A frame counts only when the wave has asked to be redrawn in that step; drawing the
			// root lets a later invalidation mark it again.
			if (wave.isDirty()) {
				root.draw(canvas);
				frames++;
			}
		}
		return frames;
	}

	@Test
	public void tappingTheWaveKeepsItsPace() {
		SquareUsers.signIn("她", "F", "厦门市");
		FingerScanActivity screen = openFromSquare();
		int alone = waveFrames(screen, 1000);
		for (int i = 0; i < 3; i++) {
			screen.findViewById(R.id.waveview).performClick();
			// 100 ms after each tap lets any animation the tap starts begin before the next tap.
			waveFrames(screen, 100);
		}
		int tapped = waveFrames(screen, 1000);
		// Allows two frames of slack; for example 60 frames alone passes with up to 62 after the
		// taps, and 63 fails.
		assertTrue("frames a second: " + alone + " before the taps, " + tapped + " after", tapped <= alone + 2);
	}
}
