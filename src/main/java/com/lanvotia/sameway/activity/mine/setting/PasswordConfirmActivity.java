/*
 * Asks the signed-in user to re-enter their password before changing either the password or the
 * bound phone number. The boolean "modify_password" intent extra picks which flow runs, and it is
 * read both in initView and in the response callback. initView shows the stored phone and wires
 * the button to checkPassword. checkPassword rejects blank input, 3DES-encrypts the password with
 * a key built from the stored phone, and posts id, password and phone. On a "10000" result the
 * activity starts the next screen and finishes itself, while the other listed codes only show a
 * toast.
 */
package com.lanvotia.sameway.activity.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.login.ForgetPasswordActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.BandPhoneActivity;
import com.lanvotia.sameway.model.UserConfig;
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

public class PasswordConfirmActivity extends BaseActivity {
	private Button btnConfirm = null;
	private EditText editPasswd = null;
	private TextView txtPhone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_phone_pw_confirm);
		initData();
		initView();
	}

	public void initData() {
		
	}

	public void initView() {
		// The extra defaults to false, so a caller that omits it gets the phone-number flow and
		// its title.
		boolean isModifyPwd = getIntent().getBooleanExtra("modify_password", false);
		if (isModifyPwd) {
			setTitleText("修改密码");
		}else{
			setTitleText("修改手机号");
		}
		
		editPasswd = (EditText) findViewById(R.id.id_edit_account_security_password);
		btnConfirm = (Button) findViewById(R.id.id_btn_account_security_confirm_pwd_next);
		txtPhone = (TextView) findViewById(R.id.id_edit_account_security_phone);
		// The phone shown here comes from UserConfig, the same source that later builds the
		// encryption key and fills the phone parameter.
		txtPhone.setText(UserConfig.getInstance(getApplicationContext()).getUserPhone());
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPassword();
			}
		});
		
	}

	private void checkPassword() {
		// Because of trim(), a password made only of spaces counts as empty and stops here without
		// sending any request.
		String pwd = editPasswd.getText().toString().trim();
		if(TextUtils.isEmpty(pwd)){
			Utils.getInstance().showTextToast(getString(R.string.empty_password),
                    getApplicationContext());
			return;
		}
		
		// The 3DES key is derived from the user's stored phone number, so the server side has to
		// build its key from that same phone to check the password.
		pwd = DES3Utils.encryptMode(pwd, 
				DES3Utils.build3DesKey(UserConfig.getInstance(getApplicationContext()).getUserPhone()));
		
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", UserConfig.getInstance(getApplicationContext()).getUserId());
		params.addBodyParameter("password", pwd);
		params.addBodyParameter("phone", UserConfig.getInstance(getApplicationContext()).getUserPhone());
		
		String url = "http://api.service.example:5006/tutong/app/userAccount/checkPassWord";
		LogUtil.url(url, params);
		http.send(HttpRequest.HttpMethod.POST, 
			url, 
			params,
			new RequestCallBackChild() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Utils.getInstance().showTextToast(
						PasswordConfirmActivity.this.getString(R.string.tip_network_fail),
						PasswordConfirmActivity.this.getApplicationContext());
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						String resultCode = json.getString("resultCode");

						LogUtil.i("sameway", "resultCode=" + resultCode);
						
						// The extra is read again from the same intent, so it matches the choice
						// made in initView.
						boolean isModifyPwd = 
								getIntent().getBooleanExtra("modify_password", false);
						if ("10000".equals(resultCode)) {
							if (isModifyPwd) {
								Intent intent = new Intent(PasswordConfirmActivity.this,
										ForgetPasswordActivity.class);
								startActivity(intent);
								finish();
							}else{// isRebind
								// In the phone flow both branches open BandPhoneActivity;
								// "isrebind" is set to true only when UserConfig holds no phone.
								if (TextUtils.isEmpty(UserConfig.getInstance(PasswordConfirmActivity.this.getApplication()).getUserPhone())) {// 未绑定
									Intent intent = new Intent(PasswordConfirmActivity.this, BandPhoneActivity.class);
									intent.putExtra("isrebind", true);
									startActivity(intent);
									finish();
								}else {
									Intent intent = new Intent(PasswordConfirmActivity.this, BandPhoneActivity.class);
									startActivity(intent);
									finish();
								}
							}
							
						} else if ("9999".equals(resultCode)) {
							Utils.getInstance().showTextToast("服务器异常",
									PasswordConfirmActivity.this
 									.getApplicationContext());
						} else if ("20013".equals(resultCode)) {
							Utils.getInstance().showTextToast("手机已绑定其他手机",
									PasswordConfirmActivity.this
 									.getApplicationContext());
						} else if ("20015".equals(resultCode)) {
							Utils.getInstance().showTextToast("密码错误",
									PasswordConfirmActivity.this
 									.getApplicationContext());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	}
}
