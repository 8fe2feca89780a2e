/*
 * Runs the splash screen and checks which screen it opens next, with and without a saved login.
 * Each test clears the UserConfig singleton, which outlives a test, while shared preferences start
 * empty per test, so a first splash always treats the guide as unseen. splash() builds the
 * activity, advances the clock past the fade-in and returns the next started intent.
 */
package com.lanvotia.sameway.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.login.GuideActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.Utils;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash: first start of this version shows the guide; later a saved user is logged in and goes on, no user goes to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    private Application app;

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Before
    public void noSavedUser() {
        // Static state survives between Robolectric tests; clearing it makes the next getInstance
        // start from this test's preferences.
        UserConfig.setInstance(null);
        app = RuntimeEnvironment.getApplication();
    }

    private void guideSeen() {
        // Marks the guide as seen in first_pref under isFirstIn followed by the current version
        // code.
        app.getSharedPreferences("first_pref", 0).edit()
                .putBoolean("isFirstIn" + Utils.getInstance().getVersionCode(app), false).commit();
    }

    /** Starts the splash and lets its 3 s fade-in run out; returns the screen it opens. */
    private Intent splash() {
        Robolectric.buildActivity(FirstActivity.class).setup();
        // 4 s of clock covers the 3 s fade-in, so the splash's delayed step has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return TestUsers.nextStarted();
    }

    @Test
    public void firstStartShowsTheGuideThenGoesOnToLogin() {
        Intent guide = splash();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) g.findViewById(R.id.guide_viewpager);
        // Jumps to the last guide page, where the start button is clicked.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        g.findViewById(R.id.guide_start).performClick();
        assertEquals(FirstActivity.class.getName(), TestUsers.nextStarted().getComponent().getClassName());

        // A second splash in the same test now goes to login: the guide flag is stored and no user
        // is saved.
        assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void savedUserGoesStraightToHome() {
        String phone = TestUsers.freshPhone();
        // A new phone number per test keeps the registration from meeting one already taken.
        String id = TestUsers.register(phone, "abc123");
        TestUsers.setDestination(id, "丽江");
        UserConfig user = UserConfig.getInstance(app);
        user.setUserPhone(phone);
        user.setUserPassword("abc123");
        user.setUserId(id);
        user.save(app);
        // Without this the splash would show the guide again instead of logging in.
        guideSeen();

        Intent next = splash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The saved user id is unchanged after the automatic login.
        assertEquals(id, UserConfig.getInstance(app).getUserId());
    }
}
