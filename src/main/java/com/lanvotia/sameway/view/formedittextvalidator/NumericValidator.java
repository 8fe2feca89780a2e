/*
 * Passes only when every character is a digit; empty text also passes, because
 * TextUtils.isDigitsOnly returns true when there is nothing to check.
 */
package com.lanvotia.sameway.view.formedittextvalidator;

import android.text.TextUtils;
import android.widget.EditText;

public class NumericValidator extends Validator {
	public NumericValidator (String _customErrorMessage) {
		super(_customErrorMessage);
	}
	
	@Override
	public boolean isValid (EditText et) {
		return TextUtils.isDigitsOnly(et.getText());
	}
}
