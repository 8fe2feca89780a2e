package com.lanvotia.sameway.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The confirm dialog before putting a user on the black list: a title, a message (or, with no
 * message, a view of the caller's) and two buttons. A button's listener gets the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE and closes the dialog itself.
 */
public class BlackDialog extends Dialog {

	public BlackDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private CharSequence message;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message);
			return this;
		}

		/** Shown in place of the message when no message was set. */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		private int dp(float value) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
		}

		public BlackDialog create() {
			final BlackDialog dialog = new BlackDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(dp(8));
			layout.setBackgroundDrawable(bg);

			if (title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextColor(Color.BLACK);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				titleView.setTypeface(Typeface.DEFAULT_BOLD);
				titleView.setGravity(Gravity.CENTER);
				titleView.setPadding(dp(16), dp(16), dp(16), 0);
				layout.addView(titleView);
			}

			if (message != null) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				messageView.setTextColor(0xFF333333);
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				messageView.setPadding(dp(20), dp(12), dp(20), dp(12));
				messageView.setGravity(Gravity.CENTER);
				messageView.setMinHeight(dp(80));
				layout.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else if (contentView != null) {
				layout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			View line = new View(context);
			line.setBackgroundColor(0xFFDDDDDD);
			layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			if (negativeButtonText != null) {
				buttons.addView(button(dialog, negativeButtonText, negativeButtonClickListener,
						DialogInterface.BUTTON_NEGATIVE, 0xFF666666),
						new LinearLayout.LayoutParams(0, dp(48), 1));
			}
			if (negativeButtonText != null && positiveButtonText != null) {
				View divider = new View(context);
				divider.setBackgroundColor(0xFFDDDDDD);
				buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			if (positiveButtonText != null) {
				buttons.addView(button(dialog, positiveButtonText, positiveButtonClickListener,
						DialogInterface.BUTTON_POSITIVE, 0xFFE53935),
						new LinearLayout.LayoutParams(0, dp(48), 1));
			}
			layout.addView(buttons);

			dialog.setContentView(layout);
			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			return dialog;
		}

		private TextView button(final BlackDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which, int color) {
			TextView button = new TextView(context);
			button.setText(text);
			button.setTextColor(color);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
			return button;
		}
	}
}
