/*
 * Lets the user report another user and sends the report to a server. Six check boxes choose a
 * report type code from "1" to "6", and a text box holds free-form content. The report button
 * posts these with the user's id and the intent's activityType and activityId. onCreate must call
 * initView before initEvent, because the listeners attach to views found there. The server's
 * resultCode then selects a toast, and only success closes the screen.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUserActivity extends BaseActivity implements View.OnClickListener {

	private EditText otherText;
	private Button btnreport;
	/**
	 * userId, activityType and activityId are filled by initData; reportType is filled by onClick
	 * and stays null until a box is clicked.
	 */
	String userId;
	String activityType;
	String activityId;
	String reportType;
	private CheckBox cb0;
	private CheckBox cb1;
	private CheckBox cb2;
	private CheckBox cb3;
	private CheckBox cb4;
	private CheckBox cb5;
	Intent intent;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_user);
		setTitleText("举报");
		intent = this.getIntent();
		context = this;
		initView();
		initData();
		initEvent();
		// The limit is a static field, so the value 3 applies across the whole app and stays after
		// this screen closes.
		SameWayApplication.IMAGE_SELECT_LIMIT = 3;
	}

	/**
	 * Every box shares this activity's onClick, which makes the six boxes behave as one choice.
	 */
	public void initView() {

		otherText = (EditText) findViewById(R.id.id_report_user_etother);
		btnreport = (Button) findViewById(R.id.id_report_user_btn_report);
		cb0 = (CheckBox) findViewById(R.id.id_report_user_cb0);
		cb1 = (CheckBox) findViewById(R.id.id_report_user_cb1);
		cb2 = (CheckBox) findViewById(R.id.id_report_user_cb2);
		cb3 = (CheckBox) findViewById(R.id.id_report_user_cb3);
		cb4 = (CheckBox) findViewById(R.id.id_report_user_cb4);
		cb5 = (CheckBox) findViewById(R.id.id_report_user_cb5);

		cb0.setOnClickListener(this);
		cb1.setOnClickListener(this);
		cb2.setOnClickListener(this);
		cb3.setOnClickListener(this);
		cb4.setOnClickListener(this);
		cb5.setOnClickListener(this);

	}

	public void initData() {
		userId = UserConfig.getInstance(context).getUserId();
		activityType = getIntent().getStringExtra("activityType");
		// Although read as activityId, this extra is sent to the server as otherUserId.
		activityId = getIntent().getStringExtra("activityId");
	}

	public void initEvent() {

		btnreport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The text is sent as typed, empty or not.
				String content = otherText.getText().toString();
				insertReport(content);
			}
		});
	}

	/**
	 * Builds a form-encoded POST body from the fields and the typed content; the request is
	 * asynchronous and the result arrives in the callback.
	 */
	private void insertReport(String content) {

		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();

		params.addBodyParameter("userId", userId);
		params.addBodyParameter("activityType", activityType);
		params.addBodyParameter("otherUserId", activityId);
		params.addBodyParameter("reportType", reportType);
		params.addBodyParameter("reportContent", content);

		String url = "http://api.example-app.example:5006/service/app/userInfo/insertReportUser";

		// A network failure shows a generic toast and leaves the screen open so the user can
		// retry.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String message) {

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "判断是否举报成功json="+json);
					// resultCode is compared as a string; 10000 means success, 9998 a parameter
					// error and 9999 a server error, and any other code shows nothing.
					String resultCode = json.getString("resultCode");

					if ("10000".equals(resultCode)) {

						Utils.getInstance().showTextToast("举报成功!", getApplicationContext());
						finish();

					} else if ("9998".equals(resultCode)) {

						Utils.getInstance().showTextToast("参数错误!", getApplicationContext());
					} else if ("9999".equals(resultCode)) {

						Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The check boxes act as a single-choice group selecting the report type
		switch (v.getId()) {
		// Clicks on cb0, cb4 and cb5 always select their box. For example, tapping cb4 sets
		// reportType to "5" and clears the other five boxes.
		case R.id.id_report_user_cb0:
			reportType = "1";
			cb0.setChecked(true);
			cb1.setChecked(false);
			cb2.setChecked(false);
			cb3.setChecked(false);
			cb4.setChecked(false);
			cb5.setChecked(false);
			break;

		case R.id.id_report_user_cb1:
			// For cb1 to cb3 the group update runs only when the click left the box checked. A
			// click that unchecks one leaves the other boxes and reportType unchanged.
			if (cb1.isChecked()) {
				reportType = "2";
				cb1.setChecked(true);
				cb0.setChecked(false);
				cb2.setChecked(false);
				cb3.setChecked(false);
				cb4.setChecked(false);
				cb5.setChecked(false);
			}
			break;

		case R.id.id_report_user_cb2:
			if (cb2.isChecked()) {
				reportType = "3";
				cb2.setChecked(true);
				cb0.setChecked(false);
				cb1.setChecked(false);
				cb3.setChecked(false);
				cb4.setChecked(false);
				cb5.setChecked(false);
			}
			break;

		case R.id.id_report_user_cb3:
			if (cb3.isChecked()) {
				reportType = "4";
				cb3.setChecked(true);
				cb0.setChecked(false);
				cb1.setChecked(false);
				cb2.setChecked(false);
				cb4.setChecked(false);
				cb5.setChecked(false);
			}
			break;

		case R.id.id_report_user_cb4:
			reportType = "5";
			cb4.setChecked(true);
			cb0.setChecked(false);
			cb1.setChecked(false);
			cb2.setChecked(false);
			cb3.setChecked(false);
			cb5.setChecked(false);
			break;

		case R.id.id_report_user_cb5:
			reportType = "6";
			cb5.setChecked(true);
			cb0.setChecked(false);
			cb1.setChecked(false);
			cb2.setChecked(false);
			cb3.setChecked(false);
			cb4.setChecked(false);
			break;
		}
	}

}
