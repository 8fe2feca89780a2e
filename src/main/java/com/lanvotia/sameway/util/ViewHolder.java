/*
 * Finds a row's child views by id only once and keeps them in a SparseArray set as the row's tag,
 * so later calls for the same row and id return the cached view.
 */
package com.lanvotia.sameway.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项里的控件缓存在该项的tag里，同一项只查找一次
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(int id, View view) {
		// The row's tag must be unset or this cache; any other tag object fails the cast.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
