/*
 * Pairs a row view with a cache of its child views: the constructor inflates the layout and stores
 * the holder in the view's tag, get returns that tag for a recycled row, and getView finds each id
 * only once.
 */
package com.lanvotia.sameway.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * CommonAdapter的列表项：第一次时加载布局，控件查找一次后缓存
 */
public class ViewHolder {

	private final SparseArray<View> mViews;
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is what lets get find this holder when the row comes back as convertView.
		mConvertView.setTag(this);
	}

	/**
	 * 取列表项的ViewHolder，convertView为空时新建
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Assumes the row was made here with the same layout; any other tag throws
		// ClassCastException.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过控件的id取控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// An id not found is cached as null too.
			mViews.put(viewId, view);
		}
		return (T) view;
	}
}
