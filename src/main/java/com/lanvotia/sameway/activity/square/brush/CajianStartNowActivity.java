/*
 * Shows how many users have the 擦肩而过 screen open and lets the current user join. On creation,
 * initData posts an empty request and writes the returned count into mTxtCount. The start button
 * calls updateCajian, which posts the user's id. When the reply's resultCode is "10000", it sets
 * the stored cajian flag to "1", saves the config, opens CajianRandomActivity and closes this
 * screen. Both requests share progressDialog: it is shown before each send and hidden in every
 * callback.
 */
package com.lanvotia.sameway.activity.square.brush;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CajianStartNowActivity extends BaseActivity {

	protected Button mBtnStart = null;
	protected TextView mTxtCount = null;

	/**
	 * Shared by the two requests, so a second tap while a request is pending shows the same dialog
	 * again rather than a new one.
	 */
	protected ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cajian_start);
		// initView must run first, because initData shows progressDialog and its callback writes
		// to mTxtCount, and both are null until initView assigns them.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		setTitleText("擦肩而过");
		mBtnStart = (Button) findViewById(R.id.id_btn_cajian_start_now);
		mTxtCount = (TextView) findViewById(R.id.id_txt_cajian_count);
		progressDialog = new ProgressDialog(this);
	}

	private void initData() {
		progressDialog.show();
		HttpUtilsSign http = new HttpUtilsSign();
		String url;
		url = "http://api.sameway.example:5006/tutong/app/shoulders/queryOpenCount";
		RequestParams params = new RequestParams();
		LogUtil.url(url, params);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.hide();
				LogUtil.i("chenyl", error.getMessage() + "::" + msg);
				Toast.makeText(getApplicationContext(), "网络异常!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String responseString) {
				progressDialog.hide();
				String result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					String resultCode = json.optString("resultCode");
					// The text changes only when resultCode is exactly "10000". For example,
					// {"resultCode":"10000","result":"12"} shows "有12个途友在玩擦肩而过". Any other code
					// leaves the layout's text as it is and shows no message.
					if ("10000".equals(resultCode)) {
						// optString returns an empty string for a missing key, so a success reply
						// without "result" prints the sentence with no number.
						String count = json.optString("result");
						mTxtCount.setText("有" + count + "个途友在玩擦肩而过");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void initEvent() {

		mBtnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateCajian();
			}
		});
	}

	private void updateCajian() {
		progressDialog.show();
		// Declared final so the callback can update and save this same config object after the
		// reply arrives.
		final UserConfig user = UserConfig.getInstance(getApplicationContext());
		HttpUtilsSign http = new HttpUtilsSign();
		String url;
		url = "http://api.sameway.example:5006/tutong/app/userInfo/updateKissState";
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", user.getUserId());
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.hide();
				Toast.makeText(getApplicationContext(), "网络异常!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String responseString) {
				progressDialog.hide();
				String result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					LogUtil.i("chenyl", json.toString());
					String resultCode = json.optString("resultCode");

					if ("10000".equals(resultCode)) {
						// The flag is saved before leaving, so the new state persists after this
						// activity finishes.
						user.setCajian("1");
						user.save(getApplicationContext());
						Intent intent = new Intent(CajianStartNowActivity.this, CajianRandomActivity.class);
						startActivity(intent);
						// Finishing removes this screen from the back stack, so pressing back from
						// CajianRandomActivity does not return here.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
}
