/*
 * Drives SendQuestionActivity twice: once with words, one picked picture and a reward, and once
 * with no picture. Each run checks the toast, whether the screen finishes, and what the server
 * stored among its "dynamic" records. Each case signs in its own name and finds posts by that user
 * id, so records left by other cases do not interfere.
 */
package com.lanvotia.sameway.activity.square.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.square.SquareUsers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Asking a question: with words, a picture and a reward it is posted; without a picture it is refused. */
@RunWith(RobolectricTestRunner.class)
public class SendQuestionActivityTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	@Test
	public void aQuestionWithAPictureIsPosted() {
		String me = SquareUsers.signIn("好奇宝宝", "F", "南京市");
		SendQuestionActivity ask = Robolectric.buildActivity(SendQuestionActivity.class).setup().get();
		((EditText) ask.findViewById(R.id.question)).setText("这个景点叫什么名字");
		ask.findViewById(R.id.send_add_img).performClick();
		// The picker's answer is fed back by hand. The intent started by the add-image tap is
		// answered with RESULT_OK and the data SquareUsers.picked builds around a picture.
		shadowOf(ask).receiveResult(SquareUsers.started(ask), Activity.RESULT_OK, SquareUsers.picked(SquareUsers.picture()));
		GridView pictures = (GridView) ask.findViewById(R.id.dynamic_image_send);
		// One picture in the grid adapter shows the result was taken in before the send is tried.
		Waits.until(() -> pictures.getAdapter().getCount() == 1);
		ask.findViewById(R.id.iv_money).performClick();
		// dia is the reward dialog opened by iv_money. The tb10 choice is the one later stored as
		// beanNumber "10".
		ask.dia.findViewById(R.id.tb10).performClick();

		ask.findViewById(R.id.title_next).performClick();

		Waits.until(ask::isFinishing);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		JSONObject posted = SquareUsers.stored("dynamic").stream()
				.filter(d -> me.equals(d.getString("userId"))).findFirst().get();
		assertEquals("这个景点叫什么名字", posted.getString("problem"));
		assertEquals("10", posted.getString("beanNumber"));
		// Only a non-empty imageCollection is checked, since its exact form depends on how the
		// picture was uploaded.
		assertTrue(!posted.getString("imageCollection").isEmpty());
	}

	@Test
	public void aQuestionWithoutAPictureIsRefused() {
		String me = SquareUsers.signIn("懒得拍照", "M", "南京市");
		SendQuestionActivity ask = Robolectric.buildActivity(SendQuestionActivity.class).setup().get();
		((EditText) ask.findViewById(R.id.question)).setText("这个景点叫什么名字");

		ask.findViewById(R.id.title_next).performClick();

		// This is checked right after the click with no wait, so the refusal is expected at once
		// from the click itself.
		assertEquals("请上传图片!", ShadowToast.getTextOfLatestToast());
		assertTrue(!ask.isFinishing());
		// Besides the toast and the open screen, nothing may have reached the server for this
		// user.
		assertTrue(SquareUsers.stored("dynamic").stream().noneMatch(d -> me.equals(d.getString("userId"))));
	}
}
