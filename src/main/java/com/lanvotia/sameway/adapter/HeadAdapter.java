/*
 * Binds UserDB rows, each with a name and an avatar, for picking users. Selection lives in the
 * adapter's set rather than in the row views, so it survives scrolling and view reuse.
 */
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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each row shows a user name. Tapping the avatar shows the select mark, and tapping the mark hides
 * it. The selected users are kept by the adapter, and convert sets the mark from that selection.
 */
public class HeadAdapter extends CommonAdapter<UserDB> {

    private Context context;
    private List<UserDB> data;
    private int itemLayoutId;
    int[] pic = {R.drawable.default_image1, R.drawable.default_image1, R.drawable.default_image1, R.drawable.default_image1};
    /**
     * Membership follows UserDB's equals and hashCode; selecting a user who is already selected
     * changes nothing.
     */
    private Set<UserDB> selected = new HashSet<UserDB>();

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
        // Final copy so both click handlers capture this row's user.
        final UserDB user = item;
        // Set on every bind because the row view may have been shown for another user; reading the
        // set restores this user's own mark.
        iv.setVisibility(selected.contains(user) ? View.VISIBLE : View.GONE);
        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The set and this row's view are updated directly, without notifyDataSetChanged,
                // so no other row is redrawn.
                selected.add(user);
                iv.setVisibility(View.VISIBLE);
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected.remove(user);
                iv.setVisibility(View.GONE);
            }
        });

    }




}
