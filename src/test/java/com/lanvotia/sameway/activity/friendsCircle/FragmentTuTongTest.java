package com.lanvotia.sameway.activity.friendsCircle;

import android.content.Context;

import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.model.UserConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The circle screen's destination request (sent as it starts) answered after the user has left it. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTuTongTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	@Test
	public void aDestinationAnswerAfterLeavingIsHarmless() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		CircleUsers.signIn(ctx, "过客");
		UserConfig.getInstance(ctx).setTargetArea("丽江");
		UserConfig.getInstance(ctx).save(ctx);
		Waits.showAndLeave(new FragmentTuTong(), "api.travel-app.example");
		Waits.showAndLeave(new FragmentTuTong(), null);
	}
}
