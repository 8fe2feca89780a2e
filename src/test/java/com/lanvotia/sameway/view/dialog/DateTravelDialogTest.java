/*
 * Opens a DateTravelDialog limited from 1 March 2026 to six months later, sets its DatePicker
 * directly and presses button1 to read what OnConfirm receives. A date inside the range comes back
 * as the text 2026-04-05. A date set before the first day comes back as the first day, both as
 * text and as a Date equal to the one passed in.
 */
package com.lanvotia.sameway.view.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A travel date is picked within its first and last day and handed on as yyyy-MM-dd. */
@RunWith(RobolectricTestRunner.class)
public class DateTravelDialogTest {

	private String picked;
	private Date pickedDate;

	/**
	 * Depth-first search for the first DatePicker among the window's views; returns null if there
	 * is none.
	 */
	private static DatePicker find(View v) {
		if (v instanceof DatePicker) {
			return (DatePicker) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				DatePicker p = find(((ViewGroup) v).getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	@Test
	public void theDatePickedWithinTheRangeIsHandedOn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Calendar cal = Calendar.getInstance();
		// clear() zeroes every field, time of day included, so first is exactly midnight and can
		// equal the Date handed back in the last assertion.
		cal.clear();
		cal.set(2026, Calendar.MARCH, 1);
		Date first = cal.getTime();
		// Six months on from 1 March gives 1 September 2026, passed as the last day.
		cal.add(Calendar.MONTH, 6);
		DateTravelDialog dialog = new DateTravelDialog(activity, first, cal.getTime());
		dialog.setOndateConfirmListener(new DateTravelDialog.OndateConfirmListener() {
			@Override
			public void OnConfirm(Date date, String dateStr) {
				pickedDate = date;
				picked = dateStr;
			}
		});
		dialog.show();
		// The picker is found once and used again after the dialog is shown a second time.
		DatePicker picker = find(dialog.getWindow().getDecorView());

		picker.updateDate(2026, Calendar.APRIL, 5);
		dialog.findViewById(android.R.id.button1).performClick();
		assertEquals("2026-04-05", picked);

		// a day before the first one cannot be picked
		dialog.show();
		// 1 January is two months before the first day, so the dialog must hand back 1 March
		// instead.
		picker.updateDate(2026, Calendar.JANUARY, 1);
		dialog.findViewById(android.R.id.button1).performClick();
		assertEquals("2026-03-01", picked);
		assertEquals(first, pickedDate);
	}
}
