/*
 * Runs the second step of changing the account's phone number, after the login password has been
 * checked: the user types a new number and the screen asks the server to send a verification code
 * to it. The incoming "password" extra is kept in a field and forwarded unchanged. A click on the
 * next button checks the number locally, checks the network, then calls sendVerifyCode. On success
 * it opens GetCodeActivity with the new phone, the password and the type "updatePhone".
 */
package com.lanvotia.sameway.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.regist.GetCodeActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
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

public class BindPhoneActivity extends BaseActivity implements TextWatcher{
    private Context context;
    private EditText phoneText;
    private Button next;
    private TextView backText;
    private ImageView del_clean;
    private RelativeLayout phone_father;
    /**
     * Taken from the "password" intent extra in initView and passed through sendVerifyCode to
     * GetCodeActivity; it stays null if the caller put no such extra.
     */
    String password;
    /**
     * Static handle set in onCreate to the most recently created instance of this screen.
     */
    public static BindPhoneActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);
        context = this;
        instance = this;
        setTitleText("修改手机号");
        initView();
        initEvent();
    }

    private void initView(){
       password = getIntent().getStringExtra("password");
        backText = (TextView) findViewById(R.id.title_back);
        phone_father = (RelativeLayout) findViewById(R.id.bind_phone_father);
        phoneText = (EditText) findViewById(R.id.bind_phone);
        del_clean = (ImageView) findViewById(R.id.bind_del_clean);
        next = (Button) findViewById(R.id.bind_next);
        // The activity is its own TextWatcher, so every edit runs onTextChanged and shows or hides
        // the clear icon.
        phoneText.addTextChangedListener(this);
    }

    private void initEvent(){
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
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound number is read at click time, so the comparison below always uses the
                // number stored in UserConfig now.
                String myPhone = UserConfig.getInstance(context).getUserPhone();
                String phone = phoneText.getText().toString().trim();
                // The checks run in order and stop at the first failure, which focuses the field,
                // shakes its container and shows a toast. For example, "1380013800" (10
                // characters) fails the length check before isMobileNO is ever called.
                if (TextUtils.isEmpty(phone)){
                    phoneText.requestFocus();
                    Utils.getInstance().startShake(context, phone_father);
                    Toast.makeText(context, R.string.empty_phone, Toast.LENGTH_SHORT)
                            .show();
                }else if(phone.trim().length() !=11){
                    phoneText.requestFocus();
                    Utils.getInstance().startShake(context, phone_father);
                    Toast.makeText(context, "请输入11位手机号码!",
                            Toast.LENGTH_SHORT).show();
                }else if(!Utils.getInstance().isMobileNO(phone)){
                    phoneText.requestFocus();
                    Utils.getInstance().startShake(context, phone_father);
                    Toast.makeText(context, "手机格式不正确,请输入正确的手机号码!",
                            Toast.LENGTH_SHORT).show();
                }else if (phone.equals(myPhone)){
                    phoneText.requestFocus();
                    Utils.getInstance().startShake(context, phone_father);
                    Toast.makeText(context, "此号码为目前绑定的手机号，请重新输入一个号码!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Without a network only a toast is shown, so no loading HUD is left on
                    // screen.
                    if (!CommonUtils.isNetworkAvailable(context)) {
                        Utils.getInstance().showTextToast(getString(R.string.error_network), context);
                        return;
                    } else {
                        sendVerifyCode(phone,password);
                    }
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field rather than s and trims it, so a field holding only spaces keeps the
        // clear icon hidden.
        if (phoneText.getText().toString().trim().length()>0)
            del_clean.setVisibility(View.VISIBLE);
        else
            del_clean.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Only the phone and the type go in the request body; the password is not sent here and is
     * kept only to hand to the next screen.
     */
    private void sendVerifyCode(final String phone, final String password){
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("type", "updatePhone");
        // The HUD is shown before the request and dismissed first thing in both callbacks.
        SimpleHUD.showLoadingMessage(context, "请稍候...", false);
        String url = "http://api.appserver.example:5006/server/app/userInfo/getValidCode";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException e, String s) {
                SimpleHUD.dismiss();
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String s) {
                // Dismissing before parsing means the HUD also goes away when the body is not
                // valid JSON.
                SimpleHUD.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getInt throws if "resultCode" is missing or not numeric, which lands in the
                    // catch below and shows the user nothing.
                    int resultCode = json.getInt("resultCode");
                    LogUtil.i("APP", "手机注册验证码返回信息"+json.toString());
                    // Only 10000 counts as success. This screen is not finished, so going back
                    // from GetCodeActivity returns here.
                    if (resultCode == 10000) {
                        Utils.getInstance().showTextToast("验证码发送成功", context);
                        Intent intent = new Intent(context, GetCodeActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("password", password);
                        intent.putExtra("type", "updatePhone");
                        startActivity(intent);
                    } else {
                        // Each known failure code has its own toast; any other code shows no
                        // message at all.
                        if (resultCode == 9998) {
                            Utils.getInstance().showTextToast("参数错误!", context);
                        } else if (resultCode == 9999) {
                            Utils.getInstance().showTextToast("服务器异常!", context);
                        } else if (resultCode == 10001) {
                            Utils.getInstance().showTextToast("无此用户!", context);
                        } else if (resultCode == 9994) {
                            Utils.getInstance().showTextToast("该手机已经被注册!", context);
                        }else if (resultCode == 20014){
                            Utils.getInstance().showTextToast("该账号未注册，请注册!", context);
                        }else if (resultCode == 20020){
                            Utils.getInstance().showTextToast("您修改的手机号已经绑定其他的账号了!", context);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed, so the user gets no feedback in this case.
                    e.printStackTrace();
                }
            }
        });
    }
}
