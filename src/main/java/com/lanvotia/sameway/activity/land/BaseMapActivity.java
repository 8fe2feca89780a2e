/*
 * Puts a full-size map inside the standard title frame. onCreate builds a FrameLayout holding the
 * MapView, passes it to setContentView and gets aMap, and each later lifecycle event is forwarded
 * to the map. Subclasses add their views to root after super.onCreate.
 */
package com.lanvotia.sameway.activity.land;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.lanvotia.sameway.activity.BaseActivity;

/**
 * 地图界面的基类：内容是铺满的地图(mMapView, aMap)，子类把自己的控件加到root里，盖在地图上面。
 * 地图跟着界面的生命周期走。
 */
public class BaseMapActivity extends BaseActivity {

	protected FrameLayout root;
	protected MapView mMapView;
	protected AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new FrameLayout(this);
		mMapView = new MapView(this);
		root.addView(mMapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
		// Must run after the view is built and before getMap, with the saved state, so the map
		// receives what onSaveInstanceState stored.
		mMapView.onCreate(savedInstanceState);
		aMap = mMapView.getMap();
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
