/*
 * Signs in an owner, creates a table three days ahead through the server, registers a guest and
 * applies that guest to it, then opens JoinTableActivity as the owner. The test waits for the
 * applicant row, clicks its invite button and confirms the dialog by finding its "确定" text. It
 * then waits until the row's status and the server's state both read "1". findText searches a view
 * tree and applicant searches adapter items.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.model.Dynamic_info;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Joining a table: the owner of an invitation sees who applied to join and invites them in. */
@RunWith(RobolectricTestRunner.class)
public class JoinTableActivityTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	/**
	 * Depth-first search that checks a view before its children and returns the first TextView
	 * whose text matches exactly, or null.
	 */
	private static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first adapter item that is a Dynamic_info and skips items of other types; it
	 * returns null while no adapter is set, so a wait can poll it.
	 */
	private static Dynamic_info applicant(ListView list) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Dynamic_info) {
				return (Dynamic_info) adapter.getItem(i);
			}
		}
		return null;
	}

	@Test
	public void theOwnerInvitesAnApplicant() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String owner = CircleUsers.signIn(ctx, "组局人");
		// 3 * 86400000L is 259200000 ms, three days ahead; the L keeps the product in a long, and
		// the same formatted string is passed later as the "time" extra.
		String begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3 * 86400000L));
		final String tableId = CircleUsers.api("activity/insertActivity", "userId", owner, "topic", "周末烧烤", "beginTime", begin,
				"inviterSex", "0", "payType", "1", "address", "江边").getString("result");
		final String guest = CircleUsers.register("吃货").getString("id");
		// The guest applies through the server, so the applicant already exists when the owner's
		// screen loads.
		assertEquals(10000, CircleUsers.api("applyActivity/applyJoinActivity", "activityId", tableId, "applyUserId", guest).getIntValue("resultCode"));

		Intent intent = new Intent(ctx, JoinTableActivity.class).putExtra("themeId", tableId).putExtra("userId", owner)
				.putExtra("time", begin);
		JoinTableActivity table = Robolectric.buildActivity(JoinTableActivity.class, intent).setup().get();
		final ListView list = (ListView) table.findViewById(R.id.join_people_list);
		Waits.until(() -> applicant(list) != null);
		assertEquals("吃货", applicant(list).getNickname());

		// getView with a null convertView inflates a fresh row for position 0, so its invite
		// button can be clicked without a layout pass; this assumes the applicant is item 0.
		View row = list.getAdapter().getView(0, null, list);
		View invite = row.findViewById(R.id.supper_more);
		assertEquals(View.VISIBLE, invite.getVisibility());
		invite.performClick();
		// The latest dialog is the confirmation that the invite click just showed.
		Dialog ask = ShadowDialog.getLatestDialog();
		findText(ask.getWindow().getDecorView(), "确定").performClick();

		// Polls the same adapter item until the app sets its status after the server answers the
		// invitation.
		Waits.until(() -> "1".equals(applicant(list).getStatus()));
		JSONObject applicants = CircleUsers.api("activity/queryGreatPeopleDownByActivityId", "activityId", tableId);
		// The server's record for the applicant must show state "1" as well.
		assertEquals("1", applicants.getJSONArray("result").getJSONObject(0).getString("state"));
	}
}
