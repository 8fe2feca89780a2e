/*
 * Settings screen for another user's profile, driven entirely by Intent extras. onCreate reads
 * friendId, oldname, friendStata, isBlack and isBlockUser into fields; initView draws the toggle
 * icons from them, and initEvent wires clicks that either open other screens or POST to the
 * block/black endpoints through HttpUtilsSign. Each successful server reply flips isBlack or
 * isBlockUser and redraws the matching toggle, so those two ints are what both icons follow.
 * onBackPressed hands the final flags back to the caller with RESULT_OK, and the remark edit
 * round-trips through request code 2 to update markername.
 */
package com.lanvotia.sameway.activity.mine.myhomepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.ReportActivity;
import com.lanvotia.sameway.activity.mine.updateinfo.EditInfoActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreSettingActivity extends BaseActivity {

    private Context context;
    private TextView report, dyn_close, addblack, markername;
    private LinearLayout setmarker;
    private View marker_line;
    /**
     * Both start as empty strings, but onCreate overwrites them with getStringExtra, so they can
     * be null when the extra is absent; later TextUtils.isEmpty checks treat null and empty alike.
     */
    private String friendId = "", oldname = "";
    /**
     * "0" hides the remark row and any other value shows it; addBlack turns a "1" back into "0"
     * after a successful blacklist.
     */
    private String friendStata = "0";

    /**
     * 0 means not blacklisted and shows slide_close; it becomes 1 after a successful insert, and
     * the value is returned to the caller on back.
     */
    private int isBlack = 0;
    /**
     * Same 0/1 convention for whether this user's dynamics are shielded; the click handler picks
     * shieldDyc or getRelieveShieldDyc from it.
     */
    private int isBlockUser = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_moresetting);
        Intent intent = getIntent();
        this.friendId = intent.getStringExtra("friendId");
        this.oldname = intent.getStringExtra("oldname");
        // Defaults to "0" only when the extra is missing, so an opener that never passes
        // friendStata gets the remark row hidden.
        this.friendStata = intent.hasExtra("friendStata") ? intent.getStringExtra("friendStata") : "0";
        this.isBlack = intent.getIntExtra("isBlack", 0);
        this.isBlockUser = intent.getIntExtra("isBlockUser", 0);

        // initView must run first, because initEvent attaches listeners to the views it looks up.
        initView();
        initEvent();
    }

    private void initView() {
        setTitleText("资料设置");
        report = (TextView) findViewById(R.id.report);
        dyn_close = (TextView) findViewById(R.id.dyncim_close);
        addblack = (TextView) findViewById(R.id.addtoblack);
        setmarker = (LinearLayout) findViewById(R.id.setmarker);
        markername = (TextView) findViewById(R.id.marker_name);
        marker_line = findViewById(R.id.marker_line);

        // With friendStata "0" both the remark row and its divider are hidden, so the setmarker
        // click listener added later cannot be reached.
        if ("0".equals(friendStata)) {
            setmarker.setVisibility(View.GONE);
            marker_line.setVisibility(View.GONE);
        } else {
            // The remark is looked up by friendId through CommonUtils.handlRemark; a null or empty
            // result leaves the label blank, which the setmarker click later treats as "use
            // oldname".
            String remarkName = CommonUtils.handlRemark(friendId);
            if (!TextUtils.isEmpty(remarkName)) {
                markername.setText(remarkName);
            } else {
                markername.setText("");
            }
        }

        // Icons mirror the flags: 0 draws slide_close on the right, anything else slide_open. The
        // network callbacks redraw the same pair, so the icon and its flag stay in step.
        if (isBlockUser == 0) {
            dyn_close.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
        } else {
            dyn_close.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
        }
        if (isBlack == 0) {
            addblack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
        } else {
            addblack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
        }
    }

    private void initEvent() {
        // titleBack comes from BaseActivity; routing it through onBackPressed makes the title
        // arrow also return the flags as a result.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReportActivity.class);
                // ReportActivity receives activityType "3" together with the id of the user being
                // reported.
                intent.putExtra("activityType", "3");
                intent.putExtra("friendId", friendId);
                startActivity(intent);
            }
        });

        setmarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditInfoActivity.class);
                intent.putExtra("friendId", friendId);
                intent.putExtra("oper", 2);
                // Sends the trimmed current remark, or oldname when the label is blank. For
                // example, an empty label with oldname "Tom" opens the editor prefilled with
                // "Tom". Request code 2 is matched in onActivityResult.
                intent.putExtra("data", TextUtils.isEmpty(markername.getText().toString().trim()) ? oldname : markername.getText().toString().trim());
                startActivityForResult(intent, 2);
            }
        });

        dyn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The direction comes from the current flag, and the flag changes only after a
                // successful reply, so a failed request leaves the toggle where it was.
                if (isBlockUser == 0) {
                    shieldDyc();
                } else {
                    getRelieveShieldDyc();
                }
            }
        });

        addblack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blacklisting goes through a confirmation dialog first, while removal is sent at
                // once.
                if (isBlack == 0) {   //加入黑名单
                    showExitDialog();
                } else {   //解除黑名单
                    getRelieveBlack();
                }
            }
        });
    }

    /**
     * 屏蔽动态
     */
    private void shieldDyc() {
        // Nothing is sent when friendId is null or empty. Both ids go as POST body fields, and the
        // reply is parsed as JSON carrying a resultCode string.
        if (!TextUtils.isEmpty(friendId)) {
            HttpUtilsSign utils = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            params.addBodyParameter("otherUserId", friendId);
            params.addBodyParameter("currentUserId", UserConfig.getInstance(context).getUserId());
            String url = "http://api.example:5006/tutong/app/byBlockOfUser/insertBlockUser";
            utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        // getString throws JSONException when resultCode is missing; the catch
                        // only prints the trace, so the flag and icon stay unchanged.
                        String resultCode = json.getString("resultCode");
                        LogUtil.i("sameway", "resultCode=" + json.toString());
                        // Only this code counts as success. It sets isBlockUser to 1, swaps the
                        // icon and broadcasts "DYNAMIC_SHIELD" with the friend id for any
                        // registered receiver. The other listed codes only show a toast, and
                        // unlisted codes do nothing.
                        if ("10000".equals(resultCode)) {
                            Utils.getInstance().showTextToast("屏蔽成功!", getApplicationContext());
                            isBlockUser = 1;
                            dyn_close.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
                            Intent intent = new Intent("DYNAMIC_SHIELD");
                            intent.putExtra("friend", friendId);
                            sendBroadcast(intent);
                        } else if ("9999".equals(resultCode)) {
                            Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
                        } else if ("10001".equals(resultCode)) {
                            Utils.getInstance().showTextToast("无此用户!", getApplicationContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 解除屏蔽动态
     */
    private void getRelieveShieldDyc() {
        // Sends the same two fields as shieldDyc to the delete endpoint. Success resets
        // isBlockUser to 0 and redraws slide_close, with no broadcast.
        HttpUtilsSign utils = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("otherUserId", friendId);
        params.addBodyParameter("currentUserId", UserConfig.getInstance(context).getUserId());
        String url = "http://api.example:5006/tutong/app/byBlockOfUser/deleteBlockUser";
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + json);
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("解除成功！", context);
                        isBlockUser = 0;
                        dyn_close.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);

                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showExitDialog() {
        // Only the positive button calls addBlack, after dismissing the dialog, so cancelling
        // leaves isBlack at 0.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setRl_message_height(1);
        customBuilder.setTitle("提示").setMessage("1.无法聊天\n2.屏蔽对方动态\n3.双方自动取消关注\n4.对方无法评论你发布的内容\n5.对方无法报名你发布的活动")

                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        addBlack();
                    }
                })

                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        customBuilder.setEditTextVisible(false);
        customBuilder.create().show();
    }

    /**
     * 加入黑名单
     */
    private void addBlack() {
        // Same guard and request shape as shieldDyc, posted to the blacklist insert endpoint.
        if (!TextUtils.isEmpty(friendId)) {
            String myId = UserConfig.getInstance(context).getUserId();
            HttpUtilsSign utils = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            params.addBodyParameter("otherUserId", friendId);
            params.addBodyParameter("currentUserId", myId);
            String url = "http://api.example:5006/tutong/app/byBlockOfUser/insertBlackUser";
            utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String resultCode = json.getString("resultCode");
                        LogUtil.i("sameway", "resultCode=" + json.toString());
                        if ("10000".equals(resultCode)) {
                            Utils.getInstance().showTextToast("新增黑名单成功!", getApplicationContext());
                            // Besides flipping the flag and icon, a friend (friendStata "1") is
                            // set to "0" and its entry is removed from
                            // SameWayApplication.staticUserRemarkMap, so no remark stays cached
                            // for that id.
                            isBlack = 1;
                            addblack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
                            if (friendStata.equals("1")) {
                                friendStata = "0";
                                SameWayApplication.staticUserRemarkMap.remove(friendId);
                            }
                        } else if ("9991".equals(resultCode)) {
                            Utils.getInstance().showTextToast("此用户已被拉黑!", getApplicationContext());
                        } else if ("9999".equals(resultCode)) {
                            Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
                        } else if ("9888".equals(resultCode)) {
                            Utils.getInstance().showTextToast("不能将小同加入黑名单", getApplicationContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 解除黑名单
     */
    private void getRelieveBlack() {
        // Posts the same fields to the blacklist delete endpoint, without asking for confirmation.
        HttpUtilsSign utils = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("otherUserId", friendId);
        params.addBodyParameter("currentUserId", UserConfig.getInstance(context).getUserId());
        String url = "http://api.example:5006/tutong/app/byBlockOfUser/deleteBlackUser";
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "黑名单解除：resultCode=" + json);
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("解除黑名单成功！", context);
                        isBlack = 0;
                        addblack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
                        // Besides resetting the flag and icon, posts the plain string
                        // "RELIEVE_BLACK" on the default EventBus for any subscriber that accepts
                        // String events.
                        EventBus.getDefault().post("RELIEVE_BLACK");
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both flags go into the result so the opening screen can update its own state; setResult
        // runs before finish so the caller receives them.
        Intent intent = new Intent();
        intent.putExtra("isBlack", isBlack);
        intent.putExtra("isBlockUser", isBlockUser);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 from the remark editor with RESULT_OK updates the label, using its
        // "newMarker" extra; a cancelled edit keeps the old text.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            markername.setText(data.getStringExtra("newMarker"));
        }
    }
}
