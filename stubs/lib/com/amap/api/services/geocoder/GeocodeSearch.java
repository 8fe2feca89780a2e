/*
 * Plain stand-in for the AMap search service (com.amap.api.services, not served: its answers come
 * from AMap's servers): reverse geocoding answered from the stand-in's place table
 * (com.amap.api.PlaceTable): the address of the nearest table place, on the main looper, with code
 * 0 (the success code the app's geocoding callers check).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.PlaceTable;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        final RegeocodeResult result = new RegeocodeResult(address(query.point.getLatitude(), query.point.getLongitude()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onRegeocodeSearched(result, 0);
                }
            }
        });
    }

    static RegeocodeAddress address(double lat, double lng) {
        if (!PlaceTable.inChina(lat, lng)) {
            return new RegeocodeAddress("", "", "", "", "");
        }
        PlaceTable.Place p = PlaceTable.nearest(lat, lng);
        return new RegeocodeAddress(p.formatAddress(), p.city.province, p.city.name, p.city.cityCode, p.district);
    }
}
