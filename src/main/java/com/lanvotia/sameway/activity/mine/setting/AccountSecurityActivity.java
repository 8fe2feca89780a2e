/*
 * Account and security menu with three rows: change password, phone binding and change phone.
 * onResume refreshes the phone labels, so returning from a binding screen shows the new number.
 * Each row's click starts its own screen.
 */
package com.lanvotia.sameway.activity.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.BindPhoneStatusActivity;
import com.lanvotia.sameway.model.UserConfig;

/**
 * 账号与安全：修改登录密码、手机绑定、更换手机号
 */
public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvPhone, tvChangePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_security);
		setTitleText("账号与安全");
		tvPhone = (TextView) findViewById(R.id.tv_account_phone);
		tvChangePhone = (TextView) findViewById(R.id.tv_account_change_phone);
		findViewById(R.id.rl_account_update_pwd).setOnClickListener(this);
		findViewById(R.id.rl_account_bind_phone).setOnClickListener(this);
		findViewById(R.id.rl_account_change_phone).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume instead of once in onCreate, so changes made on a later screen
		// appear on return.
		String phone = UserConfig.getInstance(this).getUserPhone();
		tvPhone.setText(TextUtils.isEmpty(phone) ? "未绑定" : phone);
		tvChangePhone.setText(TextUtils.isEmpty(phone) ? "绑定手机号" : "更换手机号");
	}

	@Override
	public void onClick(View v) {
		// Read fresh on each click; a null or empty phone is sent as "", so the binding screen
		// always gets a non-null extra.
		String phone = UserConfig.getInstance(this).getUserPhone();
		switch (v.getId()) {
		case R.id.rl_account_update_pwd:
			startActivity(new Intent(this, UpdatePasswordActivity.class));
			break;
		case R.id.rl_account_bind_phone:
			startActivity(new Intent(this, BindPhoneStatusActivity.class).putExtra("bindphone",
					TextUtils.isEmpty(phone) ? "" : phone));
			break;
		case R.id.rl_account_change_phone:
			// The false flag goes to the confirmation screen that opens before the number is
			// changed.
			startActivity(new Intent(this, PasswordConfirmActivity.class).putExtra("modify_password", false));
			break;
		default:
			break;
		}
	}
}
