/*
 * Builds one zoomable picture page. newInstance stores the address in the arguments, and onCreate
 * reads it back. onCreateView builds an ImageView with a PhotoViewAttacher. onActivityCreated
 * turns the address into a full URI and hands it to Universal Image Loader. The attacher is
 * refreshed after success, failure or the error icon, so its zoom bounds match the drawable
 * finally shown.
 */
package com.lanvotia.sameway.activity.imageBrower;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.glide.ImageDisplayOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One page of ImageSelectPagerActivity: the picture at the given address, zoomable. A path on the
 * device is shown from the file, a bare name from the image server.
 */
public class ImageSelectDetailFragment extends Fragment {
	private String mImageUrl;
	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;

	public static ImageSelectDetailFragment newInstance(String imageUrl) {
		final ImageSelectDetailFragment f = new ImageSelectDetailFragment();
		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		// Kept in the arguments so the address survives the system recreating the fragment.
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments leave a null address, which later shows the error icon.
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		mImageView = new ImageView(getActivity());
		root.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Attached once per view; update must be called whenever the drawable changes.
		mAttacher = new PhotoViewAttacher(mImageView);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null or empty address shows the error icon and starts no load.
		if (TextUtils.isEmpty(mImageUrl)) {
			mImageView.setImageResource(R.drawable.ic_error);
			mAttacher.update();
			return;
		}
		String imgUrl = mImageUrl;
		if (mImageUrl.startsWith("/")) {
			imgUrl = "file://" + mImageUrl;
		} else if (!mImageUrl.contains("://")) {
			imgUrl = "http://img.example:5007/tt/img/" + mImageUrl;
		}
		ImageLoader.getInstance().displayImage(imgUrl, mImageView, ImageDisplayOption.defaultOptionsBigImg, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mAttacher.update();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mAttacher.update();
			}
		});
	}
}
