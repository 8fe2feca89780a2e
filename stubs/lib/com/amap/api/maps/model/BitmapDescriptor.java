/*
 * Plain stand-in for the AMap map (com.amap.api.maps, not served): a marker's image, a bitmap or a
 * drawable resource.
 */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

    private Bitmap bitmap;
    private final int resource;

    BitmapDescriptor(Bitmap bitmap, int resource) {
        this.bitmap = bitmap;
        this.resource = resource;
    }

    /** The image, decoded from its resource the first time. */
    public synchronized Bitmap getBitmap(Context context) {
        if (bitmap == null && resource != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
        }
        return bitmap;
    }
}
