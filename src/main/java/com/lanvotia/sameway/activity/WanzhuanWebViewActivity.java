/*
 * Hosts a JavaScript-enabled WebView that loads the url extra and exposes a jsKet object to the
 * page, whose jumpFlight call switches to AirActivity. The share button wired in initEvent uses
 * the shareContent and shareUrl extras read from the same Intent.
 */
package com.lanvotia.sameway.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.square.airline.AirActivity;
import com.lanvotia.sameway.services.MSnsPostListener;
import com.lanvotia.sameway.util.UMengUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

@SuppressLint("SetJavaScriptEnabled")
public class WanzhuanWebViewActivity extends BaseActivity {
	private WebView webView1;
	private Context context;
	private String urls;
	

	
	private String shareContent = "";
	private String shareUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		setTitleText("玩转途同");
		titleNext.setText("分享");
		// The share button is hidden here, so its listener cannot fire until the button is made
		// visible.
		titleNext.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		urls = intent.getStringExtra("url");
		shareUrl = intent.getStringExtra("shareUrl");
		shareContent = intent.getStringExtra("shareContent");
		// A missing or empty shareContent falls back to a fixed slogan. shareUrl gets no fallback
		// and stays null when the extra is absent.
		if ("".equals(shareContent) || shareContent == null) {
			shareContent = "昨日殊途，今日途同";
		}
		context = this;
		initView();
		initData();
		initEvent();
	}

	@SuppressLint("SetJavaScriptEnabled") private void initView() {
		webView1 = (WebView) findViewById(R.id.webView1);
		
		webView1.setWebChromeClient(new WebChromeClient());
				
		webView1.getSettings().setJavaScriptEnabled(true);
	
		// Registered before loadUrl so the first page already sees the bridge under the name
		// lanvotiaJs.
		webView1.addJavascriptInterface(new jsKet(), "lanvotiaJs");
		
		webView1.loadUrl(urls);		

	}

	private void initData() {
	}

	private void initEvent() {
		
		titleNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "menushare_click");
				// Logs the click, fills the UMeng share content with a fixed icon and
				// UMengUtil.title, limits the panel to six platforms, then opens it with
				// MSnsPostListener receiving the result.
				UMengUtil.initData((Activity)context, shareContent, shareUrl, "http://api.travel-app.example:5003/tutong/img/512.png", UMengUtil.title);

				UMengUtil.mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
						SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);

				UMengUtil.mController.openShare((Activity) context,new MSnsPostListener(context));
			}
		});
	}
	
	class jsKet {
		/**
		 * The type argument is ignored: any call opens AirActivity and closes this page.
		 */
		@JavascriptInterface
		public void jumpFlight(int type) {
			Intent intent = new Intent(WanzhuanWebViewActivity.this,
					AirActivity.class);
			startActivity(intent);
			finish();
		}
	}
	

}
