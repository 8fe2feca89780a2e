/*
 * Uses DynamicBaseAdapter's binding as it is. Only the constructor is declared, and it passes the
 * activity and the list to the superclass.
 */
package com.lanvotia.sameway.adapter;

import android.app.Activity;

import com.lanvotia.sameway.model.DynamicInfoDB;

import java.util.List;

public class AttationAdapter extends DynamicBaseAdapter {
    public AttationAdapter(Activity activity, List<DynamicInfoDB> mDatas) {
        super(activity, mDatas);
    }
}
