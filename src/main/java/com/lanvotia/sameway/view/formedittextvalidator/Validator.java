package com.lanvotia.sameway.view.formedittextvalidator;

import android.widget.EditText;

/**
 * Subclasses decide validity in isValid; a null message makes hasErrorMessage false, as
 * DummyValidator does.
 */
public abstract class Validator {
	protected String errorMessage;
	public Validator (String _customErrorMessage) {
		this.errorMessage = _customErrorMessage;
	}
	
	/**
	 * Has custom error message
	 * @return
	 */
	public boolean hasErrorMessage () {
		return errorMessage != null;
	}
	
	/**
	 * Custom error message or null if default
	 * @return
	 */
	public String getErrorMessage () {
		return errorMessage;
	}
	
	/**
	 * @param et
	 * @return whether the given edit text object is valid or not
	 */
	public abstract boolean isValid (EditText et);
}
