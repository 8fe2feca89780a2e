/*
 * Shows the game's rules page: a static HTML page is loaded into a WebView, the window background
 * gets the game color and the status bar uses the game style.
 */
package com.lanvotia.sameway.activity.visitHere;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.StatusBarStyle;

/**
 * @ClassName: VisitHerePlayExplainActivity
 * @Description: 玩法说明
 */
public class VisitHerePlayExplainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visithere_playexplain);
        setTitle("玩法说明");
        initView();
        // Set after setContentView so it colors the decor view the layout was just placed in.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.window_bg_game));
    }

    @Override
    public StatusBarStyle getStatusBarStyle() {
        return StatusBarStyle.STATUS_BAR_STYLE_GAME;
    }

    protected void initView() {
        WebView wv = (WebView) findViewById(R.id.webview_explain);
        wv.setWebChromeClient(new WebChromeClient());
        // With a plain WebViewClient, links opened from the page load inside this WebView instead
        // of being handed to an external browser.
        wv.setWebViewClient(new WebViewClient());
        String url = "http://static.service.example:5010/tutong/static/html/feudalRole.html";
        wv.loadUrl(url);
    }

}
