/*
 * Plain stand-in for the AMap location service (com.amap.api.location, not served): the old
 * LocationManagerProxy API. A request answers the listener once, on the main looper, with the
 * device position from the setting (see com.amap.api.PlaceTable), unless it was removed first.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class LocationManagerProxy {

    private final Set<AMapLocationListener> listeners = new HashSet<AMapLocationListener>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /**
     * minTime and minDistance are ignored in this stub, so the listener is answered only once,
     * while AMap's proxy keeps sending updates every minTime milliseconds unless minTime is -1.
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance,
                                       AMapLocationListener listener) {
        request(provider, listener);
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    AMapLocationListener listener) {
        request(provider, listener);
    }

    public synchronized void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized void destroy() {
        listeners.clear();
    }

    /** The old API's misspelt destroy(). */
    public void destory() {
        destroy();
    }

    private synchronized void request(final String provider, final AMapLocationListener listener) {
        listeners.add(listener);
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LocationManagerProxy.this) {
                    if (!listeners.contains(listener)) {
                        return;
                    }
                }
                listener.onLocationChanged(AMapLocation.current(provider));
            }
        });
    }
}
