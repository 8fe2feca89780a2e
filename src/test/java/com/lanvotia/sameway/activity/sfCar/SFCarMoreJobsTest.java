package com.lanvotia.sameway.activity.sfCar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.TestUsers;
import com.lanvotia.sameway.model.SFCarCommentModel;
import com.lanvotia.sameway.model.SFCarInfoModel;
import com.lanvotia.sameway.model.UserConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Carpool: a driver finds his ride in his rides and comments on its page; others see the comment. */
@RunWith(RobolectricTestRunner.class)
public class SFCarMoreJobsTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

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

    private static void pickCity(SFCarSendActivity screen, int field) {
        screen.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Waits.until(dialog::isShowing);
        dialog.findViewById(android.R.id.button1).performClick();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the ride's page and waits for its own answers (the ride, its sign-ups, its comments). */
    private static SFCarInfoActivity page(Intent open) {
        SFCarInfoActivity info = Robolectric.buildActivity(SFCarInfoActivity.class, open).setup().get();
        Waits.until(() -> "暂时没人加入哦~".equals(text(info, R.id.empty_view))
                && ReflectionHelpers.<Boolean>getField(info, "isLoadImage")
                && ((ListView) info.findViewById(R.id.sfCarInfo_list_comment)).getAdapter() != null
                && text(info, R.id.txt_sfcar_comments_counter).endsWith("人评论"));
        return info;
    }

    @Test
    public void aCommentOnMyRideShowsOnItsPage() {
        signIn("老周");
        String content = "明早出发去天津，还有空位 " + System.nanoTime();
        SFCarSelectChengKeOrCheZhu select = Robolectric.buildActivity(SFCarSelectChengKeOrCheZhu.class).setup().get();
        select.findViewById(R.id.sfCar_CheZhu).performClick();
        SFCarSendActivity send = Robolectric.buildActivity(SFCarSendActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        pickCity(send, R.id.sfcard_send_tv_startcity);
        pickCity(send, R.id.sfcard_send_tv_endcity);
        ((EditText) send.findViewById(R.id.sfcard_send_et_username)).setText("周师傅");
        ((EditText) send.findViewById(R.id.sfcard_send_et_emptyseatnumber)).setText("2");
        ((EditText) send.findViewById(R.id.sfcard_send_et_descriptioncontent)).setText(content);
        send.findViewById(R.id.sfcard_send_bt_submit).performClick();
        Waits.until(send::isFinishing);

        // my rides: the ride just published, opened from the list
        SFCarMineActivity mine = Robolectric.buildActivity(SFCarMineActivity.class).setup().get();
        ListView myRides = (ListView) mine.findViewById(R.id.sfcar_mine_lmlv_list);
        Waits.until(() -> myRides.getAdapter().getCount() > 0 && myRides.getAdapter().getItem(0) instanceof SFCarInfoModel);
        assertEquals(content, ((SFCarInfoModel) myRides.getAdapter().getItem(0)).getContent());
        myRides.performItemClick(null, 0, 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        SFCarInfoActivity info = page(open);

        info.findViewById(R.id.sfCarInfo_ll_comment).performClick();
        ((EditText) info.findViewById(R.id.sfCarInfo_et_send)).setText("七点楼下集合");
        info.findViewById(R.id.sfCarInfo_tv_sendComite).performClick();
        Waits.until(() -> "1人评论".equals(text(info, R.id.txt_sfcar_comments_counter)));

        // another user opening the ride reads the comment from the server
        signIn("小吴");
        SFCarInfoActivity other = page(open);
        ListView comments = (ListView) other.findViewById(R.id.sfCarInfo_list_comment);
        Waits.until(() -> comments.getAdapter().getCount() > 0 && comments.getAdapter().getItem(0) instanceof SFCarCommentModel);
        assertEquals("七点楼下集合", ((SFCarCommentModel) comments.getAdapter().getItem(0)).getCommentContent());
        assertEquals("1人评论", text(other, R.id.txt_sfcar_comments_counter));
        assertEquals(View.VISIBLE, other.findViewById(R.id.sfCarInfo_ll_com).getVisibility());
    }
}
