/*
 * Help form where the user picks one of three fixed problem categories, may add remarks, and must
 * give a contact before anything is sent. The three rows act as a single choice: tapping one
 * highlights its icon, clears the other two, reveals the description area and stores the category
 * text in content. submitInfo posts the category, the remarks when present and the contact,
 * without a user id, behind a loading HUD. Success opens a dialog whose button finishes the
 * activity. Back navigation cancels any pending toast before leaving.
 */
package com.lanvotia.sameway.activity.mine.setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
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

//帮助与反馈页面
public class HelpFeedbackActivity extends BaseActivity {

    private TextView titleText;
    private EditText questionText, contactText;
    private Button send;
    private RelativeLayout rl1, rl2, rl3;
    private ImageView iv1, iv2, iv3;
    private LinearLayout lldescribe;
    /**
     * Null until a category row is tapped. It is sent as the "content" parameter and checked
     * before sending.
     */
    String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpfeedback);
        initView();
        initEvent();
    }

    public void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("帮助与反馈");
        // titleBack is not declared in this class, so it is the field provided by BaseActivity.
        titleBack = (TextView) findViewById(R.id.title_back);
        questionText = (EditText) findViewById(R.id.help_question);
        contactText = (EditText) findViewById(R.id.help_contact);
        send = (Button) findViewById(R.id.btn_send);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        lldescribe = (LinearLayout) findViewById(R.id.help_lldescribe);
    }

    public void initEvent() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed cancels a pending toast before the activity closes.
                onBackPressed();
                finish();
            }
        });

        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row sets its own icon to the blue circle and the other two to the plain
                // one, so only the last tapped row looks selected. content then holds that row's
                // text.
                iv1.setBackgroundResource(R.drawable.icon_edit_circle_blue);
                iv2.setBackgroundResource(R.drawable.icon_edit_circle);
                iv3.setBackgroundResource(R.drawable.icon_edit_circle);
                lldescribe.setVisibility(View.VISIBLE);
                content = "我无法登录";
            }
        });
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv1.setBackgroundResource(R.drawable.icon_edit_circle);
                iv2.setBackgroundResource(R.drawable.icon_edit_circle_blue);
                iv3.setBackgroundResource(R.drawable.icon_edit_circle);
                lldescribe.setVisibility(View.VISIBLE);
                content = "我收不到短信验证码";
            }
        });
        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv1.setBackgroundResource(R.drawable.icon_edit_circle);
                iv2.setBackgroundResource(R.drawable.icon_edit_circle);
                iv3.setBackgroundResource(R.drawable.icon_edit_circle_blue);
                lldescribe.setVisibility(View.VISIBLE);
                content = "我遇到了其他问题";
            }
        });
        //提交帮助反馈
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = questionText.getText().toString().trim();
                String contact = contactText.getText().toString().trim();
                // 必须先选择问题类型
                if (TextUtils.isEmpty(content)) {
                    Utils.getInstance().showTextToast("请选择您所遇到的问题！",HelpFeedbackActivity.this);
                }else {
                    // 联系方式不能为空
                    if (TextUtils.isEmpty(contact)) {
                        Utils.getInstance().showTextToast("请填写您的联系方式！",HelpFeedbackActivity.this);
                    } else {
                        // The network is checked before any request, so no loading HUD appears
                        // while offline.
                        if (!CommonUtils.isNetworkAvailable(HelpFeedbackActivity.this)) {
                            Utils.getInstance().showTextToast(getString(R.string.error_network), getApplicationContext());
                        } else {
                            submitInfo(question,contact);
                        }
                    }
                }

            }
        });
    }

    // 提交意见给服务器
    private void submitInfo(String question,String phone) {

        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // content is read from the field, not passed in, so it is the category tapped last.
        params.addBodyParameter("content", content);
        // When the remarks are empty, the parameter is left out entirely rather than sent as an
        // empty value.
        if (!TextUtils.isEmpty(question)) {
            params.addBodyParameter("additionalRemarks",question );
        }
        params.addBodyParameter("contactWay", phone);

        SimpleHUD.showLoadingMessage(HelpFeedbackActivity.this, "请稍候...", false);
        String url = "http://api.travel.example:5006/service/app/helpFeedback/insertHelpFeedback?";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String responseText) {
                SimpleHUD.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + json);
                    if ("10000".equals(resultCode)) {
                        // Success shows a dialog instead of a toast, and the activity stays open
                        // until its button is pressed.
                        showDialog();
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
                // Reached for unknown codes or an unparsable reply.
                Utils.getInstance().showTextToast("提交失败，请重试", getApplicationContext());
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                SimpleHUD.dismiss();
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
            }

        });

    }

    /**
     * 提交成功提示dialog
     */
    private void showDialog() {
        // Built from toastshow_dialog with one confirm button. An AlertDialog is cancelable by
        // default, so dismissing it with the back key leaves this activity open.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        final View view = LayoutInflater.from(this).inflate(R.layout.toastshow_dialog, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView message = (TextView) view.findViewById(R.id.message);
        title.setText("提交成功");
        message.setText("你的反馈信息已提交，我们会尽快联系你");
        Button query = (Button) view.findViewById(R.id.confirm_btn);

        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The dialog is closed first, then the activity finishes, which ends the flow
                // after a successful submit.
                HelpFeedbackActivity.this.finish();
            }
        });

        dialog.setView(view);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Follows the same steps as the standard Activity dispatch: ACTION_DOWN reports user
        // interaction, the window gets the event first, and onTouchEvent handles it only when the
        // window does not.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onUserInteraction();
        }
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Cancels a pending toast before leaving so it does not linger over the next screen.
        Utils.getInstance().cancelToast();
        super.onBackPressed();
    }

}
