/*
 * Displays remote, local and named images in ImageViews through the shared Universal Image Loader
 * instance. Each public display method picks an option set from ImageDisplayOption and, for
 * avatars and custom sizes, rewrites the name first. All of them funnel into the five-argument
 * show, which turns the string into a full URI, skips the request when the view already carries
 * that URI and stores it in the view's tag. The default listener fades a URI in only the first
 * time it loads.
 */
package com.lanvotia.sameway.glide;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ImgLoader {

	/**
	 * 不缩小长宽
	 * 
	 * @param img
	 *            需要显示内容的View
	 * @param url
	 *            图片的链接
	 */
	public static void display(ImageView img, String url) {
		display(img, false, url);
	}

	/**
	 * 创建显示后的监听
	 * 
	 * @param img
	 * @param url
	 * @param lisener
	 */
	public static void display(ImageView img, String url, ImageLoadingListener lisener) {
		show(img, false, url, ImageDisplayOption.defaultOptions, lisener);
	}

	/**
	 * 采用当前类提供的ImageDisplayOption.getLoadingImageOption() 作为显示配置
	 * 
	 * @param img
	 * @param url
	 * @param drawableId
	 *            链接为空或加载失败时显示的图片
	 */
	public static void display(ImageView img, String url, int drawableId) {
		show(img, url, ImageDisplayOption.getLoadingImageOption(drawableId));
	}

	/**
	 * 中图
	 * 
	 * @param img
	 * @param isSmallImg
	 *            true:中图
	 * @param url
	 */
	public static void display(ImageView img, boolean isSmallImg, String url) {
		show(img, isSmallImg, url, ImageDisplayOption.defaultOptions);
	}

	/**
	 * 显示头像
	 * 
	 * @param img
	 * @param url
	 *            头像的链接或文件名
	 */
	public static void displayAvatar(ImageView img, String url) {
		displayAvatar(img, true, url);
	}

	/**
	 * 显示标准的头像
	 * 
	 * @param img
	 * @param isSmallImg
	 * @param url
	 */
	public static void displayAvatar(ImageView img, boolean isSmallImg, String url) {
		// Null or empty becomes "", then any name not starting with http gets a head_ prefix. For
		// example "123" becomes "head_123", and show later puts it on the image host without the
		// narrow_ prefix because it starts with head.
		if (TextUtils.isEmpty(url))
			url = "";
		if (!url.startsWith("http"))
			url = String.format(Locale.getDefault(), "%s%s", "head_", url);
		show(img, isSmallImg, url, ImageDisplayOption.avatarOptions);
	}

	public static void displayBg(ImageView img, String url) {
		show(img, url, ImageDisplayOption.bgOptions);
	}

	public static void displayRoundImg(ImageView img, String url, int radius) {
		show(img, url, ImageDisplayOption.getRoundImageOptionsDefault(radius));
	}

	/**
	 * 自定义链接的方法
	 * 
	 * @param img
	 * @param url
	 * @param widthOfImg
	 *            图片宽度，最小为120
	 */
	public static void displayCustom(ImageView img, String url, int widthOfImg) {
		if (img == null)
			return;
		if (TextUtils.isEmpty(url))
			url = "";
		// Width is raised to at least 120, so name abc with width 100 becomes the middle_abc_0x120
		// path on the image host; values already starting with http pass through unchanged.
		if (!url.startsWith("http"))
			url = "http://res.images.example:5007/tt/img/middle_" + url + "_0x" + (widthOfImg < 120 ? 120 : widthOfImg);
		display(img, url);
	}

	private static void show(ImageView img, String url, DisplayImageOptions dio) {
		show(img, false, url, dio);
	}

	private static void show(ImageView img, boolean isSmallImg, String url, DisplayImageOptions dio) {
		show(img, isSmallImg, url, dio, null);
	}

	private static void show(ImageView img, boolean isSmallImg, String url, DisplayImageOptions dio, ImageLoadingListener loadListner) {
		if (img == null)
			return;
		// A listener passed by the caller replaces the fade-in listener, so those loads do not
		// fade.
		if (loadListner == null)
			loadListner = new SimpleImageLoadLisener();
		if (TextUtils.isEmpty(url))
			url = "";
		if (url.startsWith("/"))
			url = String.format(Locale.getDefault(), "file://%s", url);
		else if (!url.startsWith("http"))
			url = (isSmallImg && !url.startsWith("head") ? "http://res.images.example:5007/tt/img/narrow_" : "http://res.images.example:5007/tt/img/") + url;
		// The view's tag holds the last URI requested for it, so asking for the same URI again
		// does not restart the load; the tag is set even when the load is skipped.
		if (!url.equals(img.getTag())) {
			ImageLoader.getInstance().displayImage(url, img, dio, loadListner);
		}
		img.setTag(url);
	}

	public static class SimpleImageLoadLisener implements ImageLoadingListener {

		/**
		 * Shared by every listener instance and synchronized for concurrent access. It grows by
		 * one entry per distinct URI and is not cleared in this class.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
			// Fades in for 500 ms only on the first successful load of a URI while the process
			// lives; later loads of the same URI appear without the animation.
			if (loadedImage != null) {
				if (!displayedImages.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	}
}
