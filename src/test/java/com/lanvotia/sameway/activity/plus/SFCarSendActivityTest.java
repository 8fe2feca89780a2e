/*
 * Checks how the carpool form's photo area switches. The add tile shows and the grid is hidden
 * until a photo-wall pick returns; then the tile hides and the grid shows the photos.
 * PhotoWallActivity itself is never run: the test answers the form's request directly with the
 * result the form reads.
 */
package com.lanvotia.sameway.activity.plus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import albumgallery.ui.PhotoWallActivity;

/** The carpool form's photos: the big "add" tile until a photo is picked, then the grid of photos. */
@RunWith(RobolectricTestRunner.class)
public class SFCarSendActivityTest {

    @Test
    public void pickedPhotosReplaceTheAddTile() throws Exception {
        PlusFixtures.signIn(RuntimeEnvironment.getApplication(), "车主");
        // Two photos are put on the device and copied into an ArrayList, because
        // putStringArrayListExtra takes that type.
        ArrayList<String> photos = new ArrayList<String>(PlusFixtures.photos(Color.RED, Color.GREEN));
        SFCarSendActivity form = Robolectric.buildActivity(SFCarSendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SFCarSendActivity.class).putExtra("type", "1")).setup().get();
        View addTile = form.findViewById(R.id.sfcard_send_ll_defaultimage);
        final GridView grid = (GridView) form.findViewById(R.id.sfcard_send_gsv_imagelist);
        assertEquals(View.VISIBLE, addTile.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());

        addTile.performClick();
        // The click must start PhotoWallActivity for a result; the test takes that request from
        // the activity's record of started activities.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(PhotoWallActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("code", 100).putStringArrayListExtra("paths", photos));
        // Two photos give three grid items, one more than picked. The count is waited for rather
        // than checked at once.
        Waits.until(() -> grid.getAdapter().getCount() == 3);
        assertEquals(View.GONE, addTile.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }
}
