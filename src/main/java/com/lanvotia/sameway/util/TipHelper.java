/*
 * Wraps the system vibrator in a one-shot duration form and a pattern form, both gated by a
 * private flag that nothing here changes from true.
 */
package com.lanvotia.sameway.util;

import android.content.Context;
import android.os.Vibrator;

public class TipHelper {
    private static boolean isVibrate = true;

    public TipHelper() {
    }

    public static void Vibrate(Context context, long milliseconds) {
        if (isVibrate) {
            Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(milliseconds);
        }
    }

    public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
        if (isVibrate) {
            Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // A repeat index of 1 loops the pattern from its second element; -1 plays it once.
            vib.vibrate(pattern, isRepeat ? 1 : -1);
        }
    }
}
