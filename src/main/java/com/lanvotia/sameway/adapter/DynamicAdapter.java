/*
 * Reuses DynamicBaseAdapter's behaviour unchanged, but its constructor accepts only an ArrayList
 * instead of any List of posts.
 */
package com.lanvotia.sameway.adapter;

import android.app.Activity;

import com.lanvotia.sameway.model.DynamicInfoDB;

import java.util.ArrayList;

public class DynamicAdapter extends DynamicBaseAdapter {

    public DynamicAdapter(Activity activity, ArrayList<DynamicInfoDB> mDatas) {
        super(activity, mDatas);

    }
}
