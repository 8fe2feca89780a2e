/*
 * Follows a saved diary draft from the writing screen through the preview to the server. The draft
 * is stored in the local database under the MD5 of the user id. DiarySendActivity loads it, and
 * its next button finishes it and starts DiaryPreviewActivity. Publishing from the preview must
 * leave exactly one type "9" post with the draft's title, text and a single image, and no draft
 * rows for that user.
 */
package com.lanvotia.sameway.activity.plus.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.plus.PlusFixtures;
import com.lanvotia.sameway.config.PlayTTConfig;
import com.lanvotia.sameway.model.DiaryDB;
import com.lanvotia.sameway.util.MD5Util;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.litepal.crud.DataSupport;

/** Publishing a diary: the draft is previewed, published with its cover, and the draft is gone afterwards. */
@RunWith(RobolectricTestRunner.class)
public class DiaryPreviewActivityTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Test
    public void aPreviewedDiaryIsPublished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = PlusFixtures.signIn(app, "途记发布者");
        // Set for this user id before MainActivity is started.
        PlayTTConfig.getInstance(me, app).setFirstLogin();
        // MainActivity is set up once before the diary screens are opened; its controller is not
        // kept.
        Robolectric.buildActivity(MainActivity.class).setup();
        String cover = PlusFixtures.photos(Color.MAGENTA).get(0);
        DiaryDB draft = new DiaryDB();
        // Drafts are keyed by the hashed user id, the same key the final query counts.
        draft.setUserid(MD5Util.string2MD5(me));
        draft.setTitle("西湖一日");
        draft.setContent("断桥残雪");
        draft.setCoverpath(cover);
        // There are no inline photos, so the cover is the only image the post can carry.
        draft.setFilepaths("");
        draft.save();

        ActivityController<DiarySendActivity> write = Robolectric.buildActivity(DiarySendActivity.class).setup();
        // Gives the screen window focus, as a launch on a device would, before its button is used.
        write.windowFocusChanged(true);
        write.get().findViewById(R.id.title_next).performClick();
        assertTrue(write.get().isFinishing());
        // The preview is built from the intent the writing screen started, so it sees exactly what
        // was passed on.
        Intent toPreview = shadowOf(write.get()).getNextStartedActivity();
        ActivityController<DiaryPreviewActivity> preview = Robolectric.buildActivity(DiaryPreviewActivity.class, toPreview).setup();
        preview.windowFocusChanged(true);
        assertEquals("西湖一日", ((TextView) preview.get().findViewById(R.id.diarytitle)).getText().toString());

        preview.get().findViewById(R.id.title_next).performClick();
        // The test waits for the preview to finish before it queries the server.
        Waits.until(preview.get()::isFinishing);
        JSONArray mine = PlusFixtures.post("dynamic/queryAllDynamicByUserId", "userId", me, "currentUserId", me).getJSONArray("result");
        assertEquals(1, mine.size());
        JSONObject sent = mine.getJSONObject(0);
        assertEquals("9", sent.getString("dynamicType"));
        assertEquals("西湖一日", sent.getString("title"));
        assertEquals("断桥残雪", sent.getString("content"));
        // One comma-separated entry: the cover.
        assertEquals(1, sent.getString("imageCollection").split(",").length);
        // The published draft must be gone from the local database.
        assertEquals(0, DataSupport.where("userid = ?", MD5Util.string2MD5(me)).find(DiaryDB.class).size());
    }
}
