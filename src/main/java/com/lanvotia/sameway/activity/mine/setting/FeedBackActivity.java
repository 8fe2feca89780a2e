/*
 * Feedback form that sends a required question and an optional contact, together with the stored
 * user id, to the server in one POST. Sending is refused with a toast when the trimmed question is
 * empty. A loading HUD covers the request and is dismissed in both callbacks. A "10000" result
 * clears the fields and finishes the activity. Three other known codes show their own messages,
 * and any other code or an unparsable reply ends with a generic retry toast.
 */
package com.lanvotia.sameway.activity.mine.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;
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

public class FeedBackActivity extends BaseActivity {

    /**
     * Declared here, so it hides the titleBack that BaseActivity provides; initView and initEvent
     * use this one.
     */
    TextView titleBack;
    private TextView titleText;
    private EditText questionText, contactText;
    private Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initView();
        initEvent();
    }

    public void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.feedback);
        titleBack = (TextView) findViewById(R.id.title_back);
        questionText = (EditText) findViewById(R.id.question);
        contactText = (EditText) findViewById(R.id.contact);
        send = (Button) findViewById(R.id.btn_send);
    }

    public void initEvent() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty for the check below.
                String question = questionText.getText().toString().trim();
                String contact = contactText.getText().toString().trim();
                // 问题不能为空
                if (TextUtils.isEmpty(question)) {
                    Toast.makeText(FeedBackActivity.this, "请输入反馈意见！", Toast.LENGTH_SHORT).show();
                } else {
                    String id = UserConfig.getInstance(getApplicationContext()).getUserId();
                    submitInfo(id, question, contact);
                }
            }
        });
    }

    // 提交意见给服务器
    private void submitInfo(String id, String feedbackContent, String phone) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // Concatenating with "" turns a null id into the text "null" rather than a null parameter.
        params.addBodyParameter("userId", id + "");
        params.addBodyParameter("feedbackContent", feedbackContent);
        // The contact may be empty; it is sent as typed, after trimming.
        params.addBodyParameter("contactWay", phone);

        // Shown before the request is sent; both callbacks dismiss it first, whatever the outcome.
        SimpleHUD.showLoadingMessage(FeedBackActivity.this, "请稍候...", false);
        String url = "http://api.travel.example:5006/service/app/AdivceFeedback/insertAdivceFeedback?";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String responseText) {
                SimpleHUD.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + json);
                    // Each recognised code returns early, so only unknown codes and JSON errors
                    // reach the generic toast at the end.
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("提交成功", getApplicationContext());
                        questionText.setText("");
                        contactText.setText("");

                        finish();
                        return;
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.reset_fail_6), getApplicationContext());
                        return;
                    } else if ("10001".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.name_nohaved), getApplicationContext());
                        return;
                    } else if ("9998".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.reset_fail_5), getApplicationContext());
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached when resultCode matches none of the four codes or the reply could not be
                // parsed.
                Utils.getInstance().showTextToast("提交失败，请重试", getApplicationContext());
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                SimpleHUD.dismiss();
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
            }

        });

    }

}
