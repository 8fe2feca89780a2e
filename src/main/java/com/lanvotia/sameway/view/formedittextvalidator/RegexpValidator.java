/*
 * Compiles the expression once, at construction; an invalid expression throws
 * PatternSyntaxException right away.
 */
package com.lanvotia.sameway.view.formedittextvalidator;

import java.util.regex.Pattern;

public class RegexpValidator extends PatternValidator {
	public RegexpValidator (String _customErrorMessage, String _regexp) {
		super(_customErrorMessage, Pattern.compile(_regexp));
	}
}
