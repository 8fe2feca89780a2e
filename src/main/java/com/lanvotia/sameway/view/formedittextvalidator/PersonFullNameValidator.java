package com.lanvotia.sameway.view.formedittextvalidator;

/**
 * Unlike PersonNameValidator, spaces are allowed, so "ab cd" passes.
 */
public class PersonFullNameValidator extends RegexpValidator {
    public PersonFullNameValidator (String _customErrorMessage) {
        super(_customErrorMessage, "[\\p{L}- ]+"); // any letters, hyphen, or space with length >=1
    }
}
