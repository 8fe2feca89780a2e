/*
 * Plays the land game screens against the StandInServer and checks each outcome on screen and in
 * the server's records. The player's position comes from the amap.location system property. signIn
 * registers a fresh user and makes it the current UserConfig user, so a second call mid-test
 * switches players. rob opens LandMainActivity, taps rob and builds the result screen from the
 * started intent. Every activity is built separately, so a screen started for a result has its
 * answer handed back by hand with receiveResult. backHome clears the position after each test, so
 * a test that sets none runs at the default position.
 */
package com.lanvotia.sameway.activity.land;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.TestUsers;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.model.UserConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The land game: rob a land, see its information, rename it, collect its coins; another player takes it over. */
@RunWith(RobolectricTestRunner.class)
public class LandJobsTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @After
    public void backHome() {
        // Keeps one test's position from leaking into the next. noTrapIsDugInTheCityOneIsIn
        // depends on this because it sets no position of its own.
        System.clearProperty("amap.location");
    }

    private static String signIn() {
        Application app = RuntimeEnvironment.getApplication();
        // Every call registers a new phone with the same password, so each player is a new account
        // with its own coins and lands.
        String phone = TestUsers.freshPhone();
        String id = TestUsers.register(phone, "abc123");
        // Dropping the held instance makes getInstance build a new config, so nothing of the
        // previous player carries over.
        UserConfig.setInstance(null);
        UserConfig user = UserConfig.getInstance(app);
        user.setUserId(id);
        user.setUserPhone(phone);
        user.save(app);
        // The shadow LocationManager reports the GPS provider as enabled to every screen opened
        // after this.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return id;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the game, waits for its coins, taps 抢领地 and opens the result screen. */
    private static LandGameResultActivity rob() {
        LandMainActivity main = Robolectric.buildActivity(LandMainActivity.class).setup().get();
        // A non-empty coin count shows the game's first load has finished before rob is tapped.
        Waits.until(() -> text(main, R.id.coin_count).length() > 0);
        main.findViewById(R.id.button_rob).performClick();
        // The rob goes through the server, so the started result screen is waited for rather than
        // read at once.
        Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        LandGameResultActivity done = Robolectric.buildActivity(LandGameResultActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // the result shows (and its button acts) a moment after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return done;
    }

    @Test
    public void aLandRobbedIsRenamedFromItsInformation() {
        System.setProperty("amap.location", "30.242900,120.150600"); // 西湖
        String lord = signIn();
        LandGameResultActivity done = rob();
        // 10000 is the code this test expects for robbing a free spot, and the title must agree
        // with it.
        assertEquals(10000, done.getIntent().getIntExtra(LandGameResultActivity.RESULT_CODE, 0));
        assertEquals("恭喜你", text(done, R.id.game_title));
        done.findViewById(R.id.button2).performClick();
        LandInfoActivity info = Robolectric.buildActivity(LandInfoActivity.class, shadowOf(done).getNextStartedActivity())
                .setup().get();
        Waits.until(() -> info.findViewById(R.id.land_name) != null && text(info, R.id.land_name).length() > 0);

        info.findViewById(R.id.land_name).performClick();
        // The rename screen is started for a result, and its request intent is kept to hand the
        // answer back later.
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        UpdateLandNameActivity rename = Robolectric.buildActivity(UpdateLandNameActivity.class, asked.intent).setup().get();
        ((EditText) rename.findViewById(R.id.content)).setText("我的小岛");
        rename.findViewById(R.id.title_next).performClick();
        // Saving asks for confirmation in a dialog, confirmed with button1. The screen finishes
        // after the server has taken the new name.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Waits.until(rename::isFinishing);
        assertEquals("我的小岛", standin.StandInServer.records("land", "userId", lord).get(0).getString("territoryName"));

        // Only this handed-back result updates info's label. Without it the label would keep the
        // old name even though the server holds the new one.
        shadowOf(info).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        assertEquals("我的小岛", text(info, R.id.land_name));
    }

    @Test
    public void collectingCoinsLeavesTheTotal() {
        System.setProperty("amap.location", "23.106400,113.324500"); // 广州塔
        String lord = signIn();
        rob();
        LandMainActivity main = Robolectric.buildActivity(LandMainActivity.class).setup().get();
        // New players show 100 coins, as in the gift test, so 90 reflects the rob. The wait also
        // proves the reopened screen has loaded.
        Waits.until(() -> "90".equals(text(main, R.id.coin_count)));
        // The toast count is taken before the click, so toasts shown earlier cannot end the wait.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.collect_coin).performClick();
        Waits.until(() -> ShadowToast.shownToastCount() > toasts);
        // The screen must show the total the server stored after collecting.
        int total = standin.StandInServer.records("user", "id", lord).get(0).getIntValue("coins");
        assertEquals(String.valueOf(total), text(main, R.id.coin_count));
    }

    @Test
    public void anotherPlayerChallengesTheLordAndTakesHisLand() {
        System.setProperty("amap.location", "34.218900,108.964300"); // 大雁塔
        String lord = signIn();
        rob();
        // The land id is read while records are still keyed by the lord. After the takeover they
        // are keyed by the challenger.
        String landId = standin.StandInServer.records("land", "userId", lord).get(0).getString("id");
        // amap.location is unchanged, so the challenger robs the very spot the lord holds.
        String challenger = signIn();
        LandGameResultActivity there = rob();
        // 9998 is the code this test expects when the spot already has a lord.
        assertEquals(9998, there.getIntent().getIntExtra(LandGameResultActivity.RESULT_CODE, 0));
        there.findViewById(R.id.button2).performClick();
        // Ownership moves only after button2 on the result. The land keeps its id and gets the
        // challenger's userId.
        Waits.until(() -> standin.StandInServer.records("land", "id", landId, "userId", challenger).size() == 1);
    }

    @Test
    public void aBuildingSearchedMovesTheDigMapThere() {
        System.setProperty("amap.location", "23.106400,113.324500"); // 广州塔: no digging in one's own city
        signIn();
        // The stored last dig position is where the dig map opens, and its district shows in
        // content.
        RuntimeEnvironment.getApplication().getSharedPreferences("dug_land_position", 0).edit()
                .putString("last_lat", "39.908823").putString("last_lon", "116.397470").commit();
        LandMainActivity main = Robolectric.buildActivity(LandMainActivity.class).setup().get();
        Waits.until(() -> text(main, R.id.coin_count).length() > 0);
        main.findViewById(R.id.button_dug).performClick();
        DugLandActivity dug = Robolectric.buildActivity(DugLandActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // dug becomes enabled only once the screen allows digging there, which it does because the
        // player stands in another city.
        Waits.until(() -> dug.findViewById(R.id.dug) != null && dug.findViewById(R.id.dug).isEnabled());
        assertTrue(text(dug, R.id.content), text(dug, R.id.content).contains("东城区"));

        dug.findViewById(R.id.search_building).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(dug).getNextStartedActivityForResult();
        SearchBuildingActivity search = Robolectric.buildActivity(SearchBuildingActivity.class, asked.intent).setup().get();
        ListView list = (ListView) search.findViewById(R.id.listview);
        // The header shows the search list is ready before the keyword is typed.
        Waits.until(() -> list.getHeaderViewsCount() > 0);
        ((EditText) search.findViewById(R.id.keyword)).setText("北京南站");
        // A count of 2 is the header at position 0 plus one tip at position 1.
        Waits.until(() -> list.getCount() == 2 && "北京南站".equals(((Tip) list.getItemAtPosition(1)).getName()));
        // Picking the tip at position 1 ends the search screen with that building as its result.
        list.performItemClick(null, 1, 1);
        assertTrue(search.isFinishing());

        // Handing that result back moves the dig map, and content then names the new district.
        shadowOf(dug).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Waits.until(() -> text(dug, R.id.content).contains("丰台区"));
    }

    @Test
    public void noTrapIsDugInTheCityOneIsIn() {
        signIn(); // located at 天安门, 北京
        RuntimeEnvironment.getApplication().getSharedPreferences("dug_land_position", 0).edit()
                .putString("last_lat", "39.908823").putString("last_lon", "116.397470").commit();
        LandMainActivity main = Robolectric.buildActivity(LandMainActivity.class).setup().get();
        Waits.until(() -> text(main, R.id.coin_count).length() > 0);
        main.findViewById(R.id.button_dug).performClick();
        DugLandActivity dug = Robolectric.buildActivity(DugLandActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // Both players' positions fall in one city here, so the screen refuses and keeps dug
        // disabled.
        Waits.until(() -> text(dug, R.id.content).equals("不能在当前所在城市挖陷阱"));
        assertFalse(dug.findViewById(R.id.dug).isEnabled());
    }

    @Test
    public void coinsGivenToAFriendFromTheFriendsList() throws Exception {
        // The friend is registered first. The second signIn makes me the current player.
        String friend = signIn();
        String me = signIn();
        // set-up: I follow the friend (straight on the stand-in server)
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.app.example:5006/tutong/app/friendRelation/insertFriendRelation")
                .openConnection();
        // The form-encoded POST makes me follow the friend. The test requires the reply to contain
        // 10000 before it goes on.
        c.setDoOutput(true);
        c.getOutputStream().write(("userId=" + me + "&friendId=" + friend).getBytes("UTF-8"));
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("10000"));

        LandMainActivity main = Robolectric.buildActivity(LandMainActivity.class).setup().get();
        // A new player starts with 100 coins.
        Waits.until(() -> "100".equals(text(main, R.id.coin_count)));
        main.findViewById(R.id.button_give_coin).performClick();
        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) friends.findViewById(R.id.listview);
        // coinCount is a private field read by reflection. 100 there means the giver's coins are
        // loaded, and a non-null first row means the friends list is in.
        Waits.until(() -> ReflectionHelpers.<Integer>getField(friends, "coinCount") == 100
                && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null);
        View row = list.getAdapter().getView(0, null, list);
        // The only friend is row 0 and shows as "user" followed by the friend's id.
        assertEquals("user" + friend, ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        row.findViewById(R.id.button).performClick();
        Dialog give = ShadowDialog.getLatestDialog();
        ((EditText) give.findViewById(R.id.content)).setText("30");
        give.findViewById(R.id.button).performClick();
        // the chat with the friend opens (earlier for-result starts of the same run come first in the queue)
        Waits.until(() -> {
            var started = shadowOf(friends).getNextStartedActivityForResult();
            return started != null && ChatActivity.class.getName().equals(started.intent.getComponent().getClassName());
        });
        // Giving 30 leaves 100 − 30 = 70 for me and 100 + 30 = 130 for the friend, both read from
        // the server.
        assertEquals(70, standin.StandInServer.records("user", "id", me).get(0).getIntValue("coins"));
        assertEquals(130, standin.StandInServer.records("user", "id", friend).get(0).getIntValue("coins"));
    }

    @Test
    public void aPlayerCaughtInATrapShowsAmongItsTourists() {
        System.setProperty("amap.location", "23.106400,113.324500"); // 广州塔: no digging in one's own city
        String trapper = signIn();
        // The stored dig position is in another city from the player's own, so digging is allowed
        // there.
        RuntimeEnvironment.getApplication().getSharedPreferences("dug_land_position", 0).edit()
                .putString("last_lat", "34.261000").putString("last_lon", "108.947000").commit();
        LandMainActivity main = Robolectric.buildActivity(LandMainActivity.class).setup().get();
        Waits.until(() -> "100".equals(text(main, R.id.coin_count)));
        main.findViewById(R.id.button_dug).performClick();
        DugLandActivity dug = Robolectric.buildActivity(DugLandActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        Waits.until(() -> dug.findViewById(R.id.dug) != null && dug.findViewById(R.id.dug).isEnabled());
        dug.findViewById(R.id.dug).performClick();
        Waits.until(() -> shadowOf(dug).peekNextStartedActivity() != null);
        LandGameResultActivity dugDone = Robolectric.buildActivity(LandGameResultActivity.class,
                shadowOf(dug).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 10000 confirms the trap was dug. dugDone is kept so its owner can reopen the trap later.
        assertEquals(10000, dugDone.getIntent().getIntExtra(LandGameResultActivity.RESULT_CODE, 0));

        // another player tries to rob the spot, steps on the trap and looks at it
        System.setProperty("amap.location", "34.261000,108.947000"); // 钟楼
        // The visitor's position equals the trap's stored position, so robbing there meets the
        // trap.
        String visitor = signIn();
        LandGameResultActivity caught = rob();
        // 9997 is the code this test expects when a rob meets a trap.
        assertEquals(9997, caught.getIntent().getIntExtra(LandGameResultActivity.RESULT_CODE, 0));
        caught.findViewById(R.id.button2).performClick();
        LandInfoActivity seen = Robolectric.buildActivity(LandInfoActivity.class, shadowOf(caught).getNextStartedActivity())
                .setup().get();
        Waits.until(() -> seen.findViewById(R.id.land_visitor) != null);

        // the trap's owner finds him among the trap's tourists
        UserConfig.getInstance().setUserId(trapper);
        // The same config's userId was just switched back to the trapper without a new signIn.
        // dugDone's button2 therefore opens the trap's information as its owner.
        dugDone.findViewById(R.id.button2).performClick();
        LandInfoActivity info = Robolectric.buildActivity(LandInfoActivity.class, shadowOf(dugDone).getNextStartedActivity())
                .setup().get();
        Waits.until(() -> info.findViewById(R.id.land_visitor) != null);
        info.findViewById(R.id.land_visitor).performClick();
        TouristActivity tourists = Robolectric.buildActivity(TouristActivity.class, shadowOf(info).getNextStartedActivity())
                .setup().get();
        ListView list = (ListView) tourists.findViewById(R.id.listview);
        // Waits until the tourists list has loaded and its first row holds data.
        Waits.until(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null);
        View row = list.getAdapter().getView(0, null, list);
        // The visitor caught a moment ago must be row 0, shown as "user" plus his id.
        assertEquals("user" + visitor, ((TextView) row.findViewById(R.id.name)).getText().toString());
    }
}
