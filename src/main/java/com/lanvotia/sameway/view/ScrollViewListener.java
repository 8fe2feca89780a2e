/*
 * Callback contract receiving the scroll view with its new and old x and y offsets.
 */
package com.lanvotia.sameway.view;

public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
	
}
