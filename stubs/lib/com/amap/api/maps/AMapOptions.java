/*
 * Plain stand-in for the AMap map (com.amap.api.maps, not served): how a new MapView starts (its
 * camera).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class AMapOptions {

    CameraPosition camera;

    public AMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }
}
