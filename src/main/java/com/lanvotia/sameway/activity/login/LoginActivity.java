/*
 * Runs the login screen, which offers phone-and-password login and Wechat, QQ and Sina Weibo
 * login, and collects a location fix to send with the third-party request. Password login checks
 * the inputs locally and then hands off to HttpUtil. Third-party login runs onClick, then
 * authorize, then the ShareSDK callbacks, which go through UIHandler to handleMessage, then
 * thirdILogin. On success thirdILogin stores the user in UserConfig, connects IM on a background
 * thread and opens MainActivity. Location updates start in onCreate, a 12-second timeout checks
 * for a fix, and updates stop in onPause or onDestroy.
 */
package com.lanvotia.sameway.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.regist.NewsRegisterActivity;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable only as the location-timeout task posted from onCreate, and Handler.Callback
 * so UIHandler can deliver the ShareSDK results to handleMessage.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback, PlatformActionListener,TextWatcher,
		AMapLocationListener, Runnable {
	/**
	 * Message codes that handleMessage switches on; every code except MSG_AUTH_COMPLETE only
	 * dismisses the progress dialog.
	 */
	private static final int MSG_SMSSDK_CALLBACK = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private EditText loginName;
	private EditText loginPassword;
	private Button loginSubmit;
	private TextView backText;
	private TextView registerText;
	private TextView forgetPassword;
	/**
	 * Holds the most recently created instance, set in onCreate before initData reads UserConfig
	 * with it; the anonymous listeners and callbacks use it as their Context.
	 */
	public static LoginActivity context;
	private String phoneNumber;
	private Handler mHandler;
	/**
	 * Shown by authorize and dismissed by handleMessage or by the thirdILogin HTTP callbacks.
	 */
	private ProgressDialog ProDialog; // 加载ProDialog
	/**
	 * Runs the location timeout; mHandler is the separate handler that brings the IM connect
	 * result back to the UI thread.
	 */
	private Handler handler = new Handler();
	private LinearLayout del_clean;
	private RelativeLayout name_father;// 用户账号父亲控件
	private RelativeLayout password_father;// 用户密码父亲控件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ProDialog = new ProgressDialog(this);
		ProDialog.setMessage("正在登录，请稍后。。。");
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Asks the "lbs" provider for updates at most every 2000 ms or 10 m; the fixes arrive in
		// onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationUpdates(
				"lbs", 2000, 10, this);
		// Schedules run() 12000 ms from now to check whether any fix has arrived.
		handler.postDelayed(this, 12000);
		context = this;
		setTitleText(R.string.user_login);
		mHandler = new Handler();
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onPause() {
		// Stopping here also nulls the manager, so updates are not resumed when the screen
		// returns, because only onCreate requests them.
		stopLocation();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		stopLocation();
		super.onDestroy();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
    }
	@Override
    protected void onRestart() {
        super.onRestart();
    }
	
	
	private void initView() {
		del_clean=(LinearLayout)findViewById(R.id.del_clean);
		backText = (TextView) findViewById(R.id.title_back);
		registerText = (TextView) findViewById(R.id.title_next);
		registerText.setText(R.string.regist);
		registerText.setVisibility(View.VISIBLE);

		loginSubmit = (Button) findViewById(R.id.login_submit);
		loginName = (EditText) findViewById(R.id.login_name);
		loginPassword = (EditText) findViewById(R.id.login_password);
		name_father=(RelativeLayout)findViewById(R.id.name_father);//用户账号父亲控件
		password_father=(RelativeLayout)findViewById(R.id.password_father);//用户密码父亲控件
		forgetPassword = (TextView) findViewById(R.id.forget_password);
		// This local variable shadows the field, so the field phoneNumber stays null.
		String phoneNumber = getIntent().getStringExtra("phoneNumber");
		// 负责填写以前登录的用户名
		loginName.setText(phoneNumber);
		// The listener is added after this setText, so the clear button is not updated for the
		// intent value; the later setText in initData does trigger it.
		loginName.addTextChangedListener(this);// 当username不为空的时候同时显示出清理框

		findViewById(R.id.tvWeixin).setOnClickListener(this);
		findViewById(R.id.tvWeibo).setOnClickListener(this);
		findViewById(R.id.tvqq).setOnClickListener(this);
	}

	private void initData() {
		// Runs after initView, so a stored phone replaces the number passed in the intent.
		if (UserConfig.getInstance(context).getUserPhone() != null) {
			loginName.setText(UserConfig.getInstance(context).getUserPhone());
		}
	}

	private void initEvent() {
		loginSubmit.setOnClickListener(listener);
		del_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginName.setText("");
			}
		});
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to MainActivity only when a user id is already stored; otherwise the
				// screen just closes.
				if (!TextUtils.isEmpty(UserConfig.getInstance(context).getUserId()))
					startActivity(new Intent(LoginActivity.this,
						MainActivity.class));
				finish();
			}
		});
		registerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						NewsRegisterActivity.class);
				intent.putExtra("type", "regist");
				startActivity(intent);
			}
		});
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						ForgetPasswordActivity.class));
			}
		});
	}

	// 三方授权取消回调
	@Override
	public void onCancel(Platform arg0, int action) {
		System.out.println("--onCancel--");
		// Only the user-info action is forwarded, because authorize requests user info through
		// showUser.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	// 三方授权成功回调
	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		System.out.println("--onComplete--");
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// Packs the platform at index 0 and the result map at index 1, which is the layout
			// handleMessage unpacks.
			msg.obj = new Object[] { platform, res };
			UIHandler.sendMessage(msg, this);
		}
	}

	// 三方授权失败回调
	@Override
	public void onError(Platform arg0, int action, Throwable t) {
		System.out.println("--onError--");
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		// The stack trace is printed for every action, not only user info.
		t.printStackTrace();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SMSSDK_CALLBACK: {
			ProDialog.dismiss();
		}
			break;
		case MSG_AUTH_CANCEL: {
			ProDialog.dismiss();
		}
			break;
		case MSG_AUTH_ERROR: {
			ProDialog.dismiss();
		}
			break;
		// Profile data comes from the platform's local DB rather than from the result map; type is
		// the value onClick set, so a QQ tap sends Type 2.
		case MSG_AUTH_COMPLETE: {
			@SuppressWarnings("unchecked")
			Object[] objs = (Object[]) msg.obj;
			Platform platform = (Platform) objs[0];
			// 从DB中获取三方信息
			String userName = platform.getDb().getUserName();
			String Token = platform.getDb().getToken();
			String id = platform.getDb().getUserId();
			String headIcon = platform.getDb().getUserIcon();
			String sex = platform.getDb().getUserGender();
			@SuppressWarnings("unchecked")
			HashMap<Object, Object> map = (HashMap<Object, Object>) objs[1];
			thirdILogin(id, userName, headIcon, Token, sex, type);
		}
			break;
		}
		// Returning false tells the dispatcher the message was not fully consumed here.
		return false;
	}

	/**
	 * 三方登录接口
	 * 
	 * @param id
	 * @param userName
	 * @param headIcon
	 * @param token
	 * @param sex
	 * @param type
	 */
	public void thirdILogin(String id, String userName, String headIcon,
			String token, String sex, int type) {
		// The request is a form POST; with id null, id + "" sends the text "null".
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("thirdIdentity", id + "");
		params.addBodyParameter("userName", userName);
		params.addBodyParameter("userIcon", headIcon);
		params.addBodyParameter("Token", token);
		params.addBodyParameter("userGender", sex);
		params.addBodyParameter("Type", type + "");
		// geoLat and geoLng are set only by onLocationChanged, so before the first fix both
		// coordinates are sent as empty strings.
		if (geoLng != null) {
			params.addBodyParameter("longitude", geoLng.toString());
		} else {
			params.addBodyParameter("longitude", "");
		}

		if (geoLat != null) {
			params.addBodyParameter("latitude", geoLat.toString());
		} else {
			params.addBodyParameter("latitude", "");
		}
		String url = "http://api.example:5003/tutong/app/userAccount/thirdILogin";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),
								getApplicationContext());
						// Both cancel and dismiss are called, so the dialog closes on a network
						// failure whether or not it is showing.
						ProDialog.cancel();
						LogUtil.i("sameway", "arg1=" + arg1);
						LogUtil.i("sameway", "arg0=" + arg0);
						ProDialog.dismiss();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is closed before parsing, so every result code, and a parse
						// failure, hides it.
						ProDialog.dismiss();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							LogUtil.i("sameway", "json=" + json);
							String resultCode = json.getString("resultCode");
							// Only "10000" logs the user in. "9998" and "9999" show a toast, and
							// any other code shows nothing.
							if ("10000".equals(resultCode)) {
								JSONObject obj = json.getJSONObject("result");
								LogUtil.i("sameway", "obj=" + obj);
								// All six keys are read before clear(), so a missing key throws
								// JSONException and leaves the stored user as it was.
								final String id = obj.getString( "id");
								final String headIcon = obj.getString( "headIcon");
								final String sex = obj.getString( "sex");
								final String userName = obj.getString("nickName");
								final String binding = obj.getString("binding");
								final String targetArea = obj.getString("targetArea");
								// Clearing first keeps fields of a previous account from
								// surviving; save persists the new values only after all are set.
								UserConfig.getInstance(context).clear(context);
								UserConfig.getInstance(context).setUserId(id);
								UserConfig.getInstance(context).setUserPhotoUrl(headIcon);
								UserConfig.getInstance(context).setSex(sex);
								UserConfig.getInstance(context).setNickName(userName);
								UserConfig.getInstance(context).setIsBindPhone(binding);
								UserConfig.getInstance(context).setTargetArea(targetArea);
								UserConfig.getInstance(context).save(context);
								
								// connect returns a boolean on this worker thread; the result is
								// posted to mHandler because starting the activity and showing the
								// toast must happen on the UI thread.
								new Thread() {
									public void run() {
										final boolean flag = IMManager
												.getInstance(getApplicationContext())
												.connect(id, context);
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												if (flag) {
													startActivity(new Intent(
															getApplicationContext(),
															MainActivity.class));
													finish();
												} else {
													Utils.getInstance().showTextToast(
															"连接服务器失败!",
															context);
												}
											}
										});
									};
								}.start();

							} else if ("9998"
									.equals(resultCode)) {// 参数无效
								Utils.getInstance().showTextToast(
										"参数错误!",
										getApplicationContext());
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast(
										"登录失败!",
										getApplicationContext());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 点击三方登录按钮，获取三方登录基本信息
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// type is set before authorizing because the completion callback reads it later to tell
		// the server which platform was used.
		switch (v.getId()) {
		case R.id.tvWeixin:
			type = 1;
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			authorize(wechat);
			break;
		case R.id.tvqq:
			type = 2;
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			authorize(qq);
			break;
		case R.id.tvWeibo:
			type = 3;
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
			break;
		}
	}

	/**
	 ** 授权并获取三方用户信息
	 * 
	 * @param plat
	 */
	private void authorize(Platform plat) {
		// The dialog stays up until the auth callbacks or the thirdILogin request close it.
		ProDialog.show();
		if (plat != null) {
			plat.setPlatformActionListener(this);
			plat.SSOSetting(false);
			// showUser(null) requests the current account's profile, which later arrives in the
			// ACTION_USER_INFOR callbacks.
			plat.showUser(null);
		}
	}

	/**
	 * Platform code sent as "Type": 1 is Wechat, 2 is QQ and 3 is Sina Weibo, as set in onClick.
	 */
	private int type = 1;
	/**
	 * Handles only the submit button; the third-party buttons go to the activity's own onClick.
	 */
	public View.OnClickListener listener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.login_submit:
				// The checks run in order and stop at the first failure, which focuses that field,
				// shakes its parent layout and shows a toast.
				final String user = loginName.getText().toString().trim();
				final String password = loginPassword.getText().toString()
						.trim();
				
				if (TextUtils.isEmpty(user)) {
					loginName.requestFocus();
					Utils.getInstance().startShake(context, name_father);//输入用户名父亲空间抖动
					Toast.makeText(LoginActivity.this, R.string.empty_username,
							Toast.LENGTH_SHORT).show();
				} else {

					// The user name must be exactly 11 characters; a 10-character entry fails here
					// before the mobile-format check runs.
					if (user.length() > 11 || user.length() < 11) {
						loginName.requestFocus();
						Utils.getInstance().startShake(context, name_father);//输入用户名父亲空间抖动
						Toast.makeText(LoginActivity.this, R.string.phone_error,
								Toast.LENGTH_SHORT).show();
					} else {
						if (!Utils.getInstance().isMobileNO(user)) {
							loginName.requestFocus();
							Utils.getInstance().startShake(context, name_father);//输入用户名父亲空间抖动
							
							Toast.makeText(LoginActivity.this, R.string.phone_format,
									Toast.LENGTH_SHORT).show();
						} else {
							if (TextUtils.isEmpty(password)) {
								loginPassword.requestFocus();
								Utils.getInstance().startShake(context, password_father);//输入密码父亲空间抖动
								Toast.makeText(LoginActivity.this, R.string.empty_password,
										Toast.LENGTH_SHORT).show();
							} else {
								// The password length must be 6 to 12: 5 characters fails, while 6
								// and 12 pass on to the character check.
								if (password.length() > 12
										|| password.length() < 6) {
									loginPassword.requestFocus();
									Utils.getInstance().startShake(context, password_father);//输入密码父亲空间抖动
									Toast.makeText(LoginActivity.this,
											R.string.password_format,
											Toast.LENGTH_SHORT).show();
								} else {
									if (!Utils.getInstance().isABCOrSign(password)) {
										loginPassword.requestFocus();
										Utils.getInstance().startShake(context, password_father);//输入密码父亲空间抖动
										Toast.makeText(LoginActivity.this,
												R.string.password_format,
												Toast.LENGTH_SHORT).show();
									} else {
										// The directory is created before the network check, so it
										// happens even when there is no network.
										CommonUtils.createSDCardDir();
										/** 是否有网络 */
										if (Utils.getInstance().isNetworkAvailable(context)) {
											// The request itself, and the result handling after
											// it, are run by HttpUtil with this activity as the
											// caller.
											HttpUtil.getInstance().startLoginAsyncTask(
													LoginActivity.this, user,
													password, true, "login");
										} else {
											Toast.makeText(LoginActivity.this,
													R.string.error_network,
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						}
					}
				}

				break;
			}
		}
	};

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field instead of s; they match because only loginName has this watcher.
		if (loginName.getText().toString().length() > 0) {
			del_clean.setVisibility(View.VISIBLE);
		} else {
			del_clean.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; MainActivity is then started only
		// when a user id is stored.
		super.onBackPressed();
		if (!TextUtils.isEmpty(UserConfig.getInstance(context).getUserId()))
			startActivity(new Intent(this,MainActivity.class));
		finish();
	}

	/**
	 * Set to null by stopLocation; a non-null aMapLocation marks that at least one fix arrived,
	 * which run checks.
	 */
	private LocationManagerProxy aMapLocManager = null;
	private AMapLocation aMapLocation;
	private Double geoLat;
	private Double geoLng;
	/**
	 * Only the AMapLocation overload below acts on updates; these Android listener methods are
	 * left empty.
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// Coordinates go into fields for thirdILogin and into UserConfig, which is not saved
			// here; a later save writes them.
			aMapLocation = location;
			geoLat = location.getLatitude();
			geoLng = location.getLongitude();

			UserConfig.getInstance(context).setLongitude(
					String.valueOf(geoLng));
			UserConfig.getInstance(context).setLatitude(
					String.valueOf(geoLat));
		}
	}

	// 定位超时检查
	@Override
	public void run() {

		// The timeout warns and stops updates only if no fix came within 12 seconds; after any fix
		// it does nothing.
		if (aMapLocation == null) {
			Utils.getInstance().showTextToast(
					"定位超时，请检查网络", this);
			stopLocation();
		}

	}

	private void stopLocation() {
		// Updates are removed before destory; nulling the manager makes a second call, as onPause
		// then onDestroy makes, skip this block.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

}
