/*
 * Shows an image in a crop view and returns the cropped result to the caller. The caller passes a
 * plain file path, plus optional height and width ratio extras that fix the crop frame's shape.
 * When the title button is tapped, the crop is saved to a file. That File goes back with RESULT_OK
 * inside the same intent the activity was started with.
 */
package com.lanvotia.sameway.activity.plus.diary.cutimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.Utils;

import java.io.File;

public class ClipImageActivity extends BaseActivity
{
	public static final String EXTRA_IMAGE_URLS = "image_urls";

	private ClipImageLayout mClipImageLayout;
	/**
	 * Kept as a field so the click handler can return this same intent, which still holds the
	 * caller's original extras.
	 */
	Intent intent ;
	/**
	 * Both ratio values default to 1, giving a 1:1 frame when the caller sends neither extra.
	 */
	private int heightForScale = 1;
	private int widthForScale = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cutimage);



		setTitleText("裁切");
		titleNext.setText("确定");
		titleNext.setTextColor(Color.WHITE);
		titleNext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleNext.setBackgroundResource(R.drawable.corner_button_blue3);
		titleNext.setPadding(Utils.dip2px(this, 10), Utils.dip2px(this, 5), Utils.dip2px(this, 10), Utils.dip2px(this, 5));

		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, Utils.dip2px(this, 10), 0);
		lp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		titleNext.setLayoutParams(lp);


		intent = getIntent();
		if(intent.hasExtra("heightForScale")){
			heightForScale = intent.getIntExtra("heightForScale", 1);
		}
		if(intent.hasExtra("widthForScale")){
			widthForScale = intent.getIntExtra("widthForScale", 1);
		}

		String imgUrl = intent.getStringExtra(EXTRA_IMAGE_URLS);
		// The caller sends a bare filesystem path, so the file scheme is prepended before handing
		// it to the crop view.
		imgUrl = "file://"+imgUrl;

		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		// The ratio must be set before the image is loaded on the next line.
		mClipImageLayout.setHWScale(heightForScale,widthForScale);

		mClipImageLayout.setImageUrl(imgUrl);

		titleNext.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bitmap bitmap = mClipImageLayout.clip();
				File file = ImageUtil.saveFile(bitmap, ClipImageActivity.this, false, null);

				// The File is put in as a Serializable extra under "cutimage_bitmap"; the caller
				// reads the saved file from it, not a Bitmap.
				intent.putExtra("cutimage_bitmap", file);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
