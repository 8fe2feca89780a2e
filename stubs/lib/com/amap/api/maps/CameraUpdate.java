/*
 * Plain stand-in for the AMap map (com.amap.api.maps, not served): a change of the camera (a new
 * centre, a new zoom, or both).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition(target != null ? target : camera.target, zoom != null ? zoom : camera.zoom);
    }
}
