/*
 * Shows the screen for a verified identity card and lets the user remove that binding. onCreate
 * sets the title, masks the card number passed in the intent, and wires the button to a confirm
 * dialog. The dialog's positive choice calls unauthIdentity, which posts the user id. On the
 * success code it returns result 1001 to the calling activity and closes.
 */
package com.lanvotia.sameway.activity.mine.identityauthentication;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityStatusSuccessful extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famous_approve_success);
        setTitleText("身份证认证");
        titleBack.setText("我的");
        initView();
        initEvent();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // The number arrives as the IdentityNo extra; when it is absent, the name view keeps its
        // layout text.
        String no = getIntent().getStringExtra("IdentityNo");
        // Keeps the first five and last four characters with six dots between them, so an
        // 18-character value shows 5 + 6 + 4 = 15 characters; the value needs at least five
        // characters for both substrings.
        if(no != null){
            ((TextView) findViewById(R.id.famous_success_name)).setText(no.substring(0,5)+"......"+no.substring(no.length()-4,no.length()));
        }
        ((Button) findViewById(R.id.famous_success_ubdate_btn)).setText("解除绑定");
        ((TextView) findViewById(R.id.famous_success_name_desc)).setText("恭喜您已通过身份证认证");
    }

    /**
     * 初始化点击事件
     */
    private void initEvent() {
        // The button, relabelled for unbinding in initView, only asks for confirmation here; the
        // request itself starts from the dialog's positive button.
        findViewById(R.id.famous_success_ubdate_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CustomDialog.Builder builder = new CustomDialog.Builder(IdentityStatusSuccessful.this);
                builder.setTitle("提示");
                builder.setMessage("你确定要解除身份证绑定吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE: //取消按钮事件
                                break;

                            case DialogInterface.BUTTON_POSITIVE://确定按钮事件
                                // The request starts before the dialog closes; its own wait dialog
                                // then covers the screen until a callback dismisses it.
                                unauthIdentity();
                                dialog.dismiss();
                            default:
                                break;
                        }
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE://取消按钮事件
                                dialog.dismiss();
                            default:
                                break;
                        }
                    }
                });
                // Hides the CustomDialog's input field, since only a yes or no answer is needed.
                builder.setEditTextVisible(false);
                Dialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * 解除身份证绑定
     */
    protected void unauthIdentity() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // The request carries only the user id stored in UserConfig.
        params.addBodyParameter("userId", UserConfig.getInstance(getApplicationContext()).getUserId());
        String url = "http://api.service.example:5006/tutong/app/certification/relieveIdentity";
        waitDialog.setMessage("");
        // Not cancelable, so the user stays in the wait state while the request runs; every
        // callback below dismisses it.
        waitDialog.setCancelable(false);
        waitDialog.show();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
                LogUtil.i("sameway", "arg1="+msg);
                LogUtil.i("sameway", "arg0="+error);
                waitDialog.dismiss();
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                waitDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                // Dismissed first, so the wait dialog also closes when parsing the body fails.
                waitDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    LogUtil.i("devtag", "解除身份证绑定接口结果：" + json.toString());
                    String resultCode = json.getString("resultCode");
                    // Code 10000 hands 1001 back to the starting activity and closes. Codes 9998
                    // and 9999 show a toast. Any other code leaves the screen open with no
                    // message.
                    if ("10000".equals(resultCode)) {
                        setResult(1001);
                        finish();
                    } else if ("9998".equals(resultCode)) {
                        Utils.getInstance().showTextToast("params error!", getApplicationContext());
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast("server error!", getApplicationContext());
                    }
                } catch (JSONException e) {
                    // A body that is not JSON or lacks resultCode is only logged; the user sees
                    // nothing.
                    e.printStackTrace();
                }
            }
        });
    }
}
