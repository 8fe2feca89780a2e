/*
 * Shows the places a user has been, both as a list of names and as flag markers on an AMap map,
 * with a button that switches between the two views. The place data arrives as JSON in the
 * launching intent. initView sets up the map and then calls addData, which fills the name list and
 * the point list. It then hands the points to drawMarker. onCreate must run initView before it
 * reads the list size for the title and before it builds the adapter. The map view gets every
 * lifecycle callback the activity receives.
 */
package com.lanvotia.sameway.activity.mine.myhomepage.reachedcitys;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.ReachedCity;

import java.util.ArrayList;
import java.util.List;

public class ReachedCitiesActivity extends BaseActivity {

	private String cityJson = null;  //去过的城市集合
	private List<String> reachedCitiesList = null;  //用于存放去过的城市
	private ListView listViewReachedCities = null;   //用于展示去过的城市列表
	private CommonAdapter<String> adpReachedCities;
	private TextView reached_message;

	private MapView mMapView;
	private ArrayList<LatLng> latlngs = new ArrayList<LatLng>();
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	private ArrayList<Marker> tempmarkers = new ArrayList<Marker>();

	private AMap aMap;
	private double startLat = 0;
	private BitmapDescriptor bitmapDescriptor = null;

	private ImageView iv_change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_reached_cities);
		initView(savedInstanceState);
		iv_change.setImageResource(R.drawable.icon_game_pic_occupy_sort);
		iv_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map starts visible, so the first tap hides it and shows the list; the icon
				// always shows the view a tap will switch to.
				if (mMapView.getVisibility() == View.VISIBLE) {
					mMapView.setVisibility(View.GONE);
					listViewReachedCities.setVisibility(View.VISIBLE);
					iv_change.setImageResource(R.drawable.icon_city_search_map);
				} else {
					mMapView.setVisibility(View.VISIBLE);
					listViewReachedCities.setVisibility(View.GONE);
					iv_change.setImageResource(R.drawable.icon_game_pic_occupy_sort);
				}
			}
		});
		boolean isSelf = getIntent().getBooleanExtra("isSelf", false);
		// The count is the number of places that had both coordinates. For example, three places
		// where one has an empty latitude give "去过2个城市".
		setTitleText(isSelf? "去过" + reachedCitiesList.size() + "个城市" : "TA去过" + reachedCitiesList.size() + "个城市");
		// With no usable places, the list, map and toggle are hidden and only the empty message is
		// shown.
		if (reachedCitiesList.size() > 0) {
			iv_change.setVisibility(View.VISIBLE);
			listViewReachedCities.setVisibility(View.VISIBLE);
			mMapView.setVisibility(View.VISIBLE);
			reached_message.setVisibility(View.GONE);
		} else {
			listViewReachedCities.setVisibility(View.GONE);
			mMapView.setVisibility(View.GONE);
			iv_change.setVisibility(View.GONE);
			reached_message.setVisibility(View.VISIBLE);
		}
		adpReachedCities = new CommonAdapter<String>(this, reachedCitiesList, R.layout.item_mine_reachedcities) {
			
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				TextView view = (TextView) helper.getView(R.id.txtview_mine_reachedcities);
				view.setText(item);
			}
		};
		listViewReachedCities.setAdapter(adpReachedCities);
	}

	private void initView(Bundle savedInstanceState) {
		iv_change = (ImageView) findViewById(R.id.tv_sure);
		listViewReachedCities = (ListView) findViewById(R.id.listview_mine_reached_cities);
		reached_message = (TextView) findViewById(R.id.reached_message);

		mMapView = (MapView) findViewById(R.id.mymap);
		mMapView.onCreate(savedInstanceState);// 地图必须调用此方法

		// Fetch the map object once from the view; every camera move and marker goes through it.
		if (aMap == null) {
			aMap = mMapView.getMap();
		}

		// Decode the flag bitmap once; drawMarker gives this same descriptor to every marker.
		bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.game_pic_occupy_flag));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(4.5f));     //缩放比例
		// Open on a fixed centre at zoom 4.5, whatever points are later added.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(34.270836, 108.896484)));

		addData();
		drawMarker(latlngs);
	}

	/**
	 * If the intent has no JSON or an empty string, both lists stay empty, and onCreate shows the
	 * empty message.
	 */
	private void addData() {
		if (reachedCitiesList == null)
			reachedCitiesList = new ArrayList<String>();
		cityJson = getIntent().getStringExtra("reachedcities");
		if (!TextUtils.isEmpty(cityJson)) {
			ReachedCity json = JSON.parseObject(cityJson, ReachedCity.class);
			ArrayList<ReachedCity.City> citys = json.getResult().getData();
			// The names and the points are appended in the same order, so index i in
			// reachedCitiesList matches index i in latlngs; a place sent without a location fix
			// has no coordinates and is skipped in both.
			for (int i = 0; i < citys.size(); i++) {
				if (TextUtils.isEmpty(citys.get(i).getLatitude()) || TextUtils.isEmpty(citys.get(i).getLongitude()))
					continue;
				reachedCitiesList.add(citys.get(i).getPlace());
			}
			for (int i = 0; i < citys.size(); i++) {
				if (TextUtils.isEmpty(citys.get(i).getLatitude()) || TextUtils.isEmpty(citys.get(i).getLongitude()))
					continue;
				double lat = Double.parseDouble(citys.get(i).getLatitude());
				double lng = Double.parseDouble(citys.get(i).getLongitude());
				LatLng ll = new LatLng(lat, lng);
				latlngs.add(ll);
			}
		}
	}

	/**
	 * One MarkerOptions object is repositioned for each point in turn, and every marker that is
	 * added is kept in markers.
	 */
	private void drawMarker(final ArrayList<LatLng> list) {
		new Thread() {
			@Override
			public void run() {
				MarkerOptions option = new MarkerOptions();
				for (int i = 0; i < list.size(); i++) {
					option.position(list.get(i));
					option.icon(bitmapDescriptor);
					option.draggable(false);
					Marker marker = aMap.addMarker(option);
					markers.add(marker);
				}
			}
		}.start();
	}

	/**
	 * Animates a drop: it starts at latitude 60 at the target longitude and moves down 0.2 each
	 * pass. Each pass adds a new marker and destroys all earlier ones, so only the newest stays
	 * visible. The loop stops once startLat is at or below the target. For a target of 59.5, it
	 * makes markers at 60, 59.8 and 59.6 and stops at 59.4. Because it is a do-while, at least one
	 * marker is made even when the target is above 60.
	 */
	private void markerDrop(LatLng latlng) {
		// Marker实现下落的效果
		startLat = 60;
		double lat = latlng.latitude;
		double lng = latlng.longitude;
		MarkerOptions option = new MarkerOptions();
		do {
			LatLng newll = new LatLng(startLat, lng);
			option.position(newll);
			option.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.game_pic_occupy_flag)));
			Marker marker = aMap.addMarker(option);
			tempmarkers.add(marker);
			startLat -= 0.2;
			if (tempmarkers.size() > 0) {
				for (int i = 0; i < tempmarkers.size() - 1; i++) {
					tempmarkers.get(i).destroy();
				}
			}
		} while (!(startLat <= lat));
		// The last drop frame is removed too, so no marker from this method stays on the map.
		tempmarkers.get(tempmarkers.size() - 1).destroy();
	}

	/**
	 * MapView needs its host's resume, pause, save and destroy callbacks passed on to it in step
	 * with the activity.
	 */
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
