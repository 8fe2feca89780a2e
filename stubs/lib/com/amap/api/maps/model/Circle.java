/*
 * Plain stand-in for the AMap map (com.amap.api.maps, not served): a circle on the map.
 */
package com.amap.api.maps.model;

public final class Circle {

    final LatLng center;
    final double radius;
    final int fillColor;
    final int strokeColor;
    final float strokeWidth;

    Circle(CircleOptions o) {
        this.center = o.center;
        this.radius = o.radius;
        this.fillColor = o.fillColor;
        this.strokeColor = o.strokeColor;
        this.strokeWidth = o.strokeWidth;
    }
}
