/*
 * Fills a staggered grid of tags by inflating item_label_grid, reusing convertView, and writing
 * each Tag's tagName into the TextView whose id was passed in.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.myhomepage.LabelFragment.Tag;

import java.util.ArrayList;

/**
 * 主页标签网格：每项显示一个标签名
 */
public class LabelStaggeredGridViewAdapter extends ArrayAdapter<Tag> {

	private final int textViewResourceId;

	/**
	 * @param textViewResourceId 显示标签名的TextView的id
	 */
	public LabelStaggeredGridViewAdapter(Context context, int textViewResourceId, ArrayList<Tag> objects) {
		// getView inflates this same layout, so the id given here must name a TextView inside
		// item_label_grid.
		super(context, R.layout.item_label_grid, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_label_grid, parent, false);
		}
		// Looked up on every bind; an id not in the layout gives null, and the next line then
		// throws.
		TextView label = (TextView) convertView.findViewById(textViewResourceId);
		label.setText(getItem(position).tagName);
		return convertView;
	}
}
