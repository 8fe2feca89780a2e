/*
 * A title-less dialog with two equal 48 dp items in one white row; taps are passed to the Context
 * that built it.
 */
package com.lanvotia.sameway.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The menu of a long-pressed chat message: 复制 (copy) and 删除 (delete). The screen that opens
 * it implements IDialogOnclickInterface and does the work (leftOnclick copies, rightOnclick
 * deletes).
 */
public class MyDialog extends Dialog {

	public interface IDialogOnclickInterface {
		void leftOnclick();

		void rightOnclick();
	}

	public MyDialog(final Context context, int theme) {
		super(context, theme);
		// Called before setContentView, which the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);
		TextView copy = item(context, "复制");
		// The Context must implement IDialogOnclickInterface; otherwise the cast throws
		// ClassCastException at the first tap, not at construction.
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((IDialogOnclickInterface) context).leftOnclick();
			}
		});
		// Neither item dismisses the dialog, so the Context's handler must do it.
		TextView delete = item(context, "删除");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((IDialogOnclickInterface) context).rightOnclick();
			}
		});
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
		// Width 0 with weight 1 on each item splits the row in half.
		layout.addView(copy, new LinearLayout.LayoutParams(0, height, 1));
		layout.addView(delete, new LinearLayout.LayoutParams(0, height, 1));
		setContentView(layout);
	}

	private TextView item(Context context, String text) {
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextColor(0xFF333333);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setGravity(Gravity.CENTER);
		return item;
	}
}
