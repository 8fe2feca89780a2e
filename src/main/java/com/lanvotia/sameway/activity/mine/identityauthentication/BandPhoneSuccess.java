/*
 * Confirms a finished phone binding by showing the bound number from UserConfig; the OK button
 * only closes the screen.
 */
package com.lanvotia.sameway.activity.mine.identityauthentication;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;

/**
 * 手机绑定成功：显示绑定的手机号
 */
public class BandPhoneSuccess extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_band_phone_success);
		setTitleText(getString(R.string.band_phone));
		((TextView) findViewById(R.id.tv_band_success_phone)).setText(UserConfig.getInstance(this).getBandPhone());
		findViewById(R.id.btn_band_success_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
