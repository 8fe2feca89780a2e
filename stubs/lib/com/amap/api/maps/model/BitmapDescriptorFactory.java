/*
 * Plain stand-in for the AMap map (com.amap.api.maps, not served): makes marker images.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, 0);
    }

    public static BitmapDescriptor fromResource(int resource) {
        return new BitmapDescriptor(null, resource);
    }
}
