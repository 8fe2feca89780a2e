/*
 * Exercises the party screens through Robolectric: the popup menu of PartGoMainActivity leads to
 * publishing and to a search by city, and PartGoPublishActivity sends the party and then starts
 * its PartyInfoActivity. From there, a second user applies through PartGoApplyActivity and is
 * checked in the people list and among the parties shown in PartGoAboutMeParty. promote gives the
 * stored user lev 3 and an approved identity certificate before the menu is used; the last test
 * shows that without them the publish entry opens the Lv.3 dialog. The deletion test creates two
 * parties through SquareUsers.api instead of through the screens, then swipes one and checks which
 * party is left.
 */
package com.lanvotia.sameway.activity.square.partgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.square.SquareUsers;
import com.lanvotia.sameway.model.PartGo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Parties: a Lv.3 user with a bound identity card publishes one from the party list's menu; it is
 * listed, found by its city, applied to by a second user, who is then in its people list and has it
 * among the parties taken part in; a user below Lv.3 is not let into publishing.
 */
@RunWith(RobolectricTestRunner.class)
public class PartGoMainActivityTest {

	private static final String CONTENT = "周六晚上在江边的露台办一场小型派对，有乐队现场演奏、自助餐和饮品，"
			+ "欢迎喜欢音乐和旅行的朋友们来认识新朋友。请穿着轻松，准时到场，现场会有签到和抽奖环节，"
			+ "名额有限，报名后请保持电话畅通，组织者会提前一天联系确认，期待和大家见面。";

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	/** The menu under the list's "more" button (a popup of the screen). */
	private static View menu(PartGoMainActivity main) throws Exception {
		// The popup exists only after title_tick is tapped, so the private titlePopup field is
		// read after the click; its content view holds the publish and search entries.
		main.findViewById(R.id.title_tick).performClick();
		Field f = PartGoMainActivity.class.getDeclaredField("titlePopup");
		f.setAccessible(true);
		return ((PopupWindow) f.get(main)).getContentView();
	}

	private static List<String> themes(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof PartGo) {
				names.add(((PartGo) item).getPartGoTheme());
			}
		}
		return names;
	}

	/** A user the server counts as Lv.3 with a checked identity card (what the app cannot give itself). */
	private static void promote(String userId) {
		// Writes lev 3 into the user record that SquareUsers keeps and stores an approved identity
		// certificate for that user, both before any party screen is built.
		SquareUsers.storedUser(userId).put("lev", 3);
		JSONObject card = new JSONObject();
		card.put("userId", userId);
		card.put("kind", "identity");
		card.put("state", "1");
		card.put("identityCardNo", "440101199001011234");
		SquareUsers.stored("cert").add(card);
	}

	@Test
	public void aPublishedPartyIsListedFoundByCityAndAppliedTo() throws Exception {
		String owner = SquareUsers.signIn("派对主人", "M", "广州市");
		promote(owner);
		PartGoMainActivity main = Robolectric.buildActivity(PartGoMainActivity.class).setup().get();
		menu(main).findViewById(R.id.tv_partygo_pub).performClick();
		PartGoPublishActivity publish = Robolectric.buildActivity(PartGoPublishActivity.class, SquareUsers.started(main)).setup().get();

		GridView pictures = (GridView) publish.findViewById(R.id.partgo_publishi_gridview);
		// Cell 0's image opens the picker, and the picked picture is handed back with
		// receiveResult; the grid growing from one cell to two shows that the picture was taken
		// in.
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.part_pub_item_image).performClick();
		shadowOf(publish).receiveResult(SquareUsers.started(publish), Activity.RESULT_OK, SquareUsers.picked(SquareUsers.picture()));
		Waits.until(() -> pictures.getAdapter().getCount() == 2);
		((EditText) publish.findViewById(R.id.party_pub_name)).setText("江边露台音乐派对");
		publish.findViewById(R.id.party_pub_time).performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		((EditText) publish.findViewById(R.id.party_pub_local2)).setText("珠江新城花城大道88号");
		((EditText) publish.findViewById(R.id.party_pub_peoplenum)).setText("20");
		((EditText) publish.findViewById(R.id.party_pu_man_money)).setText("100");
		((EditText) publish.findViewById(R.id.party_pu_woman_money)).setText("80");
		((EditText) publish.findViewById(R.id.party_pub_content)).setText(CONTENT);
		// When publishing succeeds, the screen finishes and starts PartyInfoActivity for the new
		// party, as the next lines check.
		publish.findViewById(R.id.title_next).performClick();
		Waits.until(publish::isFinishing);
		Intent toInfo = SquareUsers.started(publish);
		assertEquals(PartyInfoActivity.class.getName(), toInfo.getComponent().getClassName());
		JSONObject saved = SquareUsers.stored("partygo").stream()
				.filter(p -> "江边露台音乐派对".equals(p.getString("partyName"))).findFirst().orElse(null);
		assertNotNull(saved);
		// No city is typed on the publish screen, so targetArea comes from the owner's sign-in
		// city, 广州市.
		assertEquals("广州市", saved.getString("targetArea"));
		String partyId = saved.getString("id");

		String guest = SquareUsers.signIn("来玩的人", "F", "深圳市");
		// A fresh main screen for the guest; its list loads asynchronously, so the new party is
		// awaited before the search is used.
		PartGoMainActivity list = Robolectric.buildActivity(PartGoMainActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.partgo_main_listview);
		Waits.until(() -> themes(rows).contains("江边露台音乐派对"));

		menu(list).findViewById(R.id.tv_partygo_search).performClick();
		// the city wheel starts on 北京市; the party is in 广州市, picked from the wheels' data
		com.lanvotia.sameway.view.dialog.CityDialog cities = (com.lanvotia.sameway.view.dialog.CityDialog) ShadowDialog.getLatestDialog();
		// The wheel is a private field of the dialog, reached by reflection; setLastCityPosition
		// moves it to 广州市, and the cityname extra of the started intent shows that choice was
		// carried into the search.
		Field picker = com.lanvotia.sameway.view.dialog.CityDialog.class.getDeclaredField("picker");
		picker.setAccessible(true);
		((com.lanvotia.sameway.view.dialog.CityPickerView) picker.get(cities)).setLastCityPosition("广州市");
		cities.findViewById(android.R.id.button1).performClick();
		Intent toCity = SquareUsers.started(list);
		assertEquals("广州市", toCity.getStringExtra("cityname"));
		PartySearchByCityActivity byCity = Robolectric.buildActivity(PartySearchByCityActivity.class, toCity).setup().get();
		ListView found = (ListView) byCity.findViewById(R.id.partygo_search_list);
		Waits.until(() -> themes(found).contains("江边露台音乐派对"));

		found.performItemClick(null, themes(found).indexOf("江边露台音乐派对"), 0);
		PartyInfoActivity info = Robolectric.buildActivity(PartyInfoActivity.class, SquareUsers.started(byCity)).setup().get();
		Waits.until(() -> "江边露台音乐派对".equals(((TextView) info.findViewById(R.id.partgoinfo_theme)).getText().toString()));
		info.findViewById(R.id.partgoinfo_apply).performClick();
		Intent toApply = SquareUsers.started(info);
		PartGoApplyActivity apply = Robolectric.buildActivity(PartGoApplyActivity.class, toApply).setup().get();
		apply.findViewById(R.id.partgo_apply_btn).performClick();
		Waits.until(apply::isFinishing);
		// The application is found among the stored partyApply records by both partyGoId and
		// applyUserId, so it must belong to this party and to the guest.
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		assertTrue(SquareUsers.stored("partyApply").stream().anyMatch(
				x -> partyId.equals(x.getString("partyGoId")) && guest.equals(x.getString("applyUserId"))));

		info.findViewById(R.id.partgoinfo_people_list).performClick();
		PartGoPeopleListActivity people = Robolectric.buildActivity(PartGoPeopleListActivity.class, SquareUsers.started(info)).setup().get();
		ListView applicants = (ListView) people.findViewById(R.id.partgo_peoplelist_listview);
		// The first row after any header views is built; the wait passes once that row shows the
		// guest's name.
		Waits.until(() -> applicants.getAdapter().getCount() > 0 && SquareUsers.findText(
				applicants.getAdapter().getView(applicants.getHeaderViewsCount(), null, applicants), "来玩的人") != null);

		PartGoAboutMeParty mine = Robolectric.buildActivity(PartGoAboutMeParty.class).setup().get();
		// The guest is still signed in; radio_friend_info switches the screen to the parties the
		// user took part in, and that list must include the party.
		mine.findViewById(R.id.radio_friend_info).performClick();
		ListView taken = (ListView) mine.findViewById(R.id.partgo_joinparty_listview);
		Waits.until(() -> themes(taken).contains("江边露台音乐派对"));
	}

	@Test
	public void theSwipedPublishedPartyIsTheOneDeleted() throws Exception {
		String owner = SquareUsers.signIn("办两场派对的人", "M", "广州市");
		for (String name : new String[] {"周五江边烧烤派对", "周六屋顶音乐派对"}) {
			// api is given the endpoint followed by alternating key and value arguments, so both
			// parties exist for the owner before the about-me screen loads.
			SquareUsers.api("partygo/insertPartyGo", "userId", owner, "partyName", name, "targetArea", "广州市",
					"partyTime", "2030-06-01 20:00");
		}
		PartGoAboutMeParty mine = Robolectric.buildActivity(PartGoAboutMeParty.class).setup().get();
		ListView published = (ListView) mine.findViewById(R.id.partgo_aboutme_listview);
		Waits.until(() -> themes(published).size() == 2);
		// Which party is first and which is second is read from the loaded list, so the check does
		// not depend on the order the two parties were created in.
		String first = themes(published).get(0);
		String second = themes(published).get(1);

		// the second row swiped open, its 删除 tapped, the reasons dialog confirmed
		View row = published.getAdapter().getView(published.getHeaderViewsCount() + 1, null, published);
		((View) SquareUsers.findText(row, "删除").getParent()).performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

		// Exactly one of the two parties must remain, and the next line requires it to be the
		// first, so the party in the swiped second row is the one removed.
		Waits.until(() -> SquareUsers.stored("partygo").stream()
				.filter(p -> first.equals(p.getString("partyName")) || second.equals(p.getString("partyName"))).count() == 1);
		assertTrue(SquareUsers.stored("partygo").stream().anyMatch(p -> first.equals(p.getString("partyName"))));
	}

	@Test
	public void aUserBelowLevel3IsNotLetIntoPublishing() throws Exception {
		SquareUsers.signIn("新来的", "M", "广州市");
		PartGoMainActivity main = Robolectric.buildActivity(PartGoMainActivity.class).setup().get();

		// The user was never promoted, so the publish entry must show the dialog with the Lv.3
		// text and start no screen.
		menu(main).findViewById(R.id.tv_partygo_pub).performClick();

		Waits.until(() -> ShadowDialog.getLatestDialog() != null && SquareUsers.findText(
				ShadowDialog.getLatestDialog().getWindow().getDecorView(), "创建Party需要信用等级达到Lv.3，请核实") != null);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
