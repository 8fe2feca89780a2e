package com.lanvotia.sameway.activity.friendsCircle;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.model.UserConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The circle screen's destination request (sent as it starts) answered after the user has left it. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTuTongTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	/** Shows the screen and leaves it before the answer is handled, then gives the answer time to come. */
	private static void showAndLeave() {
		FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
		FragmentTuTong tuTong = new FragmentTuTong();
		fm.beginTransaction().add(android.R.id.content, tuTong).commitNow();
		fm.beginTransaction().remove(tuTong).commitNow();
		long end = System.currentTimeMillis() + 2000;
		Waits.until(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void aDestinationAnswerAfterLeavingIsHarmless() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		CircleUsers.signIn(ctx, "过客");
		UserConfig.getInstance(ctx).setTargetArea("丽江");
		UserConfig.getInstance(ctx).save(ctx);
		System.setProperty("xutils.host.api.travel-app.example", "127.0.0.2");
		try {
			showAndLeave();
		} finally {
			System.clearProperty("xutils.host.api.travel-app.example");
		}
		showAndLeave();
	}
}
