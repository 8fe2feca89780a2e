/*
 * Shows a territory center on a map. initData reads the title and coordinates from the intent,
 * creates the MapView with the saved state, places a centered marker and a 1000 m circle at the
 * point, and moves the camera there. The lifecycle overrides forward resume, pause, state saving
 * and destroy to the MapView, which depends on them.
 */
package com.lanvotia.sameway.activity.visitHere;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;

/**
 * 领地中心地图
 */
public class VisitHereTerritoryMap extends BaseActivity {

    private MapView visithere_territory_mv_map;
    private AMap mAMap;
    /**
     * Built from the "lat" and "lon" extras; a missing extra gives 0.
     */
    private LatLng usalLatLng = null; //构造地图对应的经纬度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visithere_territory_map);
        initView();
        initData(savedInstanceState);
        initEvent();
    }

    private void initView() {
        visithere_territory_mv_map = (MapView) findViewById(R.id.visithere_territory_mv_map);
    }

    private void initData(Bundle savedInstanceState) {
        String cityName = getIntent().getStringExtra("cityName");
        double lon = getIntent().getDoubleExtra("lon",0);
        double lat = getIntent().getDoubleExtra("lat",0);
        usalLatLng = new LatLng(lat, lon);
        setTitleText(cityName);
        // Must run before getMap and before any overlay is added.
        visithere_territory_mv_map.onCreate(savedInstanceState);// 此方法必须调用
        if (mAMap == null) {
            mAMap = visithere_territory_mv_map.getMap();
        }
        MarkerOptions markOptions =new MarkerOptions();
        markOptions.position(usalLatLng);
        markOptions.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(),R.drawable.icon8)));
        markOptions.draggable(true);
        // An anchor of 0.5, 0.5 centers the icon on the point instead of resting its bottom edge
        // there.
        markOptions.anchor(0.5f, 0.5f);
        mAMap.addMarker(markOptions);


        // 绘制一个圆形
        mAMap.addCircle(new CircleOptions().center(usalLatLng)
                .radius(1000).strokeColor(Color.argb(0x50, 0, 0, 255)).fillColor(Color.argb(0x99, 255, 255, 255))
                .strokeWidth(0.1f));
        // 定位到USAL
        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(usalLatLng));
        // The camera moves in two steps, centering first and then applying a fixed zoom level. The
        // circle added above has a radius of 1000, which AMap takes as meters.
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(13.516367f));
    }

    private void initEvent() {
    }



    @Override
    protected void onResume() {
        super.onResume();
        visithere_territory_mv_map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        visithere_territory_mv_map.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView writes its own state into the same bundle, which onCreate hands back to it
        // when the screen is recreated.
        visithere_territory_mv_map.onSaveInstanceState(outState);
    }
    /**
     * 销毁地图，在destroy()方法中完成
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map's resources when the screen closes.
        visithere_territory_mv_map.onDestroy();
    }
}
