/*
 * Lets a logged-in user post a new topic in the category given by the launching intent's "type"
 * extra. onCreate binds the views, reads the stored user id and the type (which picks the title),
 * then wires the title-bar button. A click checks login and a 4–25 character name before calling
 * send, which posts userId, topicName, anonymityState and type while a loading HUD is shown.
 * isSending blocks repeat submits until a response or failure arrives. On result code 10000 the
 * activity finishes and broadcasts a SEND_TIPIC_TYPE intent carrying the type.
 */
package com.lanvotia.sameway.activity.square.mysterycircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.TbTopicVo;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicSendActivity extends BaseActivity {
    /**
     * Action string of the broadcast sent after a successful post; receivers filter on it and read
     * its "type" extra.
     */
    public static final String SEND_TIPIC_TYPE = "SEND_TIPIC_TYPE";
    private TextView titleNext;
    private CheckBox topic_anonymous;
    private EditText topic_content;
    private String userId;
    /**
     * Category code from the launching intent, forwarded unchanged to the server and in the
     * success broadcast; getStringExtra returns null when the extra is absent, replacing this "".
     */
    private String type = "";
    /**
     * Set true just before send and reset in onFailure and on both exit paths of onSuccess, so a
     * second tap during a request only shows a toast.
     */
    private boolean isSending = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_send_topic);
        // initView must run before initEvent because the click listener is attached to titleNext,
        // which initView looks up.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        this.titleNext = (TextView) findViewById(R.id.title_next);
        titleNext.setVisibility(View.VISIBLE);
        titleNext.setText("发布");
        this.topic_anonymous = (CheckBox) findViewById(R.id.topic_anonymous);
        this.topic_content = (EditText) findViewById(R.id.topic_content);
    }

    private void initData() {
        this.userId = UserConfig.getInstance(getApplicationContext()).getUserId();


        // Only "1" to "4" set a title here; any other value, including null, leaves the title
        // untouched but is still sent as the type.
        this.type = getIntent().getStringExtra("type");
        if ("1".equals(this.type)) {
            setTitleText("情感-发起话题");
        } else if ("2".equals(this.type)) {
            setTitleText("八卦爆料-发起话题");
        } else if ("3".equals(this.type)) {
            setTitleText("职场-发起话题");
        } else if ("4".equals(this.type)) {
            setTitleText("培训招聘-发起话题");
        }
    }

    private void initEvent() {
        titleNext.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String name = topic_content.getText().toString();
                // Server flag: "1" when the box is checked (anonymous), "2" otherwise.
                String anonymityState;
                if (topic_anonymous.isChecked()) {
                    anonymityState = "1";
                } else {
                    anonymityState = "2";
                }

                // Checks run in order and only the first failing one shows its toast: login, then
                // non-empty name, then length, then the in-flight guard.
                if (TextUtils.isEmpty(userId)) {
                    Utils.getInstance().showTextToast("您还未登录", getApplicationContext());
                } else if (TextUtils.isEmpty(name)) {
                    Utils.getInstance().showTextToast("请填写话题名称", getApplicationContext());
                } else if (name.length() >= 4 && name.length() <= 25) {
                    if (isSending) {
                        Utils.getInstance().showTextToast("正在发布...", getApplicationContext());
                    } else {
                        isSending = true;
                        send(name, anonymityState);
                    }
                } else {
                    Utils.getInstance().showTextToast("话题名称为4-25个字", getApplicationContext());
                }
            }
        });
    }

    /**
     * 创建秘密圈的话题
     *
     * @param topicName        话题名称
     * @param anonymityState   是否是匿名发布，1：是 2：否
     */
    private void send(final String topicName, final String anonymityState) {
        final HttpUtilsSign httpUtilsSign = new HttpUtilsSign();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userId", userId);
        requestParams.addBodyParameter("topicName", topicName);
        requestParams.addBodyParameter("anonymityState", anonymityState);
        requestParams.addBodyParameter("type", type);

        // Dismissed in both callbacks and again in onDestroy.
        SimpleHUD.showLoadingMessage(this, "正在发布...", false);
        String url = "http://api.server.example:5006/tutong/app/tbTopic/insertTbTopic";
        httpUtilsSign.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBackChild() {

            public void onFailure(HttpException arg0, String arg1) {
                isSending = false;
                SimpleHUD.dismiss();
            }

            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                SimpleHUD.dismiss();
                try {
                    // The body must be JSON with a resultCode; a parse error or missing key jumps
                    // to the catch and ends in the generic failure toast below.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String resultCode = jsonObject.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + jsonObject);
                    if ("10000".equals(resultCode)) {
                        String topicId = "";
                        String userPhotoId = "";
                        // Both ids stay "" unless "result" holds a "topicId"; in that case
                        // "headIcon" must also be present, or the JSONException lands in the
                        // catch.
                        if (jsonObject.has("result")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            if (result.has("topicId")) {
                                topicId = result.getString("topicId");// 话题ID
                                userPhotoId = result.getString("headIcon");// 用户头像ID
                            }
                        }
                        // finish() only schedules teardown, so the toast and broadcast below still
                        // run; the return skips the generic failure toast at the end.
                        finish();
                        Utils.getInstance().showTextToast("发布话题成功", getApplicationContext());
                        Intent intent = new Intent(SEND_TIPIC_TYPE);
                        intent.putExtra("type", type);
                        sendBroadcast(intent);
                        isSending = false;
                        return;
                    }
                    // Any code other than 10000 ends below with isSending reset and the generic
                    // failure toast; 9999 and 30005 show their own toast first.
                    if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
                    }
                    if ("30005".equals(resultCode)) { //不是空乘人员不能发布话题
                        Utils.getInstance().showTextToast("不是空乘人员不能发布话题!", getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isSending = false;
                Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
            }
        });
    }

    /**
     * Builds a TbTopicVo for a just-created topic: anonymous posts ("1") take the photo id from
     * the response, others the stored photo URL; counts start at "0", the description is empty and
     * the create time is now, formatted by SimpleFormat style 7.
     */
    private TbTopicVo getTopic(String topicName, String anonymityState, String topicId, String userPhotoId) {
        TbTopicVo topic = new TbTopicVo();
        UserDB userDB = new UserDB();
        userDB.setUserId(userId);
        if ("1".equals(anonymityState)) {
            userDB.setUserPhotoId(userPhotoId);
        } else {
            userDB.setUserPhotoId(UserConfig.getInstance(getApplicationContext()).getUserPhotoUrl());
        }
        topic.setUserInfo(userDB);
        topic.setCreateTime(Utils.getInstance().SimpleFormat(new Date(), 7));
        topic.setTopicName(topicName);
        topic.setTopicDescription("");
        topic.setAnonymityState(anonymityState);
        topic.setTopicId(topicId);
        topic.setBrowseNumber("0");
        topic.setPasterNumber("0");
        topic.setType(type);
        return topic;
    }

    /**
     * Closes a HUD still showing if the activity is destroyed while a request is pending.
     */
    protected void onDestroy() {
        super.onDestroy();
        SimpleHUD.dismiss();
    }
}
