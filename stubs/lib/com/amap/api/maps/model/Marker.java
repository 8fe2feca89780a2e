/*
 * Plain stand-in for the AMap map (com.amap.api.maps, not served): a marker on the map.
 */
package com.amap.api.maps.model;

public final class Marker {

    private final MapContent map;
    volatile LatLng position;
    final BitmapDescriptor icon;
    final float anchorU;
    final float anchorV;
    final String title;
    final String snippet;
    volatile int[] pixels;

    Marker(MapContent map, MarkerOptions o) {
        this.map = map;
        this.position = o.position;
        this.icon = o.icon;
        this.anchorU = o.anchorU;
        this.anchorV = o.anchorV;
        this.title = o.title;
        this.snippet = o.snippet;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        this.pixels = null;
        map.changed();
    }

    /** Pins the marker to this point of the map view (it stays there when the map moves). */
    public void setPositionByPixels(int x, int y) {
        this.pixels = new int[]{x, y};
        map.changed();
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    /** Takes the marker off the map. */
    public void destroy() {
        map.remove(this);
    }
}
