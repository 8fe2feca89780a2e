/*
 * A CustomDialog builder that takes its message as a string resource id and drops any content view
 * it is given.
 */
package com.lanvotia.sameway.view.dialog;

import android.content.Context;
import android.view.View;

/**
 * The confirm dialog before putting a user on the black list: the app's CustomDialog, with its
 * message given as a string resource.
 */
public class BlackDialog {

	public static class Builder extends CustomDialog.Builder {
		/**
		 * Kept here because resolving the resource id needs a Context.
		 */
		private final Context context;

		public Builder(Context context) {
			super(context);
			this.context = context;
		}

		public Builder setMessage(int message) {
			// Resolves the id and stores the text through the inherited setMessage(String).
			setMessage(context.getString(message));
			return this;
		}

		/** The message, which the caller always sets, stands in this view's place. */
		public Builder setContentView(View v) {
			return this;
		}
	}
}
