package com.lanvotia.sameway.activity.plus.travelPlan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.plus.PlusFixtures;
import com.lanvotia.sameway.config.PlayTTConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A travel plan, opened from the home screen: reason, days and whom to meet picked, published to the server. */
@RunWith(RobolectricTestRunner.class)
public class TravelPlanSendActivityTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    @Test
    public void aTravelPlanIsPublished() {
        Application app = RuntimeEnvironment.getApplication();
        String me = PlusFixtures.signIn(app, "计划出行");
        PlayTTConfig.getInstance(me, app).setFirstLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("login", "tutong")).setup().get();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TravelPlanSendActivity.class.getName(), opened.getComponent().getClassName());
        final TravelPlanSendActivity plan = Robolectric.buildActivity(TravelPlanSendActivity.class, opened).setup().get();

        plan.findViewById(R.id.travelplan_evection).performClick();
        plan.findViewById(R.id.travelplan_mday).performClick();
        plan.findViewById(R.id.travelplan_same).performClick();
        plan.findViewById(R.id.title_next).performClick();
        Waits.until(plan::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        JSONArray mine = PlusFixtures.post("dynamic/queryAllDynamicByUserId", "userId", me, "currentUserId", me).getJSONArray("result");
        assertEquals(1, mine.size());
        JSONObject sent = mine.getJSONObject(0);
        assertEquals("7", sent.getString("dynamicType"));
        assertEquals("北京", sent.getString("destination"));
        assertEquals("1", sent.getString("reason"));
        assertEquals("2", sent.getString("setoutDayType"));
        assertEquals("2", sent.getString("makeFriends"));
    }
}
