/*
 * Builder collects the title, message, button texts and listeners and the text-field flag.
 * create() then builds the whole view tree in code: a rounded white card holding the title, the
 * message, the Builder's single EditText, a rule and a button row, in a window four fifths of the
 * screen wide. Buttons pass the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE to their listener.
 */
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's confirm dialog: a title, a message, an optional text field (a friend request's
 * words) and up to two buttons. It is built with Builder; a button that was given no text does
 * not show, and a button's listener gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE and
 * closes the dialog itself.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * False by default, so the text field is laid out but GONE.
		 */
		private boolean editTextVisible = false;
		/**
		 * Any value above 0, not only 1, selects the left-aligned look.
		 */
		private int rlMessageHeight = 0;
		/**
		 * Made once per Builder and not in create(), so the caller can hold it from getEditText()
		 * before or after create() and read the typed text later.
		 */
		private EditText editText;

		public Builder(Context context) {
			this.context = context;
			editText = new EditText(context);
			editText.setHint("请输入验证信息");
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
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

		/** Shows the text field under the message. */
		public Builder setEditTextVisible(boolean visible) {
			this.editTextVisible = visible;
			return this;
		}

		/** The text field; its text is what the user typed. */
		public EditText getEditText() {
			return editText;
		}

		/**
		 * 1: the message is a list of lines, shown left-aligned and as tall as its lines; 0 (the
		 * default): a short message centred in a box of fixed height.
		 */
		public Builder setRl_message_height(int height) {
			this.rlMessageHeight = height;
			return this;
		}

		/**
		 * Converts dp to pixels for this context's density, e.g. 8 dp is 16 px at density 2.
		 */
		private int dp(float value) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must come before setContentView below, because the platform refuses window features
			// once content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(dp(8));
			layout.setBackgroundDrawable(bg);

			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextColor(Color.BLACK);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setGravity(Gravity.CENTER);
			titleView.setPadding(dp(16), dp(16), dp(16), 0);
			// A null title hides the view; an empty string still shows its padding.
			titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
			layout.addView(titleView);

			TextView messageView = new TextView(context);
			messageView.setText(message);
			messageView.setTextColor(0xFF333333);
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			messageView.setPadding(dp(20), dp(12), dp(20), dp(12));
			// A positive value sets no minimum height, so the box grows with the lines; otherwise
			// the box is at least 80 dp tall and centred.
			if (rlMessageHeight > 0) {
				messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else {
				messageView.setGravity(Gravity.CENTER);
				messageView.setMinHeight(dp(80));
			}
			layout.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			editParams.setMargins(dp(20), 0, dp(20), dp(12));
			editText.setVisibility(editTextVisible ? View.VISIBLE : View.GONE);
			// The same EditText serves every create() call, so it is taken off its old parent
			// first; adding a view that still has a parent throws IllegalStateException.
			if (editText.getParent() != null) {
				((ViewGroup) editText.getParent()).removeView(editText);
			}
			layout.addView(editText, editParams);

			View line = new View(context);
			line.setBackgroundColor(0xFFDDDDDD);
			layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// A button appears only when its text is non-null. Each takes weight 1 of the row, so
			// one button fills the row and two share it.
			if (negativeButtonText != null) {
				buttons.addView(button(dialog, negativeButtonText, negativeButtonClickListener,
						DialogInterface.BUTTON_NEGATIVE, 0xFF666666),
						new LinearLayout.LayoutParams(0, dp(48), 1));
			}
			// The 1 px divider goes between the buttons only when both exist.
			if (negativeButtonText != null && positiveButtonText != null) {
				View divider = new View(context);
				divider.setBackgroundColor(0xFFDDDDDD);
				buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			if (positiveButtonText != null) {
				buttons.addView(button(dialog, positiveButtonText, positiveButtonClickListener,
						DialogInterface.BUTTON_POSITIVE, 0xFF1E88E5),
						new LinearLayout.LayoutParams(0, dp(48), 1));
			}
			layout.addView(buttons);

			dialog.setContentView(layout);
			Window window = dialog.getWindow();
			// A transparent window background lets the card's 8 dp rounded corners show.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Width is four fifths of the screen, e.g. 864 px on a 1080 px screen; height follows
			// the content.
			window.setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			return dialog;
		}

		private TextView button(final CustomDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which, int color) {
			TextView button = new TextView(context);
			button.setText(text);
			button.setTextColor(color);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button never dismisses the dialog; with a null listener a tap does
					// nothing and the dialog stays open.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
			return button;
		}
	}
}
