package com.lanvotia.sameway;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper until a condition holds (answers from the stand-in servers come on worker threads). */
public final class Waits {

    private Waits() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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

    /** Shows the fragment (its requests go out as it is made), leaves it at once, and gives the answers 2 s to come; a named host is out of reach meanwhile. */
    public static void showAndLeave(Fragment fragment, String unreachableHost) {
        if (unreachableHost != null) {
            System.setProperty("xutils.host." + unreachableHost, "127.0.0.2");
        }
        try {
            FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
            fm.beginTransaction().add(android.R.id.content, fragment).commitNow();
            fm.beginTransaction().remove(fragment).commitNow();
            long end = System.currentTimeMillis() + 2000;
            until(() -> System.currentTimeMillis() > end);
        } finally {
            if (unreachableHost != null) {
                System.clearProperty("xutils.host." + unreachableHost);
            }
        }
    }
}
