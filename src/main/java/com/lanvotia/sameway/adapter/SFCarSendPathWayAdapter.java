/*
 * Keeps its own list of city names, changed only through addData and delData, and each change
 * refreshes the list view. Rows are inflated and reused through ViewHolder. A tap on a row's
 * delete icon only passes that row's position to the listener; removal happens only through
 * delData.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.adapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The waypoints (cities) of a carpool offer being published. The delete icon of a row asks the
 * listener to show that row's delete menu.
 */
public class SFCarSendPathWayAdapter extends BaseAdapter {

	private Context context;
	private ClickShowDelListener listener;
	private List<String> data = new ArrayList<String>();

	public SFCarSendPathWayAdapter(Context context, ClickShowDelListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Duplicates are kept, so the same city can appear twice.
	 */
	public void addData(String city) {
		data.add(city);
		notifyDataSetChanged();
	}

	/**
	 * A position outside the list throws IndexOutOfBoundsException; rows after the removed one
	 * move up by one.
	 */
	public void delData(int position) {
		data.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.item_sfcar_send_pathway);
		TextView city = holder.getView(R.id.sfcar_pathway_tv_city);
		ImageView del = holder.getView(R.id.sfcar_pathway_iv_del);
		city.setText(data.get(position));
		// Set again on each bind so that a reused row reports the position it now shows, not the
		// one it was built for.
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.showDel(position);
				}
			}
		});
		return holder.getConvertView();
	}

	public interface ClickShowDelListener {
		public void showDel(int position);
	}
}
