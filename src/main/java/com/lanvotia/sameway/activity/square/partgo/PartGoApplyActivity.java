/*
 * Sign-up screen for a party event. It takes the party id and the per-person costs for men and
 * women from the launching intent, shows the costs, and shows whether the stored user has a bound
 * phone. Tapping the phone row opens registration in bind-phone mode when no phone is stored, or
 * the phone-update screen otherwise; onResume re-reads the phone after returning. Applying
 * requires a stored phone and posts the party id and user id. Result code 10000 returns RESULT_OK
 * with "result"="1" on the launching intent and finishes, while other codes map to toasts.
 */
package com.lanvotia.sameway.activity.square.partgo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.login.UpdatePhoneActivity;
import com.lanvotia.sameway.activity.regist.NewsRegisterActivity;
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

public class PartGoApplyActivity extends BaseActivity {
	private TextView band_txt;
	/**
	 * Activity reference used inside the anonymous listeners and callbacks, where this would mean
	 * the listener.
	 */
	private Context context;
	/**
	 * Launching intent, kept so the success path can add "result" to it and return it through
	 * setResult.
	 */
	private Intent intent;
	private String manCost;
	private TextView no_bandphone_hint;
	private String partGoCreateId;
	private String partGoId;
	private TextView partgo_apply_btn;
	private TextView partgo_man_money;
	private RelativeLayout partgo_phone_layout;
	private TextView partgo_phone_txt;
	private TextView partgo_woman_money;
	private String womanCost;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Keeps the soft keyboard from opening when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  

		setContentView(R.layout.activity_partgo_apply);
		context = this;
		setTitleText("报名Party");
		intent = getIntent();
		// Missing extras give null; the cost labels then read "null" (for example manCost "200"
		// gives "男士 200/位").
		partGoId = intent.getStringExtra("partGoId");
		manCost = intent.getStringExtra("manCost");
		womanCost = intent.getStringExtra("womanCost");
		partGoCreateId=intent.getStringExtra("partGoCreateId");
		initView();
		initData();
		initEvent();
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		partgo_phone_txt = (TextView) findViewById(R.id.partgo_phone_txt);
		partgo_man_money = (TextView) findViewById(R.id.partgo_man_money);
		partgo_woman_money = (TextView) findViewById(R.id.partgo_woman_money);
		partgo_apply_btn = (TextView) findViewById(R.id.partgo_apply_btn);
		no_bandphone_hint = (TextView) findViewById(R.id.no_bandphone_hint);
		band_txt = (TextView) findViewById(R.id.band_txt);
		partgo_phone_layout = (RelativeLayout) findViewById(R.id.partgo_phone_layout);
		partgo_man_money.setText("男士 " + manCost + "/位");
		partgo_woman_money.setText("女士 " + womanCost + "/位");

		// Phone state comes from UserConfig; an empty or null phone shows the unbound text in
		// gray.
		if (!TextUtils.isEmpty(UserConfig.getInstance(context).getUserPhone())) {
			band_txt.setText("已绑定手机号");
			partgo_phone_txt.setText(UserConfig.getInstance(context)
					.getUserPhone());
		} else {
			band_txt.setText("未绑定手机号");
			band_txt.setTextColor(getResources().getColor(R.color.gray1));
		}
	}

	private void initData() {
	}

	private void initEvent() {
		partgo_phone_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone is read at click time, so a phone bound in the opened screen changes
				// the target of the next tap.
				if (TextUtils.isEmpty(UserConfig.getInstance(context)
						.getUserPhone())) {
					Intent intent = new Intent(context,
							NewsRegisterActivity.class);
					intent.putExtra("type", "bindphone");
					startActivity(intent);
				} else {
					// Wrapping the intent in a copy constructor yields an equivalent intent for
					// UpdatePhoneActivity.
					Intent newIntent = new Intent(new Intent(context,
							UpdatePhoneActivity.class));
					startActivity(newIntent);
				}
			}
		});

		partgo_apply_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No request is sent without a stored phone.
				if (TextUtils.isEmpty(UserConfig.getInstance(context)
						.getUserPhone())) {
					Toast.makeText(context, "未绑定手机号", Toast.LENGTH_SHORT).show();
				} else {
					applyParty();
				}
			}
		});
	}

	/**
	 * Posts under the body key "partyGoId" (not "partGoId") with the stored user id as
	 * applyUserId; each call sends a new request.
	 */
	private void applyParty() {
		final HttpUtilsSign httpUtilsSign = new HttpUtilsSign();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("partyGoId", partGoId);
		requestParams.addBodyParameter("applyUserId", UserConfig
				.getInstance(context).getUserId());
		String url = "http://api.server.example:5006/tutong/app/partygo/insertApplyPartyGo";
		httpUtilsSign.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new RequestCallBackChild() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {

						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String resultCode = jsonObject
									.getString("resultCode");
							LogUtil.i("sameway", "resultCode="
									+ jsonObject);
							// 10000 is success; 9992–9997 each map to a specific reason; 9999 and
							// any unlisted code get the generic server-failure text.
							if ("10000".equals(resultCode)) {
								Utils.getInstance().showTextToast("报名成功",context);
								// The caller receives its own intent back with "result"="1"
								// alongside RESULT_OK.
								intent.putExtra("result", "1");
								setResult(RESULT_OK, intent);
								finish();
							}else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),context);
							}else if("9992".equals(resultCode)){
								Utils.getInstance().showTextToast("当前part_go已经被删除,无法报名",context);
							}else if("9997".equals(resultCode)){
								Utils.getInstance().showTextToast("当前party_go还没有审核通过",context);
							}else if("9996".equals(resultCode)){
								Utils.getInstance().showTextToast("当前party_go审核没有通过",context);
							}else if("9995".equals(resultCode)){
								Utils.getInstance().showTextToast("当前party_go已经过期",context);
							}else if("9994".equals(resultCode)){
								Utils.getInstance().showTextToast("您已经报名",context);
							}else if("9993".equals(resultCode)){
								Utils.getInstance().showTextToast("报名人数已满",context);
							}else {
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),context);
							}

						} catch (JSONException e) {
							// A malformed response only logs the stack trace; no toast is shown.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Transport failures show a network-error toast; nothing else changes, so
						// the user can tap apply again.
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(UserConfig.getInstance(context).getUserPhone())) {
			band_txt.setText("已绑定手机号");
			partgo_phone_txt.setText(UserConfig.getInstance(context)
					.getUserPhone());
		} else {
			band_txt.setTextColor(getResources().getColor(R.color.gray1));
			band_txt.setText("未绑定手机号");
		}
	}
}
