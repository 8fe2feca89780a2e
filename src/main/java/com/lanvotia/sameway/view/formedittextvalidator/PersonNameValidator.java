package com.lanvotia.sameway.view.formedittextvalidator;

/**
 * Spaces are rejected here, so a two-word input like "ab cd" fails.
 */
public class PersonNameValidator extends RegexpValidator {
    public PersonNameValidator (String _customErrorMessage) {
        super(_customErrorMessage, "[\\p{L}-]+"); // any letters or hyphen with length >=1
    }
}
