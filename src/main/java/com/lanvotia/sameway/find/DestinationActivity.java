/*
 * Lets the user pick a destination city and saves it to the server. The screen first shows the
 * target area stored in UserConfig. Tapping the field opens a CityDialog, whose choice comes back
 * through OnConfirm. The confirm button posts the user id and the city. On the success code the
 * city is saved locally, handed back to the caller as the activity result, announced with a
 * broadcast, and the screen closes.
 */
package com.lanvotia.sameway.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.CityDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CityDialog.OnConfirmListener so the dialog can write the chosen city straight back
 * into etdestination.
 */
public class DestinationActivity extends BaseActivity implements CityDialog.OnConfirmListener{

	private TextView titleBack;
	private ImageButton tvSure;
	private TextView etdestination;
	private Intent intent;
	/**
	 * Broadcast action sent with no extras after a successful update, so other components can
	 * reload the destination.
	 */
	public static final String UPDATE_DESTINATION_ATION = "com.lanvotia.sameway.action.UPDATE_DESTINATION_ATION";
	/** 选定的城市名称 */
	public static final String resultKey = "result";
	
	/**
	 * Replaced by a new dialog on every tap of the destination field.
	 */
	private CityDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.destination);
		// Kept so that the network callback, which runs later, can attach the result to the
		// launching intent.
		intent = getIntent();
		initView();
		// Must run after initView, because etdestination is assigned there. Prefilling the field
		// lets the confirm button resend the saved city without reopening the dialog.
		initDate();
		initEvent();
	}
	
	private void initDate() {
		String destination = UserConfig.getInstance(getApplicationContext()).getTargetArea();
		etdestination.setText(destination);
	}
	@SuppressWarnings("deprecation")
	public void initView() {
		setTitleText(R.string.msg_board_destination);
		titleBack = (TextView) findViewById(R.id.title_back);
		etdestination = (TextView) findViewById(R.id.et_destination);
		tvSure = (ImageButton) findViewById(R.id.tv_sure);
		tvSure.setVisibility(View.VISIBLE);
	}
	
	public void initEvent() {
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DestinationActivity.this.finish();
			}
		});
		
		etdestination.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new CityDialog(DestinationActivity.this);
				dialog.setOnConfirmListener(DestinationActivity.this);
				dialog.show();
			}
		});
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text after trimming only shows a prompt toast and sends no request.
				String destination = etdestination.getText().toString().trim();
				if(TextUtils.isEmpty(destination)){
					Utils.getInstance().showTextToast("请选择目的地城市!", DestinationActivity.this);
				}else{
				   getDestination(UserConfig.getInstance(getApplicationContext()).getUserId(),destination);
				}
			}
		});
		
	}

	@Override
	public void OnConfirm(String dateStr) {
		etdestination.setText(dateStr);
	}
	
	/**
	 * Sends userId and destination as POST body parameters; the callback runs after the response,
	 * by which time the field may have changed.
	 */
	private void getDestination(String id,String destination) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// 添加参数
		params.addBodyParameter("userId", id);
		params.addBodyParameter("destination", destination);
		//设置url
		String url = "http://api.travel.example:5003/tutong/app/areabase/updateUserDestination?";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),
								getApplicationContext());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// A body that is not JSON, or has no resultCode, throws JSONException.
							// That is only printed, so the user sees no message and the screen
							// stays open.
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + resultCode);
							//修改成功
							if("10000".equals(resultCode)){
								Utils.getInstance().showTextToast(
										"更新目的地成功！", getApplicationContext());
								// Re-reads the text field rather than the destination argument,
								// then persists UserConfig so the new target area survives a
								// restart.
								UserConfig.getInstance(getApplicationContext()).setTargetArea(etdestination.getText().toString());
								UserConfig.getInstance(getApplicationContext()).save(getApplicationContext());
								if (intent != null) {
									// The caller reads the city under resultKey, and
									// MessageSetActivity uses it to refresh its summary.
									intent.putExtra(resultKey, etdestination.getText().toString());
									setResult(RESULT_OK, intent);
									sendBroadcast(new Intent(UPDATE_DESTINATION_ATION));
								}
								finish();
							}else if("9999".equals(resultCode)){
									Utils.getInstance().showTextToast(
											"更新目的地失败，请重试!", getApplicationContext());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
				});
	}
	
}
