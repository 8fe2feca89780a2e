/*
 * Builds a dialog with a bold title and up to two text buttons, inflated from the customdialog2
 * layout with the mystyle theme. The Builder collects texts and listeners through chained setters,
 * and create wires them into a new layout. Each create call builds a separate dialog from the same
 * stored settings.
 */
package com.lanvotia.sameway.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvotia.sameway.R;

public class CustomDialog2 extends Dialog {

	public CustomDialog2(Context context) {
		super(context);
	}

	public CustomDialog2(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String sex_man_txt;
		private String sex_girl_txt;

		private DialogInterface.OnClickListener confirm_btnClickListener;
		private DialogInterface.OnClickListener cancel_btnClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Sets the text and listener for the view with id sex_man; a later call replaces both.
		 */
		public Builder setPositiveButton(int confirm_btnText,
				DialogInterface.OnClickListener confirm_btnClickListener) {
			this.sex_man_txt = (String) context.getText(confirm_btnText);
			this.confirm_btnClickListener = confirm_btnClickListener;
			return this;
		}

		public Builder setPositiveButton(String confirm_btnText,
				DialogInterface.OnClickListener confirm_btnClickListener) {
			this.sex_man_txt = confirm_btnText;
			this.confirm_btnClickListener = confirm_btnClickListener;
			return this;
		}

		public Builder setTitle(int title) {
			// A string resource id is resolved through the context when the setter is called, not
			// at create time.
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Counterpart of setPositiveButton for the view with id sex_girl.
		 */
		public Builder setNegativeButton(int cancel_btnText,
				DialogInterface.OnClickListener cancel_btnClickListener) {
			this.sex_girl_txt = (String) context.getText(cancel_btnText);
			this.cancel_btnClickListener = cancel_btnClickListener;
			return this;
		}

		public Builder setNegativeButton(String cancel_btnText,
				DialogInterface.OnClickListener cancel_btnClickListener) {
			this.sex_girl_txt = cancel_btnText;
			this.cancel_btnClickListener = cancel_btnClickListener;
			return this;
		}

		@SuppressLint("WrongViewCast")
		public CustomDialog2 create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog2 dialog = new CustomDialog2(context,
					R.style.mystyle);
			View layout = inflater.inflate(R.layout.customdialog2, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.title)).getPaint()
					.setFakeBoldText(true);// 设置粗体效果
			// 确定按钮
			if (sex_man_txt != null) {
				((TextView) layout.findViewById(R.id.sex_man))
						.setText(sex_man_txt);
				if (confirm_btnClickListener != null) {
					((TextView) layout.findViewById(R.id.sex_man))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									confirm_btnClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.sex_man).setVisibility(View.GONE);
			}
			// 取消按钮
			if (sex_girl_txt != null) {
				((TextView) layout.findViewById(R.id.sex_girl))
						.setText(sex_girl_txt);
				if (cancel_btnClickListener != null) {
					((TextView) layout.findViewById(R.id.sex_girl))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									cancel_btnClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.sex_girl).setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
