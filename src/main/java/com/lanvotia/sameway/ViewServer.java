/*
 * Keeps one process-wide record of activity decor views, each mapped to its activity class name,
 * and tracks which one is focused. Activities are added through setFocusedWindow and dropped
 * through removeWindow. Every method is synchronized, so calls from different threads see a
 * consistent map and focus.
 */
package com.lanvotia.sameway;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 调试用：记录应用里显示中的窗口(界面的根视图)和当前获得焦点的窗口，供查看视图层级。
 */
public class ViewServer {

    private static ViewServer sServer;

    private final Map<View, String> mWindows = new HashMap<View, String>();
    private View mFocusedWindow;

    private ViewServer() {
    }

    public static synchronized ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer();
        }
        return sServer;
    }

    /** 记下界面的窗口并设为当前焦点窗口 */
    public synchronized void setFocusedWindow(Activity activity) {
        View view = activity.getWindow().getDecorView();
        mWindows.put(view, activity.getClass().getName());
        mFocusedWindow = view;
    }

    /** 界面销毁时去掉它的窗口 */
    public synchronized void removeWindow(Activity activity) {
        View view = activity.getWindow().getDecorView();
        mWindows.remove(view);
        // Compares by reference, so focus is cleared only when the removed decor view is the
        // focused one.
        if (mFocusedWindow == view) {
            mFocusedWindow = null;
        }
    }
}
