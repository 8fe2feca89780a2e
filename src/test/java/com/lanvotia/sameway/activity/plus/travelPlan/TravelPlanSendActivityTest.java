/*
 * Runs the travel-plan screen end to end under Robolectric, against the server that servers()
 * starts through StandInServer.startOnce. Each test signs in through PlusFixtures and marks the
 * first login. It then builds MainActivity with "login" set to "tutong" and builds
 * TravelPlanSendActivity from the intent MainActivity started. It taps the same three choices and
 * title_next. The first test then reads the published dynamic back from the server. The second
 * waits for the AttentionDialog, checks that follow marks stay correct while grid rows are reused
 * during scrolling, and checks which follow records reached the server.
 */
package com.lanvotia.sameway.activity.plus.travelPlan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.plus.PlusFixtures;
import com.lanvotia.sameway.config.PlayTTConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.view.dialog.AttentionDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A travel plan, opened from the home screen: reason, days and whom to meet picked, published to the server. */
@RunWith(RobolectricTestRunner.class)
public class TravelPlanSendActivityTest {

    @BeforeClass
    public static void servers() {
        // Every test in the class uses this one server, so data written by one test is still there
        // for the next.
        standin.StandInServer.startOnce();
    }

    @Test
    public void aTravelPlanIsPublished() {
        Application app = RuntimeEnvironment.getApplication();
        String me = PlusFixtures.signIn(app, "计划出行");
        // The check below expects MainActivity's setup to start TravelPlanSendActivity once this
        // flag is set, so it must be set before MainActivity is built.
        PlayTTConfig.getInstance(me, app).setFirstLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("login", "tutong")).setup().get();
        // The plan screen is built from this exact intent, so it receives every extra MainActivity
        // put on it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TravelPlanSendActivity.class.getName(), opened.getComponent().getClassName());
        final TravelPlanSendActivity plan = Robolectric.buildActivity(TravelPlanSendActivity.class, opened).setup().get();

        // The reason, setoutDayType and makeFriends values asserted further down are the ones
        // these three taps are expected to send.
        plan.findViewById(R.id.travelplan_evection).performClick();
        plan.findViewById(R.id.travelplan_mday).performClick();
        plan.findViewById(R.id.travelplan_same).performClick();
        plan.findViewById(R.id.title_next).performClick();
        // The toast is read only after the screen starts finishing, so the latest toast is the one
        // the publish produced.
        Waits.until(plan::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The dynamic is read straight from the server, not from the app. The size of 1 holds only
        // if signIn gave an account with no earlier dynamics. No tap picks the destination, so the
        // asserted city comes from what the screen sends without user input.
        JSONArray mine = PlusFixtures.post("dynamic/queryAllDynamicByUserId", "userId", me, "currentUserId", me).getJSONArray("result");
        assertEquals(1, mine.size());
        JSONObject sent = mine.getJSONObject(0);
        assertEquals("7", sent.getString("dynamicType"));
        assertEquals("北京", sent.getString("destination"));
        assertEquals("1", sent.getString("reason"));
        assertEquals("2", sent.getString("setoutDayType"));
        assertEquals("2", sent.getString("makeFriends"));
    }

    @Test
    public void theFollowDialogMarksWhomItFollows() {
        Application app = RuntimeEnvironment.getApplication();
        // more people who want to go to 北京 than the follow grid shows at once
        for (int i = 0; i < 12; i++) {
            String other = PlusFixtures.signIn(app, "也去北京" + i);
            // Setting the destination on the server is what makes each of these accounts share the
            // signed-in user's city.
            PlusFixtures.post("areabase/updateUserDestination", "userId", other, "destination", "北京");
        }
        // This account signs in after the twelve, so it is the one the activities below run as.
        final String me = PlusFixtures.signIn(app, "计划出行");
        PlayTTConfig.getInstance(me, app).setFirstLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("login", "tutong")).setup().get();
        final TravelPlanSendActivity plan = Robolectric.buildActivity(TravelPlanSendActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        plan.findViewById(R.id.travelplan_evection).performClick();
        plan.findViewById(R.id.travelplan_mday).performClick();
        plan.findViewById(R.id.travelplan_same).performClick();
        plan.findViewById(R.id.title_next).performClick();
        // With other users going to the same city, the same taps end at the follow dialog. That is
        // why the test waits for the dialog and not for the screen to finish.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof AttentionDialog);

        // everyone starts marked; the first one's mark is tapped off, then the grid is scrolled to its end:
        // each one shown keeps the mark of whether it is followed
        AttentionDialog follow = (AttentionDialog) ShadowDialog.getLatestDialog();
        final GridView grid = (GridView) follow.findViewById(R.id.gridview);
        // The id is read from adapter position 0 while the grid is still at its top, so child 0
        // below is the same person.
        String dropped = ((UserDB) grid.getItemAtPosition(0)).getUserId();
        grid.getChildAt(0).findViewById(R.id.select).performClick();
        // Each pass scrolls a third of the grid's height and idles the main looper so the layout
        // reuses rows. Child i then shows adapter item getFirstVisiblePosition() + i; for example,
        // with first visible 4, child 2 is item 6. Only the dropped user's mark should be GONE. A
        // reused row that carried its old mark would fail here.
        while (grid.getLastVisiblePosition() < grid.getCount() - 1) {
            grid.scrollListBy(grid.getHeight() / 3);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < grid.getChildCount(); i++) {
                String shown = ((UserDB) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i)).getUserId();
                assertEquals(shown.equals(dropped) ? View.GONE : View.VISIBLE,
                        grid.getChildAt(i).findViewById(R.id.select).getVisibility());
            }
        }

        follow.findViewById(R.id.query).performClick();
        // Confirming should create one follow record for each user in the grid except the one
        // unmarked.
        Waits.until(() -> standin.StandInServer.records("follow", "userId", me).size() == grid.getCount() - 1);
        // The unmarked user must have no follow record from this account.
        assertEquals(0, standin.StandInServer.records("follow", "userId", me, "friendId", dropped).size());
    }
}
