/*
 * Checks each finger lift against the right compound drawable's area and empties the text when the
 * lift lands there.
 */
package com.lanvotia.sameway.view.sortlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText whose right drawable, if set, clears the text when touched.
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable; its area is everything past the total right padding,
		// which includes the drawable.
		Drawable clear = getCompoundDrawables()[2];
		if (clear != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
