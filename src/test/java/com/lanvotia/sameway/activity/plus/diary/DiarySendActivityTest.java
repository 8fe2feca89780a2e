/*
 * Runs the diary-writing screen with the real picker and cropper screens. A cover pick goes from
 * DiarySendActivity to ChoosePhotoActivity and back, which then starts ClipImageActivity; its
 * result sets a 5:3 cover. Leaving with the back button and keeping the draft saves the title,
 * text and cover, so a new DiarySendActivity shows them. A second test stores a draft directly and
 * checks that a missing photo file leaves its text unchanged. Native graphics mode gives the
 * cropped cover true pixel sizes for assertCropped to check.
 */
package com.lanvotia.sameway.activity.plus.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.plus.PlusFixtures;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.activity.plus.diary.cutimg.ClipImageActivity;
import com.lanvotia.sameway.activity.plus.diary.cutimg.ClipImageLayout;
import com.lanvotia.sameway.model.DiaryDB;
import com.lanvotia.sameway.util.MD5Util;
import com.lanvotia.sameway.view.DiaryEditLayout;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Writing a diary: a cover picked and cropped, a title and text; kept as a draft on leaving and there again on reopening. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiarySendActivityTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Test
    public void aDraftIsSavedAndReopened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlusFixtures.signIn(app, "写途记的人");
        PlusFixtures.photos(Color.YELLOW);
        ActivityController<DiarySendActivity> first = Robolectric.buildActivity(DiarySendActivity.class).setup();
        // Window focus is given before any click, as a launch on a device would.
        first.windowFocusChanged(true);
        DiarySendActivity diary = first.get();

        // cover: one photo picked in the app's picker, then cropped 5:3
        diary.findViewById(R.id.add_cover).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(diary).getNextStartedActivityForResult();
        // The picker is built from the diary's own request, so it runs with whatever limit the
        // diary asked for.
        ChoosePhotoActivity picker = Robolectric.buildActivity(ChoosePhotoActivity.class, pick.intent).setup().get();
        final GridView photos = (GridView) picker.findViewById(R.id.id_gridView);
        // One photo plus the first tile give two children.
        Waits.until(() -> photos.getAdapter() != null && photos.getChildCount() == 2);
        photos.getChildAt(1).findViewById(R.id.id_item_image).performClick();
        // For a cover, the picker finishes on a single tap, with no confirm step.
        assertTrue(picker.isFinishing());
        shadowOf(diary).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Handling the picker's result starts the cropper next.
        ShadowActivity.IntentForResult crop = shadowOf(diary).getNextStartedActivityForResult();
        assertEquals(ClipImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        ClipImageActivity clipper = Robolectric.buildActivity(ClipImageActivity.class, crop.intent).setup().get();
        final ClipImageLayout clip = (ClipImageLayout) clipper.findViewById(R.id.id_clipImageLayout);
        // Cropping starts only once the image has loaded into the layout's first child.
        Waits.until(() -> ((ImageView) clip.getChildAt(0)).getDrawable() != null);
        clipper.findViewById(R.id.title_next).performClick();
        shadowOf(diary).receiveResult(crop.intent, shadowOf(clipper).getResultCode(), shadowOf(clipper).getResultIntent());
        // The diary's cover view must now hold the cropped bitmap.
        assertCropped((ImageView) diary.findViewById(R.id.add_cover));

        ((EditText) diary.findViewById(R.id.add_title)).setText("北京三日");
        // Text is typed into the layout's first child, an EditText.
        DiaryEditLayout text = (DiaryEditLayout) diary.findViewById(R.id.content);
        ((EditText) text.getChildAt(0)).setText("第一天去了故宫");

        // leaving asks whether to keep the draft: keep it
        diary.onBackPressed();
        // The back press opens a dialog; img_btn is the choice that keeps the draft.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.img_btn).performClick();
        assertTrue(diary.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The first screen is torn down fully, so the reopened one can only get the draft from
        // storage.
        first.pause().stop().destroy();

        ActivityController<DiarySendActivity> again = Robolectric.buildActivity(DiarySendActivity.class).setup();
        again.windowFocusChanged(true);
        DiarySendActivity reopened = again.get();
        assertEquals("北京三日", ((EditText) reopened.findViewById(R.id.add_title)).getText().toString());
        // Reopening restores the title and text, and the cover is checked next.
        assertEquals("第一天去了故宫", ((DiaryEditLayout) reopened.findViewById(R.id.content)).getContent());
        assertCropped((ImageView) reopened.findViewById(R.id.add_cover));
    }

    /**
     * Stores a draft directly: text with two "<img>" markers, two photo paths joined by "@", and
     * the second photo as cover. The first file is then deleted before the screen opens.
     */
    @Test
    public void aDraftWhosePhotoIsGoneKeepsItsTextAndPlaces() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = PlusFixtures.signIn(app, "写途记的人");
        List<String> photos = PlusFixtures.photos(Color.YELLOW, Color.BLUE);
        DiaryDB draft = new DiaryDB();
        draft.setUserid(MD5Util.string2MD5(me));
        draft.setTitle("北京三日");
        draft.setContent("第一天<img>故宫<img>天坛");
        draft.setCoverpath(photos.get(1));
        draft.setFilepaths(photos.get(0) + "@" + photos.get(1));
        draft.save();
        // the first photo was deleted from the phone after the draft was kept
        new File(photos.get(0)).delete();

        ActivityController<DiarySendActivity> again = Robolectric.buildActivity(DiarySendActivity.class).setup();
        again.windowFocusChanged(true);
        // The stored text comes back unchanged, markers included, even though one of its photos no
        // longer exists.
        assertEquals("第一天<img>故宫<img>天坛", ((DiaryEditLayout) again.get().findViewById(R.id.content)).getContent());
    }

    /** The cover shows the 5:3 crop. */
    private static void assertCropped(ImageView cover) {
        Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        // Passes when width×3 and height×5 differ by at most 5, which allows for rounding: 500x300
        // gives 0, 500x301 gives 5 and passes, 500x302 gives 10 and fails. The message shows the
        // actual size.
        assertTrue(shown.getWidth() + "x" + shown.getHeight(), Math.abs(shown.getWidth() * 3 - shown.getHeight() * 5) <= 5);
    }
}
