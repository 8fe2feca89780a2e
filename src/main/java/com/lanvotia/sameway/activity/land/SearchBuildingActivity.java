/*
 * Lets the user pick a place by typing and returns its coordinates to the caller. On create, an
 * AMap POI search in the intent's city fills suggustDatas, which the list shows under a header
 * while the keyword is empty. Typing requests input tips limited to the chosen city, and they
 * replace the list's contents. Both paths write into tips, the adapter's backing list, then call
 * notifyDataSetChanged. Picking a row returns a LatLng as "result", the cancel button returns the
 * city name instead, and the city button opens a picker and re-runs the search.
 */
package com.lanvotia.sameway.activity.land;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.setting.NewsDestinationActivity;
import com.lanvotia.sameway.util.StatusBarCompatUtils.StatusBarCompat;
import com.lanvotia.sameway.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchBuildingActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher, Inputtips.InputtipsListener, AdapterView.OnItemClickListener, PoiSearch.OnPoiSearchListener {
	
	Inputtips inputtips;
	ArrayAdapter<Tip> adapter;
	EditText keyword;
	ListView listview;
	TextView empty;
	Button city;
	/**
	 * tips backs the adapter. suggustDatas caches the POI suggestions so that clearing the keyword
	 * can restore them without another query.
	 */
	List<Tip> tips = new ArrayList<Tip>();
	List<Tip> suggustDatas = new ArrayList<Tip>();
	TextView headerView;
	PoiSearch poiSearch;
	SwipeRefreshLayout refreshLayout;
	private static final int REQUEST_CITY = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_building);
		
		String currentCity = getIntent().getStringExtra("city");
		
		// initView must run first because city is read just below.
		initView();
		if (!TextUtils.isEmpty(currentCity))
			city.setText(currentCity);
		else
			currentCity = "";
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setEnabled(false);
		// The query has an empty keyword, fixed type codes and the city, and asks for the first
		// page of 10 results, which arrive in onPoiSearched.
		PoiSearch.Query query = new PoiSearch.Query("", "150104|150200", currentCity);
		query.setPageSize(10);
		query.setPageNum(0);
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
		
		listview.setOnItemClickListener(this);
		listview.setDividerHeight(0);
		listview.setBackgroundColor(getResources().getColor(R.color.window_bg_game));
		listview.setSelector(R.drawable.land_list_selector);
		// getView reuses convertView and fills the title and district fields itself, instead of
		// the adapter's default toString text in text1.
		listview.setAdapter(adapter = new ArrayAdapter<Tip>(this, R.layout.item_land_search_building,
				android.R.id.text1, tips) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(SearchBuildingActivity.this, R.layout.item_land_search_building, null);
				}
				TextView tv = (TextView) convertView.findViewById(R.id.title);
				TextView tv2 = (TextView) convertView.findViewById(R.id.description);
				Tip item = getItem(position);
				tv.setText(item.getName());
				tv2.setText(item.getDistrict());
				return convertView;
			}
		});
		keyword.addTextChangedListener(this);
		inputtips = new Inputtips(SearchBuildingActivity.this, this);
		keyword.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(keyword, InputMethodManager.SHOW_FORCED);
	}
	
	private void initView() {
		keyword = (EditText) findViewById(R.id.keyword);
		listview = (ListView) findViewById(R.id.listview);
		empty = (TextView) findViewById(R.id.empty);
		city = (Button) findViewById(R.id.city);
		headerView = new TextView(this);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(
				this, 31)));
		headerView.setText("热门地点");
		headerView.setTextColor(Color.rgb(88, 63, 30));
		headerView.setBackgroundColor(Color.rgb(189, 171, 114));
		headerView.setGravity(Gravity.CENTER_VERTICAL);
		headerView.setPadding(Utils.dip2px(this, 15), 0, 0, 0);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			StatusBarCompat.setFitsSystemWindows(getWindow(), false);
			StatusBarCompat.setStatusBarColor(SearchBuildingActivity.this, getResources()
					.getColor(R.color.tool_bar_color_trip), false);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.city) {
			Intent intent = new Intent(SearchBuildingActivity.this, NewsDestinationActivity.class);
			intent.putExtra("destination", 4);
			startActivityForResult(intent, REQUEST_CITY);
		} else if (v.getId() == R.id.cancel) {
			Intent data = new Intent();
			data.putExtra("city", city.getText().toString());
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	@Override
	public boolean hasActionBar() {
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CITY && resultCode == RESULT_OK) {
			String cityName = data.getStringExtra("result");
			// Strips one trailing 市 character from the picked name, so "ABC市" becomes "ABC". It
			// then re-runs afterTextChanged with the current keyword so the results follow the new
			// city.
			city.setText(cityName.replaceAll("市$", ""));
			// 点击搜索
			afterTextChanged(keyword.getEditableText());
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// An empty keyword restores the cached suggestions, which were fetched for the starting
		// city. Any other text requests tips limited to the city shown on the button.
		if (s.toString().isEmpty()) {
			tips.clear();
			tips.addAll(suggustDatas);
			adapter.notifyDataSetChanged();
		}
		else{
			InputtipsQuery query = new InputtipsQuery(s.toString(), city.getText().toString());
			query.setCityLimit(true);
			inputtips.setQuery(query);
			inputtips.requestInputtipsAsyn();
		}

	}
	
	@Override
	public void onGetInputtips(List<Tip> tips, int rcode) {
		// Only rcode 1000 updates the list; other codes leave it as it is. A null list is treated
		// as empty, and tips without a point are removed because onItemClick reads getPoint().
		if (rcode == 1000) {
			this.tips.clear();
			if (tips == null) {
				tips = new ArrayList<Tip>();
			}
			Iterator<Tip> it = tips.iterator();
			while (it.hasNext()) {
				Tip item = it.next();
				if (item.getPoint() == null) {
					it.remove();
				}
			}
			// The empty view is attached only here, so the "nothing found" text appears only after
			// a tips search returns no results.
			empty.setText("没找到相关信息哦~");
			listview.setEmptyView(empty);
			this.tips.addAll(tips);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tip tip ;
		// When the header is present it takes position 0, so clicks on it are ignored and other
		// positions shift by one: position 3 maps to adapter item 2.
		if ( listview.getHeaderViewsCount() > 0 ) {
			if(position == 0){
				return;
			}
			tip = adapter.getItem(position - 1);
		}else{
			tip = adapter.getItem(position);
		}
		LatLng point = new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude());
		Intent data = new Intent();
		data.putExtra("result", point);
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	public void onPoiSearched(PoiResult result, int code) {
		if (code == 1000) {
			if (result != null && result.getQuery() != null) {
				// Each POI becomes a Tip with its title, snippet and location, appended to
				// suggustDatas.
				for (PoiItem item : result.getPois()) {
					Tip tip = new Tip();
					tip.setName(item.getTitle());
					tip.setDistrict(item.getSnippet());
					tip.setPostion(item.getLatLonPoint());
					suggustDatas.add(tip);
				}
				// Suggestions are shown only if the keyword is still empty when the results
				// arrive; otherwise they stay cached. The header is removed before it is added so
				// it never appears twice.
				if (keyword.getText().toString().isEmpty()){
					if (listview.getHeaderViewsCount() > 0) {
						listview.removeHeaderView(headerView);
					}
					listview.addHeaderView(headerView);
					tips.addAll(suggustDatas);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void onPoiItemSearched(PoiItem poiItem, int i) {
	}
}
