/*
 * A DatePicker capped at the moment the dialog is made; 确定 hands the chosen day on as a Date at
 * local midnight and as text.
 */
package com.lanvotia.sameway.view.dialog;

import android.content.Context;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dialog to pick a date up to today (a birthday); 确定 gives the date and its text "yyyy-MM-dd"
 * to the OndateConfirmListener.
 */
public class DatetimeDialog extends PickerDialog {

	public interface OndateConfirmListener {
		void OnConfirm(Date date, String dateStr);
	}

	private DatePicker picker;
	private OndateConfirmListener listener;

	public DatetimeDialog(Context context) {
		super(context);
		picker = new DatePicker(context);
		// Later days cannot be picked, and the cap is fixed when the dialog is built, not when it
		// is shown.
		picker.setMaxDate(System.currentTimeMillis());
		content.addView(picker);
	}

	public void setOndateConfirmListener(OndateConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onConfirm() {
		if (listener != null) {
			Calendar cal = Calendar.getInstance();
			// Without clear(), the Date would keep the current time of day.
			cal.clear();
			cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
			Date date = cal.getTime();
			listener.OnConfirm(date, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date));
		}
	}
}
