/*
 * Plain stand-in for the Umeng social share service (com.umeng.socialize, not served): its log
 * helper, written to the Android log.
 */
package com.umeng.socialize.utils;

public class Log {

    private static final String TAG = "umeng.socialize";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
