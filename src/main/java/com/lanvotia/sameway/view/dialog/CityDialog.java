/*
 * Puts a CityPickerView in PickerDialog's content area and, on 确定, passes picker.getDate() to the
 * listener.
 */
package com.lanvotia.sameway.view.dialog;

import android.content.Context;
import android.text.TextUtils;

/**
 * Dialog to pick a city: the province and city wheels of CityPickerView under a title; 确定
 * gives the city's name to the OnConfirmListener. Given the city shown before, the wheels start on
 * it.
 */
public class CityDialog extends PickerDialog {

	public interface OnConfirmListener {
		void OnConfirm(String dateStr);
	}

	private CityPickerView picker;
	private OnConfirmListener onConfirmListener;

	public CityDialog(Context context) {
		super(context);
		picker = new CityPickerView(context);
		content.addView(picker);
	}

	public CityDialog(Context context, String lastCity) {
		this(context);
		// A null or empty last city leaves the wheels where CityPickerView starts them.
		if (!TextUtils.isEmpty(lastCity)) {
			picker.setLastCityPosition(lastCity);
		}
	}

	public void setTopTitleText(String text) {
		picker.setTopTitleText(text);
	}

	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	@Override
	protected void onConfirm() {
		// With no listener, 确定 only closes the dialog.
		if (onConfirmListener != null) {
			onConfirmListener.OnConfirm(picker.getDate());
		}
	}
}
