/*
 * Follows a nickname change from the user's own profile through InfoActivity to EditInfoActivity
 * and back. Each screen is built from the intent the previous click started, and results are
 * handed back by hand with receiveResult. The profile is checked twice: the kept instance after a
 * pause and resume, and a freshly built one that must load the new name itself.
 */
package com.lanvotia.sameway.activity.mine.updateinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.mine.MineUsers;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** Editing the nickname from the profile's "more" page: the profile shows the new name, also when opened anew. */
@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityTest {

    /**
     * Runs once before the test, so the profile and the edit can reach the server.
     */
    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    /**
     * Returns null while the nickname view is not in the layout, so a Waits.until check fails
     * quietly and is tried again instead of throwing.
     */
    private static String headerName(Activity profile) {
        TextView t = (TextView) profile.findViewById(R.id.nickname);
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void nicknameEditedShowsOnProfile() {
        String phone = MineUsers.register("旧名字", "abc123");
        String me = MineUsers.login(RuntimeEnvironment.getApplication(), phone, "abc123");

        // The controller is kept so this same profile can be paused and resumed after the edit.
        ActivityController<ProfileActivity> profileCtl = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("friendId", me)).setup();
        ProfileActivity profile = profileCtl.get();
        // The name comes from the server, so the test waits until the header shows the registered
        // "旧名字".
        Waits.until(() -> "旧名字".equals(headerName(profile)));

        profile.findViewById(R.id.title_next).performClick();
        Intent toInfo = shadowOf(profile).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), toInfo.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, toInfo).setup().get();

        info.findViewById(R.id.rl_nickname).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(info).getNextStartedActivityForResult();
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, toEdit.intent).setup().get();
        ((EditText) edit.findViewById(R.id.single_line_et)).setText("新名字");
        edit.findViewById(R.id.title_next).performClick();
        // The edit screen finishes once the save is done; its result code and intent are read only
        // after that.
        Waits.until(edit::isFinishing);

        // Delivers the edit's own result code and intent to InfoActivity, which must then show
        // "新名字" in its nickname row.
        shadowOf(info).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("新名字", ((TextView) info.findViewById(R.id.nickname)).getText().toString());

        // Pausing and resuming the kept profile must refresh its header without the profile being
        // built again.
        profileCtl.pause().resume();
        assertEquals("新名字", headerName(profile));
        // A profile opened anew must load "新名字" as well, so the change was stored and not only
        // passed between screens.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("friendId", me)).setup().get();
        Waits.until(() -> "新名字".equals(headerName(again)));
    }
}
