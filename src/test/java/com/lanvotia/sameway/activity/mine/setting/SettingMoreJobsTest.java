/*
 * Drives the settings screens one job per test, against StandInServer. Each test registers and
 * logs in a fresh user through MineUsers, opens SettingActivity, and builds the next screen from
 * the intent that the clicked row starts. It then checks both what the screen shows and where the
 * change was stored: server records, LitePal tables or UserConfig. findText locates rows, switches
 * and dialog buttons by their visible text. Waits.until is given a condition wherever the result
 * only arrives later, such as a server reply or a list built on a worker thread.
 */
package com.lanvotia.sameway.activity.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.land.DugLandActivity;
import com.lanvotia.sameway.activity.mine.MineUsers;
import com.lanvotia.sameway.model.ChatDb;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.Destination;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.view.sortlistview.SortModel;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** More settings jobs: users whose posts I don't see (no-disturb) released, chat history cleared, destination changed,
 * new-message notices turned off, a city picked for a dig or found abroad. */
@RunWith(RobolectricTestRunner.class)
public class SettingMoreJobsTest {

    /**
     * Runs once before any test in the class, so every test finds the server already started.
     */
    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    /**
     * Clicks the settings row with the given id and returns the intent SettingActivity started in
     * response, so the caller can build the target screen from exactly that intent.
     * getNextStartedActivity removes the intent from the shadow's queue, so a second call returns
     * the next started activity, or null if none was started.
     */
    private static Intent opened(SettingActivity setting, int row) {
        setting.findViewById(row).performClick();
        return shadowOf(setting).getNextStartedActivity();
    }

    /**
     * Depth-first search that returns the first view whose TextView text equals text exactly; the
     * root itself is tested before its children. It returns null when nothing matches, which the
     * no-disturb test relies on to show a row is gone.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            // Children are visited in index order, so when two views carry the same text the one
            // earlier in the layout is returned.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void noDisturbUserListedThenReleased() {
        String other = MineUsers.idOf(MineUsers.register("不看他", "abc123"), "abc123");
        // The user logged in last owns the app's session, so "me" is the one doing the blocking
        // and "other" is only the blocked party.
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("免打扰者", "abc123"), "abc123");
        // Writes the block record straight to the server, so the no-disturb list has exactly this
        // one entry when it opens.
        MineUsers.post("byBlockOfUser/insertBlockUser", "currentUserId", me, "otherUserId", other);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        NoDisturbingActivity quiet = Robolectric.buildActivity(NoDisturbingActivity.class, opened(setting, R.id.rl_no_disturbing)).setup().get();
        ListView list = (ListView) quiet.findViewById(R.id.messageboard_praise_listview);
        // The list fills only after the server replies, so the test waits for the blocked user's
        // name to appear rather than checking at once.
        Waits.until(() -> findText(list, "不看他") != null);

        // Header rows come first among a ListView's children, so the first data row sits at index
        // getHeaderViewsCount(); with no header that index is 0.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_relieve).performClick();
        Waits.until(() -> "解除成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Checks the server side too: after the release no block record with currentUserId equal
        // to me remains, so more than the screen changed.
        assertTrue(StandInServer.records("block", "currentUserId", me).isEmpty());
        assertEquals(null, findText(list, "不看他"));
    }

    @Test
    public void chatHistoryCleared() {
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("清理者", "abc123"), "abc123");
        // Seeds one chat message and one conversation with content and 3 unread messages for me,
        // so the clean can be seen to empty them.
        ChatDb msg = new ChatDb();
        msg.msgbody = "你好";
        msg.setMyAccount(me);
        msg.setUuid("clear-" + me);
        msg.save();
        ConversationDb cov = new ConversationDb();
        cov.setUserId(me);
        cov.setFriendId("42");
        cov.setCovContent("你好");
        cov.setUnreadCount(3);
        cov.save();

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ClearActivity clear = Robolectric.buildActivity(ClearActivity.class, opened(setting, R.id.rl_clean)).setup().get();
        clear.findViewById(R.id.clean_chat).performClick();
        // The clean button opens a confirmation dialog, and its button is found by the text "确定"
        // in the dialog's decor view.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // Advances the main looper's clock by 600 ms so that work posted with a delay up to then
        // runs before the toast is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Waits.until(() -> "清理成功".equals(ShadowToast.getTextOfLatestToast()));

        // The messages for me are deleted, but the conversation row is kept with its content
        // emptied and its unread count reset from 3 to 0.
        assertEquals(0, DataSupport.where("myAccount = ?", me).count(ChatDb.class));
        ConversationDb kept = DataSupport.where("userId = ?", me).find(ConversationDb.class).get(0);
        assertEquals("", kept.getCovContent());
        assertEquals(0, kept.getUnreadCount());
    }

    @Test
    public void destinationChangedAndKeptInHistory() {
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("换目的地", "abc123"), "abc123");
        // Sets the target area before the screen opens, so the field must show "成都" from
        // UserConfig.
        UserConfig.getInstance().setTargetArea("成都");
        DestinationActivity destination = Robolectric.buildActivity(DestinationActivity.class).setup().get();
        assertEquals("成都", ((TextView) destination.findViewById(R.id.et_destination)).getText().toString());

        destination.findViewById(R.id.btnset).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(destination).getNextStartedActivityForResult();
        assertEquals(NewsDestinationActivity.class.getName(), choose.intent.getComponent().getClassName());
        // -1 is Activity.RESULT_OK; the reply carries the chosen city under "result", as
        // NewsDestinationActivity would return it.
        shadowOf(destination).receiveResult(choose.intent, -1, new Intent().putExtra("result", "北京"));
        Waits.until(destination::isFinishing);

        // The new city must reach both the local UserConfig and the user's record on the server.
        assertEquals("北京", UserConfig.getInstance().getTargetArea());
        assertEquals("北京", StandInServer.records("user", "id", me).get(0).getString("targetArea"));
        // A fresh DestinationActivity lists the history newest first: "北京" at position 0, then the
        // earlier "成都" at 1.
        DestinationActivity again = Robolectric.buildActivity(DestinationActivity.class).setup().get();
        GridView history = (GridView) again.findViewById(R.id.gridview);
        assertEquals("北京", ((Destination) history.getAdapter().getItem(0)).getCity());
        assertEquals("成都", ((Destination) history.getAdapter().getItem(1)).getCity());
    }

    @Test
    public void newMessageNoticesTurnedOffByTheirSwitch() {
        MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("关提醒", "abc123"), "abc123");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        MessageNotifi notify = Robolectric.buildActivity(MessageNotifi.class, opened(setting, R.id.rl_info_nofi)).setup().get();
        View root = notify.findViewById(android.R.id.content);
        // Clicking the "新消息通知" label flips the new-message switch off, which hides the sound and
        // vibration rows.
        findText(root, "新消息通知").performClick();
        assertEquals(View.GONE, findText(root, "声音").getVisibility());
        assertEquals(View.GONE, findText(root, "震动").getVisibility());

        // A new instance built without the settings intent still hides "声音", so the choice was
        // stored and not only kept in the old view.
        MessageNotifi again = Robolectric.buildActivity(MessageNotifi.class).setup().get();
        assertEquals(View.GONE, findText(again.findViewById(android.R.id.content), "声音").getVisibility());
    }

    @Test
    public void theDigPickerOffersXianAndFindsACityAbroadByName() {
        MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("挖陷阱者", "abc123"), "abc123");
        SameWayApplication.currentCity = "北京市"; // the player is at the default position, not in 西安 (no dig in one's own city)
        // With destination 2 and newActivity true, a picked city starts DugLandActivity instead of
        // returning a result, as the assertions below show.
        Intent dig = new Intent(RuntimeEnvironment.getApplication(), NewsDestinationActivity.class)
                .putExtra("destination", 2).putExtra("newActivity", true);
        NewsDestinationActivity picker = Robolectric.buildActivity(NewsDestinationActivity.class, dig).setup().get();
        ListView cities = (ListView) picker.findViewById(R.id.listview);
        // Scans the adapter from position 1 for "西安市", so the click hits that city wherever the
        // sorted list places it; position 0 is never checked.
        int xian = 1;
        while (!"西安市".equals(((SortModel) cities.getAdapter().getItem(xian)).getName())) xian++;
        // The click is made with a null view, and position and id both set to the found index.
        cities.performItemClick(null, xian, xian);
        Intent toDig = shadowOf(picker).getNextStartedActivity();
        assertEquals(DugLandActivity.class.getName(), toDig.getComponent().getClassName());
        assertEquals("西安市", toDig.getStringExtra("result"));

        // A second picker opened with the same dig intent, this time to reach the city search.
        NewsDestinationActivity again = Robolectric.buildActivity(NewsDestinationActivity.class, dig).setup().get();
        again.findViewById(R.id.ll_seach).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(again).getNextStartedActivityForResult();
        CitySeachActivity search = Robolectric.buildActivity(CitySeachActivity.class, toSearch.intent).setup().get();
        ListView home = (ListView) search.findViewById(R.id.des_listview);
        ListView abroad = (ListView) search.findViewById(R.id.des_listview1);
        TextView box = (TextView) search.findViewById(R.id.des_seach);
        Waits.until(() -> {
            // the lists are made on a worker thread: type again until they are there
            if (home.getAdapter().getCount() == 0 || abroad.getAdapter().getCount() == 0) box.setText("S");
            return home.getAdapter().getCount() > 0 && abroad.getAdapter().getCount() > 0;
        });
        // the first row of each list heads it: the cities at home, then those abroad; a name found nowhere is said so
        TextView homeHead = (TextView) home.getAdapter().getView(0, null, home).findViewById(R.id.tv_tost);
        TextView abroadHead = (TextView) abroad.getAdapter().getView(0, null, abroad).findViewById(R.id.tv_tost3);
        assertEquals(View.VISIBLE, homeHead.getVisibility());
        assertEquals("国内城市", homeHead.getText().toString());
        assertEquals(View.VISIBLE, abroadHead.getVisibility());
        assertEquals("国外城市", abroadHead.getText().toString());
        // A name that matches nothing must show the des_nodate view with its message.
        box.setText("无此城");
        TextView none = (TextView) search.findViewById(R.id.des_nodate);
        Waits.until(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("没有找到该城市", none.getText().toString());
        // Typing "东京" must narrow the abroad list to exactly that one city.
        box.setText("东京");
        Waits.until(() -> "东京".equals(((SortModel) abroad.getAdapter().getItem(0)).getName()));
        assertEquals(1, abroad.getAdapter().getCount());
        abroad.performItemClick(null, 0, 0);
        assertEquals("东京", shadowOf(search).getResultIntent().getStringExtra("result"));
        // Handing the search result back to the picker makes it return "东京" as its own result;
        // unlike the list pick above, this does not start DugLandActivity.
        shadowOf(again).receiveResult(toSearch.intent, -1, shadowOf(search).getResultIntent());
        assertEquals("东京", shadowOf(again).getResultIntent().getStringExtra("result"));
    }
}
