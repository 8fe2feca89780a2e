/*
 * Supplies views to a carousel by building one CarouselItem per RandomMeet ahead of time. Each
 * item gets its index, head icon, nickname and sex. The views are rebuilt whenever
 * notifyDataSetChanged runs, the constructor included. getView returns the prebuilt view for a
 * position and ignores convertView, so changes to the list appear only after notifyDataSetChanged
 * is called.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanvotia.sameway.model.RandomMeet;
import com.lanvotia.sameway.view.carousel.CarouselItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 随机见面界面轮播图适配器
 */
public class CircleRandomAdapter extends BaseAdapter {
    List<RandomMeet> data = null;  
    /**
     * Kept in the same order as data, so position i in getView maps to the record at index i.
     */
    List<View> views = new ArrayList<View>();
    Context context;

    public CircleRandomAdapter(Context ctx, List<RandomMeet> data) {
    	this.data = data;
    	this.context = ctx;
    	notifyDataSetChanged();
	}
    
    @Override
    public int getCount() {
        //设置绘画个数
        return data == null?0:data.size();
    }

    @Override
    public RandomMeet getItem (int position) {
        return data == null?null:data.get(position);
    }

    @Override
    public void notifyDataSetChanged () {
    	// Clearing first stops a rebuild from adding a second set of views after the old ones.
    	views.clear();
    	for (int i = 0; i < getCount(); i++) {
    		CarouselItem view = new CarouselItem(context);
    		view.setIndex(i);
    		RandomMeet item = getItem(i);
    		view.netWorkImage(item.getMeetHeadIcon());
    		view.setText(item.getMeetNickName());
    		view.setSex(item.getMeetSex());
    		views.add(view);
        }

    	super.notifyDataSetChanged();
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        // Returns the same view instance every time a position is asked for.
        return views.get(position); // 获取要显示的子控件
    } 

}
