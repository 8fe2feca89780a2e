/*
 * Lets the user pick a place on an AMap map, or only shows one. In picking mode a location fix
 * sets the centre point usalLatLng. updateLocation then moves the marker there and starts an
 * empty-keyword search for places nearby. onPoiSearched rebuilds the shared list with a city row
 * at index 0 and the places after it. It also fills the result Intent `data`, which a row tap
 * replaces and the confirm button returns. In display mode (the "isShowLocation" extra) the point
 * comes from the "latitude"/"longitude" extras, and no list, search or confirm is used.
 */
package com.lanvotia.sameway.activity.plus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.util.LocationUtil;
import com.lanvotia.sameway.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the search listener so that search() can register this activity and receive results
 * in onPoiSearched.
 */
public class GeoFenceActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
	protected ImageView imgSearch;
	protected EditText editSearch;
	protected MapView mMapView;
	protected AMap mAMap;
	protected Marker mGPSMarker;
	protected String mSelectPlace = null;
	protected TextView nextText;
	protected ProgressDialog progDialog = null;
	protected SwipeMenuListView listview = null;
	/**
	 * Centre for the marker, the camera and the search bound; while it is null, updateLocation and
	 * search do nothing.
	 */
	protected LatLng usalLatLng = null;
	Intent intent = null;
	/**
	 * -1 until the first row tap, which keeps row 1 highlighted by default; a tap sets it to 1.
	 */
	protected int defaultSelection = -1;

	protected boolean isShowLocation = false;// 是否只是显示地址位置，不能点击
	/**
	 * Row 0 of the list; it holds the city from the location fix until each search result
	 * overwrites it with a place's city and point.
	 */
	protected GeoModel mCurrentCity = null;

	/**
	 * Index of the row the user tapped, or -1 for none; the adapter highlights this row.
	 */
	private int selPosition = -1;

	/**
	 * Result codes passed to setResult; the confirm button uses RESULT_OK_POI.
	 */
	public static final int RESULT_OK_GEO = 1000;
	public static final int RESULT_OK_POI = 1001;

	/**
	 * One list row: display text and point, plus the row index that the adapter writes so a click
	 * can tell the city row (0) apart.
	 */
	class GeoModel {
		public GeoModel(String lcontent, LatLonPoint llatlng) {
			content = lcontent;
			latlng = llatlng;
		}

		public GeoModel() {

		}

		public String content;
		public LatLonPoint latlng;
		public int position;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentCity = new GeoModel();
		// The mode must be read before setContentView, because it picks the layout and init
		// branches on it.
		isShowLocation = getIntent().getBooleanExtra("isShowLocation", false);
		if (isShowLocation)
			setContentView(R.layout.activity_geofence_full);
		else
			setContentView(R.layout.activity_geofence);
		// init must run first because initEvent attaches listeners to nextText, which init looks
		// up.
		init(savedInstanceState);
		initEvent();
	}

	protected void init(Bundle savedInstanceState) {
		nextText = (TextView) findViewById(R.id.title_next);
		nextText.setText("确定");

		if (isShowLocation)
			nextText.setVisibility(View.GONE);

		setTitleText("地点定位");
		imgSearch = (ImageView) findViewById(R.id.iv_seach);
		imgSearch.setVisibility(View.VISIBLE);
		imgSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap only reveals the hidden search field; later taps search for its
				// trimmed text.
				if (editSearch.getVisibility() == View.GONE) {
					editSearch.setVisibility(View.VISIBLE);
					setTitleText("");
				} else {
					String key = editSearch.getText().toString().trim();
					search(key);
				}
			}
		});
		editSearch = (EditText) findViewById(R.id.edit_search);
		editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		mMapView = (MapView) findViewById(R.id.map);

		// Display mode: a missing coordinate extra defaults to 0, and listview is never looked up,
		// because this mode never runs a search.
		if (isShowLocation) {
			imgSearch.setVisibility(View.GONE);
			double lat = getIntent().getDoubleExtra("latitude", 0);
			double lon = getIntent().getDoubleExtra("longitude", 0);
			usalLatLng = new LatLng(lat, lon);
		} else {
			listview = (SwipeMenuListView) findViewById(R.id.id_list_view_usal_place_search);
			listview.setItemsCanFocus(true);
		}

		// The MapView must get onCreate before getMap; onResume, onPause and onDestroy below
		// forward the rest of its lifecycle.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();

		// Runs asynchronously. An error code of 0 stores the point and city, and updateLocation
		// then places the marker and starts the nearby search.
		if (!isShowLocation) {
			// 初始化地图中心点 也就是最初的定位位置
			LocationUtil.getInstance(this).start(
					new LocationUtil.LocationResultListener() {
						@Override
						public void locationResult(AMapLocation amapLocation) {
							if (amapLocation.getErrorCode() == 0) {

								usalLatLng = new LatLng(amapLocation.getLatitude(),
										amapLocation.getLongitude());
								mCurrentCity.content = amapLocation.getCity();

								// Only a non-empty city name replaces the app-wide current city.
								if (!TextUtils.isEmpty(amapLocation.getCity())) {

									SameWayApplication.currentCity = amapLocation.getCity();

								}

								updateLocation();

								LogUtil.i("LY", "选择地址定位成功");
							}
						}

						@Override
						public void locationFilared() {
						}
					});
		}

		// 显示地图中心点的标记
		MarkerOptions markOptions = new MarkerOptions();

		// Unless a fix has already arrived, only display mode has a point here; otherwise the
		// marker is added without one and placed later by updateLocation.
		if (usalLatLng != null)
			markOptions.position(usalLatLng);
		markOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.icon8)));
		markOptions.draggable(true);
		mGPSMarker = mAMap.addMarker(markOptions);

		// In display mode this shows the extras point; in picking mode it does nothing until the
		// fix sets usalLatLng.
		updateLocation();

	}

	public void initEvent() {

		nextText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// data stays null until a search result arrives, so confirming before then returns
				// RESULT_CANCELED.
				setResult(data == null ? RESULT_CANCELED : RESULT_OK_POI, data);
				finish();
			}
		});

		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {

		if (rCode == 1000) {
			// 1000 表示获取到正确信息
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					ArrayList<PoiItem> poiItems = result.getPois();// 取得搜索到的poiitems有分页，每并页总数，可以由
																	// result.getPageCount()得到
					List<SuggestionCity> suggestionCities = result
							.getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

					// Old rows are removed first so that a new search does not append to the
					// previous result.
					if (!list.isEmpty()) {
						list.clear();
						if (converAdapter != null)
							converAdapter.notifyDataSetChanged();
					}

					if (poiItems != null && poiItems.size() > 0) {

						// Each place overwrites mCurrentCity, so the city row ends up with the
						// last place's city name and point.
						for (PoiItem poiItem : poiItems) {

							mCurrentCity.content = poiItem.getCityName();
							mCurrentCity.latlng = poiItem.getLatLonPoint();
							list.add(new GeoModel(poiItem.toString(), poiItem
									.getLatLonPoint()));
						}
						// Putting the city row at index 0 shifts the places to rows 1 and up; for
						// example, 3 places give 4 rows, with places at rows 1 to 3.
						list.add(0, mCurrentCity);

						// Row 1 is the first place. Preparing its Intent now means confirming
						// without a tap returns that place.
						GeoModel model = list.get(1);
						currentPosition = new LatLng(
								model.latlng.getLatitude(),
								model.latlng.getLongitude());
						Intent intent = new Intent();
						intent.putExtra("lon", model.latlng.getLongitude());
						intent.putExtra("lat", model.latlng.getLatitude());
						intent.putExtra("addr", model.content);
						intent.putExtra("city", mCurrentCity.content);
						data = intent;
						selPosition = -1;
						defaultSelection = -1;

						// A new adapter is built for each result. selPosition and defaultSelection
						// are reset for each result, so row 1 is highlighted by default until the
						// user taps a row.
						converAdapter = new CommonAdapter<GeoModel>(
								getApplicationContext(), list,
								R.layout.item_usal_place_search) {
							@Override
							public void convert(ViewHolder helper,
									final GeoModel item, final int position) {
								TextView name = ((TextView) helper
										.getView(R.id.item_usal_place_search));
								// Stored on the item so the click handler can check whether this
								// is the city row.
								item.position = position;
								name.setText(item.content);

								name.setTextColor(Color.BLACK);
								// Each row is reset to black; row 1 is blue only while no row has
								// been tapped, and a tapped row turns blue further down.
								if (defaultSelection < 0 && position == 1)
									name.setTextColor(Color.BLUE);

								final View container = helper
										.getView(R.id.item_layout_place);

								// The click handler reads the item back from the tag.
								container.setTag(item);

								// 设置item的点击事件
								container.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										GeoModel selectModel = (GeoModel) view
												.getTag();
										if (selectModel != null) {
											// These fields drive the colours, so
											// notifyDataSetChanged redraws them: the default row 1
											// highlight goes off and the tapped row is
											// highlighted.
											defaultSelection = 1;
											selPosition = position;
											converAdapter.notifyDataSetChanged();
											currentPosition = new LatLng(
													selectModel.latlng
															.getLatitude(),
													selectModel.latlng
															.getLongitude());
											mGPSMarker
													.setPosition(currentPosition);
											mAMap.moveCamera(CameraUpdateFactory
													.changeLatLng(currentPosition));
											mAMap.moveCamera(CameraUpdateFactory
													.zoomTo(16f));

											Intent intent = new Intent();
											intent.putExtra("lon",
													selectModel.latlng
															.getLongitude());
											intent.putExtra("lat",
													selectModel.latlng
															.getLatitude());
											intent.putExtra("addr",
													selectModel.content);
											// The city row's address text is already the city
											// name, so only place rows add the "city" extra.
											if (selectModel.position != 0)
												intent.putExtra("city",
														mCurrentCity.content);
											data = intent;
										}
									}
								});

								if (selPosition == position) {
									name.setTextColor(Color.BLUE);
								}

							}
						};

						listview.setAdapter(converAdapter);

					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {

						for (SuggestionCity city : suggestionCities) {

						}

					}
				}
			}
		}
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiItemSearched(PoiItem arg0, int rCode) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Show place marker on the map
	protected void updateLocation() {

		// The marker is null until init adds it. In picking mode, each centre update also reruns
		// the empty-keyword search around the new point.
		if (usalLatLng != null && mGPSMarker != null) {
			mGPSMarker.setPosition(usalLatLng);
			mAMap.moveCamera(CameraUpdateFactory.changeLatLng(usalLatLng));
			mAMap.moveCamera(CameraUpdateFactory.zoomTo(16f));
			if (!isShowLocation)
				search("");
		}

	}

	protected PoiSearch.Query query = null;
	protected PoiSearch search = null;

	/**
	 * Saves the new query in the field, so onPoiSearched ignores results whose query no longer
	 * equals it.
	 */
	protected void search(String place) {
		// Search
		query = new PoiSearch.Query(place, "", "");
		// One page of at most 50 places; only the first page is requested.
		query.setPageSize(50);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页

		PoiSearch search = new PoiSearch(this, query);
		search.setOnPoiSearchListener(this);

		// Sends the request only once a centre is known; the area is a circle of radius 2000
		// around usalLatLng. With no centre, nothing is sent and the list is left as it was.
		if (usalLatLng != null) {
			search.setBound(new PoiSearch.SearchBound(new LatLonPoint(
					usalLatLng.latitude, usalLatLng.longitude), 2000, true));// 设置周边搜索的中心点以及区域
			search.searchPOIAsyn();// 异步搜索
		}
	}

	/**
	 * 显示进度条对话框
	 */
	public void showDialog() {
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在获取地址");
		progDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	public void dismissDialog() {
		if (progDialog != null) {
			progDialog.dismiss();

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();

	}

	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Hides the keyboard only when the window's input mode is not already hidden and some view
		// has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected CommonAdapter<GeoModel> converAdapter = null;
	/**
	 * The same list object is kept for the whole activity; each result clears and refills it, and
	 * a new adapter wraps it.
	 */
	protected LinkedList<GeoModel> list = new LinkedList<GeoModel>();
	protected LatLng currentPosition = null;
	/**
	 * The Intent the confirm button returns, with "lon", "lat", "addr" and sometimes "city"; each
	 * result and each row tap replace it.
	 */
	Intent data = null;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED, null);
		finish();
	}

}
