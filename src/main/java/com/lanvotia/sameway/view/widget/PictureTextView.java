/*
 * Shows a caption in white 14 sp text with 10 dp padding on a translucent background; the
 * constructor takes the post's ext and captionOf picks the text to show.
 */
package com.lanvotia.sameway.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caption drawn along the bottom of a cover picture (post type "8"). The post's ext is either
 * plain text or a JSON object whose "dialogAddress" holds the caption.
 */
public class PictureTextView extends TextView {

	public PictureTextView(Context context, String ext) {
		super(context);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		setPadding(pad, pad, pad, pad);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		setBackgroundColor(0x66000000);
		setText(captionOf(ext));
	}

	/**
	 * Null or empty ext gives an empty caption. Text that parses as a JSON object gives its
	 * dialogAddress, or an empty string when that key is absent. Anything else, including a JSON
	 * array, is shown unchanged.
	 */
	private static String captionOf(String ext) {
		if (TextUtils.isEmpty(ext)) {
			return "";
		}
		try {
			JSONObject obj = new JSONObject(ext);
			return obj.optString("dialogAddress");
		} catch (JSONException e) {
			return ext;
		}
	}
}
