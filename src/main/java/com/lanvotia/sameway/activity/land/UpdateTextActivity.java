/*
 * Shows the activity_update_text layout in the game status-bar style with a "确定" title button. The
 * button's clicks reach this activity's onClick, whose body is empty, so a tap has no effect.
 */
package com.lanvotia.sameway.activity.land;

import android.os.Bundle;
import android.view.View;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.StatusBarStyle;

public class UpdateTextActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_text);

		titleNext.setVisibility(View.VISIBLE);
		titleNext.setText("确定");
		titleNext.setOnClickListener(this);
	}

	@Override
	public StatusBarStyle getStatusBarStyle() {
		return StatusBarStyle.STATUS_BAR_STYLE_GAME;
	}

	@Override
	public void onClick(View v) {
		
	}
}
