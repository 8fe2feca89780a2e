/*
 * Polls a condition on the test thread, running pending main-looper work before each check so
 * results posted back by worker threads are handled first; it gives up with an AssertionError
 * after 60 s.
 */
package com.lanvotia.sameway;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper until a condition holds (answers from the stand-in servers come on worker threads). */
public final class Waits {

    private Waits() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so a condition already true returns after one pass; idle runs
            // only what is due now, so delayed posts run only if the condition itself advances the
            // clock.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 60 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
