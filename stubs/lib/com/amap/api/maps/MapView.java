/*
 * Plain stand-in for the AMap map (com.amap.api.maps, not served: the served map draws with native
 * code): a view that draws its map's circles and markers on a plain ground around the camera, and
 * shows an info window above its centre. The lifecycle calls have nothing to do.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.PlaceTable;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {

    private static final CameraPosition DEFAULT_CAMERA = new CameraPosition(
            new LatLng(PlaceTable.CITIES.get(0).lat, PlaceTable.CITIES.get(0).lng), 10);

    private AMap map;
    private final FrameLayout infoWindow;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setBackgroundColor(0xffede8dc);
        infoWindow = new FrameLayout(context);
        addView(infoWindow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public MapView(Context context, AMapOptions options) {
        this(context);
        if (options != null && options.camera != null) {
            map = new AMap(this, options.camera);
        }
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this, DEFAULT_CAMERA);
        }
        return map;
    }

    /**
     * This does nothing in this stub, while AMap's MapView must get onCreate before its map shows;
     * here getMap() builds the map on its first call, whatever lifecycle calls came before.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    void showInfoWindow(View window, OnClickListener onClick) {
        ViewGroup parent = (ViewGroup) window.getParent();
        if (parent != null) {
            parent.removeView(window);
        }
        infoWindow.removeAllViews();
        infoWindow.addView(window);
        infoWindow.setOnClickListener(onClick);
        infoWindow.bringToFront();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // the info window stands above the centre of the map
        int w = infoWindow.getMeasuredWidth();
        int h = infoWindow.getMeasuredHeight();
        // AMap places the window above the marker it belongs to; this stub always places it above
        // the centre of the view.
        int x = (right - left - w) / 2;
        int y = Math.max(0, (bottom - top) / 2 - h);
        infoWindow.layout(x, y, x + w, y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        AMap m = map;
        if (m != null) {
            m.content().draw(canvas, getContext(), m.camera(), getWidth(), getHeight());
        }
    }
}
