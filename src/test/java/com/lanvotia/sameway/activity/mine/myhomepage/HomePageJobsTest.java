/*
 * Drives the home-page screens under Robolectric against a server started once for the class. Each
 * test registers and signs in a fresh user through MineUsers and seeds data with direct posts. It
 * then builds the screen, waits with Waits.until for the asynchronous answers, and checks list
 * adapters, texts or started intents. Fragments are hosted in a bare FragmentActivity by show. An
 * intent captured from one screen is replayed to build the next, so the path follows what a user
 * taps. One test checks only that a delete failing after its fragment is removed throws nothing.
 */
package com.lanvotia.sameway.activity.mine.myhomepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.mine.MineUsers;
import com.lanvotia.sameway.activity.mine.myhomepage.reachedcitys.ReachedCitiesActivity;

import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.Dynamic_info;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Jobs of the home pages: the labels on my pictures, each opening the posts that carry it; my invitations after publishing one or leaving while one is deleted; following someone from their page. */
@RunWith(RobolectricTestRunner.class)
public class HomePageJobsTest {

    /**
     * Runs before any test, since each test posts to the server both directly and through the
     * screens.
     */
    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    /**
     * commitNow adds the fragment synchronously, so getView is already non-null when the caller
     * looks up views. The host is returned so that intents started from it can be read.
     */
    private static FragmentActivity show(Fragment f) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return host;
    }

    @Test
    public void labelOpensItsPosts() {
        // register gives the phone that login uses; login signs the user in on the app and returns
        // the id used as me.
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("贴标签", "abc123"), "abc123");
        // Two posts with different tag1 values, so the grid should hold two cells and each cell
        // should find only its own post.
        MineUsers.post("dynamic/insertPersonalDynamic", "userId", me, "content", "海边日落", "tag1", "海边");
        MineUsers.post("dynamic/insertPersonalDynamic", "userId", me, "content", "山里小路", "tag1", "山");

        LabelFragment labels = LabelFragment.newInstance(me);
        FragmentActivity host = show(labels);
        GridView grid = (GridView) labels.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Waits for the asynchronous tag load; 2 matches the two distinct tags posted above.
        Waits.until(() -> grid.getAdapter().getCount() == 2);
        TextView none = (TextView) labels.getView().findViewById(R.id.id_txt_label_no_label);
        // With tags present, the no-label message stays hidden.
        assertEquals(android.view.View.GONE, none.getVisibility());

        // The test does not fix the grid's order, so 海边's position is found: 0 when the first cell
        // is 海边, otherwise 1.
        int sea = "海边".equals(((LabelFragment.Tag) grid.getAdapter().getItem(0)).tagName) ? 0 : 1;
        grid.performItemClick(null, sea, sea);
        // The click starts an activity instead of changing the grid, and that intent is replayed
        // to build LabelFragmentActivity.
        Intent toTag = shadowOf(host).getNextStartedActivity();
        LabelFragmentActivity tag = Robolectric.buildActivity(LabelFragmentActivity.class, toTag).setup().get();
        ListView list = (ListView) tag.findViewById(R.id.listview);
        // Header and footer views count in the adapter, so only a count above them shows that a
        // post row has arrived.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Only 海边日落 carries 海边; for example, 1 header, 1 row and 1 footer give 3 - 1 - 1 = 1.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The first post row sits right after the headers, at index getHeaderViewsCount.
        assertEquals("海边日落", ((DynamicInfoDB) list.getAdapter().getItem(list.getHeaderViewsCount())).getContent());
    }

    @Test
    public void footprintsShowReachedCities() {
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("旅行者", "abc123"), "abc123");
        // Carries a city together with latitude and longitude, unlike the 拉萨 post below.
        MineUsers.post("dynamic/insertPersonalDynamic", "userId", me, "content", "到成都", "city", "成都", "latitude", "30.57", "longitude", "104.06");
        // a plan sent without a location fix carries no coordinates
        MineUsers.post("dynamic/insertPersonalDynamic", "userId", me, "content", "到拉萨", "city", "拉萨", "dynamicType", "7");

        // ProfileActivity is given the user to show through the friendId extra; passing me opens
        // the user's own page.
        ProfileActivity host = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("friendId", me)).setup().get();
        // A one-element array lets the lambda hand back the captured intent, since a lambda can
        // only capture effectively final locals.
        Intent[] toCities = new Intent[1];
        // The click is retried until the profile data has arrived. A click made earlier yields no
        // intent, or one without reachedcities, and the loop simply tries again.
        Waits.until(() -> {
            android.view.View city = host.findViewById(R.id.profile_city);
            if (city == null) return false;
            city.performClick();
            toCities[0] = shadowOf(host).getNextStartedActivity();
            return toCities[0] != null && toCities[0].getStringExtra("reachedcities") != null;
        });
        assertEquals(ReachedCitiesActivity.class.getName(), toCities[0].getComponent().getClassName());
        ReachedCitiesActivity cities = Robolectric.buildActivity(ReachedCitiesActivity.class, toCities[0]).setup().get();
        // The test expects only 成都 to count: the 拉萨 post, without coordinates, is not among the
        // reached cities.
        assertEquals("去过1个城市", ((TextView) cities.findViewById(R.id.title_text)).getText().toString());
        ListView list = (ListView) cities.findViewById(R.id.listview_mine_reached_cities);
        assertEquals("成都", list.getAdapter().getItem(0));
        assertEquals(1, list.getAdapter().getCount());

        // a user with no cities gets no extra: the message alone shows, and says so
        TextView none = (TextView) Robolectric.buildActivity(ReachedCitiesActivity.class, new Intent().putExtra("isSelf", true))
                .setup().get().findViewById(R.id.reached_message);
        assertEquals(android.view.View.VISIBLE, none.getVisibility());
        assertEquals("还没有去过的城市", none.getText().toString());
    }

    @Test
    public void invitationPublishedFromMyEventsListsEachOnce() {
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("发邀约", "abc123"), "abc123");
        MineUsers.post("activity/insertActivity", "userId", me, "topic", "周末爬山", "targetArea", "北京",
                "beginTime", "2030-05-01 09:00:00", "mode", "0");

        // Kept as an ActivityController rather than hosted through show, so the host can be paused
        // and resumed around the publish screen.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        EventFragment events = EventFragment.newInstance(me);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, events).commitNow();
        ListView list = (ListView) events.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        // the user taps publish while the list is still on its way, and the list comes in meanwhile
        events.getView().findViewById(R.id.id_btn_event_publish).performClick();
        // The publish intent is kept so that receiveResult can answer that same request.
        Intent toPublish = shadowOf(host.get()).getNextStartedActivity();
        // Pausing puts the host behind the publish screen while the first list load is still
        // finishing.
        host.pause();
        // One invitation row shows the first load has landed before the second invitation is
        // inserted.
        Waits.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);

        MineUsers.post("activity/insertActivity", "userId", me, "topic", "湖边骑行", "targetArea", "北京",
                "beginTime", "2030-05-02 09:00:00", "mode", "0");
        // Delivers a result with request code 10002 and the extra complete set to 1, as returning
        // from the publish screen would. After resume the list is expected to reload.
        shadowOf(host.get()).receiveResult(toPublish, 10002, new Intent().putExtra("complete", 1));
        host.resume();
        // Looks the new title up among Dynamic_info items, so header and footer entries are
        // skipped.
        Waits.until(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof Dynamic_info && "湖边骑行".equals(((Dynamic_info) item).getTitle())) return true;
            }
            return false;
        });
        // Two rows, not three: the reload must replace the first load's rows rather than append to
        // them.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void invitationDeleteFailingAfterLeavingIsHarmless() {
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("删邀约", "abc123"), "abc123");
        MineUsers.post("activity/insertActivity", "userId", me, "topic", "周末爬山", "targetArea", "北京",
                "beginTime", "2030-05-01 09:00:00", "mode", "0");

        EventFragment events = EventFragment.newInstance(me);
        FragmentActivity host = show(events);
        ListView list = (ListView) events.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Counts child views rather than adapter items, because the long click needs a laid-out
        // row view.
        Waits.until(() -> list.getChildCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The long click on the row's ll view leads to the dialog whose confirm_btn is tapped
        // next.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.ll).performLongClick();
        // Set just before the confirm so that it covers only the delete, and cleared in finally so
        // later tests in the same JVM do not see it.
        System.setProperty("xutils.host.api.example-service.example", "127.0.0.2");
        try {
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn).performClick();
            // The fragment is removed right after the delete goes out, so the answer comes back
            // after the user has left.
            host.getSupportFragmentManager().beginTransaction().remove(events).commitNow();
            // The condition only checks the clock, so this is a fixed two-second wait for the
            // request to come back. The test passes as long as nothing is thrown.
            long end = System.currentTimeMillis() + 2000;
            Waits.until(() -> System.currentTimeMillis() > end);
        } finally {
            System.clearProperty("xutils.host.api.example-service.example");
        }
    }

    @Test
    public void anotherUsersPageFollowsThem() {
        String otherPhone = MineUsers.register("山那边", "abc123");
        // The other user's id is looked up without signing them in, so the device stays signed in
        // as me from the next line.
        String other = MineUsers.idOf(otherPhone, "abc123");
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("来访者", "abc123"), "abc123");

        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("friendId", other)).setup().get();
        // Waiting for 0 粉丝 also waits until the page's data has loaded.
        Waits.until(() -> page.findViewById(R.id.fans_count) != null
                && "0 粉丝".equals(((TextView) page.findViewById(R.id.fans_count)).getText().toString()));
        // The bottom panel holding the follow button is visible on another user's page.
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.pannel_bottom).getVisibility());
        page.findViewById(R.id.ib_follow).performClick();
        Waits.until(() -> "1 粉丝".equals(((TextView) page.findViewById(R.id.fans_count)).getText().toString()));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // Checks the server directly: the test expects friendStata to be 1 in other's
        // queryIndividual answer for friendId me once the follow is stored.
        assertEquals("1", MineUsers.post("userInfo/queryIndividual", "userId", other, "friendId", me)
                .getJSONObject("result").getString("friendStata"));
    }

    @Test
    public void anotherUsersPersonalPageFollowsThem() {
        String other = MineUsers.idOf(MineUsers.register("河对岸", "abc123"), "abc123");
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("路过", "abc123"), "abc123");

        PersonalHomePageMainActivity page = Robolectric.buildActivity(PersonalHomePageMainActivity.class,
                new Intent().putExtra("friendId", other)).setup().get();
        TextView attention = (TextView) page.findViewById(R.id.person_home_attention_txt);
        TextView fans = (TextView) page.findViewById(R.id.fans_txt);
        // A fans text of 0 marks the page's data as loaded before the tap.
        Waits.until(() -> "0".equals(fans.getText().toString()));
        page.findViewById(R.id.persone_homepage_attention_layout).performClick();
        Waits.until(() -> "1".equals(fans.getText().toString()));
        // After following, the attention text offers 取消关注.
        assertEquals("取消关注", attention.getText().toString());
        assertEquals("1", MineUsers.post("userInfo/queryIndividual", "userId", other, "friendId", me)
                .getJSONObject("result").getString("friendStata"));
    }
}
