/*
 * Replacement of com.phillipcalvin.iconbutton.IconButton (not served): a Button whose compound
 * icon stands iconPadding pixels from its text.
 */
package com.phillipcalvin.iconbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class IconButton extends Button {

    public IconButton(Context context) {
        super(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only sets compound padding; the library also centres icon with text.
     */
    public void setIconPadding(int padding) {
        setCompoundDrawablePadding(padding);
    }
}
