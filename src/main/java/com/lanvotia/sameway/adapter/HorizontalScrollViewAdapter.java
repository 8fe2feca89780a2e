/*
 * Supplies the pictures of a horizontal strip, reusing convertView when the list passes one back
 * and binding the picture for the position on every call.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvotia.sameway.glide.ImgLoader;

import java.util.List;

/**
 * The pictures of a MyHorizontalScrollView: one small square picture per image name (or link).
 */
public class HorizontalScrollViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mDatas;

	public HorizontalScrollViewAdapter(Context context, List<String> mDatas) {
		this.mContext = context;
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only ImageViews built below come back as convertView, so the cast holds; a new one is
		// built once per recycled slot.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			// A 60dp square with 2dp padding: at a density of 1.5 that is 90px, with 3px on each
			// side.
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources().getDisplayMetrics());
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources().getDisplayMetrics());
			image = new ImageView(mContext);
			image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			image.setPadding(pad, pad, pad, pad);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Loaded on every bind, reused views included, so a recycled slot's old picture is
		// replaced by this position's picture.
		ImgLoader.display(image, true, mDatas.get(position));
		return image;
	}
}
