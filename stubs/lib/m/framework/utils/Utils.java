/*
 * Replacement of ShareSDK's m.framework.utils.Utils (not served): the screen size in pixels.
 */
package m.framework.utils;

import android.content.Context;

public class Utils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
