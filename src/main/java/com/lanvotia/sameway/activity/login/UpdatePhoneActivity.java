/*
 * Runs the first step of changing the account's phone number: it shows the currently bound number
 * and asks for the login password. The next button checks that neither value is empty and that a
 * network is available, then checkPassword sends the password, 3DES-encrypted with a key built
 * from the stored phone, along with the user id and phone. When the server accepts it,
 * BindPhoneActivity is opened with the plaintext password, and that screen later forwards it to
 * GetCodeActivity.
 */
package com.lanvotia.sameway.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePhoneActivity extends BaseActivity {
    private Context context;
    private TextView backText, phoneText;
    private EditText passwordText;
    private RelativeLayout password_father;
    /**
     * Loaded once in initView from UserConfig; it is shown read-only and only used for the empty
     * check on click.
     */
    String phone;
    private Button next;
    private CheckBox seen;
    /**
     * Static handle set in onCreate to the most recently created instance of this screen.
     */
    public static UpdatePhoneActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updatephone);
        context = this;
        instance = this;
        setTitleText("修改手机号");
        initView();
        initEvent();
    }

    private void initView() {
        phone = UserConfig.getInstance(context).getUserPhone();
        backText = (TextView) findViewById(R.id.title_back);
        phoneText = (TextView) findViewById(R.id.update_phone);
        phoneText.setText(phone);
        passwordText = (EditText) findViewById(R.id.update_password);
        password_father = (RelativeLayout) findViewById(R.id.update_password_father);
        next = (Button) findViewById(R.id.update_next);
        seen = (CheckBox) findViewById(R.id.update_seen);
    }

    private void initEvent() {
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 输入密码的显示和隐藏事件监听
        seen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // seen.isChecked() holds the same value as isChecked here, because this listener
                // is attached to seen.
                if (seen.isChecked()) {
                    buttonView.setButtonDrawable(R.drawable.icon_visible);
                    // HideReturnsTransformationMethod shows the password as plain text, and
                    // PasswordTransformationMethod masks it again.
                    passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    buttonView.setButtonDrawable(R.drawable.icon_unseen);
                    passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // 密码内容置于末位
                CharSequence text = passwordText.getText();
                // Moves the cursor to the end so that switching visibility does not leave it
                // partway through the password.
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordText.getText().toString().trim();
                // The phone is not editable here, so an empty stored number gets only a toast,
                // with no focus change or shake.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(context, R.string.empty_phone, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    passwordText.requestFocus();
                    Utils.getInstance().startShake(context, password_father);
                    Toast.makeText(context, R.string.empty_password, Toast.LENGTH_SHORT).show();
                } else {
                    // With no network, checkPassword is never called and no HUD appears.
                    if (!CommonUtils.isNetworkAvailable(context)) {
                        Utils.getInstance().showTextToast(getString(R.string.error_network), context);
                        return;
                    } else {
                        // The raw trimmed password is passed, and it is encrypted only inside
                        // checkPassword.
                        checkPassword(password);
                    }
                }
            }
        });
    }

    private void checkPassword(final String password) {
        // The 3DES key comes from the phone number read from UserConfig at this moment, so the
        // server must build the same key from the same number to decrypt the value.
        String pwd = DES3Utils.encryptMode(password, DES3Utils.build3DesKey(UserConfig.getInstance(getApplicationContext()).getUserPhone()));
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", UserConfig.getInstance(getApplicationContext()).getUserId());// 获取用户id，唯一标示符
        params.addBodyParameter("password", pwd);// 用户密码
        params.addBodyParameter("phone", UserConfig.getInstance(getApplicationContext()).getUserPhone());// 用户手机号码
        SimpleHUD.showLoadingMessage(context, "请稍候...", false);
        String url = "http://api.appserver.example:5006/server/app/userAccount/checkPassWord";
        // Logs the URL together with the request parameters before the request is sent.
        LogUtil.url(url, params);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Dismissing the HUD in both callbacks is needed because it was shown as
                        // not cancellable.
                        SimpleHUD.dismiss();
                        Toast.makeText(context, getString(R.string.tip_network_fail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                        SimpleHUD.dismiss();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // Unlike BindPhoneActivity, the code is read as a string here and
                            // compared as text.
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway", "resultCode=" + resultCode);
                            // Success passes the plaintext password, not the encrypted pwd, so
                            // BindPhoneActivity receives what the user typed.
                            if ("10000".equals(resultCode)) {// 验证密码正确
                                Intent intent = new Intent(context, BindPhoneActivity.class);
                                intent.putExtra("password", password);
                                startActivity(intent);
                            } else if ("9999".equals(resultCode)) {
                                Toast.makeText(context, "服务器异常！", Toast.LENGTH_SHORT).show();
                            } else if ("9998".equals(resultCode)) {
                                Toast.makeText(context, "参数错误！", Toast.LENGTH_SHORT).show();
                            }
                            // This check is a separate if, not part of the chain above, but the
                            // codes differ, so at most one toast is shown; codes not listed show
                            // nothing.
                            if ("20015".equals(resultCode)) {
                                Toast.makeText(context, "你输入的登录密码有误，请重新输入！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A body that cannot be parsed is only printed, and the user sees no
                            // message.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
