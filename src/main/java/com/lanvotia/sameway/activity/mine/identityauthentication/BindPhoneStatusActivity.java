/*
 * Shows whether the user has a bound phone number and lets them unbind it after confirming in a
 * dialog. initView reads the "bindphone" extra into the description and sets isBind, and it hides
 * the unbind entry when nothing is bound. initEvent sends clicks to ClickListener, whose confirm
 * button calls unbindphone. unbindphone posts the stored user id; on result code "10000" it clears
 * the local bind state, saves UserConfig and opens NewsRegisterActivity to bind a new number.
 * Leaving through the title back button reports RESULT_CANCELED.
 */
package com.lanvotia.sameway.activity.mine.identityauthentication;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.regist.NewsRegisterActivity;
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

/**
 * 手机绑定状态界面，可解绑手机
 */
public class BindPhoneStatusActivity extends BaseActivity {
    /**
     * Receives the bind description string resource followed by the phone number passed in by the
     * caller.
     */
    private TextView mTxtViewBindStatusDesc = null;
    private View mViewRebindPhone = null;
    private View mViewUnbindPhone = null;
    /**
     * Set only in initView, when the phone extra is not the empty string; it decides whether the
     * unbind entry stays visible.
     */
    private boolean isBind = false;
    private TextView mTxtRebindPhone = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there reads from it.
        setContentView(R.layout.activity_bindphone_status);
        initView();
        initEvent();
    }

    private void initView() {
        setTitleText(getString(R.string.band_phone));
        mTxtViewBindStatusDesc = (TextView) findViewById(R.id.id_txt_phone_bind_description);
        if (mTxtViewBindStatusDesc != null) {
            String phone = getIntent().getStringExtra("bindphone");
            // Any extra value other than the empty string counts as bound, and the label shows the
            // description resource with the number appended.
            if(!"".equals(phone)){
                mTxtViewBindStatusDesc.setText(getResources().getString(R.string.bind_phone_description) +
                           phone);
                isBind = true;
            }
        }
        // Looked up whatever the description label holds, so it can still be hidden below.
        mViewUnbindPhone = findViewById(R.id.unbind_phone_txt);
        // With no bound number there is nothing to unbind, so the entry is set to GONE and its
        // click handler can never fire.
        if(!isBind){
            if (mTxtRebindPhone != null) {
                mTxtRebindPhone.setText(getString(R.string.band_phone));
            }
            mViewUnbindPhone.setVisibility(View.GONE);
        }
    }
    private void initEvent() {
        // Listeners are attached only to views that are non-null.
        if (mViewRebindPhone != null) {
            mViewRebindPhone.setOnClickListener(mClickListener);
        }
        if (mViewUnbindPhone != null) {
            mViewUnbindPhone.setOnClickListener(mClickListener);
        }
        // titleBack comes from BaseActivity; going back returns RESULT_CANCELED so the caller
        // knows nothing changed here.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneStatusActivity.this.setResult(RESULT_CANCELED);
                BindPhoneStatusActivity.this.finish();
            }
        });
    }

    /**
     * One shared listener serves both views; only the unbind view id triggers any action.
     */
    private View.OnClickListener mClickListener = new ClickListener();

    /**
     * Reached only from the dialog's confirm button. An empty user id means no one is logged in,
     * so the user is sent to login instead of the server being called.
     */
    protected void unbindphone() {
        // 获取userId
        String userId = UserConfig.getInstance(getApplicationContext())
                .getUserId();
        if (TextUtils.isEmpty(userId)) {
            // 没有登陆请重新登陆
            startActivity(new Intent(getApplicationContext(),
                    LoginActivity.class));
            Utils.getInstance().showTextToast("您还未登录，请登录!",
                    getApplicationContext());
            // Finishes this screen so that back from the login screen does not return to a status
            // page with no user.
            finish();
        } else {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            // The server identifies the account to unbind by the user id sent in the "id" body
            // field.
            params.addBodyParameter("id", userId);
            String url = "http://api.travelapp.example:5006/tutong/app/userAccount/RelieveBind";
            http.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBackChild() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            // A network failure only shows a toast; the local bind state is left
                            // untouched.
                            Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
                                    getApplicationContext());
                        }
                        @Override
                        public void onSuccess(
                                ResponseInfo<String> responseInfo,String responseStr) {
                            try {
                                // Parses responseInfo.result; the separate responseStr argument is
                                // not read.
                                JSONObject json = new JSONObject(
                                        responseInfo.result);
                                String resultCode = json
                                        .getString("resultCode");
                                LogUtil.i("APP", "解绑手机返回信息"+json.toString());
                                // "10000" is success, "9999" shows the server-failure toast, and
                                // "20012" reports that the account has no bound phone. Each
                                // handled code returns, so the fallback toast at the end appears
                                // only for other codes or bad JSON.
                                if ("10000".equals(resultCode)) {
                                    // 解绑成功
                                    UserConfig.getInstance(
                                            getApplicationContext())
                                            .setIsBindPhone("0");
                                    //清空本地用户绑定手机状态
                                    UserConfig.getInstance().setBandPhone("");
                                    // Persists both cleared values; without this save the flags
                                    // would hold only in memory.
                                    UserConfig
                                            .getInstance(
                                                    getApplicationContext())
                                            .save(getApplicationContext());
                                    // After unbinding, the user goes straight to
                                    // NewsRegisterActivity with type "bindphone" to bind a new
                                    // number. This screen finishes so back does not show the old
                                    // status.
                                    Intent intent = new Intent(
                                            BindPhoneStatusActivity.this,
                                            NewsRegisterActivity.class);
                                    intent.putExtra("type", "bindphone");
                                    startActivity(intent);
                                    BindPhoneStatusActivity.this.finish();
                                    Utils.getInstance().showTextToast(
                                            getString(R.string.unbind_success),
                                            getApplicationContext());
                                    return;
                                }
                                if("9999".equals(resultCode)){
                                    Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),
                                            getApplicationContext());
                                    return;
                                }
                                if("20012".equals(resultCode)){
                                    Utils.getInstance().showTextToast(getString(R.string.unbind_account_nobind),
                                            getApplicationContext());
                                    return;
                                }

                            } catch (JSONException e) {
                                // A parse error falls through to the generic server-failure toast
                                // below.
                                e.printStackTrace();
                            }
                            // Fallback for result codes not matched above and for JSON that failed
                            // to parse.
                            Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),
                                    getApplicationContext());
                            return;
                        }
                    });
        }
    }

    /**
     * Handles only unbind_phone_txt; clicks from any other view id are ignored.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.unbind_phone_txt:
                    // Unbinding is destructive, so it must be confirmed in a dialog before the
                    // request is sent.
                    CustomDialog.Builder builder = new CustomDialog.Builder(BindPhoneStatusActivity.this);
                    builder.setTitle(getResources().getString(R.string.unbind_phone_dialog_title));
                    builder.setMessage(getResources().getString(R.string.unbind_phone_dialog_content));
                    builder.setPositiveButton(getResources().getString(R.string.common_cormfir),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Dismisses the dialog before unbindphone, which can finish
                                    // the activity either by redirecting to login or after a
                                    // successful unbind.
                                    dialog.dismiss();
                                    unbindphone();
                                }
                            });
                    builder.setNegativeButton(getResources().getString(R.string.common_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    // A plain confirmation needs no text input, so the builder's edit field is
                    // hidden.
                    builder.setEditTextVisible(false);
                    builder.create().show();
                    break;
                default:
                    break;
            }

        }
    }
}
