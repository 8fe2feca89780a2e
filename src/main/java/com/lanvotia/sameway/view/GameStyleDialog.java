/*
 * Builds a fixed-layout dialog with a title, a message and up to two buttons, styled with a
 * typeface loaded from the app's assets. The Builder collects texts, listeners and background
 * choices. create inflates the layout, applies them, sizes the window in dp and makes the dialog
 * not cancelable; show creates the dialog on first use and then shows it. Button clicks go through
 * the Builder, which forwards them to the stored listeners.
 */
package com.lanvotia.sameway.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanvotia.sameway.R;

public class GameStyleDialog extends Dialog {
	
	public GameStyleDialog(Context context) {
		super(context);
	}

	public GameStyleDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public GameStyleDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	private void init() {

	}

	public static class Builder implements View.OnClickListener {
		/**
		 * Sizes in dp used by show and the no-argument create; changing them affects only a dialog
		 * not yet created.
		 */
		public int DEFAULT_WIDTH = 300, DEFAULT_HEIGHT = 196;
		String dialogTitle = "标题", dialogMessage = "", dialogPositiveText = "",
				dialogNegtiveText = "";
		int dialogTitleBg = R.drawable.grabland_title_red;
		DialogInterface.OnClickListener btn1Listener = null, btn2Listener = null;
		Context mContext;
		GameStyleDialog dialog;
		TextView mTitle, mMessage;
		Button mBtn1, mBtn2;
		/**
		 * rootBgresid 0 keeps the layout's own root background; titleBgresid -1 leaves the title
		 * text color alone.
		 */
		private int rootBgresid = 0, titleBgresid = -1;

		public Builder(Context context) {
			this.mContext = context;
		}

		public Builder setTitle(String title) {
			this.dialogTitle = title;
			return this;
		}

		public Builder setTitleBg(int resId) {
			this.dialogTitleBg = resId;
			return this;
		}

		public Builder setMessage(String message) {
			this.dialogMessage = message;
			return this;
		}

		/**
		 * The first call creates the dialog at the default size; later calls reuse it, so setters
		 * called after that do not change it.
		 */
		public void show() {
			if (dialog == null) {
				create(DEFAULT_WIDTH, DEFAULT_HEIGHT);
			}
			dialog.show();
		}

		public void setPositiveButton(String text,
				DialogInterface.OnClickListener listener) {
			this.dialogPositiveText = text;
			this.btn1Listener = listener;
		}

		public void setNegtiveButton(String text,
				DialogInterface.OnClickListener listener) {
			this.dialogNegtiveText = text;
			this.btn2Listener = listener;
		}

		/**
		 * Acts only on a dialog that already exists, and create always sets it to false, so it
		 * takes effect only when called after create or show.
		 */
		public void setCancelable(boolean cancel) {
			if (this.dialog!=null) {
				this.dialog.setCancelable(cancel);
			}
		}
		
		public void setRootBackground(int resid){
			this.rootBgresid = resid;
		}
		public void setTitleBackground(int resid){
			this.titleBgresid = resid;
		}

		public GameStyleDialog create() {
			return create(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		}

		@SuppressLint("NewApi")
		public GameStyleDialog create(int widthInDp, int heightInDp) {
			Typeface typeface = Typeface.createFromAsset(
					mContext.getAssets(), "font/HKHBT.ttf");
			View view = View.inflate(mContext, R.layout.dialog_game_style, null);
			if (this.rootBgresid!=0) {
				view.setBackgroundResource(this.rootBgresid);
			}
			mTitle = (TextView) view.findViewById(R.id.game_title);
			// Only whether a value was set is checked; the title background cleared here is set
			// again from dialogTitleBg further down.
			if (this.titleBgresid!=-1) {
				mTitle.setTextColor(mContext.getResources().getColor(R.color.black));
				mTitle.setBackground(null);
			}
			mMessage = (TextView) view.findViewById(R.id.message);
			mBtn1 = (Button) view.findViewById(R.id.button1);
			mBtn2 = (Button) view.findViewById(R.id.button2);
			mBtn2.setOnClickListener(this);
			mBtn1.setOnClickListener(this);
			
			
			
			//设置字体
			mTitle.setTypeface(typeface);
			mMessage.setTypeface(typeface);
			dialog = new GameStyleDialog(mContext, R.style.dialog_game_style);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mTitle.setText(dialogTitle);
			mTitle.setBackgroundResource(dialogTitleBg);
			// An empty message keeps whatever text the layout defines.
			if (!TextUtils.isEmpty(dialogMessage)) {
				mMessage.setText(dialogMessage);
			}
			mBtn1.setText(dialogPositiveText);

			// With no negative text, the second button and the spacer view are hidden, leaving a
			// single button.
			if (TextUtils.isEmpty(dialogNegtiveText)) {
				mBtn2.setVisibility(View.GONE);
				view.findViewById(R.id.space).setVisibility(View.GONE);
			} else {
				mBtn2.setText(dialogNegtiveText);
			}
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			// dp2px truncates, so at density 1.5 the default 196 dp gives 294 px and 300 dp gives
			// 450 px.
			params.height = dp2px(heightInDp);
			params.width = dp2px(widthInDp);
			dialog.getWindow().setAttributes(params);
			dialog.setCancelable(false);
			return dialog;
		}

		public int dp2px(int dp) {
			return (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources()
							.getDisplayMetrics());
		}

		@Override
		public void onClick(View v) {
			// Neither branch dismisses the dialog; each listener gets the dialog and the clicked
			// button's view id as its which argument, and with no listener the click does nothing.
			switch (v.getId()) {
			case R.id.button1:
				if (btn1Listener != null) {
					btn1Listener.onClick(dialog, v.getId());
				}
				break;
			case R.id.button2:
				if (btn2Listener != null) {
					btn2Listener.onClick(dialog, v.getId());
				}
				break;
			}
		}
		
		/**
		 * Returns null until create has run.
		 */
		public TextView getTitleBTN(){
			return this.mTitle;
		}
	}
}
