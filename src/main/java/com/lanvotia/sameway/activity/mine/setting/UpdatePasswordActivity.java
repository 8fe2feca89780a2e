/*
 * Lets the logged-in user change the login password on a three-field form: old password, new
 * password and confirmation. Each field has a checkbox that shows or hides its text. On submit the
 * input is checked locally in a fixed order, and the first failed rule shows a toast. If every
 * rule passes, updatePassword encrypts both passwords with a key built from the stored phone
 * number and posts them. On result code 10000 the new password is saved to UserConfig and the
 * screen closes.
 */
package com.lanvotia.sameway.activity.mine.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;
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

/*修改密码*/
public class UpdatePasswordActivity extends BaseActivity {
    /**
     * Set to this in onCreate before initEvent, because the listeners and HTTP callbacks use it
     * for toasts and UserConfig.
     */
    private Context context;

    private TextView backText;
    /**
     * iv1, iv2 and iv3 toggle visibility for et1, et2 and et3 in that order: old, new and confirm.
     */
    private CheckBox iv1, iv2, iv3;
    private EditText et1, et2, et3;
    private Button forgetSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updatepassword);
        context = this;
        setTitleText("修改登录密码");
        initView();
        initEvent();
    }

    private void initView() {
        backText = (TextView) findViewById(R.id.title_back);
        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);
        iv1 = (CheckBox) findViewById(R.id.iv1);
        iv2 = (CheckBox) findViewById(R.id.iv2);
        iv3 = (CheckBox) findViewById(R.id.iv3);
        forgetSubmit = (Button) findViewById(R.id.btnok);
    }

    private void initEvent() {
        backText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                finish();
            }
        });
        // Checked shows the text with the visible icon, and unchecked sets a password input type
        // with the hidden icon; each box affects only its own field.
        iv1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    buttonView.setButtonDrawable(R.drawable.icon_visible);
                    et1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    buttonView.setButtonDrawable(R.drawable.icon_unseen);
                    et1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        iv2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setButtonDrawable(R.drawable.icon_visible);
                    et2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    buttonView.setButtonDrawable(R.drawable.icon_unseen);
                    et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        iv3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setButtonDrawable(R.drawable.icon_visible);
                    et3.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    buttonView.setButtonDrawable(R.drawable.icon_unseen);
                    et3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        forgetSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The old password is compared with the copy stored in UserConfig before any
                // request is sent, so a mismatch never reaches the server.
                String password = UserConfig.getInstance(context).getUserPassword();
                final String password1 = et1.getText().toString().trim();
                final String password2 = et2.getText().toString().trim();
                String password3 = et3.getText().toString().trim();
                // The checks run in order and only the first failure is reported; for example, an
                // empty confirmation is reported before a new password that is too short.
                if (TextUtils.isEmpty(password1)) {
                    Toast.makeText(context, "请输入原来的密码!", Toast.LENGTH_SHORT).show();
                } else if (!password1.equals(password)) {
                    Toast.makeText(context, "您输入的旧密码有误!", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password2)) {
                    Toast.makeText(context, "请输入新密码!", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password3)) {
                    Toast.makeText(context, "请输入确认密码!", Toast.LENGTH_SHORT).show();
                } else if (password2.length() < 6 || password2.length() > 12) {
                    Toast.makeText(context, "密码长度不可小于6位并不可大于12位!", Toast.LENGTH_SHORT).show();
                } else if (!Utils.getInstance().isABCOrSign(password2)) {
                    Toast.makeText(context, R.string.password_only_abc_sign, Toast.LENGTH_SHORT).show();
                } else if (!password2.equals(password3)) {
                    Toast.makeText(context, "您两次输入的新密码不一致!", Toast.LENGTH_SHORT).show();
                } else {
                    updatePassword(password1, password2);
                }
            }
        });
    }


    private void updatePassword(final String oldpwd, final String newspwd) {
        // Both passwords are encrypted with the same key, which build3DesKey makes from the phone
        // number in UserConfig, and only these encrypted forms are sent.
        final String pwd1 = DES3Utils.encryptMode(oldpwd, DES3Utils.build3DesKey(UserConfig.getInstance(context).getUserPhone()));
        final String pwd2 = DES3Utils.encryptMode(newspwd, DES3Utils.build3DesKey(UserConfig.getInstance(context).getUserPhone()));
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance(context).getUserId());
        params.addBodyParameter("mobilePhone", UserConfig.getInstance(context).getUserPhone());
        params.addBodyParameter("oldPassWord", pwd1);
        params.addBodyParameter("newPassWord", pwd2);
        // The loading HUD is shown before sending and can't be cancelled; both callbacks dismiss
        // it first.
        SimpleHUD.showLoadingMessage(context, "请稍候...", false);
        String url = "http://api.backend.example:5006/service/app/userInfo/upDatePassWord";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException exception, String result) {
                SimpleHUD.dismiss();
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String message) {
                SimpleHUD.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + resultCode);
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("密码修改成功!", getApplicationContext());
                        // The local copy is replaced with the new plaintext password and saved, so
                        // the old-password check on a later visit compares against the new value.
                        UserConfig.getInstance(context).setUserPassword(newspwd);
                        UserConfig.getInstance(context).save(context);
                        // The screen closes only on code 10000; every other code keeps the form
                        // open so the user can retry.
                        finish();
                    } else if ("9998".equals(resultCode)) {
                        Utils.getInstance().showTextToast("参数错误!", getApplicationContext());
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
                    } else if ("20015".equals(resultCode)) {
                        Utils.getInstance().showTextToast("密码错误!", getApplicationContext());
                    }
                } catch (JSONException e) {
                    // A reply that can't be parsed is only printed; the HUD was already dismissed
                    // above, so the form stays usable.
                    e.printStackTrace();
                }
            }
        });
    }


}
