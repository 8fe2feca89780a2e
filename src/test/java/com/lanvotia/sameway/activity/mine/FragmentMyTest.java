/*
 * Checks that FragmentMy copes with answers to its requests that arrive after it has been removed
 * from its host. A network failure must pass without an exception, and a profile answer must still
 * be stored in UserConfig. Each case first logs in a newly registered user.
 */
package com.lanvotia.sameway.activity.mine;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.model.UserConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The "my" tab's requests answered after the user has left the screen that shows it. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMyTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    private Application app;

    @Before
    public void loggedIn() {
        app = RuntimeEnvironment.getApplication();
        // Each test runs with a fresh user logged in, so the tab has requests to send.
        MineUsers.login(app, MineUsers.register("我的页", "abc123"), "abc123");
    }

    /** Shows the tab (its requests go out on resume) and leaves the screen before any answer is handled. */
    private void showAndLeave() {
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        FragmentMy my = new FragmentMy();
        fm.beginTransaction().add(android.R.id.content, my).commitNow();
        // Removing the tab right after adding it, with both commits applied at once, leaves its
        // requests in flight with no view to show them.
        fm.beginTransaction().remove(my).commitNow();
    }

    @Test
    public void networkFailureAfterLeavingIsHarmless() {
        // Redirects the app server's host so the tab's requests fail. The finally block clears it
        // again so that later tests reach the server.
        System.setProperty("xutils.host.api.app-server.example", "127.0.0.2");
        try {
            showAndLeave();
            long end = System.currentTimeMillis() + 2000;
            // There is no assertion: the case passes if two seconds of handling the failures go by
            // without an exception.
            Waits.until(() -> System.currentTimeMillis() > end);
        } finally {
            System.clearProperty("xutils.host.api.app-server.example");
        }
    }

    @Test
    public void profileAnsweredAfterLeavingIsKept() {
        // The status is blanked first, so reading 0 can only come from the answer handled after
        // the tab left.
        UserConfig.getInstance(app).setBandIdentityStatus("");
        showAndLeave();
        Waits.until(() -> "0".equals(UserConfig.getInstance(app).getBandIdentityStatus()));
        // Dropping the instance makes the next getInstance(app) build a new one, so the value
        // checked must have been stored.
        UserConfig.setInstance(null);
        assertEquals("0", UserConfig.getInstance(app).getBandIdentityStatus());
    }
}
