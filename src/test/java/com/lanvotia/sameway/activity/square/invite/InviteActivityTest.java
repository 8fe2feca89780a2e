/*
 * Drives the invitation screens through Robolectric and checks both the views and the records the
 * server keeps, read back through SquareUsers.stored. openFromSquare hosts FragmentSquare in a
 * bare FragmentActivity and follows its invitation entry to InviteActivity. publish fills
 * PublishActivity2, answers its two InviteExplanActivity hops and a picture pick, and waits for
 * the screen to finish. Each test signs in with SquareUsers.signIn before any screen is built,
 * because the stored records are checked against the signed-in user's id and city. The city filter
 * lives in static SameWayApplication fields, so noSearch puts them back after every test.
 */
package com.lanvotia.sameway.activity.square.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.message.conversation.ApplyManagerActivity;
import com.lanvotia.sameway.activity.square.FragmentSquare;
import com.lanvotia.sameway.activity.square.SquareUsers;
import com.lanvotia.sameway.model.Dynamic_info;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Invitations, from the square tab: one is published, found by a search by city, applied to by a
 * second user and the application accepted by the first; an empty title is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

	@BeforeClass
	public static void servers() {
		// Runs once before any test of the class, so the server is already started when the
		// screens built in the tests send their requests.
		standin.StandInServer.startOnce();
	}

	@After
	public void noSearch() {
		// Runs after every test, passed or failed; the first test sets invite_search_cityName
		// through the search screen, and without this reset a later test's list would open already
		// filtered by that city.
		SameWayApplication.invite_search_cityName = "";
		SameWayApplication.invite_search_sex = "N";
		SameWayApplication.invite_search_pay = 0;
		SameWayApplication.invite_search_hasImage = 2;
		SameWayApplication.invite_search_isTimeOut = 2;
	}

	/** The square tab, and its invitation entry tapped: the invitation list. */
	private static InviteActivity openFromSquare() {
		// FragmentSquare needs a FragmentActivity host, and commitNow adds the fragment
		// synchronously, so its views exist for the findViewById on the next line.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSquare()).commitNow();
		host.findViewById(R.id.invite_img_id).performClick();
		// The assert checks that the tap led to the list screen, and the list is then built from
		// that same intent so it gets whatever extras the square put in it.
		Intent toList = SquareUsers.started(host);
		assertEquals(InviteActivity.class.getName(), toList.getComponent().getClassName());
		return Robolectric.buildActivity(InviteActivity.class, toList).setup().get();
	}

	/** Types text into the explanation screen the publish screen opened, and brings its answer back. */
	private static void explain(Activity publish, Intent toExplain, String text) {
		// Built from the intent the publish screen started, so it receives the same extras the
		// publish screen sent.
		InviteExplanActivity explan = Robolectric.buildActivity(InviteExplanActivity.class, toExplain).setup().get();
		((EditText) explan.findViewById(R.id.et_explan)).setText(text);
		TextView done = (TextView) explan.findViewById(R.id.title_next);
		// Checks that the title bar's next button is this screen's done button and is visible
		// before tapping it.
		assertEquals("完成", done.getText().toString());
		assertTrue(done.isShown());
		done.performClick();
		assertTrue(explan.isFinishing());
		// Finishing shows the text was accepted; Robolectric does not pass results between
		// separately built activities, so receiveResult hands the result code and intent to the
		// publish screen under the request its original intent was started with.
		shadowOf(publish).receiveResult(toExplain, shadowOf(explan).getResultCode(), shadowOf(explan).getResultIntent());
	}

	/** Publishes an invitation through the list's publish button and the publish screen. */
	private static void publish(InviteActivity list, String title) throws Exception {
		list.findViewById(R.id.title_new).performClick();
		Intent toPublish = SquareUsers.started(list);
		// Built from the intent the list started, so the publish screen opens the same way a tap
		// in the app would open it.
		PublishActivity2 publish = Robolectric.buildActivity(PublishActivity2.class, toPublish).setup().get();

		((EditText) publish.findViewById(R.id.et_title)).setText(title);
		// The time row opens a picker dialog, and its positive button (button1) accepts the
		// picker's preset value without turning it.
		publish.findViewById(R.id.ll_time).performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		publish.findViewById(R.id.ll_details_place).performClick();
		// The place and explanation rows each open their own InviteExplanActivity; each answer is
		// delivered before the next row is tapped, so each result reaches the row that asked for
		// it.
		explain(publish, SquareUsers.started(publish), "三里屯太古里");
		publish.findViewById(R.id.ll_explan).performClick();
		explain(publish, SquareUsers.started(publish), "周末一起去看展览，看完找个地方喝咖啡");

		GridView pictures = (GridView) publish.findViewById(R.id.dynamic_image_send);
		// The grid starts with a single cell, and cell 0's upload text opens the picker; after one
		// picture comes back the grid holds that picture plus that cell, hence the wait for a
		// count of 2.
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.send_item_upload_txt).performClick();
		Intent toPicker = SquareUsers.started(publish);
		shadowOf(publish).receiveResult(toPicker, Activity.RESULT_OK, SquareUsers.picked(SquareUsers.picture()));
		Waits.until(() -> pictures.getAdapter().getCount() == 2);

		publish.findViewById(R.id.send_bt_submit).performClick();
		// Submitting works asynchronously; the screen finishes only after the reply arrives, and
		// only then is the success toast checked.
		Waits.until(publish::isFinishing);
		assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
	}

	private static JSONObject invitation(String title) {
		// Finds the stored activity record whose topic equals the title; returns null when none
		// matches, which the first test asserts against.
		return SquareUsers.stored("activity").stream().filter(a -> title.equals(a.getString("topic"))).findFirst().orElse(null);
	}

	@SuppressWarnings("unchecked")
	private static List<String> titlesShown(InviteActivity list) {
		ListView rows = (ListView) list.findViewById(R.id.message_list1);
		List<String> titles = new ArrayList<>();
		// Only Dynamic_info items are collected and any other adapter item is skipped; the second
		// test uses the index in this list as the row position.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			if (item instanceof Dynamic_info) {
				titles.add(((Dynamic_info) item).getTitle());
			}
		}
		return titles;
	}

	@Test
	public void publishedInvitationIsFoundBySearchingItsCity() throws Exception {
		// publish enters no city, so the 北京市 checked on the stored record below can only come from
		// this sign-in.
		SquareUsers.signIn("看展的人", "F", "北京市");
		InviteActivity list = openFromSquare();
		publish(list, "周末看展览");

		JSONObject saved = invitation("周末看展览");
		assertNotNull(saved);
		assertEquals("北京市", saved.getString("targetArea"));
		assertEquals("三里屯太古里", saved.getString("address"));
		// One picture was picked, so imageCollection holds a single entry when split on commas.
		assertEquals(1, saved.getString("imageCollection").split(",").length);

		list.findViewById(R.id.title_filter).performClick();
		InviteSearchActivity search = Robolectric.buildActivity(InviteSearchActivity.class, SquareUsers.started(list)).setup().get();
		search.findViewById(R.id.invite_search_tx_city).performClick();
		Dialog cities = ShadowDialog.getLatestDialog();
		// The dialog's positive button is taken without turning the wheel, and the assert shows it
		// yields 北京市, the same city the invitation was stored under.
		cities.findViewById(android.R.id.button1).performClick();
		assertEquals("北京市", ((TextView) search.findViewById(R.id.invite_search_tx_city)).getText().toString());
		search.findViewById(R.id.invite_search_bt_submit).performClick();

		// Submitting finishes the search screen and writes the city into the static filter; the
		// wait passes once the still-open list has reloaded and shows the invitation.
		assertTrue(search.isFinishing());
		assertEquals("北京市", SameWayApplication.invite_search_cityName);
		Waits.until(() -> titlesShown(list).contains("周末看展览"));
	}

	@Test
	public void secondUserAppliesAndTheOwnerAcceptsTheApplication() throws Exception {
		// signIn returns the user's id; the owner's id is kept so signInAgain can switch back to
		// the owner after the guest has applied.
		String owner = SquareUsers.signIn("组局的人", "M", "上海市");
		publish(openFromSquare(), "外滩夜跑");
		String id = invitation("外滩夜跑").getString("id");

		String guest = SquareUsers.signIn("想来的人", "F", "上海市");
		InviteActivity list = openFromSquare();
		// The list loads asynchronously, so the row is looked up only after its title shows.
		Waits.until(() -> titlesShown(list).contains("外滩夜跑"));
		ListView rows = (ListView) list.findViewById(R.id.message_list1);
		int row = titlesShown(list).indexOf("外滩夜跑");
		// getView builds a fresh view for that row position, and a click on its rlmain is what
		// starts the details screen.
		rows.getAdapter().getView(row, null, rows).findViewById(R.id.rlmain).performClick();
		InviteInfoActivity details = Robolectric.buildActivity(InviteInfoActivity.class, SquareUsers.started(list)).setup().get();
		// the page shows the row's title at once, then the invitation as loaded, under its topic
		Waits.until(() -> "#邀约#外滩夜跑".equals(((TextView) details.findViewById(R.id.dyc_title)).getText().toString()));
		// lljoin is the apply button; the stored application must then be the only one for this
		// invitation, belong to the guest and carry state "0".
		details.findViewById(R.id.lljoin).performClick();
		Waits.until(() -> "报名成功!".equals(ShadowToast.getTextOfLatestToast()));
		List<JSONObject> applications = SquareUsers.stored("applyActivity").stream()
				.filter(x -> id.equals(x.getString("activityId"))).collect(Collectors.toList());
		assertEquals(1, applications.size());
		assertEquals(guest, applications.get(0).getString("applyUserId"));
		assertEquals("0", applications.get(0).getString("state"));

		// Back as the owner, the same invitation is reopened from a fresh list so that the details
		// page shows the owner's controls.
		SquareUsers.signInAgain(owner);
		InviteActivity ownList = openFromSquare();
		Waits.until(() -> titlesShown(ownList).contains("外滩夜跑"));
		rows = (ListView) ownList.findViewById(R.id.message_list1);
		rows.getAdapter().getView(titlesShown(ownList).indexOf("外滩夜跑"), null, rows).findViewById(R.id.rlmain).performClick();
		InviteInfoActivity own = Robolectric.buildActivity(InviteInfoActivity.class, SquareUsers.started(ownList)).setup().get();
		Waits.until(() -> "#邀约#外滩夜跑".equals(((TextView) own.findViewById(R.id.dyc_title)).getText().toString()));
		// the owner of an invitation not yet over manages the applications
		assertEquals(android.view.View.VISIBLE, own.findViewById(R.id.lljoinmanage).getVisibility());
		own.findViewById(R.id.tv_joinNum).performClick();
		Intent toManager = SquareUsers.started(own);
		assertEquals(ApplyManagerActivity.class.getName(), toManager.getComponent().getClassName());
		ApplyManagerActivity manager = Robolectric.buildActivity(ApplyManagerActivity.class, toManager).setup().get();
		ListView applicants = (ListView) manager.findViewById(R.id.apply_manager_listview);
		Waits.until(() -> applicants.getAdapter().getCount() > 1);
		// apply_more on the first applicant row opens a dialog, and its button is found by its
		// text; confirming it turns the stored application's state from "0" to "1".
		applicants.getAdapter().getView(0, null, applicants).findViewById(R.id.apply_more).performClick();
		SquareUsers.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		// The earlier size check showed exactly one application exists for this invitation id, so
		// findFirst picks the guest's application.
		Waits.until(() -> "1".equals(SquareUsers.stored("applyActivity").stream()
				.filter(x -> id.equals(x.getString("activityId"))).findFirst().get().getString("state")));
	}

	@Test
	public void anEmptyTitleIsRefusedAndNothingIsSent() {
		SquareUsers.signIn("急性子", "M", "北京市");
		int before = SquareUsers.stored("activity").size();
		// Built without an intent, since the refusal under test happens before anything is sent.
		PublishActivity2 publish = Robolectric.buildActivity(PublishActivity2.class).setup().get();
		((EditText) publish.findViewById(R.id.et_title)).setText("   ");

		// The title is only whitespace, so a refusal here shows the title is trimmed before it is
		// judged empty.
		publish.findViewById(R.id.send_bt_submit).performClick();

		assertEquals("请设置活动名称!", ShadowToast.getTextOfLatestToast());
		// The screen stays open, starts no other screen and the count of stored activity records
		// is unchanged, so no invitation was added.
		assertTrue(!publish.isFinishing());
		assertNull(shadowOf(publish).getNextStartedActivity());
		assertEquals(before, SquareUsers.stored("activity").size());
	}
}
