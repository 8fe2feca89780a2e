package com.lanvotia.sameway.activity.mine;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** About shows the app's version and checks for an update: none, or the newer one the server offers. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    private static String text(AboutActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionAndLatest() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version line is shown at once, while the update check result arrives later and is
        // waited for.
        assertEquals("途同 2.4.0", text(about, R.id.about_version));
        Waits.until(() -> "已是最新版本".equals(text(about, R.id.version)));
    }

    @Test
    public void findsNewerVersion() {
        // Set before the activity is built, so the update check made when the screen starts
        // already sees the offered version.
        System.setProperty("standin.offeredVersion", "2.5.0");
        try {
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            Waits.until(() -> "发现最新版本".equals(text(about, R.id.version)));
            assertEquals(View.VISIBLE, about.findViewById(R.id.view_new_version).getVisibility());
            // Tapping new_version opens the update dialog; its update_message is read from the
            // latest dialog's decor view.
            about.findViewById(R.id.new_version).performClick();
            TextView message = (TextView) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.update_message);
            assertEquals("新版本 2.5.0", message.getText().toString());
        } finally {
            // Cleared even if an assertion fails, so no other test sees a newer version on offer.
            System.clearProperty("standin.offeredVersion");
        }
    }
}
