/*
 * Covers follow-ups of the visit-here screen: a leader renaming a territory, a visit read back in
 * MyRegionRecordActivity, and a new leader who leaves before any naming prompt. Users are
 * registered fresh and saved into a reset UserConfig. Every next screen is built from the intent
 * the previous one started, and the rename screen's result is handed back by hand through
 * receiveResult. The rename is also checked in the server's territory records.
 */
package com.lanvotia.sameway.activity.visitHere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.TestUsers;
import com.lanvotia.sameway.model.Sign;
import com.lanvotia.sameway.model.UserConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Visit here: the leader renames a territory; a visit shows in the visitor's records. */
@RunWith(RobolectricTestRunner.class)
public class VisitHereJobsTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    private static String signIn() {
        Application app = RuntimeEnvironment.getApplication();
        String phone = TestUsers.freshPhone();
        String id = TestUsers.register(phone, "abc123");
        UserConfig.setInstance(null);
        UserConfig user = UserConfig.getInstance(app);
        user.setUserId(id);
        user.setUserPhone(phone);
        user.save(app);
        return id;
    }

    private static VisitHereActivity visit() {
        VisitHereActivity screen = Robolectric.buildActivity(VisitHereActivity.class).setup().get();
        screen.findViewById(R.id.visithere_bt_search).performClick();
        Waits.until(() -> screen.findViewById(R.id.visithere_bt_search).getVisibility() == View.GONE);
        return screen;
    }

    private static View withText(View v, String text) {
        // A depth-first search for the first TextView whose text matches exactly. It returns null
        // when none does, so a caller that clicks the result needs the text to be present.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = withText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theLeaderRenamesHisTerritory() {
        String leader = signIn();
        VisitHereActivity screen = visit();
        screen.findViewById(R.id.visithere_bt_findinfo).performClick();
        VisitHereTerritoryInfoActivity info = Robolectric.buildActivity(VisitHereTerritoryInfoActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        View edit = info.findViewById(R.id.visithere_territoryinfo_iv_ttnameeidt);
        // The edit icon is waited for instead of assumed, since it may become visible only after
        // the info screen's data arrives.
        Waits.until(() -> edit.getVisibility() == View.VISIBLE);
        edit.performClick();
        // The rename screen is started for a result. Keeping its IntentForResult lets the same
        // request intent be passed back to the info screen below.
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        VisitHereTerritoryNameEditActivity rename = Robolectric.buildActivity(VisitHereTerritoryNameEditActivity.class,
                asked.intent).setup().get();
        ((EditText) rename.findViewById(R.id.visithere_territory_et_name)).setText("小小天地");
        rename.findViewById(R.id.title_next).performClick();
        // The rename is only sent after confirming a dialog, whose button is found by its text
        // because no id is used.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Waits.until(rename::isFinishing);

        // Robolectric does not pass results between activities built separately, so the rename
        // screen's result intent is delivered to the info screen by hand.
        shadowOf(info).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        assertEquals("小小天地", text(info, R.id.visithere_territoryinfo_tv_ttname));
        assertEquals(View.GONE, edit.getVisibility());
        // Reads the server's stored territory rows for this userId. The first one is expected to
        // carry the new name, which shows the rename was saved and not only shown.
        assertEquals("小小天地", standin.StandInServer.records("territory", "userId", leader).get(0).getString("territoryName"));
    }

    @Test
    public void aVisitShowsInTheVisitRecord() {
        signIn();
        visit();
        signIn();
        // The second user makes exactly one visit, so that visit is the one its record list must
        // show.
        VisitHereActivity screen = visit();
        String welcome = text(screen, R.id.visithere_tv_result);
        // title_next on the visit screen opens the visit records, built below from the intent it
        // started.
        screen.findViewById(R.id.title_next).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        MyRegionRecordActivity records = Robolectric.buildActivity(MyRegionRecordActivity.class, open).setup().get();
        ListView list = (ListView) records.findViewById(R.id.listview);
        // Waits for a Sign in position 0, which for this single-visit user is that visit.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && list.getAdapter().getItem(0) instanceof Sign);
        View row = list.getAdapter().getView(0, null, list);
        String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
        // The row title wraps the territory name after the prefix 访问了领地". Dropping that prefix and
        // the last character leaves the name. For example, 访问了领地"小小天地" gives 小小天地, which rebuilds
        // to 欢迎来到“小小天地”的领地!, the text the visit screen must have shown.
        assertEquals(welcome, "欢迎来到“" + title.substring("访问了领地\"".length(), title.length() - 1) + "”的领地!");
    }

    @Test
    public void aNewLeaderWhoLeavesAtOnceIsNotAskedToNameTheTerritory() {
        // a place no other case visits, so the visit makes the user its leader
        System.setProperty("amap.location", "31.240000,121.490800"); // 外滩
        try {
            signIn();
            // The controller is kept so the screen can be taken through pause, stop and destroy
            // once it shows the leader state.
            ActivityController<VisitHereActivity> controller = Robolectric.buildActivity(VisitHereActivity.class).setup();
            VisitHereActivity screen = controller.get();
            screen.findViewById(R.id.visithere_bt_search).performClick();
            Waits.until(() -> screen.findViewById(R.id.become_leader).getVisibility() == View.VISIBLE);
            controller.pause().stop().destroy();

            // A fixed three-second wait gives any delayed naming prompt time to appear before the
            // dialogs are checked. Here Waits.until only polls the clock.
            long end = System.currentTimeMillis() + 3000;
            Waits.until(() -> System.currentTimeMillis() > end);
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                // only this screen's dialogs: the other cases' screens still ask their leaders
                if (((ContextWrapper) shown.getContext()).getBaseContext() == screen) {
                    // rename_et belongs to the naming prompt, so its absence from every dialog of
                    // this screen shows no name was asked for after leaving.
                    assertNull(shown.findViewById(R.id.rename_et));
                }
            }
        } finally {
            System.clearProperty("amap.location");
        }
    }
}
