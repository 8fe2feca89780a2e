/*
 * Builds a small centered box in code: a translucent dark rounded LinearLayout with a ProgressBar
 * above a white TextView, shown in a Dialog whose own window background is transparent so only the
 * box appears. createDialog is the way in, since it alone creates the TextView kept in message;
 * both setMessage overloads write to it, by text or by string resource id.
 */
package com.lanvotia.sameway.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The small dark "please wait" box of SimpleHUD: a spinning wheel over a message.
 */
public class SimpleHUDDialog extends Dialog {

	private TextView message;

	public SimpleHUDDialog(Context context) {
		super(context);
	}

	public static SimpleHUDDialog createDialog(Context context) {
		SimpleHUDDialog dialog = new SimpleHUDDialog(context);
		// Must come before setContentView, as Android requires for window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp in pixels, used for the padding and, halved, for the corner radius; at density 2
		// that is 32px and 16px.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(pad / 2f);
		layout.setBackgroundDrawable(bg);
		layout.addView(new ProgressBar(context));
		dialog.message = new TextView(context);
		dialog.message.setTextColor(Color.WHITE);
		dialog.message.setGravity(Gravity.CENTER);
		layout.addView(dialog.message);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setGravity(Gravity.CENTER);
		return dialog;
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	public void setMessage(int resId) {
		message.setText(resId);
	}
}
