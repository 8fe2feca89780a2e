/*
 * Plain stand-in for the AMap location service (com.amap.api.location, not served): tells whether
 * AMap has data at a point (inside China).
 */
package com.amap.api.location;

import android.content.Context;

import com.amap.api.PlaceTable;

public class CoordinateConverter {

    public CoordinateConverter(Context context) {
    }

    public static boolean isAMapDataAvailable(double latitude, double longitude) {
        return PlaceTable.inChina(latitude, longitude);
    }
}
