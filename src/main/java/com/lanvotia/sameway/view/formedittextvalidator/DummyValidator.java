/*
 * Always passes; its null message makes hasErrorMessage return false.
 */
package com.lanvotia.sameway.view.formedittextvalidator;

import android.widget.EditText;

public class DummyValidator extends Validator {
    public DummyValidator() {
        super(null);
    }

    @Override
    public boolean isValid(EditText et) {
        return true;
    }
}
