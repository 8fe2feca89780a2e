/*
 * The constructor only forwards the activity and the post list to DynamicBaseAdapter; every row is
 * built there, and this class adds nothing.
 */
package com.lanvotia.sameway.adapter;

import android.app.Activity;

import com.lanvotia.sameway.model.DynamicInfoDB;

import java.util.List;

/**
 * The posts of an interest topic, drawn as DynamicBaseAdapter draws every list of posts.
 */
public class DynamicInterestAdapter extends DynamicBaseAdapter {
    public DynamicInterestAdapter(Activity activity, List<DynamicInfoDB> mDatas) {
        super(activity, mDatas);
    }
}
