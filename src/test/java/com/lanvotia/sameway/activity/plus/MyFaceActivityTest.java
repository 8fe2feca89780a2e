/*
 * Checks the status-sticker screen end to end against the server. One user publishes a post so the
 * server has words to offer. A second user then signs in and opens the screen, and the words it
 * shows must come back as that second user's only post, of type "1". The device's user is whoever
 * PlusFixtures.signIn saved last, so the order of the two sign-ins decides who publishes.
 */
package com.lanvotia.sameway.activity.plus;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A status sticker ("启程"): its words come from the server and are published as a post of that kind. */
@RunWith(RobolectricTestRunner.class)
public class MyFaceActivityTest {

    @BeforeClass
    public static void servers() {
        // Runs once before the tests here, so the requests made through PlusFixtures.post have a
        // server to reach.
        standin.StandInServer.startOnce();
    }

    @Test
    public void aSetOffStatusIsPublished() {
        Application app = RuntimeEnvironment.getApplication();
        String other = PlusFixtures.signIn(app, "先行者");
        // the sticker's words are picked by the server from what people wrote: there is at least this
        PlusFixtures.post("dynamic/insertPersonalDynamic", "userId", other, "content", "收拾行李出发啦", "destination", "北京",
                "bowsePower", "1", "dynamicType", "0");
        // Signing in again replaces the device's user, so the screen publishes as this user and
        // not as the first.
        String me = PlusFixtures.signIn(app, "出发了");
        final MyFaceActivity face = Robolectric.buildActivity(MyFaceActivity.class,
                new Intent(app, MyFaceActivity.class).putExtra("dex", "1").putExtra("position", "1")).setup().get();
        assertEquals("启程", ((TextView) face.findViewById(R.id.title_text)).getText().toString());
        final TextView words = (TextView) face.findViewById(R.id.tv_content);
        // The words arrive from the server after setup returns, so the test waits for them instead
        // of reading them at once.
        Waits.until(() -> words.getText().length() > 0);
        String shown = words.getText().toString();

        face.findViewById(R.id.title_next).performClick();
        Waits.until(face::isFinishing);
        // Only one post is expected: the earlier post belongs to the other user, so a second one
        // here would mean the screen published twice.
        JSONArray mine = PlusFixtures.post("dynamic/queryAllDynamicByUserId", "userId", me, "currentUserId", me).getJSONArray("result");
        assertEquals(1, mine.size());
        assertEquals("1", mine.getJSONObject(0).getString("dynamicType"));
        assertEquals(shown, mine.getJSONObject(0).getString("content"));
    }
}
