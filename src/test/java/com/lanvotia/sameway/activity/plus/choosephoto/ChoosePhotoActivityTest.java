/*
 * Drives the photo picker through the full-screen browser and back. Tapping a grid photo starts
 * PhotoBrowserActivity for a result, and ticking and confirming there finishes the browser. The
 * browser's result, handed back, makes the picker finish with code 1000 and the ticked path. Every
 * intent that crosses screens goes through PlusFixtures.delivered, so each screen sees a copy, as
 * on a device.
 */
package com.lanvotia.sameway.activity.plus.choosephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.plus.PlusFixtures;
import com.lanvotia.sameway.activity.plus.choosephoto.util.PhotoBrowserActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Picking a photo through the full-screen browser: the photo tapped is the one ticked there and returned. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePhotoActivityTest {

    @Test
    public void aPhotoTickedInTheBrowserIsPicked() throws Exception {
        List<String> photos = PlusFixtures.photos(Color.RED, Color.GREEN, Color.BLUE);
        ChoosePhotoActivity picker = Robolectric.buildActivity(ChoosePhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChoosePhotoActivity.class).putExtra("maxcount", 6)).setup().get();
        final GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        // Three photos plus the first tile give four children; the wait covers the grid filling
        // after setup.
        Waits.until(() -> grid.getAdapter() != null && grid.getChildCount() == 4);

        // newest first after the camera tile: the second photo shown is the middle one
        grid.getChildAt(2).findViewById(R.id.id_item_image).performClick();
        ShadowActivity.IntentForResult look = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(PhotoBrowserActivity.class.getName(), look.intent.getComponent().getClassName());
        // The browser is built from a parcelled copy of the picker's request, not from the same
        // Intent object.
        PhotoBrowserActivity browser = Robolectric.buildActivity(PhotoBrowserActivity.class, PlusFixtures.delivered(look.intent)).setup().get();
        // Second of three: the browser opens on the photo that was tapped.
        assertEquals("2/3", ((TextView) browser.findViewById(R.id.bottom_count)).getText().toString());
        browser.findViewById(R.id.bottom_select).performClick();
        // One photo ticked out of the picker's limit of 6.
        assertEquals("确定(1/6)", ((TextView) browser.findViewById(R.id.title_ok)).getText().toString());
        browser.findViewById(R.id.title_ok).performClick();
        assertTrue(browser.isFinishing());

        // The browser's result code and a copy of its data are handed to the picker, as if the
        // system returned them.
        shadowOf(picker).receiveResult(look.intent, shadowOf(browser).getResultCode(),
                PlusFixtures.delivered(shadowOf(browser).getResultIntent()));
        assertTrue(picker.isFinishing());
        assertEquals(1000, shadowOf(picker).getResultCode());
        List<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("paths");
        assertEquals(1, picked.size());
        // Newest first puts IMG_2, IMG_1, IMG_0 after the first tile, so child 2 is IMG_1, which
        // is index 1 of the list photos returned.
        assertEquals(photos.get(1), picked.get(0));
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
    }
}
