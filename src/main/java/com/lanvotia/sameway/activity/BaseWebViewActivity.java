/*
 * Shows one web page inside the standard titled frame, taking the title and address from the
 * launching intent.
 */
package com.lanvotia.sameway.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvotia.sameway.R;

/**
 * 打开一个网页：标题为extra "title"，地址为extra "url"
 */
@SuppressLint("SetJavaScriptEnabled")
public class BaseWebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// A missing title extra becomes empty text, not null.
		setTitleText(title == null ? "" : title);

		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeClient());
		// Setting a WebViewClient keeps followed links loading inside this WebView rather than
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(intent.getStringExtra("url"));
	}
}
