/*
 * Shows a two-wheel picker: the first wheel lists provinces and the second lists the cities of the
 * selected province, both read once from the citys.txt asset. The wheel adapters hold proList and
 * citList directly, so the city wheel changes when citList is refilled in place and its adapter is
 * notified. When a wheel stops flinging, onEndFling refreshes the cities or reads the selected
 * one. The chosen city name is kept in result, returned by getDate and also set as the tag of the
 * title view.
 */
package com.lanvotia.sameway.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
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
import com.lanvotia.sameway.model.CityModel;
import com.lanvotia.sameway.model.ProvinceModel;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.view.TosGallery;
import com.lanvotia.sameway.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityPickerView extends LinearLayout implements TosGallery.OnEndFlingListener {

	/**
	 * Shows each string of its list as a centered black text row, reading the list it was given on
	 * every call, so edits to that list appear after notifyDataSetChanged.
	 */
	protected class WheelTextAdapter extends BaseAdapter {

		int mWidth = LayoutParams.FILL_PARENT;
		int mHeight = 50;

		Context mContext = null;
		private List<String> data;

		public WheelTextAdapter(Context context, List<String> data) {
			mContext = context;
			// The default 50 is scaled by screen density to get the row height, e.g. 100 at
			// density 2.0; setItemSize scales the height the same way but uses the width as given.
			mHeight = (int) px2dip(context, mHeight);
			this.data = data;
			notifyDataSetChanged();
		}

		public void setItemSize(int width, int height) {
			this.mWidth = width;
			this.mHeight = (int) px2dip(mContext, height);
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		private float px2dip(Context context, float val) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return val * scale;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			// Size and style are set only when a new TextView is created; a recycled view keeps
			// them and only gets new text.
			if (convertView == null) {
				convertView = new TextView(mContext);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
				textView = (TextView) convertView;
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

                textView.setTextColor(Color.parseColor("#000000"));
            }
			if (textView == null) {
				textView = (TextView) convertView;
			}
			// A position past the end of the list leaves the view's earlier text in place.
			if (data.size() > position) {
				String text = data.get(position);
				textView.setText(text);
                    textView.setTextColor(Color.parseColor("#000000"));
            }
			return convertView;
		}
	}

	private WheelView mYearView;
	private WheelView mMonthView;

	private WheelTextAdapter yearAdapter;
	private WheelTextAdapter monthAdapter;
	private TextView mDatetimeTv;


	public String getDate() {
		return result;
	}

	private String result;

	public void setTopTitleText(String text) {
		mDatetimeTv.setText(text);
	}

	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();


	private List<String> proList = new ArrayList<String>();
	private List<String> citList = new ArrayList<String>();

	public CityPickerView(Context context) {
		super(context);
		init();
	}

	public CityPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CityPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		LayoutInflater.from(getContext()).inflate(R.layout.view_city_picker, this);		
		mDatetimeTv = (TextView) findViewById(R.id.picker_datetime_tv);
		
		setTopTitleText("行程目的地");
		
		mYearView = (WheelView) findViewById(R.id.picker_year);
		mMonthView = (WheelView) findViewById(R.id.picker_month);
		
		mYearView.setOnEndFlingListener(this);
		mMonthView.setOnEndFlingListener(this);
		
		mYearView.setScrollCycle(true);
		mMonthView.setScrollCycle(true);
		
		mYearView.setUnselectedAlpha(0.3f);
		mMonthView.setUnselectedAlpha(0.3f);
		
		initData2();
	}

	/**
	 * Expects a JSON array of objects, each with a State name and a Cities array of objects
	 * holding a city name. A JSONException prints its stack trace and skips every later step,
	 * including adapter setup and the initial result.
	 */
	private void initData2() {
		try {
			JSONArray jsonarray = new JSONArray(CommonUtils.readAssets("citys.txt", getContext()));
			ProvinceModel provinceModel = null;
			CityModel cityModel = null;
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject json1 = jsonarray.getJSONObject(i);
				JSONArray array1 = json1.getJSONArray("Cities");
				String state = json1.getString("State");
				provinceModel = new ProvinceModel();
				provinceModel.setName(state);
				provinceModel.setCityList(new ArrayList<CityModel>());
				for (int j = 0; j < array1.length(); j++) {
					JSONObject json2 = array1.getJSONObject(j);
					String city = json2.getString("city");
					cityModel = new CityModel();
					cityModel.setName(city);
					provinceModel.getCityList().add(cityModel);
				}
				provinceList.add(provinceModel);
			}
			proList.clear();
			citList.clear();
			for (int i = 0; i < provinceList.size(); i++) {
				proList.add(provinceList.get(i).getName());
			}
			// The province adapter has to be set before initCity, which uses the province wheel's
			// selected position to choose the cities.
			yearAdapter = new WheelTextAdapter(getContext(), proList);
			mYearView.setAdapter(yearAdapter);
			initCity();
			monthAdapter = new WheelTextAdapter(getContext(), citList);
			mMonthView.setAdapter(monthAdapter);
			
			result = citList.get(0);
			mDatetimeTv.setTag(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks every city of every province for an exact name match, then selects that province and
	 * city and makes the city the result. With no match nothing changes; if several provinces hold
	 * the name, the loop keeps going and the last match wins.
	 */
	public void setLastCityPosition(String lastCityName){
		for (int i = 0; i < provinceList.size(); i++) {
			List<CityModel> list = provinceList.get(i).getCityList();
			for(int j=0;j<list.size();j++){
				if(list.get(j).getName().equals(lastCityName)){
					mYearView.setSelection(i);
					initCity();
					mMonthView.setSelection(j);
					result = citList.get(j);
					mDatetimeTv.setTag(result);
					monthAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Refills the shared citList in place from the province now selected on the first wheel; the
	 * caller must notify the city adapter afterwards for the wheel to redraw.
	 */
	private void initCity() {
		int pCurrent = mYearView.getSelectedItemPosition();
		List<CityModel> cityModel = provinceList.get(pCurrent).getCityList();
		citList.clear();
		for (int i = 0; i < cityModel.size(); i++) {
			citList.add(cityModel.get(i).getName());
		}
	}

	/**
	 * Bound to the thread that constructs the view, so the delayed refresh runs on that thread.
	 */
	private Handler handler = new Handler();

	@Override
	public void onEndFling(final TosGallery v) {

		switch (v.getId()) {
		case R.id.picker_year:

			// Waits 1000 ms after the province wheel stops, then rebuilds the cities and keeps the
			// city wheel's current position only if it still fits the new, possibly shorter, list.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					initCity();
					monthAdapter.notifyDataSetChanged();
					int postion = mMonthView.getSelectedItemPosition();
					if (citList.size() > postion) {
						result = citList.get(postion);
						mDatetimeTv.setTag(result);
					}
				}
			}, 1000);
			break;
		case R.id.picker_month:
			int postion = mMonthView.getSelectedItemPosition();
			if (citList.size() > postion) {
				result = citList.get(postion);
				mDatetimeTv.setTag(result);
			}
			break;
		}
	}
}
