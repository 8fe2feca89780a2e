/*
 * Adds nothing to LabelSortAdapter: the constructor passes the context and the SortModel list
 * straight through, so all behaviour comes from there.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;

import com.lanvotia.sameway.view.sortlistview.LabelSortAdapter;
import com.lanvotia.sameway.view.sortlistview.SortModel;

import java.util.List;

/**
 * 目的地城市列表：按拼音首字母分组，每组第一项显示字母(与标签列表相同)
 */
public class DestinationSortAdapter extends LabelSortAdapter {

	public DestinationSortAdapter(Context mContext, List<SortModel> list) {
		super(mContext, list);
	}
}
