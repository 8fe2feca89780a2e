/*
 * Reuses the base row, then rewrites the time view to put the entry's distance before the
 * formatted update time. For example, distance "3km" gives "3km | " followed by the time text.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.model.People_destination_Model;
import com.lanvotia.sameway.util.DataUtil;

import java.util.List;

/**
 * 时间前附加显示距离
 */
public class PeopleCityAdapter extends PeopleBaseAdapter {
    public PeopleCityAdapter(Context context, List<People_destination_Model.Result.People_destination_Info> data) {
        super(context, data);
    }

    /**
     * Replaced with a new builder on each bind, so no text carries over from an earlier row.
     */
    StringBuilder sb = new StringBuilder();
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView time = (TextView) view.findViewById(R.id.time);
        People_destination_Model.Result.People_destination_Info item = getItem(position);
        if (TextUtils.isEmpty(item.getUpdateTime())) {
            time.setVisibility(View.INVISIBLE);
        } else {
            time.setVisibility(View.VISIBLE);
            sb = new StringBuilder();
            sb.append(item.getDistance()).append(" | ").append(DataUtil.formatTimeString2(context, Long.parseLong(item.getUpdateTime())));
            time.setText(sb.toString());
        }
        return view;
    }
}
