package com.lanvotia.sameway.activity.square;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The square tab's banner: the square's activities show as pictures; a tap opens the activity's page for this user. */
@RunWith(RobolectricTestRunner.class)
public class FragmentSquareTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	@Test
	public void aBannerOpensItsPageForTheUser() {
		// an activity of the square, as the operators put it on the server
		JSONObject banner = new JSONObject();
		banner.put("uploadPictures", "banner1.jpg");
		banner.put("jumpUrl", "http://admin.app.example:5009/tutong/app/share/summer");
		banner.put("shareUrl", "http://admin.app.example:5009/tutong/app/share/summer");
		banner.put("shareContent", "夏日旅行季");
		// The row must be in the store before FragmentSquare is added, because the fragment asks
		// for its banners while it is being set up.
		SquareUsers.stored("squareBanner").add(banner);
		String me = SquareUsers.signIn("看广场的人", "M", "北京市");

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSquare()).commitNow();
		ViewPager pictures = (ViewPager) host.findViewById(R.id.vp);
		// Clicking child 0 needs the pager to have created its page view, not just an adapter
		// count, so both counts are awaited.
		Waits.until(() -> pictures.getAdapter().getCount() == 1 && pictures.getChildCount() == 1);
		pictures.getChildAt(0).performClick();

		Intent toPage = SquareUsers.started(host);
		// The url is jumpUrl plus "?userId=" and the signed-in id, so a second user would get a
		// different page address.
		assertEquals("http://admin.app.example:5009/tutong/app/share/summer?userId=" + me, toPage.getStringExtra("url"));
		BannerWebViewActivity page = Robolectric.buildActivity(BannerWebViewActivity.class, toPage).setup().get();
		assertEquals(toPage.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
	}
}
