/*
 * Opens a CityDialog on a given city, sometimes drags its city wheel by one row, and presses
 * button1. It checks the city string handed to OnConfirm and, in the first test, that the dialog
 * is closed afterwards. The second test confirms without touching anything, so the starting city
 * must come back unchanged.
 */
package com.lanvotia.sameway.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking a city: the wheels start on the city shown before; a city turned to and confirmed reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class CityDialogTest {

	/**
	 * Written by each test's listener. A fresh test instance per method keeps one test's value out
	 * of the other.
	 */
	private String picked;

	/**
	 * Down, move and up are sent through dispatchTouchEvent with event times 0, 1000 and 2000 ms,
	 * so the drag is slow and ends where the move left it.
	 */
	private static void drag(WheelView wheel, float fromY, float toY) {
		long t = 0;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, toY, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void theCityTurnedToIsConfirmed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CityDialog dialog = new CityDialog(activity, "广州市");
		dialog.setTopTitleText("选择城市");
		dialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
			@Override
			public void OnConfirm(String dateStr) {
				picked = dateStr;
			}
		});
		dialog.show();
		// Idled so the dialog is laid out; the wheel's height and its first child's height are
		// read from that layout just below.
		shadowOf(Looper.getMainLooper()).idle();

		// the city wheel of 广东省 starts on 广州市; turning it one city on shows 深圳市
		WheelView cities = (WheelView) dialog.findViewById(R.id.picker_month);
		// Dragging up by one row height from the wheel's middle should move the selection from
		// position 0, the starting city, to position 1.
		float middle = cities.getHeight() / 2f;
		int itemHeight = cities.getChildAt(0).getHeight();
		drag(cities, middle, middle - itemHeight);
		assertEquals(1, cities.getSelectedItemPosition());

		// The confirm button is found by android.R.id.button1.
		dialog.findViewById(android.R.id.button1).performClick();
		assertEquals("深圳市", picked);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void confirmingAtOnceGivesTheCityShownBefore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CityDialog dialog = new CityDialog(activity, "西安市");
		dialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
			@Override
			public void OnConfirm(String dateStr) {
				picked = dateStr;
			}
		});
		dialog.show();
		// No idle or drag is needed: confirming at once hands back the city passed to the
		// constructor.
		dialog.findViewById(android.R.id.button1).performClick();
		assertEquals("西安市", picked);
	}
}
