/*
 * Walks the carpool screens under Robolectric against a server started once for the class,
 * switching the signed-in account by rewriting UserConfig between steps. The first test carries
 * one ride from the send screen through the list, the search and the ride page to the driver's
 * sign-up table, building each screen from the intent the previous one started. The second seeds
 * twelve sign-ups through direct API calls and pages through them. The third checks that a missing
 * destination stops the send. Helpers pick cities by dragging a wheel with synthetic touch events,
 * find views by their text and locate a ride by its content.
 */
package com.lanvotia.sameway.activity.sfCar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.TestUsers;
import com.lanvotia.sameway.activity.square.SquareUsers;
import com.lanvotia.sameway.model.SFCarBaoMingModel;
import com.lanvotia.sameway.model.SFCarInfoModel;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.view.WheelView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Carpool: a driver publishes a ride with a waypoint; another user finds it through the search,
 * signs up on its page and then shows among the sign-ups of the driver's ride. A ride without a
 * destination is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SFCarActivityTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    /** A fresh account, signed in on the device; returns its id. */
    private static String signIn(String nickName) {
        String phone = TestUsers.freshPhone();
        String id = TestUsers.register(phone, "abc123");
        useAccount(id, phone, nickName);
        return id;
    }

    private static void useAccount(String id, String phone, String nickName) {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the held instance makes getInstance(app) build a new one instead of editing the
        // previous account's. save stores it for the screens built afterwards.
        UserConfig.setInstance(null);
        UserConfig user = UserConfig.getInstance(app);
        user.setUserId(id);
        user.setUserPhone(phone);
        user.setNickName(nickName);
        user.save(app);
    }

    /**
     * Searches depth-first from v for the first TextView whose text equals text exactly, and
     * returns null if none matches. Callers tap the result or assert it is non-null.
     */
    private static View withText(View v, String text) {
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

    /** Taps a city field, turns the province wheel on by {@code provinces} and confirms. */
    private static void pickCity(Activity screen, int field, int provinces) {
        screen.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Waits.until(dialog::isShowing);
        if (provinces > 0) {
            WheelView wheel = (WheelView) dialog.findViewById(R.id.picker_year);
            // The drag starts at the wheel's vertical middle and moves up one row height per
            // province. With rows 40 high and provinces 3 it moves 120 up, and the selected
            // position must then be 3.
            float middle = wheel.getHeight() / 2f;
            float step = wheel.getChildAt(0).getHeight() * provinces;
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, middle, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, middle - step, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, middle - step, 0));
            assertEquals(provinces, wheel.getSelectedItemPosition());
            // the city wheel follows the province a second after the wheel stops
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // button1 is the dialog's positive button; with provinces 0 it confirms the wheel's
        // initial choice.
        dialog.findViewById(android.R.id.button1).performClick();
    }

    /**
     * Taps a role button and builds the send screen from the intent it started, after checking
     * that the intent targets SFCarSendActivity.
     */
    private static SFCarSendActivity sendScreen(int roleButton) {
        SFCarSelectChengKeOrCheZhu select = Robolectric.buildActivity(SFCarSelectChengKeOrCheZhu.class).setup().get();
        select.findViewById(roleButton).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(SFCarSendActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SFCarSendActivity.class, next).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the index of the first SFCarInfoModel whose content equals the text, or -1. Header
     * and footer entries of other types are skipped.
     */
    private static int position(ListView list, String content) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SFCarInfoModel && content.equals(((SFCarInfoModel) item).getContent())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aRidePublishedIsFoundAndSignedUpFor() {
        String driver = signIn("老王");
        String driverPhone = UserConfig.getInstance().getUserPhone();
        // The driver id makes the content unique, so position finds this ride and no other.
        String content = "周末回老家，顺路可以带两位朋友 " + driver;

        // the driver publishes: 北京市 via 杭州市 to 上海市, three seats
        SFCarSendActivity send = sendScreen(R.id.sfCar_CheZhu);
        // Province steps 0, 3 and 1 give 北京市, 杭州市 and 上海市, as the asserts below check.
        pickCity(send, R.id.sfcard_send_tv_startcity, 0);
        pickCity(send, R.id.sfcard_send_tv_addwaycity, 3);
        pickCity(send, R.id.sfcard_send_tv_endcity, 1);
        assertEquals("北京市", text(send, R.id.sfcard_send_tv_startcity));
        assertEquals("上海市", text(send, R.id.sfcard_send_tv_endcity));
        ListView ways = (ListView) send.findViewById(R.id.sfcard_send_list_pathways);
        // The waypoint lands in the pathways list rather than in a text field.
        assertEquals("杭州市", ways.getAdapter().getItem(0));
        ((EditText) send.findViewById(R.id.sfcard_send_et_username)).setText("王师傅");
        ((EditText) send.findViewById(R.id.sfcard_send_et_emptyseatnumber)).setText("3");
        ((EditText) send.findViewById(R.id.sfcard_send_et_descriptioncontent)).setText(content);
        send.findViewById(R.id.sfcard_send_bt_submit).performClick();
        // Submitting is complete once the send screen is finishing.
        Waits.until(send::isFinishing);

        // a passenger searches rides from 北京市 to 上海市 and opens it
        String passenger = signIn("小李");
        // The passenger is signed in before the list is built, so the list and the later sign-up
        // act as 小李.
        SFCarActivity list = Robolectric.buildActivity(SFCarActivity.class).setup().get();
        ListView rides = (ListView) list.findViewById(R.id.sfcar_list_lmlv_message);
        // the list's own first page (newest first) answers before the search, so it can't land after it
        Waits.until(() -> position(rides, content) >= 0);
        list.findViewById(R.id.title_filter).performClick();
        // The search screen is built from the intent that the filter tap started.
        Intent searchIntent = shadowOf(list).getNextStartedActivity();
        SFCarSearchActivity search = Robolectric.buildActivity(SFCarSearchActivity.class, searchIntent).setup().get();
        pickCity(search, R.id.sfcar_search_tx_startcity, 0);
        pickCity(search, R.id.sfcar_search_tx_endcity, 1);
        search.findViewById(R.id.sfcar_search_bt_submit).performClick();
        // Waits for the search to bring the ride back into the same list.
        Waits.until(() -> position(rides, content) >= 0);
        // Every ride listed must leave from 北京市, showing that the list now holds the search's
        // answer.
        for (int i = 0; i < rides.getAdapter().getCount(); i++) {
            Object ride = rides.getAdapter().getItem(i);
            if (ride instanceof SFCarInfoModel) {
                assertEquals("北京市", ((SFCarInfoModel) ride).getDepaPlace());
            }
        }
        int at = position(rides, content);
        // Clicking at the adapter position opens the ride page, whose intent is read next.
        rides.performItemClick(null, at, at);
        Intent infoIntent = shadowOf(list).getNextStartedActivity();
        SFCarInfoActivity info = Robolectric.buildActivity(SFCarInfoActivity.class, infoIntent).setup().get();
        // the page's own answers (the ride again, its sign-ups) come first: a late one would undo the sign-up's
        Waits.until(() -> "加入行程".equals(text(info, R.id.sfCarInfo_iv_joinType))
                && "杭州".equals(text(info, R.id.sfCarInfo_tv_chezhu_tujingchengshi))
                && "暂时没人加入哦~".equals(text(info, R.id.empty_view))
                && ReflectionHelpers.<Boolean>getField(info, "isLoadImage"));

        // signs up, asking the driver to get in touch
        info.findViewById(R.id.sfCarInfo_ll_join).performClick();
        // The join tap opens a dialog of choices, and the option asking the driver to get in touch
        // is picked by its text.
        Dialog choose = ShadowDialog.getLatestDialog();
        withText(choose.getWindow().getDecorView(), "通知对方尽快联系我").performClick();
        // 已加入 followed by the count 1人愿意加入 shows the sign-up was stored and counted.
        Waits.until(() -> "已加入".equals(text(info, R.id.sfCarInfo_iv_joinType)));
        assertEquals("1人愿意加入", text(info, R.id.empty_view));

        // the driver finds the passenger among the sign-ups of the ride (my rides, the ride's page)
        useAccount(driver, driverPhone, "老王");
        // Built after UserConfig has been switched back to the driver, so my rides lists the
        // driver's rides.
        SFCarMineActivity mine = Robolectric.buildActivity(SFCarMineActivity.class).setup().get();
        ListView myRides = (ListView) mine.findViewById(R.id.sfcar_mine_lmlv_list);
        Waits.until(() -> position(myRides, content) >= 0);
        int mineAt = position(myRides, content);
        myRides.performItemClick(null, mineAt, mineAt);
        SFCarInfoActivity page = Robolectric.buildActivity(SFCarInfoActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        Waits.until(() -> "1人愿意加入".equals(text(page, R.id.empty_view)));
        // The join manager entry is visible on the driver's own ride page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.sfCarInfo_ll_joinManager).getVisibility());
        page.findViewById(R.id.sfCarInfo_ll_joinManager).performClick();
        SFCarJoinTableActivity joined = Robolectric.buildActivity(SFCarJoinTableActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ListView people = (ListView) joined.findViewById(R.id.sfcar_join_people_list);
        Waits.until(() -> people.getAdapter().getCount() > 0 && people.getAdapter().getItem(0) != null);
        // The row is built straight from the adapter, so its text can be read whether or not the
        // list has laid it out.
        View row = people.getAdapter().getView(0, null, people);
        // The expected name is user followed by the passenger id, not the nickname 小李 that
        // useAccount kept only on the device.
        assertEquals("user" + passenger, ((TextView) row.findViewById(R.id.sfcar_joinInfo_tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sfcar_joinInfo_tv_phone).getVisibility());
    }

    @Test
    public void theSignUpsOfABusyRideListEachPersonOnce() {
        String driver = signIn("老陈");
        // The ride is created straight through the API, and its id is read from result.id without
        // any screen.
        String ride = SquareUsers.api("freeRide/insertFreeRideInfo", "userId", driver, "type", "1")
                .getJSONObject("result").getString("id");
        // Twelve sign-ups is more than the first page of ten, so listing them all takes a second
        // page.
        for (int i = 0; i < 12; i++) {
            String passenger = TestUsers.register(TestUsers.freshPhone(), "abc123");
            SquareUsers.api("freeRideComment/applyFreeRide", "freeRideId", ride, "applyUserId", passenger);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SFCarJoinTableActivity.class)
                .putExtra("SFId", ride).putExtra("SFCreateUserId", driver);
        SFCarJoinTableActivity joined = Robolectric.buildActivity(SFCarJoinTableActivity.class, open).setup().get();
        ListView people = (ListView) joined.findViewById(R.id.sfcar_join_people_list);
        // the rows and the footer: the first page of ten
        Waits.until(() -> people.getAdapter().getCount() > 10);

        // scrolled to the end: the next page of sign-ups is added
        people.setSelection(people.getAdapter().getCount() - 1);
        // Twelve sign-up rows plus the footer are needed before the count passes 12, so reaching
        // it shows the second page was appended.
        Waits.until(() -> people.getAdapter().getCount() > 12);
        Set<String> listed = new HashSet<String>();
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            Object row = people.getAdapter().getItem(i);
            if (row instanceof SFCarBaoMingModel.Result.SFBaoMingInfo) {
                // Set.add returns false on a repeat, so a user listed on both pages fails here.
                assertTrue(listed.add(((SFCarBaoMingModel.Result.SFBaoMingInfo) row).getUserId()));
            }
        }
        // All twelve distinct passengers must appear.
        assertEquals(12, listed.size());
    }

    @Test
    public void aRideWithoutDestinationIsRefused() {
        signIn("小张");
        // Uses the ChengKe role this time, and only the start city is picked.
        SFCarSendActivity send = sendScreen(R.id.sfCar_ChengKe);
        pickCity(send, R.id.sfcard_send_tv_startcity, 0);
        ((EditText) send.findViewById(R.id.sfcard_send_et_username)).setText("张三");
        ((EditText) send.findViewById(R.id.sfcard_send_et_descriptioncontent)).setText("想找一辆车去上海，可以分摊油费");
        send.findViewById(R.id.sfcard_send_bt_submit).performClick();

        // The refusal shows as a dialog naming the missing arrival city.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertNotNull(withText(tip.getWindow().getDecorView(), "请选择你的到达城市"));
        // Runs queued main-thread work, so any send that had been posted happens before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(send.isFinishing());
        // No SFCAR_SEND_SUCCESS broadcast went out, so nothing was treated as published.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertFalse(SFCarSendActivity.SFCAR_SEND_SUCCESS.equals(sent.getAction()));
        }
    }
}
