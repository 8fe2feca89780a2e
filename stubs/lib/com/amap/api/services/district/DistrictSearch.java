/*
 * Plain stand-in for the AMap search service (com.amap.api.services, not served: its answers come
 * from AMap's servers): district search answered from the cities of the stand-in's place table
 * (com.amap.api.PlaceTable), on the main looper; an unknown name finds no district.
 */
package com.amap.api.services.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.PlaceTable;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;

public class DistrictSearch {

    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }

    private DistrictSearchQuery query;
    private OnDistrictSearchListener listener;

    public DistrictSearch(Context context) {
    }

    public void setQuery(DistrictSearchQuery query) {
        this.query = query;
    }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        this.listener = listener;
    }

    public void searchDistrictAsyn() {
        final OnDistrictSearchListener l = listener;
        ArrayList<DistrictItem> found = new ArrayList<DistrictItem>();
        String name = query != null ? query.keywords : null;
        if (name != null && !name.trim().isEmpty()) {
            for (PlaceTable.City c : PlaceTable.CITIES) {
                if (PlaceTable.cityMatches(c, name)) {
                    found.add(new DistrictItem(new LatLonPoint(c.lat, c.lng)));
                }
            }
        }
        final DistrictResult result = new DistrictResult(found);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onDistrictSearched(result);
                }
            }
        });
    }
}
