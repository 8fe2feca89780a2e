/*
 * Wraps the AMap location manager as a single instance holding the application context. start
 * replaces the listener, removes earlier updates and requests network fixes. onLocationChanged
 * stops after the first fix unless continuous mode was asked for. It stores a good fix in
 * SameWayApplication, broadcasts LOCATION_SUCCESS and checks for a city change, and only then
 * calls the listener. destroy releases the manager, so a later start creates a new one.
 */
package com.lanvotia.sameway.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.model.UserConfig;

/**
 * 高德定位：定位成功时记下当前位置(经纬度、城市、地址)，发LOCATION_SUCCESS广播，再回调监听；
 * 已登录用户到了新的城市时发TRIP_DIALOG_SHOW广播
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
		// The application context is kept so the long-lived instance does not hold on to an
		// Activity.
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
		// Removing first keeps a single registration when start is called again while already
		// running.
		aMapLocManager.removeUpdates(this);
		// Updates come every 2000 ms or 10 m; one-shot mode simply stops after the first callback.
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
		// Stopping before handling the fix means a listener that calls start again is not undone
		// afterwards.
		if (!keepLocating) {
			stopLocation();
		}
		// The listener is read once, so the same listener gets the result even if the field
		// changes during saveLocation.
		LocationResultListener l = listener;
		// Error code 0 marks success. A null location or any other code counts as a failure, and
		// nothing is saved.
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
		// City, province, district, address and country keep their earlier values when the new fix
		// lacks them. Coordinates and altitude are always overwritten.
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
		// The broadcast goes out after all fields are stored, so receivers read the new values.
		context.sendBroadcast(new Intent(SameWayApplication.LOCATION_SUCCESS));
		tripToNewCity(loc);
	}

	/**
	 * 已登录且定位的城市不是上次记下的城市时，发TRIP_DIALOG_SHOW广播(MainActivity弹出行程框并记下新城市)；
	 * 还没记下城市时直接记下
	 */
	private void tripToNewCity(AMapLocation loc) {
		// Only signed-in users with a known city are tracked. Preferences go in a file named by
		// the MD5 of the user id, so each user keeps their own last city.
		String userId = UserConfig.getInstance().getUserId();
		if (TextUtils.isEmpty(userId) || loc.getCity() == null) {
			return;
		}
		String shareName = MD5Util.string2MD5(userId);
		String lastCityName = Utils.getInstance().getSharedPreferences(shareName, "lastCityName", "", context);
		String lat = String.valueOf(loc.getLatitude());
		String lng = String.valueOf(loc.getLongitude());
		// The first fix for this user records the city and coordinates and shows nothing.
		if (lastCityName.equals("")) {
			Utils.getInstance().editSharedPreferences(shareName, "lastCityName", loc.getCity(), context);
			Utils.getInstance().editSharedPreferences(shareName, "lastLat", lat, context);
			Utils.getInstance().editSharedPreferences(shareName, "lastLng", lng, context);
		} else if (!lastCityName.equals(loc.getCity())) {
			double lastLat = Double.parseDouble(Utils.getInstance().getSharedPreferences(shareName, "lastLat", lat, context));
			double lastLng = Double.parseDouble(Utils.getInstance().getSharedPreferences(shareName, "lastLng", lng, context));
			Intent intent = new Intent(SameWayApplication.TRIP_DIALOG_SHOW);
			intent.putExtra("startCity", lastCityName);
			intent.putExtra("endCity", loc.getCity());
			intent.putExtra("distence", Utils.getInstance().getDistance(lastLng, lastLat, loc.getLongitude(), loc.getLatitude()));
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * The platform Location callbacks are left empty; fixes arrive through the AMapLocation
	 * overload.
	 */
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
