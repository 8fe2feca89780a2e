/*
 * Reuses the base row, then shows the full target area in the destination view and moves the time
 * view below it, aligned right. One layout-params object, built in the constructor, is set on
 * every row's time view.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.model.People_destination_Model;

import java.util.List;

public class PeopleDestinationAdapter extends PeopleBaseAdapter {
    public PeopleDestinationAdapter(Context context, List<People_destination_Model.Result.People_destination_Info> data) {
        super(context, data);
        // The field initializer that sets params to null runs before this constructor body, so
        // this assignment is the value that stays. The -1 passed with ALIGN_PARENT_RIGHT is
        // RelativeLayout.TRUE. The right margin is a quarter of dp_13 in pixels, truncated, so 26
        // px gives 6.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.destination);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        params.rightMargin = (int) (context.getResources().getDimension(R.dimen.dp_13) / 4);
    }

    // 时间的布局参数：位于目的地下方，靠右
    RelativeLayout.LayoutParams params = null;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView destination = (TextView) view.findViewById(R.id.destination);
        TextView time = (TextView) view.findViewById(R.id.time);
        destination.setVisibility(View.VISIBLE);
        time.setLayoutParams(params);
        People_destination_Model.Result.People_destination_Info item = getItem(position);
        destination.setText(item.getTargetArea());
        return view;
    }
}
