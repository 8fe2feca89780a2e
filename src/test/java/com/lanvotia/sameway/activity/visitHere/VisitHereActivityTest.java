/*
 * Exercises the visit-here screen against the server. Each case registers a fresh phone as a new
 * user, resets and saves UserConfig, then opens VisitHereActivity and taps its search button. The
 * first case visits with two users in turn, so the second arrives in the first's territory. It
 * then follows the info and visitor buttons into their screens through the intents they start. The
 * other cases cover a user id the server rejects, and a location that cannot be had, set through
 * the amap.location system property.
 */
package com.lanvotia.sameway.activity.visitHere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.TestUsers;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.VisiterModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Visit here: two players sign in at the same place; the second is welcomed to the first's
 * territory, sees its information and finds both of them among its visitors.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitHereActivityTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    private static String signIn() {
        Application app = RuntimeEnvironment.getApplication();
        String phone = TestUsers.freshPhone();
        String id = TestUsers.register(phone, "abc123");
        // Clearing the shared instance first keeps the previous case's user fields from carrying
        // over into this one.
        UserConfig.setInstance(null);
        UserConfig user = UserConfig.getInstance(app);
        user.setUserId(id);
        user.setUserPhone(phone);
        // Saved so that screens built afterwards read this user.
        user.save(app);
        return id;
    }

    /** Opens the screen and taps 到此一游; returns the screen once the answer is shown. */
    private static VisitHereActivity visit() {
        VisitHereActivity screen = Robolectric.buildActivity(VisitHereActivity.class).setup().get();
        screen.findViewById(R.id.visithere_bt_search).performClick();
        Waits.until(() -> screen.findViewById(R.id.visithere_bt_search).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void aVisitorIsWelcomedToTheTerritoryAndListedAmongItsVisitors() {
        String first = signIn();
        // The first user's visit has to be answered before the second user signs in. Only then is
        // the second welcomed to someone else's territory.
        visit();
        String second = signIn();
        VisitHereActivity screen = visit();

        // someone else's territory: welcomed, with its information and visitors to look at
        String welcome = ((TextView) screen.findViewById(R.id.visithere_tv_result)).getText().toString();
        assertTrue(welcome, welcome.startsWith("欢迎来到“"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.visithere_ll_find).getVisibility());

        screen.findViewById(R.id.visithere_bt_findinfo).performClick();
        VisitHereTerritoryInfoActivity info = Robolectric.buildActivity(VisitHereTerritoryInfoActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView name = (TextView) info.findViewById(R.id.visithere_territoryinfo_tv_ttname);
        Waits.until(() -> name.getText().length() > 0);
        // The info screen may shorten a long name with "...", so that is stripped before checking
        // that the welcome text contains it.
        assertTrue(welcome, welcome.contains(name.getText().toString().replace("...", "")));

        screen.findViewById(R.id.visithere_bt_findother).performClick();
        VisitHereOtherVisiterActivity others = Robolectric.buildActivity(VisitHereOtherVisiterActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView list = (ListView) others.findViewById(R.id.visithere_other_listView);
        List<String> visitors = new ArrayList<String>();
        // The list is gathered again on each poll, cleared first, so ids read from a partly loaded
        // adapter do not pile up.
        Waits.until(() -> {
            visitors.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object v = list.getAdapter().getItem(i);
                if (v instanceof VisiterModel.Result.Visiter_Info) {
                    visitors.add(((VisiterModel.Result.Visiter_Info) v).getUserId());
                }
            }
            return visitors.contains(first) && visitors.contains(second);
        });
    }

    @Test
    public void theServersRefusalIsShown() {
        // an account the server does not know: the visit is refused with a message
        UserConfig.setInstance(null);
        UserConfig user = UserConfig.getInstance(RuntimeEnvironment.getApplication());
        // An id the server has no user for. The server's error text is expected word for word in a
        // toast.
        user.setUserId("999999999");
        user.save(RuntimeEnvironment.getApplication());
        VisitHereActivity screen = Robolectric.buildActivity(VisitHereActivity.class).setup().get();
        screen.findViewById(R.id.visithere_bt_search).performClick();
        // Polled rather than asserted at once, because the refusal arrives with the server's
        // answer.
        Waits.until(() -> "no such user".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedLocationTakesTheWaitAway() {
        // no position to be had: the screen is given back to the user
        signIn();
        // With "none" no position is had, as the case comment says. Clearing it in finally keeps
        // it from reaching other cases.
        System.setProperty("amap.location", "none");
        try {
            VisitHereActivity screen = Robolectric.buildActivity(VisitHereActivity.class).setup().get();
            screen.findViewById(R.id.visithere_bt_search).performClick();
            // Taken right after the tap, this is the waiting dialog. Idling the main looper runs
            // what has been queued, including the failed location, after which the dialog must be
            // gone.
            Dialog waiting = ShadowDialog.getLatestDialog();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(waiting.isShowing());
        } finally {
            System.clearProperty("amap.location");
        }
    }
}
