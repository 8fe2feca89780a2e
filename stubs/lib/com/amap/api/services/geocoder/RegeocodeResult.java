/*
 * Plain stand-in for the AMap search service (com.amap.api.services, not served): the answer to a
 * reverse geocoding question.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
