package com.lanvotia.sameway.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lanvotia.sameway.SameWayApplication;

/**
 * 高德定位：定位成功时记下当前位置(经纬度、城市、地址)，发LOCATION_SUCCESS广播，再回调监听
 */
public class LocationUtil implements AMapLocationListener {

	/** 网络定位 */
	private static final String PROVIDER = "lbs";
	/** 连续定位的间隔(毫秒)和距离(米) */
	private static final int INTERVAL = 2000;
	private static final float DISTANCE = 10;

	private static LocationUtil instance;

	private final Context context;
	private LocationManagerProxy aMapLocManager;
	private LocationResultListener listener;
	/** 连续定位，直到stopLocation */
	private boolean keepLocating;

	/**
	 * 定位结果
	 */
	public interface LocationResultListener {
		void locationResult(AMapLocation amapLocation);

		void locationFilared();
	}

	private LocationUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized LocationUtil getInstance(Context context) {
		if (instance == null) {
			instance = new LocationUtil(context);
		}
		return instance;
	}

	/**
	 * 定位一次
	 */
	public void start(LocationResultListener listener) {
		start(false, listener);
	}

	/**
	 * 开始定位，新的监听替换原来的
	 *
	 * @param keepLocating 为true时连续定位，直到stopLocation
	 */
	public void start(boolean keepLocating, LocationResultListener listener) {
		this.listener = listener;
		this.keepLocating = keepLocating;
		if (aMapLocManager == null) {
			aMapLocManager = LocationManagerProxy.getInstance(context);
		}
		aMapLocManager.removeUpdates(this);
		aMapLocManager.requestLocationData(PROVIDER, INTERVAL, DISTANCE, this);
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
		}
	}

	/**
	 * 停止并释放定位
	 */
	public void destroy() {
		stopLocation();
		if (aMapLocManager != null) {
			aMapLocManager.destroy();
			aMapLocManager = null;
		}
		listener = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (!keepLocating) {
			stopLocation();
		}
		LocationResultListener l = listener;
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			saveLocation(amapLocation);
			if (l != null) {
				l.locationResult(amapLocation);
			}
		} else if (l != null) {
			l.locationFilared();
		}
	}

	/**
	 * 记下当前位置
	 */
	private void saveLocation(AMapLocation loc) {
		SameWayApplication.setCurrentLatitude(String.valueOf(loc.getLatitude()), context);
		SameWayApplication.setCurrentLongitude(String.valueOf(loc.getLongitude()), context);
		if (loc.getCity() != null) {
			SameWayApplication.currentCity = loc.getCity();
			SameWayApplication.currentCityPostCode = CommonUtils.getPostCodeFromJson(loc.getCity());
		}
		if (loc.getProvince() != null) {
			SameWayApplication.province = loc.getProvince();
		}
		if (loc.getDistrict() != null) {
			SameWayApplication.area = loc.getDistrict();
		}
		if (loc.getAddress() != null) {
			SameWayApplication.currentAddress = loc.getAddress();
		}
		if (loc.getCountry() != null) {
			SameWayApplication.currentCountry = loc.getCountry();
		}
		SameWayApplication.currentAltitude = loc.getAltitude();
		context.sendBroadcast(new Intent(SameWayApplication.LOCATION_SUCCESS));
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
