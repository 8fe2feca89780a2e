/*
 * Edits the invite search filters, which live in static fields on SameWayApplication. initData
 * turns the stored values into checked radio buttons, and saveSearch turns the checked labels back
 * into those values and then broadcasts the "invite" action. In every group, child 0 is the
 * no-filter choice, stored as sex "N", hasImage 2, pay 0, isTimeOut 2 and an empty city name. Only
 * children 0, 2 and 4 are treated as radio buttons. Clear writes the no-filter values at once,
 * Submit saves and closes, and Back closes without saving what is on screen.
 */
package com.lanvotia.sameway.activity.square.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.view.dialog.CityDialog;

public class InviteSearchActivity extends BaseActivity {

	private Button btSubmit;
	private RadioGroup rgSex, rgTime, rgPay, rgPicture;
	private TextView tvCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_search);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		setTitleText("邀约");
		titleNext.setText("清空");
		titleNext.setVisibility(View.VISIBLE);
		rgSex = (RadioGroup) findViewById(R.id.invite_search_rg_sex);
		rgTime = (RadioGroup) findViewById(R.id.invite_search_rg_timetype);
		rgPay = (RadioGroup) findViewById(R.id.invite_search_rg_paytype);
		rgPicture = (RadioGroup) findViewById(R.id.invite_search_rg_imgtype);

		tvCity = (TextView) findViewById(R.id.invite_search_tx_city);
		btSubmit = (Button) findViewById(R.id.invite_search_bt_submit);
	}

	private void initData() {
		// A stored value matching none of the branches leaves the group as the layout set it; the
		// same holds for the three groups below.
		if ("F".equals(SameWayApplication.invite_search_sex)) {
			RadioButton rBtn = (RadioButton) rgSex.getChildAt(2);
			rBtn.setChecked(true);
		} else if ("M".equals(SameWayApplication.invite_search_sex)) {
			RadioButton rBtn = (RadioButton) rgSex.getChildAt(4);
			rBtn.setChecked(true);
		} else if ("N".equals(SameWayApplication.invite_search_sex)) {
			RadioButton rBtn = (RadioButton) rgSex.getChildAt(0);
			rBtn.setChecked(true);
		}

		if (SameWayApplication.invite_search_hasImage == 1) {
			RadioButton rBtn = (RadioButton)rgPicture.getChildAt(2);
			rBtn.setChecked(true);
		} else if (SameWayApplication.invite_search_hasImage == 0) {
			RadioButton rBtn = (RadioButton)rgPicture.getChildAt(4);
			rBtn.setChecked(true);
		} else if (SameWayApplication.invite_search_hasImage == 2) {
			RadioButton rBtn = (RadioButton)rgPicture.getChildAt(0);
			rBtn.setChecked(true);
		}

		if (SameWayApplication.invite_search_pay == 2) {
			RadioButton rBtn = (RadioButton) rgPay.getChildAt(2);
			rBtn.setChecked(true);
		} else if (SameWayApplication.invite_search_pay == 1) {
			RadioButton rBtn = (RadioButton) rgPay.getChildAt(4);
			rBtn.setChecked(true);
		} else if (SameWayApplication.invite_search_pay == 0) {
			RadioButton rBtn = (RadioButton) rgPay.getChildAt(0);
			rBtn.setChecked(true);
		}

		if (SameWayApplication.invite_search_isTimeOut == 1) {
			RadioButton rBtn = (RadioButton) rgTime.getChildAt(2);
			rBtn.setChecked(true);
		} else if (SameWayApplication.invite_search_isTimeOut == 0) {
			RadioButton rBtn = (RadioButton) rgTime.getChildAt(4);
			rBtn.setChecked(true);
		} else if (SameWayApplication.invite_search_isTimeOut == 2) {
			RadioButton rBtn = (RadioButton) rgTime.getChildAt(0);
			rBtn.setChecked(true);
		}

		// An empty city name means no preference and is shown with the label "不限".
		if (SameWayApplication.invite_search_cityName.equals("")) {
			tvCity.setText("不限");
		} else {
			tvCity.setText(SameWayApplication.invite_search_cityName);
		}

	}

	private void initEvent() {

		tvCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CityDialog dialog = new CityDialog(InviteSearchActivity.this);
				dialog.setTopTitleText("选择城市");
				dialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
					// The chosen city only changes the label; it is stored when Submit runs
					// saveSearch.
					public void OnConfirm(String dateStr) {
						tvCity.setText(dateStr);
					}
				});
				dialog.show();
			}
		});

		titleNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioButton rb_sex = (RadioButton) rgSex.getChildAt(0);
				RadioButton rb_img = (RadioButton) rgPicture.getChildAt(0);
				RadioButton rb_pay = (RadioButton) rgPay.getChildAt(0);
				RadioButton rb_time = (RadioButton) rgTime.getChildAt(0);

				rb_sex.setChecked(true);
				rb_pay.setChecked(true);
				rb_time.setChecked(true);
				rb_img.setChecked(true);

				// Clear updates the static filters at once, so they stay reset even if the user
				// then leaves with Back; no broadcast is sent here.
				SameWayApplication.invite_search_cityName = "";
				SameWayApplication.invite_search_hasImage = 2;
				SameWayApplication.invite_search_isTimeOut = 2;
				SameWayApplication.invite_search_pay = 0;
				SameWayApplication.invite_search_sex = "N";

				tvCity.setText("不限");
			}
		});

		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Filters are saved and broadcast before the screen closes.
				saveSearch();
				finish();
			}
		});

	}

	private void saveSearch() {

		// The checked button is looked up by id and its label text decides the value; any label
		// other than the two named ones stores the no-filter value.
		RadioButton rbSex = (RadioButton) findViewById(rgSex.getCheckedRadioButtonId());
		String sex = rbSex.getText().toString();
		if ("男".equals(sex)) {
			SameWayApplication.invite_search_sex = "M";
		} else if ("女".equals(sex)) {
			SameWayApplication.invite_search_sex = "F";
		} else {
			SameWayApplication.invite_search_sex = "N";
		}

		RadioButton rbPicture = (RadioButton) findViewById(rgPicture.getCheckedRadioButtonId());
		String picture = rbPicture.getText().toString();
		if ("有".equals(picture)) {
			SameWayApplication.invite_search_hasImage = 1;
		} else if ("无".equals(picture)) {
			SameWayApplication.invite_search_hasImage = 0;
		} else {
			SameWayApplication.invite_search_hasImage = 2;
		}

		RadioButton rbPay = (RadioButton) findViewById(rgPay.getCheckedRadioButtonId());
		String pay = rbPay.getText().toString();
		// Example: checking "主人请客" stores pay 2, which initData later shows again by checking
		// child 2.
		if ("主人请客".equals(pay)) {
			SameWayApplication.invite_search_pay = 2;
		} else if ("AA付款".equals(pay)) {
			SameWayApplication.invite_search_pay = 1;
		} else {
			SameWayApplication.invite_search_pay = 0;
		}

		RadioButton rbTime = (RadioButton) findViewById(rgTime.getCheckedRadioButtonId());
		String time = rbTime.getText().toString();
		if ("未过期".equals(time)) {
			SameWayApplication.invite_search_isTimeOut = 1;
		} else if ("已过期".equals(time)) {
			SameWayApplication.invite_search_isTimeOut = 0;
		} else {
			SameWayApplication.invite_search_isTimeOut = 2;
		}

		// Choosing the label "不限" stores an empty city name, which means no preference.
		if(!"不限".equals(tvCity.getText().toString().trim())){
			SameWayApplication.invite_search_cityName = tvCity.getText().toString().trim();
		} else {
			SameWayApplication.invite_search_cityName = "";
		}

		// The broadcast carries no extras, so the chosen filters reach others only through the
		// static fields set above.
		Intent intent = new Intent();
		intent.setAction("invite");
		sendBroadcast(intent);

	}

}
