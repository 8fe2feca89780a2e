/*
 * Collects a nickname after registration and sends it to the server before moving on to
 * destination choice. The button handler checks the input and the network first. updateNickName
 * then posts the user id and nickname. Only a success code saves the nickname locally and replaces
 * this screen. context holds the activity itself and is used by every toast and request callback.
 */
package com.lanvotia.sameway.activity.regist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.ChooseDestinationActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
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
 * 注册成功后完善资料(昵称)，然后选择目的地
 */
public class RegisterMoreActivity extends BaseActivity {
    private Context context;
    private EditText nickText;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_more);
        context = this;
        setTitleText("完善资料");
        initView();
        initEvent();
    }

    private void initView() {
        nickText = (EditText) findViewById(R.id.registmore_nick);
        next = (Button) findViewById(R.id.registmore_next);
    }

    private void initEvent() {
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so a name made only of spaces counts as empty.
                String nickName = nickText.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    nickText.requestFocus();
                    Utils.getInstance().startShake(context, nickText);
                    Toast.makeText(context, R.string.empty_nick, Toast.LENGTH_SHORT).show();
                } else if (!CommonUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                } else {
                    updateNickName(nickName);
                }
            }
        });
    }

    private void updateNickName(final String nickName) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // The user id comes from the saved UserConfig, so this screen expects the registration
        // step before it to have stored one.
        params.addBodyParameter("id", UserConfig.getInstance(context).getUserId());
        params.addBodyParameter("nickName", nickName);
        String url = "http://api.app.example:5006/tutong/app/userInfo/updateUserInfoNickName";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String s) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "完善资料:" + json);
                    // Only 10000 stores the nickname and opens ChooseDestinationActivity with
                    // logintype 0. finish() then removes this screen, so Back does not return to
                    // it. 9998, 9999 and 10001 show messages, and any other code shows nothing.
                    if ("10000".equals(resultCode)) {
                        // The nickname is set on UserConfig and then written with save, before the
                        // next screen starts.
                        UserConfig.getInstance(context).setNickName(nickName);
                        UserConfig.getInstance(context).save(context);
                        Intent intent = new Intent(context, ChooseDestinationActivity.class);
                        intent.putExtra("logintype", 0);
                        startActivity(intent);
                        finish();
                    } else if ("9998".equals(resultCode)) {
                        Utils.getInstance().showTextToast("参数错误!", context);
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast("服务器异常!", context);
                    } else if ("10001".equals(resultCode)) {
                        Utils.getInstance().showTextToast("无此用户!", context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
