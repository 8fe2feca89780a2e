/*
 * Shows one zoomable image for the photo picker. newInstance stores the URL in the arguments
 * bundle and onCreate reads it back. onCreateView wraps the ImageView in a PhotoViewAttacher, and
 * onActivityCreated starts the load, so the view and attacher exist before the loader callbacks
 * touch them. A tap on the photo or on the area around it calls the ImageClickListener, which is
 * read at tap time and can be set at any point.
 */
package com.lanvotia.sameway.activity.plus.choosephoto.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.glide.ImageDisplayOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 选择图片时浏览的一张图片：可缩放，点击图片回调ImageClickListener.onImageClick。
 */
public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private ImageView mImageView;
	private ProgressBar progressBar;
	private PhotoViewAttacher mAttacher;
	private ImageClickListener imageClickListener;

	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		// The URL goes through the arguments bundle so it survives the system recreating the
		// fragment. A recreated fragment has no ImageClickListener, because that lives only in a
		// field.
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	public void setImageClickListener(ImageClickListener imageClickListener) {
		this.imageClickListener = imageClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.choose_image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				if (imageClickListener != null) {
					imageClickListener.onImageClick();
				}
			}
		});
		mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				if (imageClickListener != null) {
					imageClickListener.onImageClick();
				}
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageLoader.getInstance().displayImage(mImageUrl, mImageView, ImageDisplayOption.defaultOptionsBigImg,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressBar.setVisibility(View.GONE);
						// On failure the error drawable replaces whatever the loader had shown in
						// the view.
						mImageView.setImageResource(R.drawable.ic_error);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
						// Makes the attacher recompute its matrix for the new drawable's size;
						// otherwise zoom and bounds would still follow the earlier drawable.
						mAttacher.update();
					}
				});
	}

	public interface ImageClickListener {
		void onImageClick();
	}
}
