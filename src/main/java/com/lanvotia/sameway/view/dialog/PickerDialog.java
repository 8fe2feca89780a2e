/*
 * Builds the frame, and subclasses then add their picker to content in their own constructor. The
 * frame is a grey bar with 取消 and 确定, each half its width, above content, in a full-width window
 * at the bottom of the screen. 确定 runs onConfirm and then dismiss, so the subclass reads its
 * picker while the dialog is still open; 取消 only dismisses.
 */
package com.lanvotia.sameway.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The frame of the picker dialogs (city, car type, date): a picker at the bottom of the screen
 * under a row with 取消 and 确定. 确定 hands the picked value on (onConfirm) and closes the dialog.
 */
abstract class PickerDialog extends Dialog {

	/**
	 * An empty vertical container that the subclass fills.
	 */
	protected LinearLayout content;

	PickerDialog(Context context) {
		super(context);
		// Comes before setContentView, as requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundColor(0xFFF2F2F2);
		TextView cancel = barButton("取消", 0xFF666666);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView confirm = barButton("确定", 0xFF1E88E5);
		confirm.setId(android.R.id.button1);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirm();
				dismiss();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, dp(44), 1));
		bar.addView(confirm, new LinearLayout.LayoutParams(0, dp(44), 1));
		layout.addView(bar);

		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Set after setContentView; the MATCH_PARENT width spans the screen.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Converts dp to pixels by this dialog's density, e.g. 44 dp is 132 px at density 3.
	 */
	protected int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
	}

	private TextView barButton(String text, int color) {
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setTextColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		return button;
	}

	/** 确定 was tapped: hand the picked value to the listener. */
	protected abstract void onConfirm();
}
