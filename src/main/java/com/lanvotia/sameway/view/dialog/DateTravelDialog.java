/*
 * Starts a DatePicker on the first day and limits its range to the two dates. On 确定 it builds the
 * chosen day at midnight, clamps it to the range by whole days and hands it on together with its
 * text.
 */
package com.lanvotia.sameway.view.dialog;

import android.content.Context;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dialog to pick a travel date between a first and a last day (today to some months ahead);
 * 确定 gives the date and its text "yyyy-MM-dd" to the OndateConfirmListener.
 */
public class DateTravelDialog extends PickerDialog {

	public interface OndateConfirmListener {
		void OnConfirm(Date date, String dateStr);
	}

	private DatePicker picker;
	private OndateConfirmListener listener;
	private Date minDay;
	private Date maxDay;

	public DateTravelDialog(Context context, Date minDate, Date maxDate) {
		super(context);
		picker = new DatePicker(context);
		Calendar cal = Calendar.getInstance();
		cal.setTime(minDate);
		picker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		picker.setMinDate(minDate.getTime() - 1000);
		picker.setMaxDate(maxDate.getTime());
		// Kept as midnights so the clamp below compares days, not times of day.
		minDay = day(minDate);
		maxDay = day(maxDate);
		content.addView(picker);
	}

	/** The start of the date's day. */
	private static Date day(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public void setOndateConfirmListener(OndateConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onConfirm() {
		if (listener != null) {
			Calendar cal = Calendar.getInstance();
			// clear() zeroes the time fields, so the result is the picked day's midnight in the
			// default time zone and compares directly with minDay and maxDay.
			cal.clear();
			cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
			Date date = cal.getTime();
			// a day outside the range counts as its nearest end
			if (date.before(minDay)) {
				date = minDay;
			} else if (date.after(maxDay)) {
				date = maxDay;
			}
			// The text is formatted from the clamped date, with a new formatter on each call.
			listener.OnConfirm(date, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date));
		}
	}
}
