/*
 * Detects the soft keyboard opening or closing by watching this layout's bottom edge move by more
 * than a third of the screen height. A layout-change listener compares old and new bottoms after
 * each layout pass. It records the result in isKeyboardShow and reports it to an optional
 * listener.
 */
package com.lanvotia.sameway.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

public class KeyboardLayout extends LinearLayout implements View.OnLayoutChangeListener {
    private Context mContext;
    int keyboardHeight = 0;
    boolean isKeyboardShow = false;
    onKeyboardListener onKeyboardListener;

    public onKeyboardListener getOnKeyboardListener() {
        return onKeyboardListener;
    }

    public void setOnKeyboardListener(onKeyboardListener onKeyboardListener) {
        this.onKeyboardListener = onKeyboardListener;
    }

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardLayout(final Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context){
        this.mContext = context;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Threshold for a keyboard-sized change. On a 1920-pixel-high screen it is 640, so smaller
        // resizes are ignored.
        keyboardHeight = metrics.heightPixels / 3;
        addOnLayoutChangeListener(this);
    }

    public boolean isKeyboardShow() {
        return isKeyboardShow;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero bottoms mean a first or empty layout, which is skipped. With a threshold of 640, a
        // bottom going from 1800 to 1000 (shrinking by 800) counts as shown, and going back up
        // counts as dismissed.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardHeight){
            if (onKeyboardListener != null) {
                onKeyboardListener.onKeyboardShow();
            }
            isKeyboardShow = true;
        } else if(oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardHeight){
            if (onKeyboardListener != null) {
                onKeyboardListener.onKeyboardDismiss();
            }
            isKeyboardShow = false;
        }
    }

    public interface onKeyboardListener {
        public void onKeyboardShow();
        public void onKeyboardDismiss();
    }
}
