/*
 * A vertical card built in code: an 80 dp round avatar above one white line of text, with the sex
 * icon at the text's right. The caller sets the avatar, text and sex separately; the index is only
 * stored so the caller can read it back.
 */
package com.lanvotia.sameway.view.carousel;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.view.RoundImageView;

/**
 * One card of the carousel of people met at random: the person's avatar, nick name and sex, and
 * the card's index in the carousel.
 */
public class CarouselItem extends LinearLayout {

	private RoundImageView mImage;
	private TextView mText;
	private int index;

	public CarouselItem(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// Converts 80 dp to pixels, e.g. 160 px at density 2.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
		mImage = new RoundImageView(context);
		addView(mImage, new LayoutParams(size, size));
		mText = new TextView(context);
		mText.setTextColor(Color.WHITE);
		mText.setGravity(Gravity.CENTER);
		mText.setSingleLine();
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** Shows the avatar from its link or file name. */
	public void netWorkImage(String url) {
		ImgLoader.displayAvatar(mImage, url);
	}

	public void setText(String txt) {
		mText.setText(txt);
	}

	/** "M" shows the man's sign after the name, anything else the woman's. */
	public void setSex(String sex) {
		// Any other value, null included, gives ico_won; the icon sits at the right end of the
		// text.
		mText.setCompoundDrawablesWithIntrinsicBounds(0, 0, "M".equals(sex) ? R.drawable.ico_man : R.drawable.ico_won, 0);
	}
}
