/*
 * Resets a forgotten password in two server steps: first request a verification code for a phone
 * number, then submit the phone, the new password and that code. As a TextWatcher on the phone
 * field, the activity shows the clear button and switches the code button's background as text
 * appears. The code button is disabled while a request is in flight, and after a successful send a
 * TimeCount keeps it disabled for 60 seconds. A successful reset opens LoginActivity and finishes
 * this screen; every other outcome only shows a toast.
 */
package com.lanvotia.sameway.activity;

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

public class ForgetPasswordActivity extends BaseActivity implements TextWatcher{
	private TextView backText;
	private EditText phoneText;
	private EditText passwordText;
	private EditText validCodeText;
	private TextView getCodeBtn;
	private Button forgetSubmit;
	private LinearLayout del_clean;
	private LinearLayout phone_father,password_father,code_father;
	
	/**
	 * Holds the activity itself, so the toasts and shake animations inside the anonymous listeners
	 * need no qualified this.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		context = this;
		setTitleText(R.string.reset_password);
		initView();
		initEvent();
	}
	
	private void initView(){
		backText = (TextView)findViewById(R.id.title_back);
		phoneText = (EditText)findViewById(R.id.regist_phoen);
		getCodeBtn = (TextView)findViewById(R.id.regist_getcode);
		validCodeText = (EditText)findViewById(R.id.regist_validCode);
		passwordText = (EditText)findViewById(R.id.regist_password);
		forgetSubmit = (Button)findViewById(R.id.regist_next);
		del_clean = (LinearLayout)findViewById(R.id.register_del_clean);
		backText = (TextView) findViewById(R.id.title_back);
		
		password_father = (LinearLayout) findViewById(R.id.regist_password_father);
		phone_father = (LinearLayout) findViewById(R.id.regist_phone_father);
		code_father = (LinearLayout) findViewById(R.id.regist_validCode_father);
		
		// After this registration, onTextChanged runs on every phone edit; it reads del_clean and
		// getCodeBtn, which are already bound above.
		phoneText.addTextChangedListener(this);
	}
	
	private void initEvent(){
		
		backText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		del_clean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing the text fires onTextChanged, which then hides this clear button again.
				phoneText.setText("");
			}
		});

		getCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Unlike the submit path, this value is not trimmed before the format check.
				String phone = phoneText.getText().toString();
				if(!Utils.getInstance().isMobileNO(phone)){
					Utils.getInstance().showTextToast(ForgetPasswordActivity.this.getString(R.string.tip_phone_fail),
							getApplicationContext());
					return;
				}
				// Disabling the button before the request blocks duplicate sends; both callbacks
				// in sendVerifyCode make it clickable again.
				getCodeBtn.setText(getString(R.string.verify_getingcode));
				getCodeBtn.setClickable(false);
				sendVerifyCode(phone);
			}
		});
		
		forgetSubmit.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				String phone = phoneText.getText().toString().trim();
				String password = passwordText.getText().toString().trim();
				String code = validCodeText.getText().toString().trim();

				// The checks run in a fixed order, and only the first failure is reported: phone
				// present, phone format, code present, code exactly 6 characters, password
				// present, password length 6 to 12, then isABCOrSign. For example, a valid phone,
				// code "123456" and password "abc" stop at the length check, and no request is
				// sent.
				if(TextUtils.isEmpty(phone)){
					phoneText.requestFocus();
        			Utils.getInstance().startShake(context, phone_father);
					Toast.makeText(context, R.string.empty_phone, Toast.LENGTH_SHORT).show();
				}else if(!Utils.getInstance().isMobileNO(phone)){
					Toast.makeText(context, R.string.phone_format, Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(code)){
					validCodeText.requestFocus();
        			Utils.getInstance().startShake(context, code_father);
					Toast.makeText(context, R.string.empty_code, Toast.LENGTH_SHORT).show();
				}else if(code.length() != 6){
					Toast.makeText(context, "验证码输入有误，请重新输入!", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(password)){
					passwordText.requestFocus();
        			Utils.getInstance().startShake(context, password_father);
					Toast.makeText(context, "请输入密码!", Toast.LENGTH_SHORT).show();
				}else if(password.length() < 6 || password.length() > 12){
					Toast.makeText(context, "密码长度不可小于6位并不可大于12位!", Toast.LENGTH_SHORT).show();
				}else if(!Utils.getInstance().isABCOrSign(password)) {
					Utils.getInstance().startShake(context, password_father);
					Toast.makeText(context, R.string.password_only_abc_sign, Toast.LENGTH_SHORT).show();
				}else{
					resetPassword(phone, password, code);
				}
			}
		});
		
	}

	private void sendVerifyCode(String phone) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		String url = "http://api.app.example:5003/tutong/app/userInfo/getValidCode?"; 
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(ForgetPasswordActivity.this.getString(R.string.tip_network_fail),
						getApplicationContext());
				getCodeBtn.setText(getString(R.string.verify_regetcode));
				getCodeBtn.setClickable(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// The button is made clickable first, so any outcome other than success, a parse
				// error included, leaves it usable; only code 10000 disables it again.
				getCodeBtn.setText(getString(R.string.verify_regetcode));
				getCodeBtn.setClickable(true);
				try {
					JSONObject obj = new JSONObject(info.result);	
					String resultCode = obj.getString("resultCode");
					LogUtil.i("sameway", "resultCode="+resultCode);
					if("10000".equals(resultCode)){
						Utils.getInstance().showTextToast(ForgetPasswordActivity.this.getString(R.string.verifycode_sendsuccess),
								ForgetPasswordActivity.this.getApplicationContext());
						getCodeBtn.setClickable(false);
						// Starts a new 60000 ms timer that ticks every 1000 ms; onTick shows the
						// whole seconds left, and onFinish restores the button.
						time = new TimeCount(60000, 1000);
						time.start();
						return;
					}else if("9998".equals(resultCode)){
						Utils.getInstance().showTextToast(ForgetPasswordActivity.this.getString(R.string.reset_fail_5),
								getApplicationContext());
						return;
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(ForgetPasswordActivity.this.getString(R.string.reset_fail_6),
								getApplicationContext());
						return;
					}else if("10001".equals(resultCode)){
						Utils.getInstance().showTextToast(ForgetPasswordActivity.this.getString(R.string.name_nohaved),
								getApplicationContext());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached for unrecognised codes and for replies that fail JSON parsing or lack
				// resultCode.
				Utils.getInstance().showTextToast("验证码发送失败，请重试！",
						getApplicationContext());	
			
				
			}
		});		
		
	}

	/**
	 * The field names differ from sendVerifyCode: here the phone is sent as mobilePhone, together
	 * with password and validCode from the form.
	 */
	private void resetPassword(String phone, String password, String validCode) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobilePhone",phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("validCode", validCode);
		String url = "http://api.app.example:5003/tutong/app/userAccount/reset?"; 
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(ForgetPasswordActivity.this.getString(R.string.tip_network_fail),
						getApplicationContext());
			}
			
			@Override  
			public void onSuccess(ResponseInfo<String> info) {
				LogUtil.i("sameway", "responseInfo.result="+info.result);
				try {
					JSONObject obj = new JSONObject(info.result);	
					String resultCode = obj.getString("resultCode");
					LogUtil.i("sameway", "resultCode="+resultCode);
					// Only 10000 leaves this screen; every other code, known or not, shows a toast
					// and keeps the form filled for another attempt.
					if("10000".equals(resultCode)){
						Utils.getInstance().showTextToast(ForgetPasswordActivity.this.getString(R.string.reset_success),
								getApplicationContext());
						startActivity(new Intent(getApplicationContext(),LoginActivity.class));
						finish();
						return;
					}else if("9998".equals(resultCode)){
						Utils.getInstance().showTextToast(ForgetPasswordActivity.this.getString(R.string.reset_fail_5),
								getApplicationContext());
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(ForgetPasswordActivity.this.getString(R.string.reset_fail_6),
								getApplicationContext());
					}else if("20003".equals(resultCode)){
						Utils.getInstance().showTextToast(ForgetPasswordActivity.this.getString(R.string.tip_phone_fail),
								getApplicationContext());
					}else if("20004".equals(resultCode)){
						Utils.getInstance().showTextToast(ForgetPasswordActivity.this.getString(R.string.reset_fail_7),
								getApplicationContext());
					}else if("20005".equals(resultCode)){
						Utils.getInstance().showTextToast(ForgetPasswordActivity.this.getString(R.string.reset_fail_3),
								getApplicationContext());
					}else if("20006".equals(resultCode)){
						Utils.getInstance().showTextToast("输入的密码只能为数字和字母!",
								getApplicationContext());
					}else if("20001".equals(resultCode)){
						Utils.getInstance().showTextToast("该账号未被注册，无法重置密码!",
								getApplicationContext());
					}else{		
						Utils.getInstance().showTextToast(ForgetPasswordActivity.this.getString(R.string.reset_fail),
								getApplicationContext());
					}
				} catch (JSONException e) {
					// A malformed reply is only printed as a stack trace, so the user sees no
					// message in that case.
					e.printStackTrace();
				}											
			}
		});
	}

	
	@Override
	public void afterTextChanged(Editable arg0) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        	// Non-empty text shows the clear button and the active background; empty text hides
        	// the button and reverts to the gray background.
        	if(phoneText.getText().toString().length()>0){
        		del_clean.setVisibility(View.VISIBLE);
        		getCodeBtn.setBackgroundColor(R.drawable.corner_theme_gray);
        		getCodeBtn.setBackgroundResource(R.drawable.corner_theme);
        	}else{
        		del_clean.setVisibility(View.GONE);  
        		getCodeBtn.setBackgroundResource(R.drawable.corner_theme_gray);
        	}         
	}
	/**
	 * A fresh TimeCount is assigned on each successful code send; the field stays null until the
	 * first one.
	 */
	private TimeCount time;
	/**
	 * A countdown that keeps getCodeBtn disabled and relabels it with the remaining seconds, then
	 * makes it clickable with the default label when finished.
	 */
	class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getCodeBtn.setText("获取验证码");
			getCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getCodeBtn.setClickable(false);
			// Integer division floors the value, so 30999 ms left shows as 30.
			getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
