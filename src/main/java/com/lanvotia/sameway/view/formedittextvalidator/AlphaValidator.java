/*
 * Accepts text made only of characters in the listed set, including empty text.
 */
package com.lanvotia.sameway.view.formedittextvalidator;

public class AlphaValidator extends RegexpValidator {
    public AlphaValidator(String message) {
        super(message, "[A-z\u00c0-\u00ff \\./-]*");
    }
}
