/*
 * Runs the phone-number sign-up screen. The user enters a phone number, requests a verification
 * code, types the code and a password, accepts the protocol and submits. onCreate starts a
 * location lookup whose result is saved to UserConfig, then binds the widgets and attaches the
 * handlers. The code button is locked while a code request is in flight and stays locked through
 * the sixty-second TimeCount after a successful send; every other outcome unlocks it at once.
 * Submitting runs local checks in a fixed order, then regist posts the encrypted password and, on
 * success, stores the account and moves on to RegisterMoreActivity.
 */
package com.lanvotia.sameway.activity.regist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.login.ProtocolActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DES3Utils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LocationUtil;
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
 * description:用于完成新用户注册
 */
public class RegisterActivity extends BaseActivity implements TextWatcher{
    protected TextView backText;// 头部返回按钮
    private TextView getCodeBtn; // 获取验证码按钮
    private EditText validCodeText; // 验证码输入框
    private EditText phoneText; // 手机号码输入框
    private EditText passwordText; // 密码输入框
    private LinearLayout del_clean; // 清除phone
    private CheckBox protocol_check; // 同意协议和条款选框
    private TextView protocol; // 查看条款和协议
    private Button registNextBtn; // 下一步按钮
    /** 验证码倒计时 **/
    private TimeCount time;
    private Handler handler = new Handler();
    private LinearLayout password_father;
    private LinearLayout phone_father;
    private LinearLayout code_father;
    private Context context;
    /** 定位相关信息 **/
    private Double geoLat;// 纬度
    /**
     * Like geoLat, this stays null until the first non-null location result arrives, and both are
     * set together in the listener.
     */
    private Double geoLng;// 经度
    private AMapLocation aMapLocation;// 定位信息


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = RegisterActivity.this;
        setTitleText(R.string.user_register);
        // 启动定位
        LocationUtil.getInstance(this).start(new LocationUtil.LocationResultListener() {

            @Override
            public void locationResult(AMapLocation location) {
                // A null location is ignored, so the stored coordinates and city keep whatever
                // values they had before.
                if (location != null) {
                    geoLat = location.getLatitude();
                    geoLng = location.getLongitude();
                    // Each coordinate is stored as a string built by concatenation, so a latitude
                    // of 31.23 is stored as "31.23". save is called once, after both values are
                    // set.
                    UserConfig.getInstance(getApplicationContext()).setLatitude(""+geoLat + "");
                    UserConfig.getInstance(getApplicationContext()).setLongitude(""+geoLng + "");
                    UserConfig.getInstance(getApplicationContext()).save(context);
                    // currentCity is overwritten only with a non-empty city, so a result without a
                    // city keeps the earlier value.
                    if (!TextUtils.isEmpty(location.getCity())) {
                        SameWayApplication.currentCity = location.getCity();
                    }

                    LogUtil.i("LY", "注册定位成功");
                }

            }

            @Override
            public void locationFilared() {

            }
        });
        // initView must run before initEvent, because initEvent attaches listeners to the widgets
        // that initView looks up; in the other order those fields would still be null.
        initView();
        initEvent();
    }
    /** 点击屏幕其他地方收起软键盘 **/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // The keyboard is hidden only when some view holds focus. The touch then counts as handled
        // only if hideSoftInputFromWindow reports that it hid something; with no focused view, the
        // default handling decides.
        if (RegisterActivity.this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            result = inputMethodManager.hideSoftInputFromWindow(RegisterActivity.this.getCurrentFocus().getWindowToken(), 0);
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * description:获取布局中的控件
     *                  backText    :头部返回按钮
     *                  getCodeBtn   :获取验证码按钮
     *                  validCodeText:验证码输入框
     *                  phoneText   :手机号码输入框
     *                  passwordText:密码输入框
     *                  protocol_check:同意协议和条款选框
     *                  protocol    :查看条款和协议
     *                  registNextBtn:下一步按钮
     *
     * */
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
        // The activity itself is the watcher, and phoneText is the only field that registers it,
        // so onTextChanged reacts to phone edits only.
        phoneText.addTextChangedListener(this);
        protocol = (TextView) findViewById(R.id.tv_apply);
    }
    
    /**
     * 添加各个控件的监听事件
     * 
     * */
    public void initEvent() {
        del_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which hides this clear control again and
                // greys the code button.
                phoneText.setText("");
            }
        });
        // 返回
        backText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // 查看软件服务协议
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(RegisterActivity.this,ProtocolActivity.class);
                startActivity(intent);
            }
        });
        // 获取验证码
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The phone number is trimmed before the length check, so spaces around eleven
                // digits still pass. Any other length shows tip_phone_fail and sends no request.
                String phone = phoneText.getText().toString().trim();
                if (!CommonUtils.isNetworkAvailable(RegisterActivity.this)) {
                    Utils.getInstance().showTextToast(getString(R.string.error_network), getApplicationContext());
                } else if (phone.trim().length() != 11) {
                    Utils.getInstance().showTextToast(getString(R.string.tip_phone_fail), getApplicationContext());
                } else {
                    // The button is locked before the request so repeated taps cannot send a
                    // second request. It is unlocked later by sendVerifyCode on failure or by
                    // TimeCount when the countdown ends.
                    getCodeBtn.setClickable(false);
                    getCodeBtn.setText(getString(R.string.verify_getingcode));
                    getCodeBtn.setFocusable(false);
                    getCodeBtn.setEnabled(false);
                    getCodeBtn.setFocusableInTouchMode(false);
                    sendVerifyCode(phone);
                }
            }
        });

        // 下一步按钮
        registNextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String password = passwordText.getText().toString().trim();
                String phone = phoneText.getText().toString().trim();
                String code = validCodeText.getText().toString().trim();
                // The checks run in a fixed order: phone empty, phone length, code empty, code
                // length, password empty, password length, password characters, then protocol.
                // Only the first failing check reports, and only some checks move focus or shake
                // their row.
                if (TextUtils.isEmpty(phone)) {
                    phoneText.requestFocus();
                    Utils.getInstance().startShake(context, phone_father);
                    Toast.makeText(context, R.string.empty_phone, Toast.LENGTH_SHORT).show();
                } else if (phone.trim().length() != 11 ) {
                    Toast.makeText(context, "请输入11位手机号码!", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code)) {
                    validCodeText.requestFocus();
                    Utils.getInstance().startShake(context, code_father);
                    Toast.makeText(context, R.string.empty_code, Toast.LENGTH_SHORT).show();
                } else if (code.length() != 6) {
                    Utils.getInstance().startShake(context, code_father);
                    Toast.makeText(context, "验证码输入有误，请重新输入!", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    passwordText.requestFocus();
                    Utils.getInstance().startShake(context, password_father);
                    Toast.makeText(context, R.string.empty_password, Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6 || password.length() > 12) {
                    Utils.getInstance().startShake(context, password_father);
                    Toast.makeText(context, R.string.password_mord_or_low, Toast.LENGTH_SHORT).show();
                } else if (!Utils.getInstance().isABCOrSign(password)) {
                    Utils.getInstance().startShake(context, password_father);
                    Toast.makeText(context, R.string.password_only_abc_sign, Toast.LENGTH_SHORT).show();
                } else if (!protocol_check.isChecked()) {
                    Toast.makeText(context, R.string.protocol_read, Toast.LENGTH_SHORT).show();
                } else {
                    // Only this branch sends the registration request. Every earlier branch just
                    // reports the first invalid field and leaves the form as it is.
                    regist(phoneText.getText().toString(),
                            passwordText.getText().toString(),
                            validCodeText.getText().toString());
                }
            }
        });

    }

    /**
     * description:根据手机号码发送注册验证码
     *
     * @param phone
     *            手机号码
     */
    private void sendVerifyCode(final String phone) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("type", "regist");
        String url = "http://api.app.example:5006/tutong/app/userInfo/getValidCode";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
                getCodeBtn.setText(getString(R.string.verify_regetcode));
                getCodeBtn.setEnabled(true);
                getCodeBtn.setClickable(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getInt throws when resultCode is missing or not numeric. That lands in the
                    // catch block and then falls through to the generic failure handling at the
                    // end.
                    int resultCode = json.getInt("resultCode");
                    LogUtil.i("APP","手机注册验证码返回信息"+json.toString());
                    // 10000 is the only code that starts the countdown. The button stays locked
                    // until TimeCount unlocks it, and the early return skips the generic failure
                    // message at the end.
                    if (resultCode == 10000) {
                        Utils.getInstance().showTextToast(getString(R.string.verifycode_sendsuccess), getApplicationContext());
                        // 60 * 1000 ms with a 1000 ms interval gives about one tick per second,
                        // counting down from sixty seconds. Each success creates a fresh timer in
                        // the time field.
                        time = new TimeCount(60 * 1000, 1000);
                        time.start();
                        return;
                    } else if(9998 == resultCode){
                        Utils.getInstance().showTextToast(getString(R.string.reset_fail_5), getApplicationContext());
                        getCodeBtn.setText(getString(R.string.verify_regetcode));
                        getCodeBtn.setEnabled(true);
                        getCodeBtn.setClickable(true);
                        return;
                    } else if(9999 == resultCode){
                        Utils.getInstance().showTextToast(getString(R.string.reset_fail_6), getApplicationContext());
                        getCodeBtn.setText(getString(R.string.verify_regetcode));
                        getCodeBtn.setEnabled(true);
                        getCodeBtn.setClickable(true);
                        return;
                    } else if(9994 == resultCode){
                        Utils.getInstance().showTextToast(getString(R.string.phone_isregist), getApplicationContext());
                        getCodeBtn.setText(getString(R.string.verify_regetcode));
                        getCodeBtn.setEnabled(true);
                        getCodeBtn.setClickable(true);
                        return;
                    }else if(20003 == resultCode){
                        Utils.getInstance().showTextToast("手机号码格式不正确", getApplicationContext());
                        getCodeBtn.setText(getString(R.string.verify_regetcode));
                        getCodeBtn.setEnabled(true);
                        getCodeBtn.setClickable(true);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for result codes not listed above and after a JSONException. It shows
                // verifycode_sendfail and unlocks the button for another try.
                Utils.getInstance().showTextToast(getString(R.string.verifycode_sendfail), getApplicationContext());
                getCodeBtn.setText(getString(R.string.verify_regetcode));
                getCodeBtn.setEnabled(true);
                getCodeBtn.setClickable(true);
            }
        });
    }

    /**
     * 注册。。。
     * */
    private void regist(final String phone,final String password,String validCode) {
        final HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobilePhone", phone);
        // The password is sent 3DES-encrypted, using a key built from the phone number. Any side
        // that decrypts it must therefore derive the key from the same phone string.
        String password_temp = DES3Utils.encryptMode(password, DES3Utils.build3DesKey(phone));
        params.addBodyParameter("password", password_temp);
        params.addBodyParameter("validCode", validCode);
        try {
            // The market field is sent only when the manifest metadata holds a non-empty
            // UMENG_CHANNEL. If the package lookup throws, the stack trace is printed and
            // registration goes ahead without the field.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String qudaohao=appInfo.metaData.getString("UMENG_CHANNEL");
            if(!TextUtils.isEmpty(qudaohao)){
                params.addBodyParameter("market", qudaohao);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        String url = "http://api.app.example:5006/tutong/app/userAccount/regist";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    LogUtil.i("APP","手机注册返回信息"+json.toString());
                    int resultCode = json.getInt("resultCode");
                    // userId stays empty when the response has no result field. On code 10000 it
                    // is still saved as it is.
                    String userId = "";
                    if (json.has("result")) {
                        userId = json.getString("result");
                    }
                    // Only 10000 saves the account and leaves the screen. Every other code, and a
                    // JSON error, keeps the user on the form with a message.
                    if (resultCode == 10000) {
                        UserConfig.getInstance(context).setUserId(userId);
                        // The password saved here is the one the user entered, not the encrypted
                        // value sent above. It is saved together with the phone and userId, and
                        // save writes all three in one call.
                        UserConfig.getInstance(context).setUserPassword(password);
                        UserConfig.getInstance(context).setUserPhone(phone);
                        UserConfig.getInstance(context).save(context);
                        // 注册成功
                        startActivity(new Intent(RegisterActivity.this,RegisterMoreActivity.class));
                        // finish removes this screen, so pressing back in RegisterMoreActivity
                        // does not return to the registration form.
                        finish();

                    } else if (resultCode == 20002) {
                        Toast.makeText(getApplicationContext(), R.string.reset_fail_4, Toast.LENGTH_SHORT).show();
                    } else if (resultCode == 9999) {
                        // 注册失败
                        Toast.makeText(getApplicationContext(), R.string.regist_error1,Toast.LENGTH_SHORT).show();
                    } else if (resultCode == 20005) {
                        // 验证码错误
                        Toast.makeText(getApplicationContext(), R.string.valid_error, Toast.LENGTH_SHORT).show();
                    } else if (resultCode == 20006) {
                        // 密码只能包含数字,字母,符号.不能包含中文
                        Toast.makeText(getApplicationContext(), R.string.password_only_abc_sign, Toast.LENGTH_SHORT).show();
                    } else if(resultCode == 9994){
                        // 9994 uses the same phone_isregist message as the code request does for
                        // that code, shown through Utils instead of a plain Toast.
                        Utils.getInstance().showTextToast(R.string.phone_isregist,context);
                    }else {
                        Toast.makeText(getApplicationContext(), R.string.regist_error1,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.regist_error1,Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Nothing was locked before this request, so a failure only reports the network
                // error and the user can submit again.
                Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The field is read directly instead of using s. Both hold the phone text, because no
        // other field uses this watcher.
        if (phoneText.getText().toString().length() > 0) {
            del_clean.setVisibility(View.VISIBLE);
            // Only the background changes with the text. Whether the code button can be clicked is
            // still decided by the click handler and by TimeCount.
            getCodeBtn.setBackgroundResource(R.drawable.corner_theme);
        } else {
            del_clean.setVisibility(View.GONE);
            getCodeBtn.setBackgroundResource(R.drawable.corner_theme_gray);
        }
    }

    /**
     * description: 验证码发送限制
     *
     * */
    class TimeCount extends CountDownTimer {
        /**
         * millisInFuture is the whole countdown and countDownInterval is the time between onTick
         * calls. The only caller passes 60000 and 1000.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // When the countdown ends, the button becomes usable for a new code request.
            getCodeBtn.setText("获取验证码");
            getCodeBtn.setClickable(true);
            getCodeBtn.setEnabled(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Re-locking on every tick keeps the button unusable for the whole countdown, even if
            // something else unlocks it in between.
            getCodeBtn.setClickable(false);
            getCodeBtn.setEnabled(false);
            // Integer division truncates, so 59400 ms shows 59秒. The label counts down in whole
            // seconds until onFinish restores the text.
            getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
        }

    }
}
