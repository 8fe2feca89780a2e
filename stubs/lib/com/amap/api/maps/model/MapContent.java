/*
 * Part of the plain stand-in for the AMap map (com.amap.api.maps, not served): what is on one map
 * (markers, circles) and how it is drawn around the camera (Web Mercator, 256 px tiles).
 */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public final class MapContent {

    /** The map that shows this content. */
    public interface Host {
        void changed();

        void showInfoWindow(Marker marker);
    }

    private final Host host;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapContent(Host host) {
        this.host = host;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(this, options);
        synchronized (this) {
            markers.add(m);
        }
        changed();
        return m;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(options);
        synchronized (this) {
            circles.add(c);
        }
        changed();
        return c;
    }

    void remove(Marker marker) {
        synchronized (this) {
            markers.remove(marker);
        }
        changed();
    }

    void changed() {
        host.changed();
    }

    void showInfoWindow(Marker marker) {
        host.showInfoWindow(marker);
    }

    /** Draws the circles and markers of a map of this size looking at camera. */
    public void draw(Canvas canvas, Context context, CameraPosition camera, int width, int height) {
        List<Marker> ms;
        List<Circle> cs;
        synchronized (this) {
            ms = new ArrayList<Marker>(markers);
            cs = new ArrayList<Circle>(circles);
        }
        double scale = 256 * Math.pow(2, camera.zoom);
        double[] centre = project(camera.target, scale);
        for (Circle c : cs) {
            if (c.center == null) {
                continue;
            }
            double[] p = project(c.center, scale);
            float x = (float) (width / 2.0 + p[0] - centre[0]);
            float y = (float) (height / 2.0 + p[1] - centre[1]);
            double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(c.center.latitude)) / scale;
            float r = (float) (c.radius / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(c.fillColor);
            canvas.drawCircle(x, y, r, paint);
            if (c.strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(c.strokeWidth);
                paint.setColor(c.strokeColor);
                canvas.drawCircle(x, y, r, paint);
            }
        }
        for (Marker m : ms) {
            float x;
            float y;
            int[] pixels = m.pixels;
            if (pixels != null) {
                x = pixels[0];
                y = pixels[1];
            } else if (m.position != null) {
                double[] p = project(m.position, scale);
                x = (float) (width / 2.0 + p[0] - centre[0]);
                y = (float) (height / 2.0 + p[1] - centre[1]);
            } else {
                continue;
            }
            Bitmap icon = m.icon != null ? m.icon.getBitmap(context) : null;
            if (icon != null) {
                canvas.drawBitmap(icon, x - m.anchorU * icon.getWidth(), y - m.anchorV * icon.getHeight(), null);
            } else {
                // A marker with no icon is drawn as a plain red dot 12 px in radius, where AMap
                // shows its default marker image.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xffe53935);
                canvas.drawCircle(x, y, 12, paint);
            }
        }
    }

    private static double[] project(LatLng p, double scale) {
        double x = (p.longitude + 180) / 360 * scale;
        double sin = Math.sin(Math.toRadians(p.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
        return new double[]{x, y};
    }
}
