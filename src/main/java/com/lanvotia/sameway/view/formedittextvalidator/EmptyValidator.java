/*
 * Fails when the text is empty or only whitespace; for example, "  a " passes with a trimmed
 * length of 1.
 */
package com.lanvotia.sameway.view.formedittextvalidator;

import android.text.TextUtils;
import android.widget.EditText;

public class EmptyValidator extends Validator {
    public EmptyValidator (String _customErrorMessage) {
        super(_customErrorMessage);
    }

    @Override
    public boolean isValid (EditText et) {
        return TextUtils.getTrimmedLength(et.getText()) > 0;
    }
}
