/*
 * Sends photos both ways between two users, A and B, registered through MessageTestUsers. chatAs
 * logs the app in as one user, starts the home screen and the socket service, and waits for the
 * messages sent while away. It then opens the chat with the other user. sendTwoPhotos picks the
 * two newest fixture photos and waits until both are sent. shown renders the chat's rows and reads
 * each loaded picture's colour. The expected images in chatAs are cumulative, 0, then 2, then 4,
 * because each user's local ChatDb keeps every image exchanged so far.
 */
package com.lanvotia.sameway.activity.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.plus.PlusFixtures;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.model.ChatDb;
import com.lanvotia.sameway.model.MessageType;
import com.lanvotia.sameway.services.LoadOfflineMsgWhileReconnectReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * Photos in a chat: A picks two with 图片 and sends them while B is away; B opens the app, sees them in the chat
 * with A and sends two of its own; back in A's chat all four show. The photos are decoded on the app's threads.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatImageTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    @Test
    public void twoPhotosEachWayShowInBothChats() throws Exception {
        JSONObject a = MessageTestUsers.register("甲");
        JSONObject b = MessageTestUsers.register("乙");

        // Each call to PlusFixtures.photos sets the three photos that the picker will list; the
        // newest two here are GREEN and BLUE.
        PlusFixtures.photos(Color.RED, Color.BLUE, Color.GREEN);
        ChatActivity chatA = chatAs(a, b, 0);
        sendTwoPhotos(chatA);
        assertEquals(colours(Color.GREEN, Color.BLUE), shown(chatA, "right"));

        PlusFixtures.photos(Color.YELLOW, Color.MAGENTA, Color.CYAN);
        // B has not sent anything yet, so B's store holds only A's 2 images when the chat opens.
        ChatActivity chatB = chatAs(b, a, 2);
        assertEquals(colours(Color.GREEN, Color.BLUE), shown(chatB, "left"));
        sendTwoPhotos(chatB);
        assertEquals(colours(Color.CYAN, Color.MAGENTA), shown(chatB, "right"));

        // A's store now holds its 2 sent images plus B's 2, which makes 4.
        ChatActivity chatA2 = chatAs(a, b, 4);
        assertEquals(colours(Color.GREEN, Color.BLUE), shown(chatA2, "right"));
        assertEquals(colours(Color.CYAN, Color.MAGENTA), shown(chatA2, "left"));
    }

    /** The app started as me (home screen, IM connected, the images sent while away in), in its chat with other. */
    private static ChatActivity chatAs(JSONObject me, JSONObject other, int images) throws Exception {
        // statics outlive a user in this JVM; a started app has them at their start values
        LoadOfflineMsgWhileReconnectReceiver._lastConnectionTime = 0;
        // Both statics go back to the values of a freshly started app, because this JVM keeps them
        // from the last login.
        LoadOfflineMsgWhileReconnectReceiver.isReceiving = false;
        MessageTestUsers.loginApp(me);
        Robolectric.buildActivity(MainActivity.class).setup();
        MessageTestUsers.runSocketService();
        String meId = me.getString("userId");
        String otherId = other.getString("userId");
        // msgType is stored as the enum's ordinal, so the query compares against that ordinal
        // written as a string.
        String image = String.valueOf(MessageType.TYPE_IMAGE.ordinal());
        // the app's fetch of what came while away is answered: it then deletes all of it on the server, so a fetch
        // still out would delete what the other side sends next
        Waits.until(() -> LoadOfflineMsgWhileReconnectReceiver._lastConnectionTime != 0
                && !LoadOfflineMsgWhileReconnectReceiver.isReceiving
                && DataSupport.where("myAccount = ? and userAccount = ? and msgType = ?", meId, otherId, image)
                .count(ChatDb.class) == images);
        // The chat is opened with the other user's id and nickname, just as it is opened from
        // inside the app.
        Intent i = new Intent(SameWayApplication.getContext(), ChatActivity.class)
                .putExtra("friendjid", otherId).putExtra("friendname", other.getString("nickName"));
        return Robolectric.buildActivity(ChatActivity.class, i).setup().get();
    }

    /** 图片 in the chat's panel, the two newest photos ticked in the picker and confirmed; waits until both are sent. */
    private static void sendTwoPhotos(ChatActivity chat) {
        chat.findViewById(R.id.image_add).performClick();
        chat.findViewById(R.id.chat_add_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        ChoosePhotoActivity picker = Robolectric.buildActivity(ChoosePhotoActivity.class, pick.intent).setup().get();
        GridView photos = picker.findViewById(R.id.id_gridView);
        // With three fixture photos the grid has four cells; cells 1 and 2 hold the two newest
        // photos.
        Waits.until(() -> photos.getAdapter() != null && photos.getChildCount() == 4);
        photos.getChildAt(1).findViewById(R.id.id_item_select).performClick();
        photos.getChildAt(2).findViewById(R.id.id_item_select).performClick();
        picker.findViewById(R.id.title_ok).performClick();
        // The picker's own result code and intent are passed back to the chat, as if the picker
        // had returned.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // A msgStatus of 0 on both right-side images is the state that counts as sent here.
        Waits.until(() -> images(chat, "right").size() == 2
                && images(chat, "right").stream().allMatch(m -> m.getMsgStatus() == 0));
    }

    private static List<ChatDb> images(ChatActivity chat, String side) {
        List<ChatDb> out = new ArrayList<>();
        for (ChatDb m : chat.messages) {
            // Selects the image messages on one side; "right" holds the user's own messages and
            // "left" the other user's.
            if (m.getMsgType() == MessageType.TYPE_IMAGE.ordinal() && side.equals(m.getTypedir())) {
                out.add(m);
            }
        }
        return out;
    }

    /** The colours of the pictures the chat's rows show for the images on one side (once all are loaded). */
    private static HashSet<Integer> shown(ChatActivity chat, String side) {
        ListView list = chat.findViewById(R.id.chat_listview);
        List<ImageView> views = new ArrayList<>();
        for (int i = 0; i < chat.messages.size(); i++) {
            ChatDb m = chat.messages.get(i);
            if (m.getMsgType() == MessageType.TYPE_IMAGE.ordinal() && side.equals(m.getTypedir())) {
                // A null convertView makes the adapter build a fresh row for each image, so every
                // row loads its own picture.
                View row = chat.chatAdapter.getView(i, null, list);
                views.add(row.findViewById(R.id.image));
            }
        }
        HashSet<Integer> colours = new HashSet<>();
        Waits.until(() -> {
            // The set is cleared on each poll, so only colours from a pass where every picture has
            // loaded are kept.
            colours.clear();
            for (ImageView v : views) {
                Drawable d = v.getDrawable();
                // A drawable that is not a bitmap, or one whose colour is 0, is still a
                // placeholder, so the poll keeps waiting.
                if (!(d instanceof BitmapDrawable) || colour(((BitmapDrawable) d).getBitmap()) == 0) {
                    return false;
                }
                colours.add(colour(((BitmapDrawable) d).getBitmap()));
            }
            return true;
        });
        // A set ignores order and duplicates, so two images of the same colour would count only
        // once.
        return colours;
    }

    /** The photo colour of the middle pixel (the photos are plain colours, sent as JPEG), 0 for another picture. */
    private static int colour(Bitmap bitmap) {
        int p = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int c : new int[] {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.CYAN}) {
            // JPEG shifts plain colours slightly, so a pixel matches when its summed channel
            // distance is under 40; for example (250, 3, 2) matches RED with 5 + 3 + 2 = 10.
            if (Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c))
                    + Math.abs(Color.blue(p) - Color.blue(c)) < 40) {
                return c;
            }
        }
        return 0;
    }

    private static HashSet<Integer> colours(Integer... c) {
        return new HashSet<>(Arrays.asList(c));
    }
}
