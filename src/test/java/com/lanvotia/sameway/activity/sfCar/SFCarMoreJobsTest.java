/*
 * Runs more carpool cases for a driver. publish fills and submits the form from driverForm with
 * the first cities, and myRides waits until the driver's list has its first ride. page builds a
 * ride's page and waits until its ride, sign-ups and comments have all loaded. The tests cover a
 * comment that another user later reads from the server, a ride deleted from its page that then
 * leaves the list, and a photo that stays with a published ride.
 */
package com.lanvotia.sameway.activity.sfCar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.TestUsers;
import com.lanvotia.sameway.activity.plus.PlusFixtures;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.activity.square.SquareUsers;
import com.lanvotia.sameway.model.SFCarCommentModel;
import com.lanvotia.sameway.model.SFCarInfoModel;
import com.lanvotia.sameway.model.UserConfig;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Carpool: a driver finds his ride in his rides and comments on its page; others see the comment. A ride keeps its photo. */
@RunWith(RobolectricTestRunner.class)
public class SFCarMoreJobsTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    /**
     * Registers a fresh account and saves it as a new UserConfig, so every call replaces the
     * account the screens run as.
     */
    private static void signIn(String nickName) {
        Application app = RuntimeEnvironment.getApplication();
        String phone = TestUsers.freshPhone();
        String id = TestUsers.register(phone, "abc123");
        UserConfig.setInstance(null);
        UserConfig user = UserConfig.getInstance(app);
        user.setUserId(id);
        user.setUserPhone(phone);
        user.setNickName(nickName);
        user.save(app);
    }

    /**
     * Confirms the dialog's first selection without turning any wheel, so publish always picks the
     * same start and end cities.
     */
    private static void pickCity(SFCarSendActivity screen, int field) {
        screen.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Waits.until(dialog::isShowing);
        dialog.findViewById(android.R.id.button1).performClick();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the ride's page and waits for its own answers (the ride, its sign-ups, its comments' last page). */
    private static SFCarInfoActivity page(Intent open) {
        SFCarInfoActivity info = Robolectric.buildActivity(SFCarInfoActivity.class, open).setup().get();
        View comments = info.findViewById(R.id.sfCarInfo_list_comment);
        // All four must hold before the page is used: the empty sign-up text, the isLoadImage
        // flag, an adapter on the comment list, and the comment list's loadend text at its last
        // page. A late answer could otherwise overwrite what the test does next.
        Waits.until(() -> "暂时没人加入哦~".equals(text(info, R.id.empty_view))
                && ReflectionHelpers.<Boolean>getField(info, "isLoadImage")
                && ((ListView) comments).getAdapter() != null
                && "没有更多评论了哦~".equals(ReflectionHelpers.<TextView>getField(comments, "loadend").getText().toString()));
        return info;
    }

    /** The driver's form, as the role screen opens it. */
    private static SFCarSendActivity driverForm() {
        SFCarSelectChengKeOrCheZhu select = Robolectric.buildActivity(SFCarSelectChengKeOrCheZhu.class).setup().get();
        select.findViewById(R.id.sfCar_CheZhu).performClick();
        return Robolectric.buildActivity(SFCarSendActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
    }

    /** Picks the first cities, fills in the driver, the seats and the text, publishes and waits for the form to close. */
    private static void publish(SFCarSendActivity send, String driver, String seats, String content) {
        pickCity(send, R.id.sfcard_send_tv_startcity);
        pickCity(send, R.id.sfcard_send_tv_endcity);
        ((EditText) send.findViewById(R.id.sfcard_send_et_username)).setText(driver);
        ((EditText) send.findViewById(R.id.sfcard_send_et_emptyseatnumber)).setText(seats);
        ((EditText) send.findViewById(R.id.sfcard_send_et_descriptioncontent)).setText(content);
        send.findViewById(R.id.sfcard_send_bt_submit).performClick();
        Waits.until(send::isFinishing);
    }

    /** My rides, once the newest one is listed. */
    private static SFCarMineActivity myRides() {
        SFCarMineActivity mine = Robolectric.buildActivity(SFCarMineActivity.class).setup().get();
        ListView myRides = (ListView) mine.findViewById(R.id.sfcar_mine_lmlv_list);
        // Waits until item 0 is a ride and not some other row. Callers treat item 0 as the ride
        // they published most recently.
        Waits.until(() -> myRides.getAdapter().getCount() > 0 && myRides.getAdapter().getItem(0) instanceof SFCarInfoModel);
        return mine;
    }

    @Test
    public void aCommentOnMyRideShowsOnItsPage() {
        signIn("老周");
        // nanoTime keeps the content unique on the shared server.
        String content = "明早出发去天津，还有空位 " + System.nanoTime();
        publish(driverForm(), "周师傅", "2", content);

        // my rides: the ride just published, opened from the list
        SFCarMineActivity mine = myRides();
        ListView myRides = (ListView) mine.findViewById(R.id.sfcar_mine_lmlv_list);
        assertEquals(content, ((SFCarInfoModel) myRides.getAdapter().getItem(0)).getContent());
        myRides.performItemClick(null, 0, 0);
        // The same intent opens the page again later as another user, so both users look at the
        // same ride.
        Intent open = shadowOf(mine).getNextStartedActivity();
        SFCarInfoActivity info = page(open);

        info.findViewById(R.id.sfCarInfo_ll_comment).performClick();
        ((EditText) info.findViewById(R.id.sfCarInfo_et_send)).setText("七点楼下集合");
        info.findViewById(R.id.sfCarInfo_tv_sendComite).performClick();
        // The counter moving to one comment is the sign that the comment reached the server.
        Waits.until(() -> "1人评论".equals(text(info, R.id.txt_sfcar_comments_counter)));

        // another user opening the ride reads the comment from the server
        signIn("小吴");
        // Built again from the same intent after the account switch, so the comment can only have
        // come from the server.
        SFCarInfoActivity other = page(open);
        ListView comments = (ListView) other.findViewById(R.id.sfCarInfo_list_comment);
        Waits.until(() -> comments.getAdapter().getCount() > 0 && comments.getAdapter().getItem(0) instanceof SFCarCommentModel);
        assertEquals("七点楼下集合", ((SFCarCommentModel) comments.getAdapter().getItem(0)).getCommentContent());
        assertEquals("1人评论", text(other, R.id.txt_sfcar_comments_counter));
        assertEquals(View.VISIBLE, other.findViewById(R.id.sfCarInfo_ll_com).getVisibility());
    }

    private static boolean listed(ListView list, String content) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SFCarInfoModel && content.equals(((SFCarInfoModel) item).getContent())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aRideDeletedOnItsPageLeavesTheCarpoolList() {
        signIn("老郑");
        String content = "周日早上去天津，顺路可带两人 " + System.nanoTime();
        publish(driverForm(), "郑师傅", "2", content);
        SFCarActivity list = Robolectric.buildActivity(SFCarActivity.class).setup().get();
        ListView rides = (ListView) list.findViewById(R.id.sfcar_list_lmlv_message);
        // Waiting until the ride is listed makes its later absence from the list meaningful.
        Waits.until(() -> listed(rides, content));

        // the driver deletes it from its page, opened from his rides
        SFCarMineActivity mine = myRides();
        ((ListView) mine.findViewById(R.id.sfcar_mine_lmlv_list)).performItemClick(null, 0, 0);
        SFCarInfoActivity info = page(shadowOf(mine).getNextStartedActivity());
        // tv_sure, then share_delete, then the dialog's button found by its text is the order that
        // reaches the delete.
        info.findViewById(R.id.tv_sure).performClick();
        info.findViewById(R.id.share_delete).performClick();
        SquareUsers.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Waits.until(info::isFinishing);
        // The list built before the delete is not rebuilt, so it must drop the ride by itself once
        // the page finishes.
        assertFalse(listed(rides, content));
    }

    @Test
    public void aRideKeepsItsPhoto() throws Exception {
        signIn("老孙");
        ArrayList<String> photo = new ArrayList<String>(PlusFixtures.photos(Color.BLUE));
        String content = "周五傍晚去天津，带一张车的照片 " + System.nanoTime();
        SFCarSendActivity send = driverForm();
        GridView grid = (GridView) send.findViewById(R.id.sfcard_send_gsv_imagelist);
        // The image grid starts with one cell, and tapping that cell should start
        // ChoosePhotoActivity for a result.
        Waits.until(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(ChoosePhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The photo picker's answer is the code 100 and a path list, the same form used in
        // registration.
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("code", 100).putStringArrayListExtra("paths", photo));
        // One photo added makes the adapter one item longer than the single cell it started with.
        Waits.until(() -> grid.getAdapter().getCount() == 2);
        publish(send, "孙师傅", "1", content);

        ListView myRides = (ListView) myRides().findViewById(R.id.sfcar_mine_lmlv_list);
        SFCarInfoModel ride = (SFCarInfoModel) myRides.getAdapter().getItem(0);
        assertEquals(content, ride.getContent());
        // The ride read back from the driver's list must still have an image.
        assertFalse(ride.getImageCollection().isEmpty());
    }
}
