/*
 * Follows choosing a post's place on the map screen. The send screen first finds its place, then
 * opens GeoFenceActivity for a result. The third listed place is tapped, turns blue and is
 * confirmed. That result, handed back, must become the text of tv_location, with the city kept as
 * the view's tag.
 */
package com.lanvotia.sameway.activity.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The place of a post: the map screen lists the places near the position; the one tapped is marked and becomes the post's place. */
@RunWith(RobolectricTestRunner.class)
public class GeoFenceActivityTest {

    /**
     * Runs once before the test, so sign-in and the place search can reach the server.
     */
    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Test
    public void aPlaceNearbyBecomesThePostsPlace() {
        PlusFixtures.signIn(RuntimeEnvironment.getApplication(), "选地点");
        DynamicSendActivity send = Robolectric.buildActivity(DynamicSendActivity.class).setup().get();
        final TextView place = (TextView) send.findViewById(R.id.tv_location);
        // Waits until the place has left its placeholder, so the map screen opens with a known
        // position.
        Waits.until(() -> !"显示位置".equals(place.getText().toString()));

        send.findViewById(R.id.rl_location).performClick();
        ShadowActivity.IntentForResult map = shadowOf(send).getNextStartedActivityForResult();
        GeoFenceActivity geo = Robolectric.buildActivity(GeoFenceActivity.class, map.intent).setup().get();
        final ListView places = (ListView) geo.findViewById(R.id.id_list_view_usal_place_search);
        // Waits for an adapter and more than two rows, so row index 2 exists before it is read and
        // tapped.
        Waits.until(() -> places.getAdapter() != null && places.getChildCount() > 2);
        // The place's name is captured before the tap, so the send screen can be checked against
        // exactly this row.
        String picked = ((TextView) places.getChildAt(2).findViewById(R.id.item_usal_place_search)).getText().toString();
        places.getChildAt(2).findViewById(R.id.item_layout_place).performClick();
        // The tapped row's text turning Color.BLUE marks it as selected; the test waits because
        // the change may come after the click.
        Waits.until(() -> ((TextView) places.getChildAt(2).findViewById(R.id.item_usal_place_search)).getCurrentTextColor() == Color.BLUE);
        geo.findViewById(R.id.title_next).performClick();
        assertTrue(geo.isFinishing());
        // The map screen returns its own result code RESULT_OK_POI, not Activity.RESULT_OK.
        assertEquals(GeoFenceActivity.RESULT_OK_POI, shadowOf(geo).getResultCode());

        shadowOf(send).receiveResult(map.intent, shadowOf(geo).getResultCode(), shadowOf(geo).getResultIntent());
        assertEquals(picked, place.getText().toString());
        // The visible text becomes the picked place, while the city "北京" is kept in the view's
        // tag.
        assertEquals("北京", place.getTag());
    }
}
