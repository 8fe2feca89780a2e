/*
 * Adds a DatePicker and a 24-hour TimePicker to the content of a PickerDialog and, on confirm,
 * joins their fields into one Date to hand, with its formatted text, to the listener set by
 * setOnListener.
 */
package com.lanvotia.sameway.view.dialog;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dialog to pick the day and hour of an invitation or party, from today on; 确定 gives the time
 * and its text "yyyy-MM-dd HH:mm:ss" (the form the lists read back) to the OnListener.
 */
public class TimeDialog extends PickerDialog {

	public interface OnListener {
		void OnListener(Date date, String dateStr);
	}

	private DatePicker datePicker;
	private TimePicker timePicker;
	private OnListener listener;

	public TimeDialog(Context context) {
		super(context);
		datePicker = new DatePicker(context);
		// A minimum just before now keeps today pickable while blocking earlier days.
		datePicker.setMinDate(System.currentTimeMillis() - 1000);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		content.addView(datePicker);
		content.addView(timePicker);
	}

	public void setOnListener(OnListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onConfirm() {
		if (listener != null) {
			Calendar cal = Calendar.getInstance();
			// Clearing drops the current time's milliseconds left by getInstance; seconds are set
			// to 0, so the text always ends in ":00".
			cal.clear();
			cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
			Date date = cal.getTime();
			listener.OnListener(date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date));
		}
	}
}
