/*
 * Lets a signed-in user bind a phone number. The phone field drives a clear control, a get-code
 * control posts the number to request a verification code, and a confirm button posts the user id,
 * phone and code to bind them. The get-code control is disabled as soon as a request goes out. A
 * success reply starts a 60-second TimeCount that counts it down and then re-enables it, while any
 * other reply or a network error re-enables it at once through resetGetCodeButton. A successful
 * bind marks the phone as bound in UserConfig, saves it, and closes the screen.
 */
package com.lanvotia.sameway.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号码界面
 */
public class BandPhoneActivity extends BaseActivity implements TextWatcher {

	private EditText edit_phone;
	private LinearLayout band_phone_father;
	private Button band_phone_ok;
	private TextView band_phone_getcode;
	private TextView backText;
	private Context context;
	private LinearLayout band_phone_validCode_father;
	private LinearLayout band_phone_del_clean;
	/**
	 * Countdown for the get-code control; a new one is created and started each time the server
	 * accepts a code request.
	 */
	private TimeCount time;
	private EditText band_phone_validCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_band_phone);
		// Kept so the anonymous listeners and HTTP callbacks can pass the activity as a Context.
		context = this;
		setTitleText("手机绑定");
		initView();
		initEvent();
	}

	public void initView() {
		edit_phone = (EditText) findViewById(R.id.band_phoen);
		band_phone_father = (LinearLayout) findViewById(R.id.band_phone_father);
		band_phone_ok = (Button) findViewById(R.id.band_phone_ok);
		band_phone_getcode = (TextView) findViewById(R.id.band_phone_getcode);
		backText = (TextView) findViewById(R.id.title_back);
		band_phone_validCode_father = (LinearLayout) findViewById(R.id.band_phone_validCode_father);
		band_phone_del_clean = (LinearLayout) findViewById(R.id.band_phone_del_clean);
		band_phone_validCode = (EditText) findViewById(R.id.band_phone_validCode);
		// The activity itself is the watcher, so onTextChanged toggles the clear control and
		// get-code styling as the number is typed.
		edit_phone.addTextChangedListener(this);
	}

	public void initEvent() {

		band_phone_getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String phone = edit_phone.getText().toString();
				// A number that fails isMobileNO shows the phone tip and sends nothing.
				if (!Utils.getInstance().isMobileNO(phone)) {
					Utils.getInstance().showTextToast(
							getString(R.string.tip_phone_fail),
							getApplicationContext());
				} else if (TextUtils.isEmpty(phone)) {
					edit_phone.requestFocus();
					Utils.getInstance().startShake(context, band_phone_father);
					Toast.makeText(context, R.string.empty_phone,
							Toast.LENGTH_SHORT).show();
				} else {
					// 向服务端请求验证码
					sendVerifyCode(phone);

					// Disabled before the reply arrives, so the control stops taking taps while
					// the request is pending; sendVerifyCode's callbacks either start the
					// countdown or undo this.
					band_phone_getcode.setClickable(false);
					band_phone_getcode.setText(getString(R.string.verify_getingcode));
					band_phone_getcode.setFocusable(false);
					band_phone_getcode.setEnabled(false);
					band_phone_getcode.setFocusableInTouchMode(false);

					band_phone_getcode
							.setBackgroundResource(R.drawable.corner_theme_gray);
				}
			}
		});

		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		band_phone_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both inputs are trimmed and checked in order: empty phone, phone format, then
				// empty code. The first failure focuses or shakes the matching field and stops
				// there.
				String phone = edit_phone.getText().toString().trim();
				String code = band_phone_validCode.getText().toString().trim();

				if (TextUtils.isEmpty(phone)) {
					edit_phone.requestFocus();
					Utils.getInstance().startShake(context, band_phone_father);
					Toast.makeText(context, R.string.empty_phone,
							Toast.LENGTH_SHORT).show();
				} else if (!Utils.getInstance().isMobileNO(phone)) {
					Toast.makeText(context, R.string.phone_format,
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(code)) {
					band_phone_validCode.requestFocus();
					Utils.getInstance().startShake(context,
							band_phone_validCode_father);
					Toast.makeText(context, R.string.empty_code,
							Toast.LENGTH_SHORT).show();
				} else {
					// 绑定手机号码
					bandPhone(phone, code);
				}
			}
		});

		band_phone_del_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which hides this control again.
				edit_phone.setText("");
			}
		});
	}

	// 请求发送手机验证码
	private void sendVerifyCode(String phone) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The server replies with JSON carrying a resultCode, which onSuccess reads.
		params.addBodyParameter("phone", phone);
		String url = "http://api.service.example:5003/api/app/userInfo/getValidCode";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
						getApplicationContext());
				// A network failure starts no countdown, so the control is re-enabled right away.
				resetGetCodeButton();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("APP", "手机验证码返回信息" + json.toString());

					// Only the success and 9999 branches return. Any other code, or a reply that
					// is not JSON with a resultCode, falls through to the failure toast and reset
					// below.
					if ("10000".equals(resultCode)) {
						// 验证码发送成功
						Utils.getInstance().showTextToast(
								getString(R.string.verifycode_sendsuccess),
								getApplicationContext());
						// 60000 ms in total, ticking every 1000 ms. onTick keeps the control
						// disabled, and onFinish restores it.
						time = new TimeCount(60000, 1000);
						time.start();
						return;
					} else if ("9999".equals(resultCode)) {
						// 验证码发送失败
						Utils.getInstance().showTextToast(
								getString(R.string.verifycode_sendfail),
								getApplicationContext());
						resetGetCodeButton();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Utils.getInstance().showTextToast(
						getString(R.string.verifycode_sendfail),
						getApplicationContext());
				resetGetCodeButton();
			}
		});
	}

	/**
	 * Returns the get-code control to its idle label, taps and background, the same steps
	 * TimeCount.onFinish takes.
	 */
	private void resetGetCodeButton() {
		band_phone_getcode.setText("获取验证码");
		band_phone_getcode.setClickable(true);
		band_phone_getcode.setEnabled(true);
		band_phone_getcode.setBackgroundResource(R.drawable.corner_theme);
	}

	private void bandPhone(final String phone, String valid) {

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The bind request ties the phone and code to the account id stored in UserConfig.
		params.addBodyParameter("accountId", UserConfig.getInstance(context)
				.getUserId());
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("validCode", valid);
		String url = "http://api.service.example:5003/api/app/userAccount/bindPhone";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed bind changes no control state, so the confirm button stays usable for
				// another try.
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
						getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("APP", "绑定手机号返回信息" + json.toString());

					if ("10000".equals(resultCode)) {
						// 设置成功
						// 设置成功后关闭该界面
						Utils.getInstance().showTextToast("您绑定的手机号为" + phone,
								context);
						// The bound flag is set to "1" and persisted with save before the screen
						// closes.
						UserConfig.getInstance(context).setIsBindPhone("1");
						UserConfig.getInstance(context).save(context);
						finish();
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(
								getString(R.string.reset_fail_6),
								getApplicationContext());
					} else if ("20005".equals(resultCode)) {
						// 验证码错误
						Utils.getInstance().showTextToast(
								getString(R.string.validCode_error),
								getApplicationContext());
					} else if ("20011".equals(resultCode)) {
						// 该手机号已绑定本账号
						Utils.getInstance().showTextToast(
								phone + "已绑定该账号!", getApplicationContext());
					} else if ("20013".equals(resultCode)) {
						// 该手机号已绑定其它账号
						Utils.getInstance().showTextToast(
								phone + "已绑定其它账号!", getApplicationContext());
					} else {
						Utils.getInstance().showTextToast("操作失败!", getApplicationContext());
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed is only logged; no toast is shown for it.
					e.printStackTrace();
				}
			}
		});
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * When the time runs out, the control gets back its label, its taps and the corner_theme
		 * background.
		 */
		@Override
		public void onFinish() { // 计时完毕时触发
			band_phone_getcode.setText("获取验证码");
			band_phone_getcode.setClickable(true);
			band_phone_getcode.setEnabled(true);
			band_phone_getcode.setBackgroundResource(R.drawable.corner_theme);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			band_phone_getcode.setClickable(false);
			band_phone_getcode.setEnabled(false);
			// Whole seconds left, by integer division: 42300 ms remaining shows "42秒".
			band_phone_getcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Only onTextChanged does work for TextWatcher; this method and beforeTextChanged are left
	 * empty.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any text shows the clear control and gives the get-code control the corner_theme
		// background. Empty text hides the clear control and greys the get-code control.
		if (edit_phone.getText().toString().length()>0) {
			band_phone_del_clean.setVisibility(View.VISIBLE);
			band_phone_getcode.setBackgroundColor(R.drawable.corner_theme_gray);
			band_phone_getcode.setBackgroundResource(R.drawable.corner_theme);
		}else{
			band_phone_del_clean.setVisibility(View.GONE);
			band_phone_getcode.setBackgroundResource(R.drawable.corner_theme_gray);
		}
	}
}
