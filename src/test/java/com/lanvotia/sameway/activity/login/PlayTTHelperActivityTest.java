/*
 * Checks the first visit to the home screen. A freshly registered user with a destination is
 * saved. MainActivity is opened, and the started screens are searched for PlayTTHelperActivity.
 * Clicking the helper's picture finishes it and opens WanzhuanEntranceActivity, and the wanzhuan6
 * topic opens WanzhuanWebViewActivity with that topic's page in its url extra.
 */
package com.lanvotia.sameway.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.TestUsers;
import com.lanvotia.sameway.activity.WanzhuanEntranceActivity;
import com.lanvotia.sameway.activity.WanzhuanWebViewActivity;
import com.lanvotia.sameway.model.UserConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's first time on the home screen shows the 玩转途同 helper; its picture opens the topics, a topic its page. */
@RunWith(RobolectricTestRunner.class)
public class PlayTTHelperActivityTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Test
    public void firstHomeVisitShowsHelperThatLeadsToTheTopics() {
        Application app = RuntimeEnvironment.getApplication();
        // The user is saved with a fresh id and the destination 厦门, so MainActivity opens as a
        // signed-in user on a first visit.
        UserConfig.setInstance(null);
        UserConfig user = UserConfig.getInstance(app);
        user.setUserId(TestUsers.register(TestUsers.freshPhone(), "abc123"));
        user.setTargetArea("厦门");
        user.save(app);

        // MainActivity may start several screens, so the loop below skips them until the helper
        // appears.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent helper = TestUsers.nextStarted();
        while (!PlayTTHelperActivity.class.getName().equals(helper.getComponent().getClassName())) {
            helper = TestUsers.nextStarted();
        }
        PlayTTHelperActivity h = Robolectric.buildActivity(PlayTTHelperActivity.class, helper).setup().get();
        h.findViewById(R.id.image_container).performClick();
        // Clicking the picture must finish the helper as well as start the topics screen.
        assertTrue(h.isFinishing());

        Intent topics = TestUsers.nextStarted();
        assertEquals(WanzhuanEntranceActivity.class.getName(), topics.getComponent().getClassName());
        WanzhuanEntranceActivity w = Robolectric.buildActivity(WanzhuanEntranceActivity.class, topics).setup().get();
        w.findViewById(R.id.wanzhuan6).performClick();
        Intent page = TestUsers.nextStarted();
        assertEquals(WanzhuanWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://admin.travel-app.example:5009/tutong/playTutong/playCarpooling.html", page.getStringExtra("url"));
        // The web view is only set up, which shows that it starts with the given url extra.
        Robolectric.buildActivity(WanzhuanWebViewActivity.class, page).setup();
    }
}
