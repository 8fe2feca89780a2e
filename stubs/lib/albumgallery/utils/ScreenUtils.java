/*
 * Replacement of albumgallery.utils.ScreenUtils (not served): remembers the screen size of the
 * activity that opens the photo picker (albumgallery.ui.PhotoWallActivity sizes its grid by it).
 */
package albumgallery.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {

    private static int screenWidth;
    private static int screenHeight;
    private static float density = 1f;

    public static void initScreen(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int dp2px(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
