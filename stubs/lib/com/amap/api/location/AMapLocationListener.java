/*
 * Plain stand-in for the AMap location service (com.amap.api.location, not served): hears
 * positions from LocationManagerProxy (the old API, where it is also an Android LocationListener).
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);

    @Override
    default void onLocationChanged(Location location) {
    }

    @Override
    default void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    default void onProviderEnabled(String provider) {
    }

    @Override
    default void onProviderDisabled(String provider) {
    }
}
