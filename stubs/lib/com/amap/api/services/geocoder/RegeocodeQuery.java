/*
 * Plain stand-in for the AMap search service (com.amap.api.services, not served): a reverse
 * geocoding question (point, radius in metres, coordinate kind).
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint point;

    /**
     * The radius and latLonType are dropped here; AMap's query keeps both and sends them with the
     * request.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
