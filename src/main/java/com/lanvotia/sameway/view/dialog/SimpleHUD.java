/*
 * Manages one shared progress dialog through static state, so only one can be shown at a time
 * across the app. Each showLoadingMessage overload first configures the dialog through setDialog,
 * which records the context, and then calls show. dismiss closes the dialog and clears it.
 * isContextValid stops work against a null context or a finishing Activity. The handler lets any
 * thread that has a reference to it close the dialog by sending message 0.
 */
package com.lanvotia.sameway.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvotia.sameway.R;

public class SimpleHUD {
	private static SimpleHUDDialog dialog;
	private static Context context;

	/**
	 * 显示带信息的进度窗
	 * 
	 * @param context
	 * @param msg
	 * @param cancelable
	 */
	public static void showLoadingMessage(final Context context,
			final String msg, final boolean cancelable) {
		// Reuses an existing dialog and only replaces its text, so calling this twice in a row
		// updates the message instead of stacking dialogs.
		setDialog(context, msg, R.drawable.simplehud_spinner, cancelable);
		show();
	}
	
	/**
	 * 收到消息0时关闭进度窗
	 */
    private static Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                dismiss();
            }
        }
    };

	/**
	 * 显示默认进度窗
	 * 
	 * @param context
	 * @param cancelable
	 */
	public static void showLoadingMessage(final Context context,
			final boolean cancelable) {
		setDialog(context, "请稍候...", R.drawable.simplehud_spinner, cancelable);
		show();
	}

	private static void show() {
		// If showing throws, for example because the window can no longer be attached, the dialog
		// is dismissed instead of being left half-shown.
		try {
			if (null != dialog) {
				dialog.show();
			}
		} catch (Exception e) {
			if (null != dialog) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 根据资源ID显示进度窗
	 * 
	 * @param context
	 * @param rid
	 * @param cancelable
	 */
	public static void showLoadingMessage(final Context context,
			final int rid, final boolean cancelable) {
		// This overload always builds a fresh dialog, so the old one is closed first and does not
		// stay on screen.
		dismiss();
		setDialog(context, rid, cancelable);
		show();
	}

	private static void setDialog(final Context ctx, final String msg,
			final int resId, final boolean cancelable) {
		context = ctx;
		// On an invalid context, the existing dialog is kept unchanged and show displays it with
		// its old settings.
		if (!isContextValid())
			return;
		if (dialog == null)
			dialog = SimpleHUDDialog.createDialog(ctx);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(cancelable);

	}

	private static void setDialog(final Context ctx, final int msg,
			final boolean cancelable) {
		context = ctx;
		if (!isContextValid())
			return;
		dialog = SimpleHUDDialog.createDialog(ctx);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(cancelable);
	}

	/** 消失窗口 */
	public static void dismiss() {
		try {
			if (isContextValid() && dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The reference is cleared even when the context is no longer valid, so the next show
			// call creates a new dialog.
			dialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 比较上下文是否可用 */
	private static boolean isContextValid() {
		if (null == context) {
			return false;
		}
		if (context instanceof Activity) {
			final Activity act = (Activity) context;
			if (act.isFinishing()) {
				return false;
			}
		}
		return true;
	}

}
