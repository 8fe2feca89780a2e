/*
 * Drives the mystery circle screens end to end against the server started once per class. Each
 * case signs a user in and opens SteryCircleActivity from a FragmentSquare hosted in a bare
 * FragmentActivity. Every following screen is built from the intent the previous one started, as
 * reported by SquareUsers.started. Server records are seeded and read through SquareUsers, both to
 * grant the crew certificate and to check what a send stored. Screens load asynchronously, so
 * checks on lists and dialogs poll with Waits.until instead of asserting once.
 */
package com.lanvotia.sameway.activity.square.mysterycircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.square.FragmentSquare;
import com.lanvotia.sameway.activity.square.SquareUsers;
import com.lanvotia.sameway.model.CommentDB;
import com.lanvotia.sameway.model.TbTopicVo;
import com.lanvotia.sameway.model.TopicPasterVo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The mystery circle, from the square tab: a certified crew member starts a topic in a category,
 * finds it in the category's list and among her own topics, opens it and sticks a note on it;
 * someone without the crew certificate is not let into starting one.
 */
@RunWith(RobolectricTestRunner.class)
public class SteryCircleActivityTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	private static SteryCircleActivity openFromSquare() {
		// The host only has to carry the square fragment; its own layout plays no part.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow makes the fragment's views exist before the click on the next line looks them
		// up.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSquare()).commitNow();
		host.findViewById(R.id.mystery_circle).performClick();
		// The circle is built from the intent that the square's mystery_circle click started, so
		// any extras the square puts on it reach the circle as in normal use.
		return Robolectric.buildActivity(SteryCircleActivity.class, SquareUsers.started(host)).setup().get();
	}

	/** A user whose crew (position) certificate the server has checked. */
	private static void certify(String userId) {
		// Written straight into the server's stored cert records, not through any screen. It runs
		// before the circle is opened and its send button tapped, so that tap already finds the
		// user certified.
		JSONObject cert = new JSONObject();
		cert.put("userId", userId);
		cert.put("kind", "position");
		cert.put("state", "1");
		SquareUsers.stored("cert").add(cert);
	}

	private static List<String> topics(ListView list) {
		// Skips adapter items that are not TbTopicVo. The names keep adapter order, so an index in
		// this list matches an adapter position only while no other kind of item comes before the
		// topic.
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof TbTopicVo) {
				names.add(((TbTopicVo) item).getTopicName());
			}
		}
		return names;
	}

	@Test
	public void aCrewMemberStartsATopicAndSticksANoteOnIt() throws Exception {
		String me = SquareUsers.signIn("乘务员小林", "F", "成都市");
		certify(me);
		SteryCircleActivity circle = openFromSquare();
		// For a certified user the tap leads to a popup that appears asynchronously. The wait
		// reads the private steryPopWindow field by reflection until it is set and showing.
		circle.findViewById(R.id.styc_main_top_send).performClick();
		Waits.until(() -> {
			try {
				Field f = SteryCircleActivity.class.getDeclaredField("steryPopWindow");
				f.setAccessible(true);
				return f.get(circle) != null && ((PopupWindow) f.get(circle)).isShowing();
			} catch (ReflectiveOperationException e) {
				// Reflection throws checked exceptions, which the lambda cannot throw, so they are
				// wrapped in an unchecked error.
				throw new AssertionError(e);
			}
		});
		// The field is read again outside the lambda because the earlier Field object was local to
		// the wait.
		Field f = SteryCircleActivity.class.getDeclaredField("steryPopWindow");
		f.setAccessible(true);
		((PopupWindow) f.get(circle)).getContentView().findViewById(R.id.sety_send_in1).performClick();
		// This popup entry starts the send screen with type "1". That value is checked here on the
		// intent and again on the stored topic.
		Intent toSend = SquareUsers.started(circle);
		assertEquals("1", toSend.getStringExtra("type"));
		TopicSendActivity send = Robolectric.buildActivity(TopicSendActivity.class, toSend).setup().get();
		((EditText) send.findViewById(R.id.topic_content)).setText("长途航班怎么倒时差");
		send.findViewById(R.id.title_next).performClick();
		// Waiting for the send screen to finish before reading the server's tbTopic records keeps
		// the lookup from running ahead of the send.
		Waits.until(send::isFinishing);
		JSONObject saved = SquareUsers.stored("tbTopic").stream()
				.filter(t -> "长途航班怎么倒时差".equals(t.getString("topicName"))).findFirst().orElse(null);
		assertNotNull(saved);
		assertEquals("1", saved.getString("type"));

		// Page 0 is expected to list the topic's category, and getChildAt(0) is taken as that
		// page's view.
		ViewPager pages = (ViewPager) circle.findViewById(R.id.styc_pager);
		pages.setCurrentItem(0);
		ListView emotions = (ListView) pages.getChildAt(0).findViewById(R.id.message_list1);
		Waits.until(() -> topics(emotions).contains("长途航班怎么倒时差"));

		// The "my topics" button must show the new topic too, since it was sent by the signed-in
		// user.
		circle.findViewById(R.id.styc_main_top_my).performClick();
		MyTopicActivity mine = Robolectric.buildActivity(MyTopicActivity.class, SquareUsers.started(circle)).setup().get();
		ListView myTopics = (ListView) mine.findViewById(R.id.message_list1);
		Waits.until(() -> topics(myTopics).contains("长途航班怎么倒时差"));

		// performItemClick with a null view runs the list's item click listener for that position,
		// which starts the topic's detail screen read by SquareUsers.started below.
		myTopics.performItemClick(null, topics(myTopics).indexOf("长途航班怎么倒时差"), 0);
		TopicInfoActivity topic = Robolectric.buildActivity(TopicInfoActivity.class, SquareUsers.started(mine)).setup().get();
		ListView notes = (ListView) topic.findViewById(R.id.message_list1);
		// the topic's first page of notes (asked before the note is sent) replaces the list when answered
		Waits.until(() -> "没有更多了哦~".equals(ReflectionHelpers.<TextView>getField(notes, "loadend").getText().toString()));
		// The note is sent only after the first page has arrived. That page's answer replaces the
		// list, so if it came later it would drop the new note.
		topic.findViewById(R.id.title_next).performClick();
		TopicPasterSendActivity paster = Robolectric.buildActivity(TopicPasterSendActivity.class, SquareUsers.started(topic)).setup().get();
		((EditText) paster.findViewById(R.id.paster_content)).setText("起飞前就按目的地时间作息");
		paster.findViewById(R.id.title_next).performClick();
		Waits.until(paster::isFinishing);

		// The note is matched by its content among TopicPasterVo items, because the list also
		// holds other kinds of item.
		Waits.until(() -> {
			for (int i = 0; i < notes.getAdapter().getCount(); i++) {
				Object item = notes.getAdapter().getItem(i);
				if (item instanceof TopicPasterVo && "起飞前就按目的地时间作息".equals(((TopicPasterVo) item).getPasterContent())) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void aNoteOpensWithTheCommentLeftOnIt() {
		String me = SquareUsers.signIn("乘务员小周", "F", "成都市");
		// Topic, note and comment are created straight through the API, so this case tests only
		// how the screens show them. The topicId from one result feeds the next call, and likewise
		// the pasterId.
		String topicId = SquareUsers.api("tbTopic/insertTbTopic", "userId", me, "topicName", "成都哪家火锅好吃",
				"type", "1", "anonymityState", "0").getJSONObject("result").getString("topicId");
		String pasterId = SquareUsers.api("topicPaster/insertTopicPaster", "topicId", topicId, "userId", me,
				"pasterContent", "春熙路那家排队的").getJSONObject("result").getString("pasterId");
		// a comment that answers no one, posted as the note's comment box posts it
		SquareUsers.api("pasterComment/insertPasterComment", "pasterId", pasterId, "commentContent", "下次一起去",
				"commentId", me, "userId", me, "anonymityState", "0");

		SteryCircleActivity circle = openFromSquare();
		circle.findViewById(R.id.styc_main_top_my).performClick();
		MyTopicActivity mine = Robolectric.buildActivity(MyTopicActivity.class, SquareUsers.started(circle)).setup().get();
		ListView myTopics = (ListView) mine.findViewById(R.id.message_list1);
		Waits.until(() -> topics(myTopics).contains("成都哪家火锅好吃"));
		myTopics.performItemClick(null, topics(myTopics).indexOf("成都哪家火锅好吃"), 0);
		TopicInfoActivity topic = Robolectric.buildActivity(TopicInfoActivity.class, SquareUsers.started(mine)).setup().get();
		ListView notes = (ListView) topic.findViewById(R.id.message_list1);
		// The first note is expected at position 1, so the wait needs at least two items with a
		// TopicPasterVo at that position before clicking it.
		Waits.until(() -> notes.getAdapter().getCount() > 1 && notes.getAdapter().getItem(1) instanceof TopicPasterVo);
		notes.performItemClick(null, 1, 0);
		TopicPasterInfoActivity note = Robolectric.buildActivity(TopicPasterInfoActivity.class, SquareUsers.started(topic)).setup().get();

		ListView comments = (ListView) note.findViewById(R.id.message_list1);
		// The comment is matched by its content among CommentDB items, since the list can hold
		// other kinds of item.
		Waits.until(() -> {
			for (int i = 0; i < comments.getAdapter().getCount(); i++) {
				Object item = comments.getAdapter().getItem(i);
				if (item instanceof CommentDB && "下次一起去".equals(((CommentDB) item).getContent())) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void someoneWithoutTheCrewCertificateCannotStartATopic() {
		SquareUsers.signIn("路人甲", "M", "成都市");
		SteryCircleActivity circle = openFromSquare();

		// No cert record exists for this user, so the same tap that opens the popup for a crew
		// member should raise a dialog instead.
		circle.findViewById(R.id.styc_main_top_send).performClick();

		// The dialog's message is searched for in its decor view, because no view id for it is
		// used here.
		Waits.until(() -> ShadowDialog.getLatestDialog() != null && SquareUsers.findText(
				ShadowDialog.getLatestDialog().getWindow().getDecorView(), "只有认证后的空乘人员可以发布话题哦！赶快去认证吧！") != null);
		// Nothing may have been started from the circle, which shows the send screen was never
		// opened.
		assertNull(shadowOf(circle).getNextStartedActivity());
	}
}
