/*
 * Checks text against the platform domain-name pattern on API 8 and above; below that, the ".*"
 * pattern matches any text.
 */
package com.lanvotia.sameway.view.formedittextvalidator;

import android.os.Build;
import android.util.Patterns;

import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class DomainValidator extends PatternValidator {
	public DomainValidator (String _customErrorMessage) {
		super(_customErrorMessage, Build.VERSION.SDK_INT >= 8 ? Patterns.DOMAIN_NAME : Pattern.compile(".*"));
	}
}
