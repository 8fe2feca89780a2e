/*
 * A horizontal wheel picker for one value from a fixed list of six vehicle types. init inflates
 * the layout, fills proList and binds it to the wheel through WheelTextAdapter. Each time a fling
 * ends, onEndFling copies the centred entry into result and its 1-based index into the title
 * view's tag. Callers read these back through getDate and getKeyTag. Until the first fling ends,
 * result holds the list's first entry and the tag is unset.
 */
package com.lanvotia.sameway.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.view.TosGallery;
import com.lanvotia.sameway.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OtherPickerView extends LinearLayout implements
		TosGallery.OnEndFlingListener {

	private WheelView mYearView;
	private TextView mDatetimeTv;
	private WheelTextAdapter yearAdapter;
	/**
	 * Preset to the same string as proList's first entry, so getDate returns the entry the wheel
	 * starts on even if the user never scrolls.
	 */
	private String result="轿车";
	private List<String> proList=new ArrayList<>();

	public OtherPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public OtherPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OtherPickerView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_other_picker,
				this);
		mDatetimeTv = (TextView) findViewById(R.id.picker_datetime_tv);
		setTopTitleText("");
		mYearView = (WheelView) findViewById(R.id.picker_year);
		mYearView.setOnEndFlingListener(this);
		// A cyclic wheel wraps past the last entry back to the first, so the selected position can
		// be any index in the list.
		mYearView.setScrollCycle(true);
		mYearView.setUnselectedAlpha(0.3f);

		proList.add("轿车");
		proList.add("SUV");
		proList.add("MPV");
		proList.add("中型客车");
		proList.add("大型客车");
		proList.add("其他");
		yearAdapter = new WheelTextAdapter(getContext(),proList);
		mYearView.setAdapter(yearAdapter);
	}
	
	public String getDate(){
		return result;
	}
	public String getKeyTag(){
		// Returns "" before any fling has set the tag; otherwise it returns the 1-based index as
		// text, such as "3" for the third entry.
		return mDatetimeTv.getTag()!=null?mDatetimeTv.getTag().toString():"";
	}

	public void setTopTitleText(String str){
		mDatetimeTv.setText(str);
	}

	@Override
	public void onEndFling(TosGallery v) {
		switch (v.getId()) {
		case R.id.picker_year:
			int position = v.getSelectedItemPosition();
			// The bounds check keeps a stale or out-of-range position from throwing; in that case
			// result and the tag keep their previous values.
			if(proList.size()>position){
				result = proList.get(position);
				// tag holds the 1-based index of the selected item
				mDatetimeTv.setTag(position+1);
			}
			break;
		}
	}
	
	/**
	 * Supplies one centred black TextView per list entry; the view's height comes from mHeight,
	 * which is already scaled for the screen.
	 */
	protected class WheelTextAdapter extends BaseAdapter {

		int mWidth = LayoutParams.MATCH_PARENT;
		int mHeight = 50;
		Context mContext = null;
		private List<String> data;

		public WheelTextAdapter(Context context,List<String> data) {
			this.mContext = context;
			// Multiplies the 50 by screen density, for example 50 × 2.0 = 100 on a density-2
			// screen.
			this.mHeight = (int) px2dip(context, mHeight);
			this.data=data;
			this.notifyDataSetChanged();
		}

		public void setItemSize(int width, int height) {
			this.mWidth = width;
			// The height passed in goes through the same density multiplication as the default in
			// the constructor.
			this.mHeight = (int) px2dip(mContext, height);
		}

		@Override
		public int getCount() {
			return data!=null ? data.size() : 0;
		}
		private float px2dip(Context context, float pxValue) {
			// Multiplies by density; with density 1.5, a value of 50 becomes 75.0.
			final float scale = context.getResources().getDisplayMetrics().density;
			return (pxValue * scale);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built only when there is no recycled view; recycled views keep
			// their layout and style and only get new text.
			if (convertView == null) {
				TextView text = new TextView(mContext);
				ViewGroup.LayoutParams params = new TosGallery.LayoutParams(mWidth,
						mHeight);
				text.setLayoutParams(params);
				text.setGravity(Gravity.CENTER);
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				text.setTextColor(Color.BLACK);
				convertView = text;
			}
			TextView text = null;
			if (text == null) {
				text = (TextView) convertView;
			}
			if(data.size()>position){
				String text0=data.get(position);
				text.setText(text0);
				text.setTextColor(Color.BLACK);
			}
			return convertView;
		}

	}
}
