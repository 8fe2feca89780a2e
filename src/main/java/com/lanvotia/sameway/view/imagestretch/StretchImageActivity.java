/*
 * Builds a black full-screen PhotoView in code, loads the picture named by the intent extras
 * through ImgLoader, and finishes on a single tap. On destroy it cancels any ImageLoader display
 * still pending for the view.
 */
package com.lanvotia.sameway.view.imagestretch;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lanvotia.sameway.glide.ImgLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows one picture over the whole screen, to be zoomed with two fingers; a tap closes it.
 * Extras: imgUrl, the picture's link or file name, and imgType, "head" for an avatar (shown in
 * its large size) or "chat" for a chat picture.
 */
public class StretchImageActivity extends Activity {

	private PhotoView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		image = new PhotoView(this);
		image.setBackgroundColor(Color.BLACK);
		setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		String imgUrl = getIntent().getStringExtra("imgUrl");
		String imgType = getIntent().getStringExtra("imgType");
		// Constant first, so a missing imgType (null) falls to the chat branch rather than
		// throwing.
		if ("head".equals(imgType)) {
			ImgLoader.displayAvatar(image, false, imgUrl);
		} else {
			ImgLoader.display(image, imgUrl);
		}
		image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops a load still running for this view once the activity ends, before super tears it
		// down.
		ImageLoader.getInstance().cancelDisplayTask(image);
		super.onDestroy();
	}
}
