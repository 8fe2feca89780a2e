/*
 * Validates an EditText by matching its text against a given Pattern.
 */
package com.lanvotia.sameway.view.formedittextvalidator;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * A validator for which the whole text must match a pattern.
 */
public class PatternValidator extends Validator {
	private Pattern pattern;

	public PatternValidator(String _customErrorMessage, Pattern _pattern) {
		super(_customErrorMessage);
		pattern = _pattern;
	}

	public boolean isValid(EditText et) {
		// matches() needs the whole text to fit, so \d+ rejects "12a".
		return pattern.matcher(et.getText()).matches();
	}
}
