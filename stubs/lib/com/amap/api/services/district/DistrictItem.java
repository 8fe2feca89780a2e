/*
 * Plain stand-in for the AMap search service (com.amap.api.services, not served): a district found
 * (its centre).
 */
package com.amap.api.services.district;

import com.amap.api.services.core.LatLonPoint;

public class DistrictItem {

    private final LatLonPoint center;

    DistrictItem(LatLonPoint center) {
        this.center = center;
    }

    public LatLonPoint getCenter() {
        return center;
    }
}
