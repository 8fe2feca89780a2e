/*
 * Shows a list of people with their route, remark or nickname, signature, gender and level badge,
 * travel state and last update time, inflating one row layout per position. It keeps its own list
 * of the entries. Subclasses call getView first and then adjust the time and destination views it
 * has already filled.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.model.People_destination_Model;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.view.XTAvatarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PeopleBaseAdapter extends BaseAdapter {
    /**
     * Filled once in the constructor with the passed entries, so later additions or removals in
     * the caller's list are not seen by this adapter.
     */
    private List<People_destination_Model.Result.People_destination_Info> mData = new ArrayList<>();

    protected Context context;

    public PeopleBaseAdapter(Context context, List<People_destination_Model.Result.People_destination_Info> data) {
        this.context = context;
        mData.clear();
        mData.addAll(data);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public People_destination_Model.Result.People_destination_Info getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is offered. Child views are looked up on
        // every call, so each branch below must set every view's state fully.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_people_approaches, null);
        }
        XTAvatarView avatar = (XTAvatarView) convertView.findViewById(R.id.avatar);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView content = (TextView) convertView.findViewById(R.id.content);
        TextView interestTip = (TextView) convertView.findViewById(R.id.interest_tip);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        TextView level = (TextView) convertView.findViewById(R.id.level);
        LinearLayout interest = (LinearLayout) convertView.findViewById(R.id.interest);
        TextView from = (TextView) convertView.findViewById(R.id.from);
        TextView to = (TextView) convertView.findViewById(R.id.to);
        TextView state = (TextView) convertView.findViewById(R.id.travel_state);

        People_destination_Model.Result.People_destination_Info item = mData.get(position);

        // For entries flagged as interested the route is hidden. Otherwise a trailing "市" is
        // stripped from both city names, so "X市" becomes "X". Different cities show the origin
        // followed by "-" and the target; equal cities show "正在" plus the city, with the target
        // view left empty.
        if (item.isIntersted()) {
            from.setVisibility(View.GONE);
            to.setVisibility(View.GONE);
        } else {
            from.setVisibility(View.VISIBLE);
            to.setVisibility(View.VISIBLE);
            String _from = item.getCurrentCity().replaceAll("市$", "");
            String _to = item.getTargetArea().replaceAll("市$", "");
            if (!_from.equals(_to)) {
                from.setText(_from);
                to.setText(String.format(Locale.getDefault(), "-%s", _to));
            } else {
                from.setText("正在" + _to);
                to.setText("");
            }
        }

        // The interest section is made visible first because a recycled row may have hidden it.
        // The first row never shows the tip; later rows show it for tag "T" and hide the whole
        // section otherwise.
        interest.setVisibility(View.VISIBLE);
        if (position == 0) {
            interestTip.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(item.getTag()) && item.getTag().equals("T")) {
                interestTip.setVisibility(View.VISIBLE);
            } else {
                interest.setVisibility(View.GONE);

            }
        }

        avatar.setAvatar(item.getHeadIcon(), item.getCelebrityMedal());
        String remarkName = CommonUtils.handlRemark(item.getUserId());
        if (TextUtils.isEmpty(remarkName)) {
            remarkName = item.getNickName();
        }
        title.setText(remarkName);

        // Any sex value other than "M", including null, gets the female icon and background.
        // setBounds is needed because setCompoundDrawables draws with the bounds already set on
        // the drawable.
        if ("M".equals(item.getSex())) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ico_man);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            level.setCompoundDrawables(drawable, null, null, null);
            level.setBackgroundResource(R.drawable.corner_theme_sex_man);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ico_won);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            level.setCompoundDrawables(drawable, null, null, null);
            level.setBackgroundResource(R.drawable.corner_theme_sex_woman);
        }
        level.setText("Lv." + item.getLev());
        content.setText(item.getSign());
        // The travel-state marker shows only when setoutplanState is exactly 1.
        state.setVisibility(item.getSetoutplanState() == 1 ? View.VISIBLE : View.GONE);

        // A non-empty updateTime must be a numeric string, since Long.parseLong throws on anything
        // else.
        if (TextUtils.isEmpty(item.getUpdateTime())) {
            time.setVisibility(View.INVISIBLE);
        } else {
            time.setVisibility(View.VISIBLE);
            time.setText(DataUtil.formatTimeString2(context, Long.parseLong(item.getUpdateTime())));
        }

        return convertView;
    }
}
