/*
 * Switches a voice-message icon between a still image and the AnimationDrawable set as the view's
 * background, choosing the still icon by message direction; isPlay records which of the two is
 * meant to show.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.model.MessageDirection;

public class VoiceImageView extends ImageView {
	AnimationDrawable ad = null;
	boolean isPlay = false;
	MessageDirection direction;

	public VoiceImageView(Context context) {
		super(context);
	}

	public VoiceImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VoiceImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDirection(MessageDirection direction) {
		this.direction = direction;
	}

	public boolean isPlay() {
		return isPlay;
	}

	public void stopAnimate() {
		// The icon is restored only while the animation is running; Left gives the gray icon, and
		// any other direction, null included, gives the white one.
		if (ad != null && ad.isRunning()) {
			this.setImageResource(direction == MessageDirection.Left
					? R.drawable.icon_voice_gray
					: R.drawable.icon_voice_white2);
			ad.stop();
		}
		isPlay = false;
	}

	/**
	 * The foreground is replaced with a transparent ColorDrawable so the animated background shows
	 * through, and the cast requires the background to be an AnimationDrawable. This work is
	 * posted to run later on the view's thread, while isPlay becomes true at once.
	 */
	public void playAnimate() {
		invalidate();
		post(new Runnable() {

			@Override
			public void run() {
				setImageDrawable(new ColorDrawable(0));
				ad = (AnimationDrawable) getBackground();
				ad.start();
			}
		});

		isPlay = true;
	}

}
