/*
 * Puts an OtherPickerView in PickerDialog's content area; 确定 passes its getDate() and getKeyTag()
 * values to the listener.
 */
package com.lanvotia.sameway.view.dialog;

import android.content.Context;

/**
 * Dialog to pick one of a short list (the car types of a carpool offer) on OtherPickerView's
 * wheel; 确定 gives the picked text and its key (its 1-based place in the list) to the
 * OnConfirmListener.
 */
public class OtherDialog extends PickerDialog {

	public interface OnConfirmListener {
		void OnConfirm(String dateStr, String keyStr);
	}

	private OtherPickerView picker;
	private OnConfirmListener onConfirmListener;

	public OtherDialog(Context context) {
		super(context);
		picker = new OtherPickerView(context);
		content.addView(picker);
	}

	public void setTopTitleText(String text) {
		// Only forwards the text to the picker.
		picker.setTopTitleText(text);
	}

	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	@Override
	protected void onConfirm() {
		// With no listener, 确定 only closes the dialog.
		if (onConfirmListener != null) {
			onConfirmListener.OnConfirm(picker.getDate(), picker.getKeyTag());
		}
	}
}
