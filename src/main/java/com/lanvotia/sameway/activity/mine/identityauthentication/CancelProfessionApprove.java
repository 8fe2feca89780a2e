/*
 * Shows the user's verified profession and lets them cancel that verification. onCreate reads the
 * user id and starts getProfessionInfo before initView runs, and the success callback later writes
 * into user_position_txt. That callback also stores professionId, which cancelProfessionApprove
 * needs: a cancel made before the info has loaded sends a null id. After a confirmed cancel
 * succeeds, the local vocational flag is set to "0" and saved, and the launching intent is
 * returned with RESULT_OK and extra "reson"="1".
 */
package com.lanvotia.sameway.activity.mine.identityauthentication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class CancelProfessionApprove extends BaseActivity {

    private Button cancel_btn;
    private TextView user_position_txt;
    private CustomDialog.Builder builder;
    /**
     * Holds the launching Intent; the same object is returned as the result intent with the
     * "reson" extra added.
     */
    private Intent intent;
    /**
     * professionId is filled from the info response; s holds the display label mapped from the
     * position code.
     */
    private String professionId, s;
    private Context context;
    /**
     * Read once in onCreate and sent as "userId" in both requests.
     */
    private String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_profession_approve);
        context = this;
        setTitleText("职业认证");
        userId = UserConfig.getInstance(context).getUserId();
        intent = getIntent();
        getProfessionInfo();
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        cancel_btn = (Button)findViewById(R.id.cancel_profession_btn);
        user_position_txt = (TextView)findViewById(R.id.user_position_txt);
    }

    private void initData() {
    }

    private void initEvent() {
        // Each tap builds a new dialog; both buttons share dialogButtonClickListener, which tells
        // them apart by the which code.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                builder = new CustomDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("确定要取消认证吗？");
                builder.setPositiveButton("确定", dialogButtonClickListener);
                builder.setNegativeButton("取消", dialogButtonClickListener);
                builder.create().show();
            }
        });
    }
    private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // Starts the asynchronous cancel request, then dismisses the dialog at once
                    // without waiting for the reply.
                    cancelProfessionApprove();
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };
    /**
     * 取消职业认证
     */
    public void cancelProfessionApprove() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        // professionId stays null until getProfessionInfo has succeeded.
        params.addBodyParameter("id", professionId);
        LogUtil.i("sameway", "职业ID"+professionId);
        String url = "http://api.travelapp.example:5006/tutong/app/certification/updatePosition";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A network failure is silent: no toast, and the screen stays open.
                return;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo,String responseStr) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode="+json);
                    // Only "10000" changes local state and closes the screen; "9999" shows a
                    // toast, and any other code is silently ignored.
                    if ("10000".equals(resultCode)) {
                        UserConfig.getInstance(context).setIfBoundVocational("0");
                        UserConfig.getInstance(context).save(context);
                        // setResult must come before finish so the caller receives RESULT_OK
                        // together with this extra.
                        intent.putExtra("reson", "1");
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast("失败!", getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 获取职业认证信息
     */
    public void getProfessionInfo() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        String url = "http://api.travelapp.example:5006/tutong/app/certification/queryPositionNoTime";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                return;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo,String responseStr) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode="+json);
                    if ("10000".equals(resultCode)) {
                        JSONObject result = json.getJSONObject("result");
                        String companyName = result.getString("companyName");
                        String jobName = result.getString("positionName");
                        // Stored for cancelProfessionApprove, which sends it as "id".
                        professionId = result.getString("id");
                        LogUtil.i("sameway", "职业ID---"+professionId);
                        // Maps the position code to a label, e.g. "3" gives 机长, so the text reads
                        // the company name followed by 机长. Codes outside 1 to 4 leave s as it was.
                        if ("1".equals(jobName)) {
                            s = "空姐";
                        } else if ("2".equals(jobName)) {
                            s = "空少";
                        } else if ("3".equals(jobName)) {
                            s = "机长";
                        } else if ("4".equals(jobName)) {
                            s = "副机长";
                        }
                        // Runs in the async callback and relies on initView having assigned
                        // user_position_txt.
                        user_position_txt.setText(companyName + s);
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast("失败!", getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
