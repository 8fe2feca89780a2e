/*
 * Plain stand-in for the AMap search service (com.amap.api.services, not served: its answers come
 * from AMap's servers): POI search answered from the stand-in's place table
 * (com.amap.api.PlaceTable). A place matches when its name or address holds the keyword (an empty
 * keyword matches all), its type is one of the "|"-separated type codes (none given: any), it is
 * in the city (none given: any) and, with a bound, within the bound's radius (nearest first if
 * asked). The page asked for is answered on the main looper with code 1000 (success).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.PlaceTable;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword;
        final String type;
        final String city;
        int pageSize = 20;
        int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.type = type == null ? "" : type;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;
        final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        final PoiResult result = new PoiResult(query, search());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onPoiSearched(result, 1000);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() {
        List<String> types = query.type.isEmpty() ? null : Arrays.asList(query.type.split("\\|"));
        List<PlaceTable.Place> found = new ArrayList<PlaceTable.Place>();
        for (PlaceTable.Place p : PlaceTable.PLACES) {
            if (!query.keyword.isEmpty() && !p.name.contains(query.keyword)
                    && !p.formatAddress().contains(query.keyword)) {
                continue;
            }
            if (types != null && !types.contains(p.type)) {
                continue;
            }
            if (!PlaceTable.cityMatches(p.city, query.city)) {
                continue;
            }
            if (bound != null && distance(p) > bound.radius) {
                continue;
            }
            found.add(p);
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(found, new Comparator<PlaceTable.Place>() {
                @Override
                public int compare(PlaceTable.Place a, PlaceTable.Place b) {
                    return Double.compare(distance(a), distance(b));
                }
            });
        }
        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        int from = Math.max(0, query.pageNum) * query.pageSize;
        for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
            PlaceTable.Place p = found.get(i);
            page.add(new PoiItem(p.name, p.district + p.street, p.city.name, new LatLonPoint(p.lat, p.lng)));
        }
        return page;
    }

    private double distance(PlaceTable.Place p) {
        return PlaceTable.distance(bound.center.getLatitude(), bound.center.getLongitude(), p.lat, p.lng);
    }
}
