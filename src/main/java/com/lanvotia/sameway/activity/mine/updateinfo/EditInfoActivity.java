/*
 * Edits one of three values on a single screen: the user's nickname, the user's sign, or a remark
 * name for a friend, chosen by the "oper" extra. onCreate reads oper, the current value from
 * "data" and an optional friendId. initView shows either the single-line or the multi-line editor
 * and fills it in, and the save button checks the text and then posts to one of three endpoints.
 * On success each path updates local state (UserConfig or SameWayApplication.staticUserRemarkMap),
 * puts the new value into the Intent the screen was started with, returns RESULT_OK and finishes.
 */
package com.lanvotia.sameway.activity.mine.updateinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;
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

/***
 * 修改昵称、交友宣言和备注名
 *
 */
public class EditInfoActivity extends BaseActivity {
    /**
     * These are the accepted values of the "oper" extra. Any other value matches no branch, so
     * initView sets no title or text and save does nothing.
     */
    public static final int CHANGE_NICKNAME = 0;
    public static final int CHANGE_QIANMING = 1;
    public static final int CHANGE_MARKERNAME = 2;

    private EditText singleline_et;
    private EditText mul_et;

    private LinearLayout singleline_ll;
    private TextView mul_count;
    private ImageButton clear;

    private TextView save;

    /**
     * Stays -1 only when the "oper" extra is absent, which leaves the screen inert.
     */
    private int operation = -1;
    /**
     * Overwritten in onCreate with the "data" extra. initView calls length() on it in every
     * branch, so the caller must supply it for all three operations.
     */
    private String oldData = "";
    private RelativeLayout mul_rl;
    /**
     * Empty when no "friendId" extra is given; only the remark-name path sends it.
     */
    private String friendId = "";

    private Context context;
    /**
     * The launching Intent, kept so the success callbacks can add the new value to it and return
     * it through setResult.
     */
    Intent in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_editinfo);
        context = this;
        in = getIntent();
        operation = in.getIntExtra("oper", -1);
        oldData = in.getStringExtra("data");
        friendId = in.hasExtra("friendId") ? in.getStringExtra("friendId") : "";
        initView();
        initEvent();
    }

    private void initView() {
        singleline_et = (EditText) findViewById(R.id.single_line_et);
        mul_et = (EditText) findViewById(R.id.mul_line_et);
        singleline_ll = (LinearLayout) findViewById(R.id.single_line);
        mul_count = (TextView) findViewById(R.id.mul_count);
        clear = (ImageButton) findViewById(R.id.single_line_close);
        save = (TextView) findViewById(R.id.title_next);
        mul_rl = (RelativeLayout) findViewById(R.id.mul_rl);

        save.setText("保存");

        if (operation == CHANGE_NICKNAME) {
            setTitleText("修改昵称");
            singleline_ll.setVisibility(View.VISIBLE);
            mul_rl.setVisibility(View.GONE);

            // The nickname is cut to its first 8 characters to match the save check: "abcdefghij"
            // is shown as "abcdefgh", while "abc" is shown unchanged.
            oldData = oldData.length() > 8 ? oldData.substring(0, 8) : oldData;
            singleline_et.setText(oldData);
            // The cursor is placed after the prefilled text.
            singleline_et.setSelection(oldData.length());
        } else if (operation == CHANGE_QIANMING) {
            setTitleText("交友宣言");
            singleline_ll.setVisibility(View.GONE);
            mul_rl.setVisibility(View.VISIBLE);

            mul_et.setText(oldData);
            // The counter shows the current length over 50. A 12-character sign shows "12/50", and
            // this counter text is the only place 50 appears in this code.
            mul_count.setText(oldData.length() + "/50");

            mul_et.setSelection(oldData.length());
        } else if (operation == CHANGE_MARKERNAME) {
            setTitleText("设置备注名");
            singleline_ll.setVisibility(View.VISIBLE);
            mul_rl.setVisibility(View.GONE);

            // The remark name is prefilled without truncation, even though saving it rejects more
            // than 8 characters.
            singleline_et.setText(oldData);
            singleline_et.setSelection(oldData.length());
        }
    }

    private void initEvent() {
        mul_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The counter is refreshed on every edit of the multi-line field, so it always
                // shows the current length.
                mul_count.setText(s.length() + "/50");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clear button only empties the single-line editor, which both the nickname
                // and remark paths use.
                singleline_et.setText("");
            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (operation == CHANGE_NICKNAME) {
                    // The text is trimmed before both checks, so "  ab  " is saved as "ab" and
                    // spaces alone count as empty.
                    String name = singleline_et.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(EditInfoActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
                    } else if (name.length() > 8) {
                        Toast.makeText(EditInfoActivity.this, R.string.nick_tolength, Toast.LENGTH_SHORT).show();
                    } else {
                        updateUserInfoNickName(name);
                    }
                } else if (operation == CHANGE_QIANMING) {
                    String content = mul_et.getText().toString().trim();
                    // A sign that is empty after trimming is refused and never sent.
                    if (!TextUtils.isEmpty(content)) {
                        updateUserSign(content);
                    } else {
                        Toast.makeText(EditInfoActivity.this, "简介不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else if (operation == CHANGE_MARKERNAME) {
                    String name = singleline_et.getText().toString().trim();
                    // Unlike the nickname, an empty remark is allowed; sending it removes the
                    // stored remark in setMarkerName.
                    if (name.length() > 8) {
                        Toast.makeText(EditInfoActivity.this, R.string.nick_tolength, Toast.LENGTH_SHORT).show();
                    } else {
                        setMarkerName(name, friendId);

                    }
                }
            }
        });
    }

    /**
     * Posts the remark for friendId on behalf of the current user. Local state changes only on
     * resultCode 10000; 10001 shows a toast, and any other code or a parse error does nothing.
     */
    private void setMarkerName(final String name, final String friendId) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",
                UserConfig.getInstance(context).getUserId());
        params.addBodyParameter("friendId", friendId);
        params.addBodyParameter("nickNameRemark", name);
        String url = "http://api.appserver.example:5006/tutong/app/friendRelation/updateNickNameRemark";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {


                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String result) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // optInt with a default of -1, so a missing or non-numeric code
                            // matches neither branch and the screen stays open.
                            int resultCode = json.optInt("resultCode", -1);
                            LogUtil.i("chenyl", "result=" + json);
                            if (resultCode == 10000) {
                                // An empty remark removes the friend's entry from the shared map;
                                // otherwise the new name replaces it.
                                if (name.trim().isEmpty()) {
                                    SameWayApplication.staticUserRemarkMap.remove(friendId);
                                } else {
                                    SameWayApplication.staticUserRemarkMap.put(friendId, name);
                                }
                                Toast.makeText(EditInfoActivity.this.context, "设置成功", Toast.LENGTH_SHORT).show();
                                // The broadcast carries only the "action_remark" action, so
                                // receivers must read the new value from staticUserRemarkMap.
                                sendBroadcast(new Intent("action_remark"));
                                if (in != null) {
                                    // The caller gets the new remark under "newMarker"; an empty
                                    // string means the remark was removed.
                                    in.putExtra("newMarker", name);
                                    setResult(RESULT_OK, in);
                                }
                                finish();
                            } else if (resultCode == 10001) {
                                Toast.makeText(EditInfoActivity.this.context, "不是好友", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
    }

    /**
     * 修改个人名称
     */
    public void updateUserInfoNickName(final String nickName) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // The nickname is sent with the current user's id as "id".
        params.addBodyParameter("id", UserConfig.getInstance().getUserId());
        params.addBodyParameter("nickName", nickName);
        String url = "http://api.appserver.example:5006/tutong/app/userInfo/updateUserInfoNickName";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), EditInfoActivity.this.context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String s) {
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + resultCode);
                    LogUtil.i("sameway", "json=" + json);
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("修改成功!", EditInfoActivity.this.context);
                        // The nickname is set and then saved, so the change is both in memory and
                        // persisted before the result is returned.
                        UserConfig.getInstance(EditInfoActivity.this.context).setNickName(nickName);
                        UserConfig.getInstance(EditInfoActivity.this.context).save(EditInfoActivity.this.context);
                        // The result is set on the launching Intent with "newName"; finish() runs
                        // only for code "10000", so any other reply keeps the editor open.
                        if (in != null) {
                            in.putExtra("newName", nickName);
                            setResult(RESULT_OK, in);
                        }
                        finish();
                    } else if ("9998".equals(resultCode)) {
                        Utils.getInstance().showTextToast("参数错误!", EditInfoActivity.this.context);
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), EditInfoActivity.this.context);
                    } else if ("10001".equals(resultCode)) {
                        Utils.getInstance().showTextToast("无此用户!", EditInfoActivity.this.context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 我的签名
     */
    public void updateUserSign(final String sign) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", UserConfig.getInstance().getUserId());
        params.addBodyParameter("sign", sign);
        String url = "http://api.appserver.example:5006/tutong/app/userInfo/updateUserSign";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), EditInfoActivity.this.context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + resultCode);
                    LogUtil.i("sameway", "json=" + json);
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("修改成功！", EditInfoActivity.this.context);
                        // The sign is updated in UserConfig and saved, as the nickname path does.
                        UserConfig.getInstance(EditInfoActivity.this.context).setSign(sign);
                        UserConfig.getInstance(EditInfoActivity.this.context).save(EditInfoActivity.this.context);
                        if (in != null) {
                            in.putExtra("newSign", sign);
                            setResult(RESULT_OK, in);
                        }
                        // This local Intent hides the field in. The result was already set on the
                        // field above, so this broadcast carries only the "chenge_own_sign" action
                        // and the "newsign" extra.
                        Intent in = new Intent();
                        in.setAction("chenge_own_sign");
                        in.putExtra("newsign", sign);
                        sendBroadcast(in);
                        // The screen finishes only after both the result and the broadcast are
                        // sent, and only on "10000".
                        finish();
                    } else if ("9998".equals(resultCode)) {
                        Utils.getInstance().showTextToast("参数错误！", EditInfoActivity.this.context);
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), EditInfoActivity.this.context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The soft keyboard is hidden when the screen is destroyed, using the save view as the
        // view argument.
        Utils.getInstance().hideSoftKeyboard(save, this);
    }

}
