/*
 * Runs the verification-code step shared by registration, password reset, phone binding and phone
 * change. initView reads the phone, password and type extras, passes the password through
 * DES3Utils with a key built from the phone, and starts a 60-second resend lock when all three
 * extras are present. The resend button calls sendVerifyCode, which restarts the lock on success.
 * The next button checks for a six-digit code and hands it to checkCode, which on success branches
 * on type to InformationActivity, ResetPassword, BindPhone or UpdatePhone. The last three end in
 * showCodeDialog, whose confirm button closes this screen and others through their static instance
 * fields.
 */
package com.lanvotia.sameway.activity.regist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.login.BindPhoneActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.login.ProtocolActivity;
import com.lanvotia.sameway.activity.login.UpdatePhoneActivity;
import com.lanvotia.sameway.activity.mine.setting.HelpFeedbackActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DES3Utils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeActivity extends BaseActivity {

	private Button next;
	private TextView backText;
	private EditText codeText;
	private TextView phoneText;
	private TextView getCodeBtn;
	private LinearLayout code_father;

	protected TextView protocol;
	/**
	 * Holds the countdown that keeps getCodeBtn locked. It is assigned in initView and again after
	 * each successful send.
	 */
	private TimeCount time;
	private Context context;
	/**
	 * Taken from the launching Intent in initView. It is shown in phoneText, sent with every
	 * request, and stored in UserConfig after a bind or phone change succeeds.
	 */
	String phone;
	/**
	 * The password as typed. Only the registration branch of checkCode uses it, passing it on to
	 * InformationActivity.
	 */
	String passwordText;
	/**
	 * Result of DES3Utils.encryptMode on passwordText. ResetPassword and BindPhone send this
	 * value; UpdatePhone sends no password at all.
	 */
	String password;
	/**
	 * Controls two things. sendVerifyCode and sendVoiceCode leave out the "type" parameter for
	 * "bindphone", and checkCode picks its follow-up from "regist", "forgetPwd", "bindphone" or
	 * "updatePhone".
	 */
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getcode);
		context = GetCodeActivity.this;
		// Publishes this activity through the static instance field so other screens can reach it.
		GetCodeActivity.instance = this;
		setTitleText("验证码");
		// initView must run before initEvent: initEvent reads phoneText, which initView fills, and
		// registers listeners on views that initView looks up.
		initView();
		initEvent();
	}

	private void initView() {
		phone = getIntent().getStringExtra("phone");
		passwordText = getIntent().getStringExtra("password");
		type = getIntent().getStringExtra("type");
		// Computed once here, before any request can use it, and reused by ResetPassword and
		// BindPhone.
		password = DES3Utils.encryptMode(passwordText,
				DES3Utils.build3DesKey(phone));
		backText = (TextView) findViewById(R.id.title_back);
		protocol = (TextView) findViewById(R.id.newsregist_protocol);
		next = (Button) findViewById(R.id.newsregist_next);
		phoneText = (TextView) findViewById(R.id.newsregist_phone);
		phoneText.setText(phone);
		code_father = (LinearLayout) findViewById(R.id.newsregist_code_father);
		codeText = (EditText) findViewById(R.id.newsregist_etcode);
		getCodeBtn = (TextView) findViewById(R.id.newsregist_getcode);
		// tvcode is declared further down with the other dialog members. It opens the voice-code
		// and help sheet.
		tvcode = (TextView) findViewById(R.id.newsregist_tvcode);
		// The resend lock starts only when all three extras are non-empty. If any extra is
		// missing, getCodeBtn stays clickable from the start.
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(passwordText)
				&& !TextUtils.isEmpty(type)) {
			// 1000 * 60 gives a 60 000 ms countdown with a tick every 1000 ms. onTick shows the
			// whole seconds left, and onFinish unlocks the button.
			time = new TimeCount(1000 * 60, 1000);
			time.start();
		}

	}

	private void initEvent() {
		// phoneText already holds the phone extra. A non-empty number gets the normal background;
		// an empty one gets the greyed background also used while locked.
		if (phoneText.getText().toString().length() > 0) {
			getCodeBtn.setBackgroundResource(R.drawable.login_verification_bg_btn_nor);
		} else {
			getCodeBtn.setBackgroundResource(R.drawable.login_verification_bg_btn_pre);
		}
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		protocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ProtocolActivity.class);
				startActivity(intent);
			}
		});
		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network check comes before the phone check, so without a connection the
				// empty-phone message never appears.
				if (!CommonUtils.isNetworkAvailable(GetCodeActivity.this)) {
					Toast.makeText(context,
							getString(R.string.error_network),
							Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.isEmpty(phone)) {
						Toast.makeText(context, R.string.empty_phone,
								Toast.LENGTH_SHORT).show();
					} else {
						// Locks the button before the request is sent so repeated taps cannot send
						// duplicates. sendVerifyCode unlocks it on failure or an error code; on
						// success the new countdown keeps it locked.
						getCodeBtn.setClickable(false);
						getCodeBtn.setText(getString(R.string.verify_getingcode));
						getCodeBtn
								.setBackgroundResource(R.drawable.login_verification_bg_btn_pre);
						getCodeBtn.setFocusable(false);
						getCodeBtn.setEnabled(false);
						getCodeBtn.setFocusableInTouchMode(false);
						sendVerifyCode(phone);
					}
				}
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Trimmed so stray spaces do not fail the length check.
				final String code = codeText.getText().toString().trim();
				// An empty code returns focus to the field and shakes the input row as feedback.
				if (TextUtils.isEmpty(code)) {
					codeText.requestFocus();
					Utils.getInstance().startShake(context, code_father);
					Toast.makeText(context, R.string.empty_code,
							Toast.LENGTH_SHORT).show();
				} else if (code.length() != 6) {
					Utils.getInstance().startShake(context, code_father);
					Toast.makeText(context,
							"验证码输入有误，请重新输入!", Toast.LENGTH_SHORT)
							.show();
				} else if (!CommonUtils.isNetworkAvailable(context)) {
					// Network loss is reported only after the code passes the local checks, so
					// format errors show up even offline.
					Utils.getInstance().showTextToast(
							getString(R.string.error_network),
							context);
				} else {
					checkCode(code);
				}
			}
		});
		tvcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog();
			}
		});
	}

	/**
	 * A countdown bound to getCodeBtn. Each tick keeps the button disabled and shows the seconds
	 * left; the finish restores the resend label, the enabled state and the normal background.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeBtn.setText("重新获取");
			getCodeBtn.setClickable(true);
			getCodeBtn.setEnabled(true);
			getCodeBtn
					.setBackgroundResource(R.drawable.login_verification_bg_btn_nor);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeBtn.setClickable(false);
			getCodeBtn.setEnabled(false);
			// Integer division drops the fraction, so 42 700 ms remaining shows "42秒".
			getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
			getCodeBtn
					.setBackgroundResource(R.drawable.login_verification_bg_btn_pre);
		}
	}

	// 发送验证码
	private void sendVerifyCode(String phone) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		// Bind requests send only the phone. Every other type sends its type along as well.
		if (!type.equals("bindphone")) {
			params.addBodyParameter("type", type);
		}
		// The loading overlay is dismissed first in both callbacks, so it never outlives the
		// request.
		SimpleHUD.showLoadingMessage(context, "请稍候...", false);
		String url = "http://api.app.example:5006/service/app/userInfo/getValidCode";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				SimpleHUD.dismiss();
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
						context);
				getCodeBtn.setText("重新获取");
				getCodeBtn.setEnabled(true);
				getCodeBtn.setClickable(true);
				getCodeBtn
						.setBackgroundResource(R.drawable.login_verification_bg_btn_nor);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg0) {
				SimpleHUD.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					int resultCode = json.getInt("resultCode");
					LogUtil.i("APP", "手机注册验证码返回信息" + json.toString());
					// 10000 is the only success code. It starts a fresh 60-second countdown that
					// keeps the button locked; every other branch shows a message and makes the
					// button clickable again with the resend label.
					if (resultCode == 10000) {
						Utils.getInstance().showTextToast("验证码发送成功",
								context);
						time = new TimeCount(1000 * 60, 1000);
						time.start();
					} else if (resultCode == 9998) {
						Utils.getInstance().showTextToast(
								"参数错误!", context);
						getCodeBtn.setText("重新获取");
						getCodeBtn.setEnabled(true);
						getCodeBtn.setClickable(true);
					} else if (resultCode == 9999) {
						Utils.getInstance().showTextToast(
								"服务器异常!", context);
						getCodeBtn.setText("重新获取");
						getCodeBtn.setEnabled(true);
						getCodeBtn.setClickable(true);
					} else if (resultCode == 10001) {
						Utils.getInstance().showTextToast(
								"无此用户!", context);
						getCodeBtn.setText("重新获取");
						getCodeBtn.setEnabled(true);
						getCodeBtn.setClickable(true);
					} else if (resultCode == 9994) {
						Utils.getInstance().showTextToast(
								"该手机已经被注册!", context);
						getCodeBtn.setText("重新获取");
						getCodeBtn.setEnabled(true);
						getCodeBtn.setClickable(true);
					} else if (resultCode == 20014) {
						Utils.getInstance().showTextToast(
								"该账号未注册，请注册!", context);
						getCodeBtn.setText("重新获取");
						getCodeBtn.setEnabled(true);
						getCodeBtn.setClickable(true);
					} else if (resultCode == 20020) {
						Utils.getInstance().showTextToast(
								"您修改的手机号已经绑定其他的账号了!", context);
						getCodeBtn.setText("重新获取");
						getCodeBtn.setEnabled(true);
						getCodeBtn.setClickable(true);
					} else {
						Utils.getInstance().showTextToast(
								getString(R.string.verifycode_sendfail),
								context);
						getCodeBtn.setText("重新获取");
						getCodeBtn.setEnabled(true);
						getCodeBtn.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.getInstance().showTextToast(
							getString(R.string.verifycode_sendfail),
							context);
					getCodeBtn.setText("重新获取");
					getCodeBtn.setEnabled(true);
					getCodeBtn.setClickable(true);
				}
			}
		});
	}

	// 获取语音验证码
	private void sendVoiceCode() {
		// Asks the server to call the phone with a voice code. Unlike sendVerifyCode, it shows no
		// loading overlay and never changes getCodeBtn, so it does not touch the SMS countdown.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		if (!type.equals("bindphone")) {
			params.addBodyParameter("type", type);
		}
		String url = "http://api.app.example:5006/service/app/userInfo/getVoiceCode";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
						context);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg0) {
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					int resultCode = json.getInt("resultCode");
					LogUtil.i("APP", "语音验证码" + json.toString());
					// Each known resultCode maps to a toast. An unlisted code shows nothing, and a
					// parse error is only printed.
					if (resultCode == 10000) {
						Utils.getInstance().showTextToast("验证码获取成功",
								context);
					} else if (resultCode == 9998) {
						Utils.getInstance().showTextToast(
								"参数错误！", context);
					} else if (resultCode == 9999) {
						Utils.getInstance().showTextToast(
								"服务器异常！", context);
					} else if (resultCode == 20101) {
						Utils.getInstance().showTextToast(
								"语音验证码发送失败！", context);
					} else if (resultCode == 9994) {
						Utils.getInstance().showTextToast(
								"该手机已经被注册！", context);
					} else if (resultCode == 20011) {
						Utils.getInstance().showTextToast(
								"账号已绑定手机号！", context);
					} else if (resultCode == 20012) {
						Utils.getInstance().showTextToast(
								"账号未绑定手机号！", context);
					} else if (resultCode == 20020) {
						Utils.getInstance().showTextToast(
								"您修改的手机号已经绑定其他的账号了！", context);
					} else if (resultCode == 20013) {
						Utils.getInstance().showTextToast(
								"账号已绑定其他账号！", context);
					} else if (resultCode == 1) {
						Utils.getInstance().showTextToast(
								"第三方登陆，账号已绑定手机号！", context);
					} else if (resultCode == 0) {
						Utils.getInstance().showTextToast(
								"第三方登陆，账号未绑定手机号！", context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 校验验证码
	private void checkCode(final String code) {
		// Checks the code against the server with phone and validCode, and takes no action on its
		// own. Only a 10000 reply leads to the flow-specific next step.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("validCode", code);
		String url = "http://api.app.example:5006/service/app/userInfo/checkCode";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
						context);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg0) {
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					int resultCode = json.getInt("resultCode");
					LogUtil.i("APP", "校验验证码" + json.toString());
					// After a successful check, registration goes on to InformationActivity with
					// the phone, the typed password and the code. The other types make a second
					// request that sends the same code again. A type not listed here does nothing.
					if (resultCode == 10000) {
						if (type.equals("regist")) {
							Intent intent = new Intent(context,
									InformationActivity.class);
							intent.putExtra("phone", phone);
							intent.putExtra("password", passwordText);
							intent.putExtra("code", code);
							startActivity(intent);
						} else if (type.equals("forgetPwd")) {
							ResetPassword(code);
						} else if (type.equals("bindphone")) {
							BindPhone(code);
						} else if (type.equals("updatePhone")) {
							UpdatePhone(code);
						}
					} else if (resultCode == 9998) {
						Utils.getInstance().showTextToast("参数错误！", context);
					}
					if (resultCode == 9999) {
						Utils.getInstance().showTextToast("服务器异常！", context);
					} else if (resultCode == 9996) {
						// 9996 and 9997 tell an expired code apart from a wrong one, so the user
						// knows whether to request a new code or retype this one.
						Utils.getInstance().showTextToast(
								"您输入的验证码已过期！", context);
					} else if (resultCode == 9997) {
						Utils.getInstance().showTextToast(
								"您输入的验证码有误！", context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends the encrypted password together with the phone (as mobilePhone) and the verified code.
	 * A 10000 reply opens the "forgetPwd" dialog, whose confirm button leads to LoginActivity.
	 */
	private void ResetPassword(final String code) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobilePhone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("validCode", code);
		String url = "http://api.app.example:5006/service/app/userAccount/reset";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
						context);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg0) {
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					int resultCode = json.getInt("resultCode");
					LogUtil.i("APP", "重置密码:" + json.toString());
					if (resultCode == 10000) {
						showCodeDialog("forgetPwd");
					} else if (resultCode == 9998) {
						Utils.getInstance().showTextToast("参数错误！", context);
					} else if (resultCode == 9999) {
						Utils.getInstance().showTextToast("服务器异常！", context);
					} else if (resultCode == 20001) {
						Utils.getInstance().showTextToast("输入号码不存在！", context);
					} else if (resultCode == 20004) {
						Utils.getInstance().showTextToast("密码长度不合适！", context);
					} else if (resultCode == 20003) {
						Utils.getInstance().showTextToast("输入的手机号格式不正确！",
								context);
					} else if (resultCode == 20005) {
						Utils.getInstance().showTextToast("您输入的验证码有误！",
								context);
					} else if (resultCode == 20006) {
						Utils.getInstance().showTextToast("密码只能为数字和字母！",
								context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 绑定手机号
	private void BindPhone(final String code) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// The account id comes from the stored UserConfig, so this call depends on a user already
		// being saved there.
		params.addBodyParameter("id", UserConfig.getInstance(context)
				.getUserId());
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("validCode", code);
		params.addBodyParameter("password", password);
		String url = "http://api.app.example:5006/service/app/userAccount/bindPhone";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Failure is reported with a plain Toast here, not through Utils.showTextToast.
				Toast.makeText(context, getString(R.string.tip_network_fail),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg0) {
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					int resultCode = json.getInt("resultCode");
					LogUtil.i("APP", "绑定手机号:" + json.toString());
					// On 10000 the bind confirmation dialog appears. The new phone is written to
					// UserConfig only when that dialog is confirmed, not here.
					if (resultCode == 10000) {
						showCodeDialog("bindphone");
					} else if (resultCode == 9998) {
						Utils.getInstance().showTextToast("参数错误！", context);
					} else if (resultCode == 9999) {
						Utils.getInstance().showTextToast("服务器异常！", context);
					} else if (resultCode == 20005) {
						Utils.getInstance().showTextToast("你输入的验证码有误！",
								context);
					} else if (resultCode == 20011) {
						Utils.getInstance().showTextToast("已绑定手机！", context);
					} else if (resultCode == 20013) {
						Utils.getInstance().showTextToast("该手机号已绑定其它手机！",
								context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 修改绑定手机号
	private void UpdatePhone(final String code) {
		// Changes the account's number. The stored phone goes in "phone" and the number entered on
		// this screen goes in "updatePhone"; the code being checked was sent to the new number.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", UserConfig.getInstance(context)
				.getUserId());
		params.addBodyParameter("phone", UserConfig.getInstance(context)
				.getUserPhone());
		params.addBodyParameter("validCode", code);
		params.addBodyParameter("updatePhone", phone);
		String url = "http://api.app.example:5006/service/app/userAccount/updatePhone";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(context, getString(R.string.tip_network_fail),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg0) {
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					int resultCode = json.getInt("resultCode");
					LogUtil.i("APP", "修改手机号:" + json.toString());
					// Success opens the "updatePhone" dialog. Closing the other phone screens and
					// saving the new number wait until it is confirmed.
					if (resultCode == 10000) {
						showCodeDialog("updatePhone");
					} else if (resultCode == 9998) {
						Utils.getInstance().showTextToast("参数错误！", context);
					} else if (resultCode == 9999) {
						Utils.getInstance().showTextToast("服务器异常！", context);
					} else if (resultCode == 20005) {
						Utils.getInstance().showTextToast("您输入的验证码有误！",
								context);
					} else if (resultCode == 20011) {
						Utils.getInstance().showTextToast("已绑定手机！", context);
					} else if (resultCode == 20013) {
						Utils.getInstance().showTextToast("该手机号已绑定其它手机！",
								context);
					} else if (resultCode == 20015) {
						Utils.getInstance().showTextToast("密码错误！", context);
					} else if (resultCode == 20020) {
						Utils.getInstance().showTextToast(
								"您修改的手机号已经绑定其他的账号了！", context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Looked up in initView. A tap on it opens showDialog.
	 */
	private TextView tvcode;

	private void showDialog() {
		// Reuses the help-feedback chooser layout and relabels its buttons, so the
		// dialog_btn_password button here requests a voice code.
		LayoutInflater inAnimation = getLayoutInflater();
		View view = inAnimation.inflate(R.layout.dialog_helpfeedback_choose,
				null);
		Button voicecode = (Button) view.findViewById(R.id.dialog_btn_password);
		Button help = (Button) view.findViewById(R.id.dialog_btn_help);
		Button cancel = (Button) view.findViewById(R.id.dialog_btn_cancel);
		voicecode.setText("获取语音验证码");
		help.setText("帮助与反馈");
		voicecode.setTextColor(Color.parseColor("#000000"));
		// A dialog with transparentStyle and a menu animation, sized to the full width and to its
		// content height.
		final Dialog dialog = new Dialog(this, R.style.transparentStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Moves the window down by the full display height, which places the sheet at the bottom
		// edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LinearLayout.LayoutParams.FILL_PARENT;
		wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// Applies the changed position and size to the window that is already attached.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		voicecode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each option dismisses the sheet first, so it does not stay behind the next
				// dialog or screen.
				dialog.dismiss();
				showVoiceDialog();
			}
		});
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(GetCodeActivity.this,
						HelpFeedbackActivity.class);
				startActivity(intent);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Asks the user to confirm before a voice call is requested. Confirming closes the dialog,
	 * checks the network and only then calls sendVoiceCode.
	 */
	private void showVoiceDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		final View view = LayoutInflater.from(this).inflate(
				R.layout.customdialog, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView message = (TextView) view.findViewById(R.id.message);
		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		Button query = (Button) view.findViewById(R.id.confirm_btn);
		title.setText("获取语音验证码");
		message.setText("你将会收到来自示例科技(010—5550-0100)含有语音验证码的电话");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancelled before the network check, so the dialog closes even when the request
				// is not sent.
				dialog.cancel();
				if (!CommonUtils.isNetworkAvailable(context)) {
					Toast.makeText(context,
							getString(R.string.error_network),
							Toast.LENGTH_SHORT).show();
				} else {
					sendVoiceCode();
				}
			}
		});
		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * The same dialogType string sets both the message text and what the confirm button does. Only
	 * "forgetPwd", "bindphone" and "updatePhone" are handled; any other value shows the layout
	 * unchanged, and its button only closes the dialog.
	 */
	private void showCodeDialog(final String dialogType) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		final View view = LayoutInflater.from(this).inflate(
				R.layout.toastshow_dialog, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView message = (TextView) view.findViewById(R.id.message);
		Button query = (Button) view.findViewById(R.id.confirm_btn);
		if (dialogType.equals("forgetPwd")) {
			title.setText("提示");
			message.setText("密码重置成功");
		} else if (dialogType.equals("bindphone")) {
			title.setText("提示");
			message.setText("绑定手机成功");
		} else if (dialogType.equals("updatePhone")) {
			title.setText("提示");
			message.setText("修改手机成功");
		}
		query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				if (dialogType.equals("forgetPwd")) {
					// After a password reset the user goes to LoginActivity, and this screen
					// finishes so Back does not return to it.
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					finish();
				} else if (dialogType.equals("bindphone")) {
					finish();
					// Needs NewsRegisterActivity.instance to be set, meaning that screen was
					// created earlier in this flow. If it is null, this line throws a
					// NullPointerException before the phone is saved.
					NewsRegisterActivity.instance.finish();
					// The new number is saved to UserConfig only after the server confirmed the
					// bind, keeping local state in step with the account.
					UserConfig.getInstance(context).setUserPhone(phone);
					UserConfig.getInstance(context)
							.save(getApplicationContext());
				} else if (dialogType.equals("updatePhone")) {
					finish();
					// Both UpdatePhoneActivity and BindPhoneActivity must have set their static
					// instance fields. If either is null, the later calls, including saving the
					// phone, are skipped when it throws.
					UpdatePhoneActivity.instance.finish();
					BindPhoneActivity.instance.finish();
					UserConfig.getInstance(context).setUserPhone(phone);
					UserConfig.getInstance(context)
							.save(getApplicationContext());
				}
			}
		});
		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Set in onCreate so other screens can call finish on this activity.
	 */
	public static GetCodeActivity instance = null;
}
