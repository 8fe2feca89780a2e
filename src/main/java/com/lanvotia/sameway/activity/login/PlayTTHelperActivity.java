/*
 * Shows a full-screen helper page with a transparent status bar and no action bar. The back key is
 * ignored, so the page can only be left through playTT, which opens WanzhuanEntranceActivity, or
 * through onClose.
 */
package com.lanvotia.sameway.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.WanzhuanEntranceActivity;
import com.lanvotia.sameway.model.StatusBarStyle;

public class PlayTTHelperActivity extends BaseActivity {

    ImageButton closeBtn;
    RelativeLayout imageContainer;
    LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_tt_helper);

        imageContainer = (RelativeLayout) findViewById(R.id.image_container);
        closeBtn = (ImageButton)findViewById(R.id.close);
        root = (LinearLayout)findViewById(R.id.root);
    }

    @Override
    public StatusBarStyle getStatusBarStyle() {
        return StatusBarStyle.STATUS_BAR_STYLE_TRANSPARENT;
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    /**
     * The empty body swallows the back key.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Takes a View so it fits a layout onClick handler. Finishing after the start keeps back from
     * the next screen from returning here.
     */
    public void playTT(View view) {
        startActivity(new Intent(this, WanzhuanEntranceActivity.class));
        finish();
    }

    public void onClose(View v) {
        finish();
    }
}
