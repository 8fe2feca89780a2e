/*
 * Checks the quick post from end to end. Another user's post is seeded, the posting user signs in
 * and runs MainActivity once, and then the quick-send screen fills in its words and city.
 * Submitting finishes the screen and starts SendDycService. The test runs that service by hand,
 * then reads the user's posts back from the server. It compares them with the words, the city and
 * the single picture the screen used.
 */
package com.lanvotia.sameway.activity.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.config.PlayTTConfig;
import com.lanvotia.sameway.services.SendDycService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The quick post: words and destination offered by the server, sent with its picture by the background service. */
@RunWith(RobolectricTestRunner.class)
public class DynamicFastSendActivityTest {

    /**
     * Runs once before the test, so seeding, sign-in and sending can reach the server.
     */
    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Test
    public void theOfferedPostIsSent() {
        Application app = RuntimeEnvironment.getApplication();
        String other = PlusFixtures.signIn(app, "灵感");
        // Seeds a post by another user before the posting user signs in, so the server has content
        // of another user stored when the quick-send screen asks.
        PlusFixtures.post("dynamic/insertPersonalDynamic", "userId", other, "content", "今天的云很好看", "destination", "成都",
                "bowsePower", "1", "dynamicType", "0");
        String me = PlusFixtures.signIn(app, "快发");
        PlayTTConfig.getInstance(me, app).setFirstLogin();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drops the services MainActivity started, so the next started service read below can only
        // come from the submit.
        shadowOf(app).clearStartedServices();
        final DynamicFastSendActivity fast = Robolectric.buildActivity(DynamicFastSendActivity.class).setup().get();
        final EditText words = (EditText) fast.findViewById(R.id.fast_send_content);
        // The words arrive later, so the test waits for the field to fill; the shown text and city
        // are captured so the check compares with what the screen offered, not with fixed values.
        Waits.until(() -> words.getText().length() > 0);
        String shown = words.getText().toString();
        String city = ((TextView) fast.findViewById(R.id.fast_send_city)).getText().toString();

        fast.findViewById(R.id.fast_send_submit).performClick();
        assertTrue(fast.isFinishing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SendDycService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so it is built from the captured
        // intent and given startCommand with flags 0 and start id 1.
        Robolectric.buildService(SendDycService.class, service).create().startCommand(0, 1);
        // The upload finishes in the background, so the server is polled until this user has
        // exactly one post.
        Waits.until(() -> PlusFixtures.post("dynamic/queryAllDynamicByUserId", "userId", me, "currentUserId", me)
                .getJSONArray("result").size() == 1);
        JSONArray mine = PlusFixtures.post("dynamic/queryAllDynamicByUserId", "userId", me, "currentUserId", me).getJSONArray("result");
        JSONObject sent = mine.getJSONObject(0);
        assertEquals(shown, sent.getString("content"));
        assertEquals(city, sent.getString("destination"));
        // imageCollection is a comma-separated list; one entry means the post went out with one
        // picture.
        assertEquals(1, sent.getString("imageCollection").split(",").length);
    }
}
