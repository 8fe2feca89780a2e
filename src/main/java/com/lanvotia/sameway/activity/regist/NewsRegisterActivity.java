/*
 * Collects a phone number and password for one of three flows chosen by the "type" extra
 * (registration, password reset or phone binding), checks them locally, then asks the server to
 * send a verification code. onCreate runs initView, initData and initEvent in that order, because
 * initData and the listeners write to views that initView looks up. Tapping next runs a chain of
 * checks that stops at the first failure with a shake and a toast, then checks the network and
 * calls sendVerifyCode. A reply with resultCode 10000 forwards the phone, password and type to
 * GetCodeActivity; other known codes only show a toast.
 */
package com.lanvotia.sameway.activity.regist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.login.ProtocolActivity;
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

/**
 * 新版注册界面
 */
public class NewsRegisterActivity extends BaseActivity implements TextWatcher {
    private Context context;
    private TextView backText,showtext;
    private EditText phoneText,passwordText;//手机号码
    private RelativeLayout phone_father,password_father;
    private TextView protocol;//用户协议
    private Button next;//下一步
    private ImageView del_clean;
    private CheckBox seen;//眼睛
    /**
     * Static reference assigned in onCreate, so it points at the most recently created instance of
     * this screen.
     */
    public static NewsRegisterActivity instance = null;//实例
    /**
     * Read from the "type" extra; it picks the title and hint, decides whether "type" is sent in
     * the request, and is forwarded to GetCodeActivity.
     */
    String typeName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsregister);
        this.context = this;
        instance = this;
        initView();
        initData();
        initEvent();
    }

    /**
     * 数据处理
     */
    private void initData() {
        Intent intent = getIntent();
        typeName = intent.getStringExtra("type");
        // Only "regist", "forgetPwd" and "bindphone" are matched; any other value leaves the title
        // and hint as the layout defines them.
        if(typeName.equals("regist")){//注册
            setTitleText("注册");
            passwordText.setHint("请设置密码");
        }else if(typeName.equals("forgetPwd")){//重置密码
            setTitleText("重置密码");
            passwordText.setHint("请设置新密码");
        }else if(typeName.equals("bindphone")){//手机绑定
            setTitleText("手机绑定");
            // Only the binding flow makes showtext visible here.
            showtext.setVisibility(View.VISIBLE);
            passwordText.setHint("请设置登录密码");
        }
    }

    /**
     * 控件初始化
     */
    private void initView() {
        backText = (TextView)findViewById(R.id.title_back);
        showtext = (TextView)findViewById(R.id.newsregist_showtext);
        phoneText = (EditText)findViewById(R.id.newsregist_phone);
        passwordText = (EditText)findViewById(R.id.newsregist_password);
        phone_father = (RelativeLayout)findViewById(R.id.newsregist_phone_father);
        password_father = (RelativeLayout)findViewById(R.id.newsregist_password_father);
        protocol = (TextView)findViewById(R.id.newsregist_protocol);
        next = (Button)findViewById(R.id.newsregist_next);
        del_clean = (ImageView)findViewById(R.id.newsregist_del_clean);
        seen = (CheckBox)findViewById(R.id.newsregist_seen);
        // The activity itself is the watcher, and only onTextChanged does any work.
        phoneText.addTextChangedListener(this);//添加手机号输入监听
    }

    /**
     * 事件监听
     */
    private void initEvent() {
        //返回键监听
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //用户协议
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(NewsRegisterActivity.this, ProtocolActivity.class);
                startActivity(intent);
            }
        });
        //清除按钮
        del_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneText.setText("");//清空输入框输入内容
            }
        });
        //眼睛
        seen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // buttonView.isChecked() holds the same value as the isChecked argument, so either
                // one picks the branch.
                if (buttonView.isChecked()) {
                    // 显示为普通文本
                    buttonView.setButtonDrawable(R.drawable.icon_visible);
                    passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 显示为密码
                    buttonView.setButtonDrawable(R.drawable.icon_unseen);
                    passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation method re-renders the text, so the selection is set
                // to the text length to leave the caret after the last character, at 8 for an
                // 8-character password.
                CharSequence charSequence = passwordText.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        //下一步
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so leading and trailing spaces never count toward the
                // checks, and the trimmed password is the one sent on.
                String phone = phoneText.getText().toString().trim();//获取手机号码
                String password = passwordText.getText().toString().trim();
                //1,手机号是否为空
                if (TextUtils.isEmpty(phone)) {
                    phoneText.requestFocus();
                    Utils.getInstance().startShake(context, phone_father);
                    Toast.makeText(context, R.string.empty_phone, Toast.LENGTH_SHORT).show();
                    return;
                }
                //2,判断用户号码位数是否正确
                if (phone.trim().length() != 11) {
                    phoneText.requestFocus();
                    Utils.getInstance().startShake(context,phone_father);
                    Toast.makeText(context, "请输入11位手机号码!", Toast.LENGTH_SHORT).show();
                    return;
                }
                //3，判断用户输入是否合法
                if (!Utils.getInstance().isMobileNO(phone)) {
                    phoneText.requestFocus();
                    Utils.getInstance().startShake(context,phone_father);
                    Toast.makeText(context, "手机格式不正确,请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
                    return;
                }
                //4，密码是否为空
                if (TextUtils.isEmpty(password)) {
                    passwordText.requestFocus();
                    Utils.getInstance().startShake(context,password_father);
                    Toast.makeText(context, R.string.empty_password, Toast.LENGTH_SHORT).show();
                    return;
                }
                //密码输入的长度是否符合要求
                if (password.length() < 6 || password.length() > 12) {
                    Utils.getInstance().startShake(context,password_father);
                    Toast.makeText(context, R.string.password_mord_or_low, Toast.LENGTH_SHORT).show();
                    return;
                }
                //密码中是否带有非法字符
                if (!Utils.getInstance().isABCOrSign(password)) {
                    Utils.getInstance().startShake(context, password_father);
                    Toast.makeText(context, R.string.password_only_abc_sign, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The network is checked only after every local check passes, so no request is
                // made while offline.
                if(!CommonUtils.isNetworkAvailable(NewsRegisterActivity.this)){
                    Utils.getInstance().showTextToast(getString(R.string.error_network),context);
                    return;
                }
                // The checked phone and password are passed on and reused in the success branch of
                // the request.
                sendVerifyCode(phone, password);//发送验证码
            }
        });
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads phoneText rather than s and trims it, so a field holding only spaces hides the
        // clear icon as if it were empty.
        if(phoneText.getText().toString().trim().length()>0 ){
            del_clean.setVisibility(View.VISIBLE);
        }else{
            del_clean.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    /**
     * 发送验证码
     */
    private void sendVerifyCode(final String phone,final String password){
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);
        // The phone is always sent. "type" is left out for binding, so the server gets it only for
        // the other flows.
        if(!typeName.equals("bindphone")){
            params.addBodyParameter("type", typeName);
        }
        // The loading HUD is not cancelable and stays up until one of the callbacks below
        // dismisses it.
        SimpleHUD.showLoadingMessage(context, "请稍候...", false);
        String url = "http://api.server.example:5006/demo/app/userInfo/getValidCode";
        http.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On a transport failure the user sees a generic network toast and stays on this
                // screen to retry.
                SimpleHUD.dismiss();
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo,String json) {
                SimpleHUD.dismiss();
                try {
                    // Parses responseInfo.result rather than the json parameter. A body that is
                    // not JSON, or one with no integer resultCode, throws JSONException, which is
                    // only printed, so the user gets no message after the HUD closes.
                    JSONObject object = new JSONObject(responseInfo.result);
                    int resultCode = object.getInt("resultCode");
                    LogUtil.i("APP", "手机注册验证码返回信息" + object.toString());
                    // Only 10000 moves on to the code screen. A code not listed in this chain
                    // produces no feedback at all.
                    if (resultCode == 10000) {//获取验证码成功
                        Utils.getInstance().showTextToast("验证码发送成功", context);
                        // This screen is not finished, so going back from GetCodeActivity returns
                        // here with the fields still filled.
                        Intent intent = new Intent(NewsRegisterActivity.this,GetCodeActivity.class);
                        intent.putExtra("phone",phone);
                        intent.putExtra("password",password);
                        intent.putExtra("type",typeName);
                        startActivity(intent);
                    } else if (resultCode == 9998) {//参数错误
                        Utils.getInstance().showTextToast("参数错误!",context);
                    } else if (resultCode == 9999) {//服务器异常
                        Utils.getInstance().showTextToast("服务器异常!",context);
                    } else if (resultCode == 10001) {//无此用户
                        Utils.getInstance().showTextToast("无此用户!",context);
                    }else if (resultCode == 9994 ) {//该手机已经被注册
                        Utils.getInstance().showTextToast("该手机已经被注册!",context);
                    }else if (resultCode == 20014 ) {//该账号未注册，请注册
                        Utils.getInstance().showTextToast("该账号未注册，请注册!",context);
                    }else if (resultCode == 20020 ) {//您修改的手机号已经绑定其他的账号了!
                        Utils.getInstance().showTextToast("您修改的手机号已经绑定其他的账号了!",context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
