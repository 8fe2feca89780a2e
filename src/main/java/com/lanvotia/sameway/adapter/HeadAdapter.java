package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.view.RoundImageView;

import java.util.List;

/**
 * Each row shows a user name. Tapping the avatar shows the select mark, and tapping the mark hides
 * it. convert never sets the mark's visibility, so it stays as the last click on that view left
 * it.
 */
public class HeadAdapter extends CommonAdapter<UserDB> {

    private Context context;
    private List<UserDB> data;
    private int itemLayoutId;
    int[] pic = {R.drawable.default_image1, R.drawable.default_image1, R.drawable.default_image1, R.drawable.default_image1};

    public HeadAdapter(Context context, List<UserDB> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        this.data = mDatas;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public void convert(ViewHolder helper, UserDB item, int position) {
        RoundImageView headIcon = helper.getView(R.id.headphoto);
        final ImageView iv = helper.getView(R.id.select);
        TextView name = helper.getView(R.id.name);
        name.setText((item.getUserName()));
        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv.setVisibility(View.VISIBLE);
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv.setVisibility(View.GONE);
            }
        });

    }




}
