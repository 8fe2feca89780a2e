/*
 * Runs a forgotten-password screen where the user enters a phone number, requests an SMS code,
 * then submits the code and a new password. onCreate inflates the layout, initView binds the views
 * and registers the activity as the phone field's TextWatcher, and initEvent attaches the click
 * handlers. The code button calls sendVerifyCode, which posts the phone number with type
 * forgetPwd. On success it starts a 60-second TimeCount that relabels the button each second; any
 * other reply re-enables the button at once. The submit button validates the fields and calls
 * resetPassword, which 3DES-encrypts the password and posts it; on success it opens LoginActivity
 * and finishes.
 */
package com.lanvotia.sameway.activity.login;

import android.content.Context;
import android.content.Intent;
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
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DES3Utils;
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

/**
 * Implements TextWatcher so the activity itself reacts to edits in the phone field, toggling the
 * clear button and the code button's background.
 */
public class ForgetPasswordActivity extends BaseActivity implements
		TextWatcher {
	private Context context;
	private EditText phoneText;// 手机号码
	private Button forgetSubmit;// 提交
	private TextView getCodeBtn;// 获取短信验证码
	private EditText validCodeText;// 验证码
	private EditText passwordText;// 密码
	/**
	 * Created only after a successful code send, so it stays null until the first 10000 reply.
	 */
	private TimeCount time;
	private LinearLayout del_clean;
	private TextView backText; //返回键
	/**
	 * Parent rows of the inputs; startShake runs on them to point the user at an empty or invalid
	 * field.
	 */
	private LinearLayout password_father, phone_father, code_father; // 动画

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		// Kept so the anonymous listeners below can pass it to toasts and startShake.
		context = this;
		setTitleText(R.string.reset_password);
		// initView must run before initEvent, because initEvent attaches listeners to the views
		// that initView looks up.
		initView();
		initEvent();
	}

	private void initView() {
		backText = (TextView)findViewById(R.id.title_back);
		phoneText = (EditText) findViewById(R.id.regist_phoen);
		getCodeBtn = (TextView) findViewById(R.id.regist_getcode);
		validCodeText = (EditText) findViewById(R.id.regist_validCode);
		passwordText = (EditText) findViewById(R.id.regist_password);
		forgetSubmit = (Button) findViewById(R.id.regist_next);
		
		del_clean = (LinearLayout)findViewById(R.id.register_del_clean);
		backText = (TextView)findViewById(R.id.title_back);
		password_father = (LinearLayout) findViewById(R.id.regist_password_father);
		phone_father = (LinearLayout) findViewById(R.id.regist_phone_father);
		code_father = (LinearLayout) findViewById(R.id.regist_validCode_father);
		
		// With this registration, onTextChanged fires on every phone edit, including the
		// setText("") done by del_clean.
		phoneText.addTextChangedListener(this);
	}

	private void initEvent() {
		backText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		del_clean.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phoneText.setText("");
			}
		});
		getCodeBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Checks the network first, so nothing is sent while offline.
				if (!CommonUtils.isNetworkAvailable(ForgetPasswordActivity.this)) {
					Utils.getInstance().showTextToast(getString(R.string.error_network), getApplicationContext());
					return;
				} 
				else {
					String phone = phoneText.getText().toString().trim();
					// Only a trimmed value of exactly 11 characters goes on; inner spaces are
					// kept, so "138 0000 0000" has 13 characters and is rejected.
					if (phone.trim().length() != 11) {
						Utils.getInstance().showTextToast(getString(R.string.tip_phone_fail), getApplicationContext());
					} 
					else {
						sendVerifyCode(phone);
						// The button is disabled before the reply arrives, so repeated taps cannot
						// queue more sends; the callbacks in sendVerifyCode either hand it to
						// TimeCount or re-enable it.
						getCodeBtn.setText(getString(R.string.verify_getingcode));
						getCodeBtn.setClickable(false);
						getCodeBtn.setFocusable(false);
						getCodeBtn.setEnabled(false);
						getCodeBtn.setFocusableInTouchMode(false);
					}
				}
			}
		});

		// 重置密码
		forgetSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String phone = phoneText.getText().toString().trim();
				String password = passwordText.getText().toString().trim();
				String code = validCodeText.getText().toString().trim();
				// The checks are nested. An empty phone, code or password focuses that field,
				// shakes its row, shows a toast and stops, and resetPassword is reached only from
				// the innermost else.
				if (TextUtils.isEmpty(phone)) {
					phoneText.requestFocus();
					Utils.getInstance().startShake(context, phone_father);
					Toast.makeText(context, R.string.empty_phone,
							Toast.LENGTH_SHORT).show();
				} else {
					if (phone.trim().length() != 11) {
						Toast.makeText(context, R.string.phone_format,
								Toast.LENGTH_SHORT).show();
					}
					if (TextUtils.isEmpty(code)) {
						validCodeText.requestFocus();
						Utils.getInstance().startShake(context, code_father);
						Toast.makeText(context, R.string.empty_code,
								Toast.LENGTH_SHORT).show();
					} else {
						if (code.length() != 6) {
							Toast.makeText(context, "验证码输入有误，请重新输入!",
									Toast.LENGTH_SHORT).show();
						}
						if (TextUtils.isEmpty(password)) {
							passwordText.requestFocus();
							Utils.getInstance().startShake(context,
									password_father);
							Toast.makeText(context, "请输入密码!",
									Toast.LENGTH_SHORT).show();
						} else {
							// Accepts lengths 6 to 12 inclusive; for example "abc12" (5
							// characters) is rejected, while "abc123" goes on to the isABCOrSign
							// character check.
							if (password.length() < 6 || password.length() > 12) {
								Toast.makeText(context,
										"密码长度不可小于6位并不可大于12位!",
										Toast.LENGTH_SHORT).show();
							} else if (!Utils.getInstance().isABCOrSign(password)) {
								Utils.getInstance().startShake(context,
										password_father);
								Toast.makeText(context,
										R.string.password_only_abc_sign,
										Toast.LENGTH_SHORT).show();
							} else {
								resetPassword(phone, password, code);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Asks the server to text a code to the phone, then drives the state of getCodeBtn from the
	 * reply.
	 */
	private void sendVerifyCode(String phone) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("type", "forgetPwd");
		// 发送验证码
		String url = "http://api.sameway-app.example:5006/tutong/app/userInfo/getValidCode?";
		// The callbacks touch getCodeBtn directly, which assumes RequestCallBackChild delivers
		// them on the UI thread.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String message) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
				getCodeBtn.setText(getString(R.string.verify_regetcode));
				getCodeBtn.setEnabled(true);
				getCodeBtn.setClickable(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String responseText) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// getString throws JSONException if resultCode is absent, which lands in the
					// catch below.
					String resultCode = jsonObject.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.verifycode_sendsuccess), getApplicationContext());
						// 60000 ms in total with 1000 ms ticks gives about sixty onTick calls,
						// each showing the whole seconds left.
						time = new TimeCount(60000, 1000);
						time.start();
					}
					else if ("9998".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.reset_fail_5),
								getApplicationContext());
						getCodeBtn.setText(getString(R.string.verify_regetcode));
						getCodeBtn.setEnabled(true);
						getCodeBtn.setClickable(true);
					}
					else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.reset_fail_6),
								getApplicationContext());
						getCodeBtn.setText(getString(R.string.verify_regetcode));
						getCodeBtn.setEnabled(true);
						getCodeBtn.setClickable(true);
					}
					else if ("20014".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.name_nohaved),
								getApplicationContext());
						getCodeBtn.setText(getString(R.string.verify_regetcode));
						getCodeBtn.setEnabled(true);
						getCodeBtn.setClickable(true);
					}
					else if ("20003".equals(resultCode)) {
						Utils.getInstance().showTextToast("手机号码格式不正确",
								getApplicationContext()); // 手机号码格式不正确
						getCodeBtn.setText(getString(R.string.verify_regetcode));
						getCodeBtn.setEnabled(true);
						getCodeBtn.setClickable(true);
					}
					else {
						Utils.getInstance().showTextToast("验证码发送失败，请重试！",
								getApplicationContext());
						getCodeBtn.setText(getString(R.string.verify_regetcode));
						getCodeBtn.setEnabled(true);
						getCodeBtn.setClickable(true);
					}
				} catch (JSONException e) {
					// Only a toast is shown here; the button keeps the state it was given in the
					// click handler.
					e.printStackTrace();
					Utils.getInstance().showTextToast("验证码发送失败，请重试！",
							getApplicationContext());
				}

			}
		});
	}

	/**
	 * Sends the reset request with the phone as mobilePhone, the encrypted password and the SMS
	 * code.
	 */
	private void resetPassword(String phone, String password, String validCode) {
		HttpUtilsSign http = new HttpUtilsSign(); // 新建http协议工具类
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobilePhone", phone);
		// The default 3DES key is built from the entered phone via build3DesKey.
		String password_temp = DES3Utils.encryptMode(password, DES3Utils.build3DesKey(phone));
		// 已登录 && 修改密码
		//UserConfig 读取用户对象
		if ((!TextUtils.isEmpty(UserConfig.getInstance(getApplicationContext()).getUserId()))) {
			String secretKey = UserConfig.getInstance(getApplicationContext()).getUserPhone();
			 password_temp = DES3Utils.encryptMode(password, secretKey);
		}
		params.addBodyParameter("password", password_temp);
		params.addBodyParameter("validCode", validCode);
		String url = "http://api.sameway-app.example:5006/tutong/app/userAccount/reset?";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String message) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String responseText) {
				// Logs the whole response body before parsing.
				LogUtil.i("sameway", "responseInfo.result="+responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String resultCode = jsonObject.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					// On success it opens LoginActivity and finishes this screen, so Back does not
					// return to it.
					if("10000".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.reset_success),
								getApplicationContext());
						startActivity(new Intent(getApplicationContext(),LoginActivity.class));
						finish();
					} else if("9998".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.reset_fail_5),
								getApplicationContext());
					} else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.reset_fail_6),
								getApplicationContext());
					} else if("20003".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_phone_fail),
								getApplicationContext());
					} else if("20004".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.reset_fail_7),
								getApplicationContext());
					} else if("20005".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.reset_fail_3),
								getApplicationContext());
					} else if("20006".equals(resultCode)){
						Utils.getInstance().showTextToast("输入的密码只能为数字和字母!",
								getApplicationContext());
					} else if("20001".equals(resultCode)){
						Utils.getInstance().showTextToast("该账号未被注册，无法重置密码!",
								getApplicationContext());
					} else {
						Utils.getInstance().showTextToast(getString(R.string.reset_fail),
								getApplicationContext());
					}
				} catch (JSONException e) {
					// A response that cannot be parsed only prints a stack trace, so no toast is
					// shown in that case.
					e.printStackTrace();
				}		
			}
		});
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Counts down on the main thread and updates getCodeBtn, the field of the enclosing
		 * activity.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Resets the label to its starting text and re-enables the button so a new code can be
			// requested.
			getCodeBtn.setText("获取验证码");
			getCodeBtn.setClickable(true);
			getCodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabling again on each tick keeps the button inactive for the whole countdown.
			getCodeBtn.setClickable(false);
			getCodeBtn.setEnabled(false);
			// Integer division truncates; for example 45500 ms left shows "45秒".
			getCodeBtn.setText(millisUntilFinished / 1000 + "秒" );
		}
	}

	/**
	 * Only onTextChanged does any work; this callback and beforeTextChanged are empty because
	 * TextWatcher requires all three.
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
		// Reads phoneText rather than s; both hold the same content, since this watcher is
		// registered only on phoneText.
		if (phoneText.getText().toString().length() > 0) {
			// Non-empty input shows the clear button and switches the code button to the
			// corner_theme background; empty input hides it and sets corner_theme_gray.
			del_clean.setVisibility(View.VISIBLE);
			getCodeBtn.setBackgroundColor(R.drawable.corner_theme_gray);
			getCodeBtn.setBackgroundResource(R.drawable.corner_theme);
		} else {
			del_clean.setVisibility(View.GONE);
			getCodeBtn.setBackgroundResource(R.drawable.corner_theme_gray);
		}
	}
}
