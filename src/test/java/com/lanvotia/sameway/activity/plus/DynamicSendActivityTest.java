/*
 * Covers publishing a post. One test opens the send screen, waits for the place to be found, picks
 * two of the prepared photos in ChoosePhotoActivity and submits. It then runs SendDycService by
 * hand and reads the post back from the server, checking its text, places, image count and the
 * sizes read from the uploaded images. The other test submits with no photos and expects a toast,
 * an open screen and no service started. Native graphics mode lets the photos be real bitmaps.
 */
package com.lanvotia.sameway.activity.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.services.SendDycService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Publishing a post: text, two photos picked in the app's picker, the place found; sent in the background to the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicSendActivityTest {

    /**
     * Runs once before any test in the class, so sign-in, location lookup and upload can reach the
     * server.
     */
    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    /**
     * Waits until tv_location has left its placeholder "显示位置", so no test acts before the place is
     * known.
     */
    private static DynamicSendActivity openWithPlace() {
        final DynamicSendActivity send = Robolectric.buildActivity(DynamicSendActivity.class).setup().get();
        final TextView place = (TextView) send.findViewById(R.id.tv_location);
        Waits.until(() -> !"显示位置".equals(place.getText().toString()));
        return send;
    }

    @Test
    public void aPostWithTwoPhotosReachesTheFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = PlusFixtures.signIn(app, "发布者");
        // Prepares three photos in the given colours; the picker below must then show four cells,
        // and its cells 1 and 2 are ticked.
        PlusFixtures.photos(Color.RED, Color.BLUE, Color.GREEN);
        DynamicSendActivity send = openWithPlace();
        ((EditText) send.findViewById(R.id.et_content)).setText("两张照片的动态");

        // the add tile opens the app's picker; two photos are ticked there and confirmed
        final GridView grid = (GridView) send.findViewById(R.id.dynamic_image_send);
        grid.getChildAt(0).findViewById(R.id.send_item_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(ChoosePhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        ChoosePhotoActivity picker = Robolectric.buildActivity(ChoosePhotoActivity.class, pick.intent).setup().get();
        final GridView photos = (GridView) picker.findViewById(R.id.id_gridView);
        // The picker fills its grid later, so the test waits for both an adapter and four cells
        // before ticking.
        Waits.until(() -> photos.getAdapter() != null && photos.getChildCount() == 4);
        photos.getChildAt(1).findViewById(R.id.id_item_select).performClick();
        photos.getChildAt(2).findViewById(R.id.id_item_select).performClick();
        // The confirm button counts ticked photos against the limit: two ticks give "(2/6)".
        assertEquals("确定(2/6)", ((TextView) picker.findViewById(R.id.title_ok)).getText().toString());
        picker.findViewById(R.id.title_ok).performClick();
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(2, picked.getStringArrayListExtra("paths").size());
        shadowOf(send).receiveResult(pick.intent, shadowOf(picker).getResultCode(), picked);
        // Handling the result adds the photos to the send grid, which must grow to three items
        // before the post is sent.
        Waits.until(() -> grid.getAdapter().getCount() == 3);

        send.findViewById(R.id.title_next).performClick();
        assertTrue(send.isFinishing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SendDycService.class.getName(), service.getComponent().getClassName());
        // The started service is not run by Robolectric, so it is built from the captured intent
        // and started with flags 0 and start id 1.
        Robolectric.buildService(SendDycService.class, service).create().startCommand(0, 1);
        // The service broadcasts SENDSUCCESS_DYNAMIC_ACTION when the send is done, so after that
        // one server query suffices and no polling is needed.
        Waits.until(() -> {
            for (Intent b : shadowOf(app).getBroadcastIntents()) {
                if ("SENDSUCCESS_DYNAMIC_ACTION".equals(b.getAction())) return true;
            }
            return false;
        });

        JSONArray feed = PlusFixtures.post("dynamic/queryAllDynamicByUserId", "userId", me, "currentUserId", me)
                .getJSONArray("result");
        assertEquals(1, feed.size());
        JSONObject post = feed.getJSONObject(0);
        assertEquals("两张照片的动态", post.getString("content"));
        // The place found on opening is "北京", and it is sent both as the destination and as the
        // release place.
        assertEquals("北京", post.getString("destination"));
        assertEquals("北京", post.getString("releasePlace"));
        assertEquals(2, post.getString("imageCollection").split(",").length);
        // both uploads are the photos themselves (the server reads their size from the JPEG)
        JSONArray sizes = JSON.parseArray(post.getString("imageWidthAndHeight"));
        for (int i = 0; i < 2; i++) {
            // Every uploaded image must report a size of 120 by 90.
            assertEquals(120, sizes.getJSONObject(i).getIntValue("width"));
            assertEquals(90, sizes.getJSONObject(i).getIntValue("height"));
        }
    }

    @Test
    public void aPostWithoutPhotosIsRefused() {
        PlusFixtures.signIn(RuntimeEnvironment.getApplication(), "空动态");
        DynamicSendActivity send = openWithPlace();

        send.findViewById(R.id.title_next).performClick();
        // Runs the main looper so the refusal's toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请上传图片!", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        // Null here means the refused submit started no background send.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
