/*
 * Drives the trip calendar through Robolectric: CalendarTableActivity shows its tip layout, whose
 * add button opens CalendarCreateActivity, and that screen's city and two date rows are each set
 * through a picker dialog. After the save, the table lists the trip, and tapping its city opens
 * ChatMutilActivity for that city, where a sent message must appear with status 0. Each test signs
 * in first and finds its trips among the stored mytravel records by the id signIn returned. The
 * second test picks only the city and checks that the save is refused and nothing is stored.
 */
package com.lanvotia.sameway.activity.square.myroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.square.SquareUsers;
import com.lanvotia.sameway.model.MutilChatDB;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My route: a trip to a city is added to the calendar, shows there, and its city's group chat opens
 * and takes a message; a trip with no dates is not saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTableActivityTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	private static void pick(View row) {
		// Each row opens a picker dialog, and its positive button accepts the preset value without
		// turning the wheel, which gives the city 北京市 and preset dates.
		row.performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
	}

	@Test
	public void aTripIsAddedAndItsCityChatTakesAMessage() {
		String me = SquareUsers.signIn("背包客", "M", "北京市");
		CalendarTableActivity table = Robolectric.buildActivity(CalendarTableActivity.class).setup().get();
		// The layout turns visible asynchronously, so the wait comes before tapping the add button
		// inside it.
		Waits.until(() -> table.findViewById(R.id.calendar_tip_layout).getVisibility() == View.VISIBLE);
		table.findViewById(R.id.calendar_tip_add).performClick();
		CalendarCreateActivity create = Robolectric.buildActivity(CalendarCreateActivity.class, SquareUsers.started(table)).setup().get();
		pick(create.findViewById(R.id.cal_cre_target_layout));
		pick(create.findViewById(R.id.cal_cre_in_time));
		pick(create.findViewById(R.id.cal_cre_out_time));
		assertEquals("北京市", ((TextView) create.findViewById(R.id.cal_cre_target_text)).getText().toString());
		create.findViewById(R.id.title_next).performClick();
		Waits.until(create::isFinishing);
		// get() throws when no trip was stored for this user, which fails the test.
		JSONObject trip = SquareUsers.stored("mytravel").stream().filter(t -> me.equals(t.getString("userId"))).findFirst().get();
		assertEquals("北京市", trip.getString("targetArea"));

		ListView trips = (ListView) table.findViewById(R.id.calendar_listview);
		// After the create screen finishes, the table reloads; both the switch to the content
		// layout and a non-empty list are awaited before row 0 is built.
		Waits.until(() -> table.findViewById(R.id.calendar_content_layout).getVisibility() == View.VISIBLE
				&& trips.getAdapter().getCount() > 0);
		TextView city = (TextView) trips.getAdapter().getView(0, null, trips).findViewById(R.id.item_cal_target_city);
		assertEquals("北京市", city.getText().toString());
		city.performClick();
		Intent toChat = SquareUsers.started(table);
		// Built from the intent the city tap started, so the chat room is the one for that row's
		// city, as its title shows.
		ChatMutilActivity chat = Robolectric.buildActivity(ChatMutilActivity.class, toChat).setup().get();
		assertEquals("北京市-聊天室", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
		((EditText) chat.findViewById(R.id.send_text)).setText("有人明天一起去长城吗");
		chat.findViewById(R.id.chat_send).performClick();

		ListView messages = (ListView) chat.findViewById(R.id.chat_listview);
		// Passes once the sent text is in the list with getMsgStatus() equal to 0; the same text
		// with any other status keeps the wait going.
		Waits.until(() -> {
			for (int i = 0; i < messages.getAdapter().getCount(); i++) {
				Object m = messages.getAdapter().getItem(i);
				if (m instanceof MutilChatDB && "有人明天一起去长城吗".equals(((MutilChatDB) m).getMsgBody())
						&& ((MutilChatDB) m).getMsgStatus() == 0) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void aTripWithoutDatesIsNotSaved() {
		String me = SquareUsers.signIn("没想好的人", "F", "北京市");
		// Only the city is picked and both dates are left empty; saving must then show the toast,
		// keep the screen open and store no trip for this user.
		CalendarCreateActivity create = Robolectric.buildActivity(CalendarCreateActivity.class).setup().get();
		pick(create.findViewById(R.id.cal_cre_target_layout));

		create.findViewById(R.id.title_next).performClick();

		assertEquals("请完整填写信息", ShadowToast.getTextOfLatestToast());
		assertTrue(!create.isFinishing());
		assertTrue(SquareUsers.stored("mytravel").stream().noneMatch(t -> me.equals(t.getString("userId"))));
	}
}
