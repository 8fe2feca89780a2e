/*
 * A PopupWindow of the given size that takes focus, closes on outside touches, and is shown below
 * the view passed to show.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The menu that drops down under a title bar button. The page gives it its content view; a touch
 * outside closes it.
 */
public class TitlePopup extends PopupWindow {

	public TitlePopup(Context context, int width, int height) {
		super(width, height);
		// Focusable, so the popup gets key and touch input while it is open.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// a background is needed for touches outside to close the popup
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/** Shows the menu under the view that opened it. */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
