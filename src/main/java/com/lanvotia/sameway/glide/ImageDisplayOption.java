/*
 * Holds the Universal Image Loader display settings shared by the image helpers. Four fixed option
 * sets are built once when the class loads, and two factories build a new set on each call for a
 * caller-chosen placeholder or corner radius. Every set caches in memory and on disk, leaves
 * images unscaled and follows EXIF orientation.
 */
package com.lanvotia.sameway.glide;

import com.lanvotia.sameway.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageDisplayOption {

	/**
	 * Avatar settings: the same drawable is shown while loading, for an empty URI and on failure.
	 */
	public static DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.dabai)
			.showImageForEmptyUri(R.drawable.dabai)
			.cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
			.cacheOnDisk(true).showImageOnFail(R.drawable.dabai).cacheOnDisk(true)
			.considerExifParams(true)
			.build();
	public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
			.cacheOnDisk(true).showImageOnLoading(R.drawable.ic_error)
			.showImageForEmptyUri(R.drawable.ic_error)
			.showImageOnFail(R.drawable.ic_error)
			.cacheOnDisk(true).considerExifParams(true).build();

	/**
	 * No placeholder drawables are set here for loading, empty or failed states.
	 */
	public static DisplayImageOptions defaultOptionsBigImg = new DisplayImageOptions.Builder()
			.cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
			.cacheOnDisk(true)
			.considerExifParams(true).build();
	public static DisplayImageOptions bgOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
			.cacheOnDisk(true)
			.showImageOnLoading(R.drawable.personal_homepage_pic_bg)
			.showImageForEmptyUri(R.drawable.personal_homepage_pic_bg)
			.showImageOnFail(R.drawable.personal_homepage_pic_bg)
			.cacheOnDisk(true).considerExifParams(true).build();

	/**
	 * Uses resId for an empty URI and for failure but sets no loading image; each call builds a
	 * new options object.
	 */
	public static DisplayImageOptions getLoadingImageOption(int resId) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(resId) // 设置图片Uri为空或是错误的时候显示
				.showImageOnFail(resId).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE).considerExifParams(true)
				.build();

		return options;

	}

	// 获取图片options
	public static DisplayImageOptions getRoundImageOptionsDefault(int radius) {

		// Rounds the bitmap corners by radius pixels through RoundedBitmapDisplayer and shows the
		// same error drawable for loading, empty and failed states.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.ic_error)
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error)
				.displayer(new RoundedBitmapDisplayer(radius))
				.cacheOnDisk(true).considerExifParams(true).build();

		return options;
	}

}
