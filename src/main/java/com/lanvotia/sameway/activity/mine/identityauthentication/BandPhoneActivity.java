/*
 * Lets a signed-in user bind a phone number to the account, or replace the bound one, by
 * requesting an SMS verification code and then submitting it. The code button calls
 * sendVerifyCode, which leaves the button disabled and, on a success reply, starts a 60-second
 * TimeCount that shows the remaining seconds and re-enables the button when it ends. The confirm
 * button checks the input and calls bandPhone. bandPhone posts either to the bind endpoint with an
 * encrypted password or to the update endpoint with the old and new numbers, as chosen by
 * isRebind. A success reply stores the new number in UserConfig and opens BandPhoneSuccess.
 */
package com.lanvotia.sameway.activity.mine.identityauthentication;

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
import com.lanvotia.sameway.activity.login.LoginActivity;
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
 * Implements TextWatcher only so that edits to edit_phone can recolor the code button; the other
 * two watcher callbacks are left empty.
 */
public class BandPhoneActivity extends BaseActivity implements TextWatcher {

    private Context context;
    private EditText edit_phone;
    private EditText edit_band_password;
    private TextView band_phone_getcode;
    private TextView backText;
    private LinearLayout band_phone_validCode_father;
    private EditText band_phone_validCode;
    private LinearLayout band_phone_father;
    private Button band_phone_ok;
    private LinearLayout band_phone_password;
    /**
     * The countdown started after a code is sent successfully; it is replaced with a new instance
     * on each successful send.
     */
    private TimeCount time;
    /**
     * When true, bandPhone uses the bind path, which needs a password; when false it uses the
     * update path, which sends the old and new numbers.
     */
    private boolean isRebind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_phone);
        context = this;
        // The title depends only on whether a phone is already stored, not on the isrebind extra,
        // so the title and the request path can differ when that extra is true.
        if (TextUtils.isEmpty(UserConfig.getInstance(getApplicationContext()).getUserPhone())) {
            setTitleText("手机绑定");
        }else{
            setTitleText("修改手机号");
        }

        // Must run before initView: initView forces isRebind to true when no phone is stored, and
        // reading the extra afterwards would overwrite that with false.
        isRebind = getIntent().getBooleanExtra("isrebind", false);
        initView();
        initEvent();
    }

    public void initView() {
        edit_phone = (EditText) findViewById(R.id.band_phoen);
        edit_band_password = (EditText) findViewById(R.id.band_phone_password);
        band_phone_father = (LinearLayout) findViewById(R.id.band_phone_father);
        band_phone_ok = (Button) findViewById(R.id.band_phone_ok);
        band_phone_password = (LinearLayout) findViewById(R.id.band_phone_password_father);
        // With no stored phone the screen becomes a first-time bind: the button reads as a next
        // step, the password row is shown and the bind path is forced.
        if (TextUtils.isEmpty(UserConfig.getInstance(getApplicationContext()).getUserPhone())) {
            band_phone_ok.setText(getResources().getString(R.string.regist_next));
            band_phone_password.setVisibility(View.VISIBLE);
            isRebind = true;
        } 

        band_phone_getcode = (TextView) findViewById(R.id.band_phone_getcode);
        backText = (TextView) findViewById(R.id.title_back);
        band_phone_validCode_father = (LinearLayout) findViewById(R.id.band_phone_validCode_father);
        band_phone_validCode = (EditText) findViewById(R.id.band_phone_validCode);
        // Registered after all views are found, because onTextChanged touches band_phone_getcode.
        edit_phone.addTextChangedListener(this);
    }

    public void initEvent() {
        band_phone_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network only a toast is shown and the button stays clickable, so the
                // user can retry.
                if (!CommonUtils.isNetworkAvailable(BandPhoneActivity.this)) {
                    Utils.getInstance().showTextToast(getString(R.string.error_network),
                            getApplicationContext());
                } else {
                    // 检查手机号
                    String phone = edit_phone.getText().toString();
                    // Only the length is checked here; for example a 10-character entry is
                    // rejected with tip_phone_fail and no request is sent. Because an empty entry
                    // has length 0, it is also caught here.
                    if (phone.trim().length() != 11) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_phone_fail),
                                getApplicationContext());
                        return;
                    }
                    if (TextUtils.isEmpty(phone)) {
                        edit_phone.requestFocus();
                        Utils.getInstance().startShake(context, band_phone_father);
                        Toast.makeText(context, R.string.empty_phone, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // The request is sent first and the button is locked right after; every reply
                    // path either starts the countdown or unlocks the button again, so it cannot
                    // stay dead after one tap.
                    sendVerifyCode(phone);
                    // 按钮文字变化，不可点击。
                    band_phone_getcode.setClickable(false);
                    band_phone_getcode.setText(getString(R.string.verify_getingcode));
                    band_phone_getcode.setFocusable(false);
                    band_phone_getcode.setEnabled(false);
                    band_phone_getcode.setFocusableInTouchMode(false);
                    band_phone_getcode.setBackgroundResource(R.drawable.corner_theme_gray);
                }

            }
        });

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // 绑定/换绑按钮的监听
        band_phone_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so entries made only of spaces count as empty and
                // trigger the shake and toast instead of a request.
                String phone = edit_phone.getText().toString().trim();
                String validCode = band_phone_validCode.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    edit_phone.requestFocus();
                    Utils.getInstance().startShake(context, band_phone_father);
                    Toast.makeText(context, R.string.empty_phone, Toast.LENGTH_SHORT).show();
                } else if (phone.trim().length() != 11) {
                    Toast.makeText(context, R.string.phone_format, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(validCode)) {
                    band_phone_getcode.requestFocus();
                    Utils.getInstance().startShake(context, band_phone_validCode_father);
                    Toast.makeText(context, R.string.empty_code, Toast.LENGTH_SHORT).show();
                } else {
                    // bandPhone checks again that the number is all digits, which this handler
                    // does not check.
                    bandPhone(phone, validCode);
                }
            }
        });

    }

    /**
     * 发送验证码.
     */
    private void sendVerifyCode(String phone) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);
        // The type is always updatePhone, in both bind and update modes.
        params.addBodyParameter("type", "updatePhone");
        String url = "http://api.app.example:5006/tutong/app/userInfo/getValidCode";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String urlLast) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String ret = json.getString("resultCode");
                    LogUtil.i("devlog", "手机验证码返回信息" + json.toString());
                    // Only this branch keeps the button disabled; from here the TimeCount owns the
                    // button until onFinish.
                    if ("10000".equals(ret)) {
                        Utils.getInstance().showTextToast(
                                getString(R.string.verifycode_sendsuccess),
                                getApplicationContext());
                        // 60000 ms total with 1000 ms ticks gives a countdown of about 60 steps of
                        // one second each.
                        time = new TimeCount(60000, 1000);
                        time.start();
                        return;
                    }
                    // codeTooMuch
                    else if ("9998".equals(ret)) {
                        Utils.getInstance().showTextToast(getString(R.string.reset_fail_5),
                                getApplicationContext());
                        band_phone_getcode.setText(getString(R.string.verify_regetcode));
                        band_phone_getcode.setEnabled(true);
                        band_phone_getcode.setClickable(true);
                        return;
                    }
                    // 获取验证码失败
                    else if ("9999".equals(ret)) {
                        Utils.getInstance().showTextToast(
                                getString(R.string.verifycode_sendfail),
                                getApplicationContext());
                        band_phone_getcode.setText(getString(R.string.verify_regetcode));
                        band_phone_getcode.setEnabled(true);
                        band_phone_getcode.setClickable(true);
                        return;
                    } else if ("20020".equals(ret)) {
                        // 您修改的手机号已经绑定
                        Utils.getInstance().showTextToast("您修改的手机号已经绑定其他的账号了!",
                                getApplicationContext());
                        band_phone_getcode.setText(getString(R.string.verify_regetcode));
                        band_phone_getcode.setEnabled(true);
                        band_phone_getcode.setClickable(true);
                        return;
                    } else if ("20003".equals(ret)) {
                        Utils.getInstance().showTextToast("手机号码格式不正确",
                                getApplicationContext());
                        band_phone_getcode.setText(getString(R.string.verify_regetcode));
                        band_phone_getcode.setEnabled(true);
                        band_phone_getcode.setClickable(true);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for any resultCode not matched above or when the reply is not valid
                // JSON, so unknown replies still unlock the button.
                Utils.getInstance().showTextToast(getString(R.string.verifycode_sendfail),
                        getApplicationContext());
                band_phone_getcode.setText(getString(R.string.verify_regetcode));
                band_phone_getcode.setEnabled(true);
                band_phone_getcode.setClickable(true);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport failures unlock the button as well, so the user can request a code
                // again.
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
                        getApplicationContext());
                band_phone_getcode.setText(getString(R.string.verify_regetcode));
                band_phone_getcode.setEnabled(true);
                band_phone_getcode.setClickable(true);
            }
        });

    }

    /**
     * Sends the final bind or update request. The phone parameter is final because the success
     * callback shows it and saves it. A missing user id redirects to login and closes this screen
     * before any request is made.
     */
    private void bandPhone(final String phone, String valid) {
        String userId = UserConfig.getInstance(getApplicationContext()).getUserId();
        // 未登录时跳转到登录页
        if (TextUtils.isEmpty(userId)) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            Utils.getInstance().showTextToast("您还未登录，请登录!", getApplicationContext());
            finish();
        } else if (TextUtils.isDigitsOnly(phone) && phone.length() == 11) {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            params.addBodyParameter("id", userId);
            params.addBodyParameter("validCode", valid);
            String url = "";
            if (isRebind) { // 绑定功能
                String password = edit_band_password.getText().toString();
                // The password is not trimmed and must have at least 6 characters; for example
                // "12345" returns early with a toast and no request is sent.
                if (TextUtils.isEmpty(password) || password.length() < 6) {
                    Utils.getInstance().showTextToast("密码长度不正确!", getApplicationContext());
                    return;
                }
                LogUtil.i("devlog", "Phone=" + phone);
                // 密码加密
                password = DES3Utils.encryptMode(password, DES3Utils.build3DesKey(phone));
                params.addBodyParameter("password", password);
                params.addBodyParameter("phone", phone);
                url = "http://api.app.example:5006/tutong/app/userAccount/bindPhone";
            } else { // 换绑功能.
                // The new number goes in updatePhone and the currently stored number goes in
                // phone; no password is sent on this path.
                params.addBodyParameter("updatePhone", phone);
                params.addBodyParameter("phone", UserConfig.getInstance(getApplicationContext())
                        .getUserPhone());
                url = "http://api.app.example:5006/tutong/app/userAccount/updatePhone";
            }
            LogUtil.url(url, params);
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String urlLast) {
                    JSONObject json;
                    try {
                        json = new JSONObject(responseInfo.result);
                        String resultCode = json.getString("resultCode");
                        LogUtil.i("devlog", "绑定手机号返回信息" + json.toString());
                        // On success the bind flag and both phone fields are set before save
                        // writes them, then the success screen replaces this one.
                        if ("10000".equals(resultCode)) {
                            Utils.getInstance().showTextToast("您绑定的手机号为" + phone,
                                    context);
                            UserConfig.getInstance(context)
                                    .setIsBindPhone("1");
                            // 保存手机号相关信息
                            UserConfig.getInstance().setBandPhone(phone);
                            UserConfig.getInstance().setUserPhone(phone);
                            // save comes after all the setters, so the flag and both phone values
                            // are written together.
                            UserConfig.getInstance(context).save(context);
                            Intent intent = new Intent(context, BandPhoneSuccess.class);
                            startActivity(intent);
                            finish();
                        }
                        // 验证码过于频繁
                        else if ("9998".equals(resultCode)) {
                            Utils.getInstance().showTextToast(getString(R.string.reset_fail_5),
                                    getApplicationContext());
                        }
                        else if ("9999".equals(resultCode)) {
                            Utils.getInstance().showTextToast(getString(R.string.reset_fail_6),
                                    getApplicationContext());
                        }
                        // 校验码错误
                        else if ("20005".equals(resultCode)) {
                            Utils.getInstance().showTextToast(
                                    getString(R.string.validCode_error),  getApplicationContext());
                        } else if ("20011".equals(resultCode)) {
                            // 该手机号已绑定该账号
                            Utils.getInstance().showTextToast(phone + "已绑定该账号!",
                                    getApplicationContext());
                        } else if ("20013".equals(resultCode)) {
                            // 该帐号已绑定其它手机号
                            Utils.getInstance().showTextToast(phone + "已绑定其它手机!",
                                    getApplicationContext());
                        } else if ("20015".equals(resultCode)) {
                            // 密码错误
                            Utils.getInstance().showTextToast("密码错误!",
                                    getApplicationContext());
                        } else if ("20020".equals(resultCode)) {
                            // 您修改的手机号已经绑定
                            Utils.getInstance().showTextToast(phone + "已经绑定其他的账号了!",
                                    getApplicationContext());
                        }

                    } catch (JSONException e) {
                        // A reply that cannot be parsed shows nothing to the user; the stack trace
                        // is only printed.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
                            getApplicationContext());

                }
            });

        } else {
            Utils.getInstance().showTextToast("手机号格式不正确!", getApplicationContext());
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the background changes here, not clickability; an empty field turns the button gray
        // and any text turns it to the theme color.
        if (edit_phone.getText().toString().length() > 0) {
            band_phone_getcode.setBackgroundResource(R.drawable.corner_theme);

        } else {
            band_phone_getcode.setBackgroundResource(R.drawable.corner_theme_gray);
        }

    }

    /**
     * Drives the code button while a code is valid: onTick keeps it disabled and shows the seconds
     * left, and onFinish hands it back to the user.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长，和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores both the clickable state and the theme background. The rejection branches
            // in sendVerifyCode restore only clickability.
            band_phone_getcode.setText("获取验证码");
            band_phone_getcode.setClickable(true);
            band_phone_getcode.setEnabled(true);
            band_phone_getcode.setBackgroundResource(R.drawable.corner_theme);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            band_phone_getcode.setClickable(false);
            band_phone_getcode.setEnabled(false);
            // Integer division truncates; for example 42500 ms left shows "42秒", and the last
            // ticks before onFinish can show "0秒".
            band_phone_getcode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
