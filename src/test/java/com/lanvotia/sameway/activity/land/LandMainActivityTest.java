/*
 * Runs the land game end to end under Robolectric, against the StandInServer that is started once
 * for the class. A freshly registered user is saved into UserConfig. The land screen opens and
 * must show 100 coins, and a trap is dug in the city handed back from the destination picker.
 * After the result screen, the trap's saved position must appear among the markers of the next
 * dig's map. The first row of the coin record must then show 90 coins and the 10-coin cost. Every
 * check that depends on a server reply polls through Waits.until rather than asserting once.
 */
package com.lanvotia.sameway.activity.land;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MapContent;
import com.amap.api.maps.model.Marker;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.TestUsers;
import com.lanvotia.sameway.activity.mine.setting.NewsDestinationActivity;
import com.lanvotia.sameway.model.UserConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The land game: a player digs a trap in the city he picks; it shows on the map of the game and
 * its cost in the coin records.
 */
@RunWith(RobolectricTestRunner.class)
public class LandMainActivityTest {

    /**
     * Runs before any test in the class, so the screens' requests have a server to reach.
     */
    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    /** Where the markers of a map stand (read from the map stand-in, which keeps them to itself). */
    private static List<LatLng> markers(AMap map) throws Exception {
        // AMap exposes its content only through a non-public method, and MapContent and Marker
        // keep their lists and positions in private fields, so all three are opened with
        // setAccessible.
        Method content = AMap.class.getDeclaredMethod("content");
        content.setAccessible(true);
        Field all = MapContent.class.getDeclaredField("markers");
        all.setAccessible(true);
        Field position = Marker.class.getDeclaredField("position");
        position.setAccessible(true);
        List<LatLng> at = new ArrayList<LatLng>();
        // The loop runs over a copy of the markers list, so a marker the map adds while the loop
        // is running cannot disturb it.
        for (Object m : new ArrayList<Object>((List<?>) all.get(content.invoke(map)))) {
            // Markers without a position are skipped, so the returned list holds only real
            // coordinates for the later contains check.
            if (position.get(m) != null) {
                at.add((LatLng) position.get(m));
            }
        }
        return at;
    }

    /**
     * Returns an empty string when the view is not there yet, so a polled condition keeps waiting
     * instead of throwing a NullPointerException.
     */
    private static String text(Activity screen, int id) {
        View v = screen.findViewById(id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    @Test
    public void aTrapDugShowsOnTheMapAndInTheCoinRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = TestUsers.freshPhone();
        String id = TestUsers.register(phone, "abc123");
        // Drops the cached UserConfig, so getInstance builds a fresh one; save then makes the new
        // user the one that the screens read.
        UserConfig.setInstance(null);
        UserConfig user = UserConfig.getInstance(app);
        user.setUserId(id);
        user.setUserPhone(phone);
        user.save(app);
        // Turns the GPS provider on in Robolectric's LocationManager before any screen reads the
        // location state.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        LandMainActivity main = Robolectric.buildActivity(LandMainActivity.class).setup().get();
        // A new user starts with 100 coins; the coin record later expects 90, after the trap's
        // cost of 10.
        Waits.until(() -> "100".equals(text(main, R.id.coin_count)));

        // the first trap: the player picks the city, the map goes there, he digs at its centre
        main.findViewById(R.id.button_dug).performClick();
        // The dig button asks for a city with startActivityForResult, and the test answers in the
        // picker's place with the "result" extra.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewsDestinationActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("result", "成都市"));
        // Once the city is received, the land screen starts DugLandActivity, which is built from
        // that same intent.
        DugLandActivity dug = Robolectric.buildActivity(DugLandActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // The dig button is clicked only after it exists and is enabled.
        Waits.until(() -> dug.findViewById(R.id.dug) != null && dug.findViewById(R.id.dug).isEnabled());
        // The address text must begin with the province and the picked city, which shows the map
        // moved there; the text is also the failure message.
        assertTrue(text(dug, R.id.content), text(dug, R.id.content).startsWith("四川省成都市"));
        dug.findViewById(R.id.dug).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity below
        // still receives it.
        Waits.until(() -> {
            Intent next = shadowOf(dug).peekNextStartedActivity();
            return next != null && LandGameResultActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent result = shadowOf(dug).getNextStartedActivity();
        // The value 0 is the default for a missing extra, so the result must carry RESULT_CODE
        // 10000 explicitly.
        assertEquals(10000, result.getIntExtra(LandGameResultActivity.RESULT_CODE, 0));
        LandGameResultActivity done = Robolectric.buildActivity(LandGameResultActivity.class, result).setup().get();
        // Advances the main looper by one second, so work the result screen posts with a delay has
        // run before its title is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("恭喜你", text(done, R.id.game_title));

        // back on the game, the map of the next dig shows the trap where it was dug
        String lat = app.getSharedPreferences("dug_land_position", 0).getString("last_lat", "");
        String lon = app.getSharedPreferences("dug_land_position", 0).getString("last_lon", "");
        LatLng trap = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        // The same dig button is clicked again, and the next DugLandActivity's map is searched for
        // the saved position.
        main.findViewById(R.id.button_dug).performClick();
        DugLandActivity again = Robolectric.buildActivity(DugLandActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        Waits.until(() -> {
            try {
                // The contains check depends on LatLng equality, so the marker must sit at exactly
                // the saved latitude and longitude.
                return markers(again.aMap).contains(trap);
            } catch (Exception e) {
                // Wrapped because the polled lambda cannot throw the checked exceptions of the
                // reflection in markers.
                throw new AssertionError(e);
            }
        });

        // the coin record: the total and the cost of the trap
        main.findViewById(R.id.tip).performClick();
        // The tip view opens the coin record.
        CoinRecordActivity record = Robolectric.buildActivity(CoinRecordActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        ListView list = (ListView) record.findViewById(R.id.listview);
        // The first row is built only after the adapter holds a non-null first item, so getView
        // has data to show.
        Waits.until(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null);
        View row = list.getAdapter().getView(0, null, list);
        // The total is 100 minus 10 for the trap, and the row's label carries the same cost of
        // -10.
        assertEquals("90", ((TextView) row.findViewById(R.id.coin)).getText().toString());
        assertEquals("挖陷阱 -10", ((TextView) row.findViewById(R.id.tv_coin)).getText().toString());
    }
}
