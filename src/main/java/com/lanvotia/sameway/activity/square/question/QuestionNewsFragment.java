/*
 * Fragment that shows a scrolling list of question entries, with image-loading settings and a
 * fade-in effect for images. Android calls onCreateView first, which inflates the layout and finds
 * the XListView through initView. It then calls onActivityCreated, which runs initData and then
 * initEvent. initData builds the image display options and two CommonAdapters over the in-memory
 * lists questionlist and bitmaplist. A nested listener fades in each image URI only the first time
 * it finishes loading, and it keeps the URIs it has seen in a static list.
 */
package com.lanvotia.sameway.activity.square.question;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.Dynamic_info;
import com.lanvotia.sameway.view.GridForScrollView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class QuestionNewsFragment extends Fragment{
	private XListView messageList;
	private CommonAdapter<Dynamic_info> adapter;
	private ArrayList<Dynamic_info> questionlist = new ArrayList<Dynamic_info>();
	/**
	 * Each fragment gets its own listener object, but the set of seen URIs is static, so a URI
	 * fades in once per process, not once per fragment.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions option;
	private ArrayList<File> files=new ArrayList<File>();
	private CommonAdapter<Bitmap> imgAdapter;
	private ArrayList<Bitmap> bitmaplist = new ArrayList<Bitmap>();
	private DisplayImageOptions options;
	private GridForScrollView dynamicImageSend;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the Fragment machinery adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.activity_dynamic_info1, container, false);
		initView(view);
		return view;
	}
	protected void initView(View view) {
		messageList = (XListView) view.findViewById(R.id.message_list1);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initEvent();
	}

	public void initData() {
		// The ic_error drawable is used while loading, for an empty URI and on failure, so a
		// placeholder is always shown. considerExifParams makes the loader follow the EXIF
		// orientation.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_error)
				.showImageForEmptyUri(R.drawable.ic_error).showImageOnFail(R.drawable.ic_error).cacheOnDisk(true)
				.considerExifParams(true).build();

		imgAdapter=new CommonAdapter<Bitmap>(getActivity(), bitmaplist,R.layout.item_image_dynsend) {
			@Override
			public void convert(ViewHolder helper, Bitmap item, int position) {
			}
		};
		adapter = new CommonAdapter<Dynamic_info>(getActivity(), questionlist,R.layout.question_news) {
			@Override
			public void convert(ViewHolder helper, Dynamic_info item, int position) {
				TextView momey = helper.getView(R.id.dyc_momey);
				RoundImageView photo = helper.getView(R.id.dyc_photo);
				TextView nickname = helper.getView(R.id.dyc_nickname);
				TextView level = helper.getView(R.id.dyc_level);
				TextView time = helper.getView(R.id.dyc_time);
				TextView question = helper.getView(R.id.dyc_question);
				// This field is reassigned on every convert call, so it holds the grid view of the
				// row bound most recently.
				dynamicImageSend=helper.getView(R.id.dyc_image);
				TextView comment = helper.getView(R.id.dyc_comment);
				
			}
		};
	}

	public void initEvent() {
		
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is shared by all listener instances and gains one entry for each distinct URI
		 * that loads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves nothing to animate. The cast assumes the target view is an
			// ImageView.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, the first completed load of URI "a" fades in over 500 ms and
				// records "a". A later load of "a" displays without the animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
