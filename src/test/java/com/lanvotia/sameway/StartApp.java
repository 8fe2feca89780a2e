/*
 * Drives the app screen by screen. After building an activity it pumps the main looper, captures
 * the screen once and polls for the next started intent, whose component is then built as the next
 * activity. The walk stops after 10 screens, after about 5 s with no new screen, or when an intent
 * names no component.
 */
package com.lanvotia.sameway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanvotia.sameway.activity.FirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start command (README): the host's part only. Starts the stand-in servers, launches FirstActivity under
 * Robolectric and follows each screen the app opens, printing it and writing a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.startOnce();
        File dir = new File("target/screens");
        dir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // At most 10 screens, numbered from 1 in the file names, e.g. 1-FirstActivity.png.
        for (int n = 1; n <= 10 && activity != null; n++) {
            Intent next = null;
            // Up to 250 polls with 20 ms sleeps, roughly 5 s, for background work to start a new
            // screen.
            for (int i = 0; i < 250 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // Captured once, after the first idle, so pending layout work has run before
                // drawing.
                if (i == 0) {
                    show(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
                }
                // Each call takes the intent off Robolectric's record, so the same start is never
                // followed twice.
                next = shadowOf(app).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(20);
                }
            }
            // An intent without a component cannot be turned into a class here, so the walk ends.
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The intent is passed along so the next screen sees its extras.
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName() + " -> " + png);
        // A screen not yet laid out is only printed, since a bitmap of zero width or height cannot
        // be created.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the decor view's whole tree; native graphics mode gives real pixels.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
