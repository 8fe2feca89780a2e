/*
 * Drives a phone-number registration screen. It checks the phone number, password and
 * six-character code the user typed, asks the server to send a verification code, and posts the
 * registration form. On success it saves the account to UserConfig and moves to
 * RegisterMoreActivity. A location request starts in onCreate with a 12-second check posted
 * through the Handler: run() stops updates if no fix has come by then, and onDestroy stops them as
 * well. The code button is disabled while a send is pending and then driven by a 60-second
 * TimeCount, while the phone TextWatcher switches the clear control and the button background.
 */
package com.lanvotia.sameway.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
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
 * Acts as its own location listener, timeout Runnable and phone-field TextWatcher, so all those
 * callbacks read and change the same fields directly.
 */
public class RegisterActivity extends BaseActivity implements
							AMapLocationListener, Runnable, TextWatcher{
		
	private Context context;
	private Button registNextBtn;
	private TextView backText;
	private EditText validCodeText;
	private EditText phoneText;
	private EditText passwordText;
	private LinearLayout del_clean;
	private LinearLayout password_father;
	private LinearLayout code_father;
	private LinearLayout phone_father;
	private CheckBox protocol_check;	
	private TextView protocol;
	private TextView getCodeBtn;
	// 倒计时
	private TimeCount time;
	
    // 高德定位
    private Handler handler = new Handler();
	/**
	 * Set in onCreate and reset to null by stopLocation, so a later stop call finds null and skips
	 * the release.
	 */
	private LocationManagerProxy aMapLocManager = null;
    /**
     * Stays null until the first non-null fix arrives; run() checks it to decide whether the
     * location request timed out.
     */
    private AMapLocation aMapLocation;
    private Double geoLat;
    private Double geoLng;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		context = RegisterActivity.this;
        // 启动时定位
        aMapLocManager = LocationManagerProxy.getInstance(this);
        // Asks the "lbs" provider for updates at most every 2000 ms or 10 m of movement, delivered
        // to this activity's onLocationChanged.
        aMapLocManager.requestLocationUpdates("lbs", 2000L, 10.0F, this);
        // 定位超时检查 12s
        handler.postDelayed(this, 12000L);
		setTitleText(R.string.user_register);
		// initView must run before initEvent, because the listeners are attached to the views that
		// initView looks up.
		initView();
		initEvent();
	}
	
	@Override
	protected void onDestroy() {
		stopLocation();
		super.onDestroy();
	}

	private void initView() {
		del_clean = (LinearLayout) findViewById(R.id.register_del_clean); 
		backText = (TextView) findViewById(R.id.title_back);
		getCodeBtn = (TextView) findViewById(R.id.regist_getcode);
		validCodeText = (EditText) findViewById(R.id.regist_validCode);
		registNextBtn = (Button) findViewById(R.id.regist_next);
		phoneText = (EditText) findViewById(R.id.regist_phoen);
		passwordText = (EditText) findViewById(R.id.regist_password);
		password_father = (LinearLayout) findViewById(R.id.regist_password_father);
		phone_father = (LinearLayout) findViewById(R.id.regist_phone_father);
		code_father = (LinearLayout) findViewById(R.id.regist_validCode_father);
		protocol_check = (CheckBox) findViewById(R.id.protocol_check);
		// Registered after del_clean and getCodeBtn are looked up, since onTextChanged uses both
		// on every edit.
		phoneText.addTextChangedListener(this);
		protocol = (TextView) findViewById(R.id.tv_apply);
	}
	
	
	public void initEvent() {	
		
		/**
		 * 清空
		 */
		del_clean.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				phoneText.setText("");
			}
		});
		
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		protocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegisterActivity.this, ProtocolActivity.class);
				startActivity(intent);
			}
		});
		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String phoneString = phoneText.getText().toString();
				// A number that Utils rejects sends no request and leaves the button enabled, so
				// the user can correct it and tap again.
				if (!Utils.getInstance().isMobileNO(phoneString)){
					Utils.getInstance().showTextToast(getString(R.string.tip_phone_fail), getApplicationContext());
					return;
				}
				
				sendVerifyCode(phoneString);			
				// The button is disabled as soon as the request is fired; only the failure
				// callback or the end of TimeCount turns it back on.
				getCodeBtn.setClickable(false);
				getCodeBtn.setText(getString(R.string.verify_getingcode));
				getCodeBtn.setFocusable(false);
                getCodeBtn.setEnabled(false);
                getCodeBtn.setFocusableInTouchMode(false);
			}
		});
		registNextBtn.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				// The checks run in a fixed order and stop at the first failure, so only one toast
				// appears: empty phone, phone format, empty code, code length of 6, empty
				// password, password length from 6 to 12, password characters, then the agreement
				// box. For example, a 5-character password fails the length check before
				// isABCOrSign is ever called.
				String password = passwordText.getText().toString();
				String phone = phoneText.getText().toString();
				String valid = validCodeText.getText().toString();
				
	            if (TextUtils.isEmpty(phone)) {
	                phoneText.requestFocus();
	                Utils.getInstance()
	                .startShake(context, phone_father);
	                Toast.makeText(context, R.string.empty_phone, Toast.LENGTH_SHORT).show();
	                return;
	            }
	            
	            if (!Utils.getInstance().isMobileNO(phone)) {
	            	Toast.makeText(context, "请输入11位手机号码!", Toast.LENGTH_SHORT).show();
	            	return;
	            }
	            
	            if (TextUtils.isEmpty(valid)) {
	                validCodeText.requestFocus();
	                Utils.getInstance()
	                .startShake(context, code_father);
	                Toast.makeText(context, R.string.empty_code, Toast.LENGTH_SHORT).show();
	                return;
	            }
	            
	            if (valid.length() != 6) {
	                Utils.getInstance()
	                .startShake(context, code_father);
	                Toast.makeText(context, "验证码输入有误，请重新输入!", Toast.LENGTH_SHORT).show();
	                return;
	            }
				 if (TextUtils.isEmpty(password)) {
		                passwordText.requestFocus();
		                Utils.getInstance()
		                .startShake(context, password_father);
		                Toast.makeText(context, R.string.empty_password, Toast.LENGTH_SHORT).show();
		                return;
		            }
				if (password.length() < 6 || password.length() > 12){
					Utils.getInstance()
					.startShake(context, password_father);
					Toast.makeText(context, R.string.password_mord_or_low, Toast.LENGTH_SHORT).show();
					return;
				}	
				
				if (!Utils.getInstance().isABCOrSign(password)){
					Utils.getInstance()
					.startShake(context, password_father);
					Toast.makeText(context, R.string.password_only_abc_sign, Toast.LENGTH_SHORT).show();
					return;
				}
	 
	            if (!protocol_check.isChecked()) {
	                Toast.makeText(context, R.string.protocol_read, Toast.LENGTH_SHORT).show();
	                return;
	            }
	            // Reads the fields again rather than using the locals; nothing runs in between, so
	            // the values are the same ones just checked.
	            regist(phoneText.getText().toString(), passwordText.getText().toString(), validCodeText.getText().toString());
			}
		});
	}
	
	/**
	 * Posts the number as the "phone" body parameter and reacts to the JSON reply in the callback
	 * below.
	 */
	private void sendVerifyCode(String mobilePhone){
		HttpUtils http = new HttpUtils();
		RequestParams params  = new RequestParams();
		params.addBodyParameter("phone", mobilePhone);
		String url = "http://api.example:5003/tutong/app/userInfo/getValidCode";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {		
				// On a network failure the button is re-enabled at once with the retry label, and
				// no countdown is started.
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
				getCodeBtn.setText(getString(R.string.verify_regetcode));
				getCodeBtn.setClickable(true);
				getCodeBtn.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String reslut = responseInfo.result;
				
				try {
					JSONObject json = new JSONObject(reslut);
					// getInt throws JSONException if resultCode is missing or not numeric, and
					// that case falls through to the send-failure toast at the end.
					int resultCode = json.getInt("resultCode");
					LogUtil.i("APP","手机注册验证码返回信息"+json.toString());
					if (resultCode == 10000){					
						Utils.getInstance().showTextToast(getString(R.string.verifycode_sendsuccess), getApplicationContext());
						
			            // Counts down 60000 ms in 1000 ms steps; each tick keeps the button
			            // disabled and shows the seconds left.
			            time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
			            time.start();// 开始计时
			            return;
					}else if("9999".equals(resultCode)){					
						Utils.getInstance().showTextToast(getString(R.string.verifycode_sendfail), getApplicationContext());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached for any code other than 10000 and for replies that fail to parse, so the
				// user always gets a failure message in those cases.
				Utils.getInstance().showTextToast(getString(R.string.verifycode_sendfail), getApplicationContext());
			}			
		});
	}
	
	/**
	 * phone and password are final because the success callback saves them to UserConfig after the
	 * reply arrives.
	 */
	private void regist(final String phone, final String password, String validCode) {

		HttpUtils http = new HttpUtils();
		RequestParams params  = new RequestParams();
		params.addBodyParameter("mobilePhone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("validCode", validCode);
		String url = "http://api.example:5003/tutong/app/userAccount/regist";		
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String reslut = responseInfo.result;
				try {
					JSONObject json = new JSONObject(reslut);
					LogUtil.i("APP","手机注册返回信息"+json.toString());
					int resultCode = json.getInt("resultCode");
					// userId falls back to an empty string when the reply has no "result" field,
					// and that empty value is still saved on success.
					String userId = "";
					if (json.has("result")){
						userId = json.getString("result");
					}
					if(resultCode == 10000){	
						UserConfig.getInstance(context).setUserId(userId);
						UserConfig.getInstance(context).setUserPassword(password);
						UserConfig.getInstance(context).setUserPhone(phone);
						// save runs after all three setters, so the saved record holds the id,
						// password and phone together.
						UserConfig.getInstance(context).save(context);
						startActivity(new Intent(RegisterActivity.this,RegisterMoreActivity.class));
						// finish removes this form from the back stack, so pressing back in
						// RegisterMoreActivity does not return here.
						finish();
					}else if (resultCode == 20002){
						Toast.makeText(getApplicationContext(), R.string.reset_fail_4, Toast.LENGTH_SHORT).show();
						return;
					}else if (resultCode == 9999){
						Toast.makeText(getApplicationContext(),R.string.regist_error1, Toast.LENGTH_SHORT).show();
						return;	
					}else if(resultCode == 20005){
						Toast.makeText(getApplicationContext(), R.string.valid_error, Toast.LENGTH_SHORT).show();
						return;		
					}else if(resultCode == 20006){
						Toast.makeText(getApplicationContext(), R.string.password_only_abc_sign, Toast.LENGTH_SHORT).show();
						return;	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(),R.string.error_network, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//倒计时功能实现
	class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
 
        @Override
        public void onFinish() { // 计时完毕时触发
            getCodeBtn.setText("获取验证码");
            getCodeBtn.setClickable(true);
            getCodeBtn.setEnabled(true);
        }
 
        @Override
        public void onTick(long millisUntilFinished) { // 计时过程显示
        	getCodeBtn.setClickable(false);
			getCodeBtn.setEnabled(false);
			// Integer division truncates the value, so 59999 ms shows as 59.
			getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
        }
    }


    // 高德地图定位
	@Override
	public void onLocationChanged(Location location) {
	}
	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	/** 
	 * 停止定位
	 */
	private void stopLocation() {
		// Because of the null check and the reset to null, a second call skips the release, as
		// when run() has already stopped location and onDestroy calls this again.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	@Override
	public void run() {
		// Runs once, 12000 ms after onCreate. If any fix arrived before then, nothing happens and
		// updates keep running until onDestroy.
		if (aMapLocation == null) {
			Utils.getInstance().showTextToast("定位超时，请检查网络", context);
			stopLocation();
		}
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
    	if (location != null) {
    		// Null locations are ignored, so they neither record a fix nor cancel the timeout
    		// check.
    		aMapLocation = location;// 判断超时机制
    		geoLat = location.getLatitude();
    		geoLng = location.getLongitude();
    	}
	}
	@Override
	public void afterTextChanged(Editable s) {		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	
		// Reads the field instead of s. The values 0 and 8 are View.VISIBLE and View.GONE. The
		// background resource set last is the one shown, so a non-empty number gets corner_theme
		// and an empty one gets corner_theme_gray.
		if (phoneText.getText().toString().length() > 0) {
			del_clean.setVisibility(0);
			getCodeBtn.setBackgroundColor(R.drawable.corner_theme_gray);
			getCodeBtn.setBackgroundResource(R.drawable.corner_theme);
		}else {
			del_clean.setVisibility(8);
			getCodeBtn.setBackgroundResource(R.drawable.corner_theme_gray);
		}
	}
}
