/*
 * Plain stand-in for the AMap map (com.amap.api.maps, not served: the served map draws with native
 * code): the map of a MapView. It keeps the camera, markers and circles (drawn by MapView), tells
 * the camera listener of every camera change (and of the first camera, once set) on the main
 * looper, and shows a marker's info window (from the InfoWindowAdapter) in the MapView.
 */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.MapContent;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public final class AMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MapContent content;
    private volatile CameraPosition camera;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    AMap(MapView view, CameraPosition camera) {
        this.view = view;
        this.camera = camera;
        this.content = new MapContent(new MapContent.Host() {
            @Override
            public void changed() {
                AMap.this.view.postInvalidate();
            }

            @Override
            public void showInfoWindow(final Marker marker) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        showWindow(marker);
                    }
                });
            }
        });
    }

    MapContent content() {
        return content;
    }

    CameraPosition camera() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        return content.addMarker(options);
    }

    public Circle addCircle(CircleOptions options) {
        return content.addCircle(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        view.postInvalidate();
        cameraChanged();
    }

    /**
     * In this stub the camera jumps at once, as in moveCamera, while AMap animates the move over
     * time before reporting the change as finished.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraListener = listener;
        cameraChanged();
    }

    private void cameraChanged() {
        main.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener l = cameraListener;
                if (l != null) {
                    CameraPosition c = camera;
                    l.onCameraChange(c);
                    l.onCameraChangeFinish(c);
                }
            }
        });
    }

    private void showWindow(final Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            return;
        }
        view.showInfoWindow(window, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
    }
}
