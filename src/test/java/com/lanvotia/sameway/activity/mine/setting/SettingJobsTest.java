package com.lanvotia.sameway.activity.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.mine.MineUsers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Jobs reached from the settings screen: feedback sent, shielded chats listed and released. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    /**
     * Clicks a settings row and returns the intent it started.
     */
    private static Intent opened(SettingActivity setting, int row) {
        setting.findViewById(row).performClick();
        return shadowOf(setting).getNextStartedActivity();
    }

    @Test
    public void feedbackReachesServer() {
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("反馈者", "abc123"), "abc123");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, opened(setting, R.id.rl_feedback)).setup().get();

        // An empty send must be refused with a toast rather than sent.
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入反馈意见！", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.question)).setText("地图打不开");
        ((EditText) feedback.findViewById(R.id.contact)).setText("13900000000");
        feedback.findViewById(R.id.btn_send).performClick();
        // The screen finishes itself once the server accepts the feedback.
        Waits.until(feedback::isFinishing);

        // The stored record's `feedbackContent` must hold the text typed in.
        assertEquals("地图打不开", StandInServer.records("AdivceFeedback", "userId", me).get(0).getString("feedbackContent"));
    }

    @Test
    public void shieldedChatListedThenReleased() {
        String other = MineUsers.idOf(MineUsers.register("被屏蔽", "abc123"), "abc123");
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("屏蔽者", "abc123"), "abc123");
        // Creates the shield directly on the server so the list has one row to load.
        MineUsers.post("byBlockOfUser/insertStopChat", "currentUserId", me, "otherUserId", other);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShieldChatActivity shield = Robolectric.buildActivity(ShieldChatActivity.class, opened(setting, R.id.rl_no_chat)).setup().get();
        ListView list = (ListView) shield.findViewById(R.id.messageboard_praise_listview);
        // Waits until the adapter holds a row beyond the headers and rows are laid out.
        Waits.until(() -> list.getChildCount() > 0 && list.getAdapter().getCount() > list.getHeaderViewsCount());
        assertEquals("被屏蔽", ((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_name)).getText().toString());

        // Tapping the release button on that row should remove the shield on the server.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_relieve).performClick();
        Waits.until(() -> "解除屏蔽聊天成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Checked both through the app's query call and the server's stored records.
        assertTrue(MineUsers.post("byBlockOfUser/queryAllStopChatByUserId", "currentUserId", me).getJSONArray("result").isEmpty());
        assertTrue(StandInServer.records("stopChat", "currentUserId", me).isEmpty());
    }

    @Test
    public void twoShieldedChatsReleasedBeforeEitherAnswerLeavesNone() throws Exception {
        String first = MineUsers.idOf(MineUsers.register("先屏蔽", "abc123"), "abc123");
        String second = MineUsers.idOf(MineUsers.register("后屏蔽", "abc123"), "abc123");
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), MineUsers.register("屏蔽两人", "abc123"), "abc123");
        MineUsers.post("byBlockOfUser/insertStopChat", "currentUserId", me, "otherUserId", first);
        MineUsers.post("byBlockOfUser/insertStopChat", "currentUserId", me, "otherUserId", second);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShieldChatActivity shield = Robolectric.buildActivity(ShieldChatActivity.class, opened(setting, R.id.rl_no_chat)).setup().get();
        ListView list = (ListView) shield.findViewById(R.id.messageboard_praise_listview);
        // Header count is read once; real rows start at this index.
        int top = list.getHeaderViewsCount();
        // Both shielded users must be laid out before either row is tapped.
        Waits.until(() -> list.getChildCount() > top + 1);
        // both rows tapped; each answer waits in the main queue, the first one's first
        for (int row = 0; row < 2; row++) {
            list.getChildAt(top + row).findViewById(R.id.tv_relieve).performClick();
            // Waits until the server has dropped this row's record: at most 1 left after row 0,
            // and 0 after row 1.
            while (StandInServer.records("stopChat", "currentUserId", me).size() > 1 - row) {
                Thread.sleep(20);
            }
            // Gives the answer time to be queued before the next row is tapped.
            Thread.sleep(200);
        }
        // Reads the screen's private `data` list by reflection; it must end empty once both
        // answers have been handled.
        Waits.until(() -> ReflectionHelpers.<java.util.List<?>>getField(shield, "data").isEmpty());
    }
}
