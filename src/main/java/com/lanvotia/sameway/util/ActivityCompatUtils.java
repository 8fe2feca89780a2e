/*
 * Starts activities with a shared-element scene transition where the platform supports it.
 * startActivitySenceTransion builds Lollipop options that link the given view to the
 * transitionNameViewImage string, and both overloads of startActivtiy fall back to a plain
 * startActivity when the options are null or the SDK is older.
 */
package com.lanvotia.sameway.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.lanvotia.sameway.R;

public class ActivityCompatUtils {
    public static void startActivitySenceTransion(Activity context, Intent intent, View view) {

        ActivityOptions option = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The string resource is the transition name that the target activity must use for the
            // matching view.
            option = ActivityOptions.makeSceneTransitionAnimation(context, view, context.getString(R.string.transitionNameViewImage));

        }
        startActivtiy(context, intent, option);
    }

    public static void startActivtiy(Context context, Intent intent, ActivityOptions options) {
        // Options built elsewhere are still ignored below Lollipop, because toBundle is only
        // passed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP&&options!=null) {
            context.startActivity(intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    public static void startActivtiy(Context context, Intent intent) {
        startActivtiy(context, intent, null);
    }
}
