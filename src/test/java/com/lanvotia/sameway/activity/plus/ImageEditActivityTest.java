/*
 * Edits a generated photo on ImageEditActivity and checks that both edits are kept. First a tag:
 * the tag dialog's airline kind opens LabelActivity, and the first label the server sends is
 * picked and handed back. Then mosaic: a touch stroke is dragged across the middle of the
 * MosaicImageView and the save is confirmed. The result intent must carry the tag. The file saved
 * over the photo must show flat blocks along the stroked row but not along an untouched one, which
 * equalNeighbours measures.
 */
package com.lanvotia.sameway.activity.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.view.PictureTagLayout;
import com.lanvotia.sameway.view.mosaicimageview.MosaicImageView;
import com.lanvotia.sameway.view.sortlistview.SortModel;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Editing a photo: a tag chosen from the label list is placed on it, mosaic is painted over it, and both are kept. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditActivityTest {

    /**
     * Runs once before the test, so the label list can come from the server.
     */
    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    /**
     * Depth-first search returning the first view, root first, whose TextView text equals text
     * exactly, or null when none does; it finds the confirm button in the dialog.
     */
    static View text(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = text(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Sends one touch stroke along row y: down at x=5, a move every 10 px from 10 up to but not
     * including width-5, and up at width-5. For a width of 300 that is 29 moves, at 10 through
     * 290. Event times rise with x, so the view sees a steady drag.
     */
    private static void drag(View v, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int x = 10; x < v.getWidth() - 5; x += 10) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, v.getWidth() - 5, y, 0));
    }

    /**
     * Counts adjacent pixel pairs in row y whose red values differ by at most 2, out of width-1
     * pairs. The stripes step red by 7 per pixel, so an untouched row scores few pairs, while
     * inside a flat mosaic block nearly every pair counts.
     */
    private static int equalNeighbours(Bitmap b, int y) {
        int n = 0;
        for (int x = 0; x < b.getWidth() - 1; x++) {
            int p = b.getPixel(x, y), q = b.getPixel(x + 1, y);
            if (Math.abs(Color.red(p) - Color.red(q)) <= 2) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aTagAndMosaicAreKept() throws Exception {
        // a photo whose colour changes at every pixel across, which mosaic turns into flat blocks
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stripes.jpg");
        // Red is x*7 % 256, so it steps by 7 across each row (x=0 gives 0, x=1 gives 7) and wraps
        // back near zero: x=37 gives 259 % 256 = 3.
        Bitmap stripes = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                stripes.setPixel(x, y, Color.rgb(x * 7 % 256, 80, 80));
            }
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG quality 100 keeps the 7-step stripes distinct, so the untouched row still
            // scores low after compression.
            stripes.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        // The editor gets the photo's path and position 0 as extras; the saved result is later
        // read back from this same path.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class).putExtra("filepath", photo.getPath())
                .putExtra("position", 0);
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class, open).setup().get();
        final ViewGroup canvas = (ViewGroup) edit.findViewById(R.id.draw_photo_view);
        // The canvas gets its single child, later used as the MosaicImageView, only after the
        // photo loads, so the test waits for it.
        Waits.until(() -> canvas.getChildCount() == 1);

        // tag: kind "airline", then a tag picked in the label list the server sends
        edit.findViewById(R.id.tag).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tag_airline).performClick();
        ShadowActivity.IntentForResult label = shadowOf(edit).getNextStartedActivityForResult();
        LabelActivity labels = Robolectric.buildActivity(LabelActivity.class, label.intent).setup().get();
        final ListView list = (ListView) labels.findViewById(R.id.listview_label);
        Waits.until(() -> list.getAdapter().getCount() > 0);
        // The first label is remembered, so its id and name can be checked in the returned
        // tagResult.
        SortModel picked = (SortModel) list.getAdapter().getItem(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(labels.isFinishing());
        shadowOf(edit).receiveResult(label.intent, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        // Runs the main looper so the returned label is placed on the picture before the tags are
        // counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PictureTagLayout tags = (PictureTagLayout) edit.findViewById(R.id.tag_pic);
        assertEquals(1, tags.getChildCount());

        // mosaic: a stroke across the middle, then done and confirmed
        edit.findViewById(R.id.draw).performClick();
        // Running the looper after switching to draw mode lets the mosaic view settle, so its
        // height is known for the stroke.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MosaicImageView mosaic = (MosaicImageView) canvas.getChildAt(0);
        drag(mosaic, mosaic.getHeight() / 2f);
        edit.findViewById(R.id.title_next).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        text(confirm.getWindow().getDecorView(), "确定").performClick();

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        // The airline kind returns tagcode "1", and tagResult begins with the label's friendId,
        // "#", its name and "*".
        assertEquals("1", result.getStringExtra("tagcode"));
        assertTrue(result.getStringExtra("tagResult"),
                result.getStringExtra("tagResult").startsWith(picked.getFriendId() + "#" + picked.getName() + "*"));
        // where the stroke went the colours became blocks: runs of equal neighbours, unlike a row it missed
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        int stroked = equalNeighbours(saved, saved.getHeight() / 2), untouched = equalNeighbours(saved, 2);
        // The stroked row must have more than half the width in equal pairs, for example over 150
        // of 299 for a 300-pixel photo, and more than three times the untouched row 2. The message
        // shows both counts if it fails.
        assertTrue(stroked + " vs " + untouched, stroked > saved.getWidth() / 2 && stroked > 3 * untouched);
    }
}
