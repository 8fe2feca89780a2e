/*
 * Shows an event web page from intent extra "url" in a WebView with JavaScript enabled, and offers
 * sharing from the title button. shareUrl and shareContent also come from the intent, and content
 * that is missing or empty falls back to a default text. Scripts on the page can call
 * lanvotiaJs.jumpFlight to open AirActivity and close this screen. initView loads the URL at once,
 * so urls must be read before it runs.
 */
package com.lanvotia.sameway.activity.square;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.square.airline.AirActivity;
import com.lanvotia.sameway.services.MSnsPostListener;
import com.lanvotia.sameway.util.UMengUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class BannerWebViewActivity extends BaseActivity {
	private WebView webView1;
	private String urls ;// 活动路径
	private String shareUrl = "";// 分享路径
	private String shareContent = "";// 分享内容

	private Context context ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setTitleText("活动");
		titleNext.setText("分享");
		Intent intent = getIntent();
		urls = intent.getStringExtra("url");
		shareUrl = intent.getStringExtra("shareUrl");
		shareContent = intent.getStringExtra("shareContent");
		// "".equals(null) is false, so a missing extra still reaches the null check and gets the
		// default text.
		if("".equals(shareContent) || shareContent==null){
			shareContent = "想知道这是什么活动吗，点击来看看就知道了";
		}
		context = this;
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		webView1 = (WebView) findViewById(R.id.webView1);
		webView1.setWebChromeClient(new WebChromeClient());

		WebSettings webSettings = webView1.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Page scripts reach jsKet under the name lanvotiaJs. On current Android versions, only
		// methods marked @JavascriptInterface can be called this way.
		webView1.addJavascriptInterface(new jsKet(), "lanvotiaJs");
		webView1.loadUrl(urls);
	}

	private void initData() {

	}

	private void initEvent() {
		titleNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进行分享
				MobclickAgent.onEvent(context, "menushare_click");
				String shareTitle = "分享一个活动给你";
				// The context is this activity, so the casts hold. The share carries the content,
				// the link, a fixed icon image and a fixed title.
				UMengUtil.initData((Activity)context, shareContent, shareUrl, "http://api.share.example:5003/app/img/512.png", shareTitle);
				// Limits the share panel to these six platforms before it opens.
				UMengUtil.mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
						SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
				UMengUtil.mController.openShare((Activity)context, new MSnsPostListener(context));
			}
		});
	}
	
	class jsKet{
		@JavascriptInterface
		public void jumpFlight(int type){
			// This runs when page JavaScript calls it. Finishing afterwards takes this page out of
			// the back stack, so leaving AirActivity skips it.
			Intent intent = new Intent(BannerWebViewActivity.this,
					AirActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
