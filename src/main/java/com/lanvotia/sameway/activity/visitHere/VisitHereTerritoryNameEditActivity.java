/*
 * Lets the user rename a territory, which can be done only once. The screen fills the edit box
 * with the name passed in by the launching Intent. Tapping the title-bar confirm button checks the
 * trimmed text and asks for confirmation in a dialog, and only then sends the new name with a POST
 * request. On a success result code it returns the name to the caller through setResult, announces
 * the change by a "changefildname" broadcast and by an EventBus map post, and finishes. The
 * territory id read in initData is kept in a field because the network callback needs it later.
 */
package com.lanvotia.sameway.activity.visitHere;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:修改领地名称
 */
public class VisitHereTerritoryNameEditActivity extends BaseActivity {
    private EditText visithere_territory_et_name;
    private Intent intent;
    /**
     * Replaced in initData by the "territoryId" extra, or by null if the extra is absent. It is
     * sent as the request's "id" and is included in both change notifications.
     */
    private String curTerritoryId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visithere_territory_nameedit);
        // initView has to run before initData, because initData writes into the EditText that
        // initView looks up. initEvent then adds the listener to titleNext, which BaseActivity
        // supplies.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        visithere_territory_et_name = (EditText) findViewById(R.id.visithere_territory_et_name);
    }

    private void initData() {
        setTitleText("修改领地名称");
        titleNext.setText("确定");
        titleNext.setVisibility(View.VISIBLE);
        // Keeps the launching Intent so the success callback can put the new name into it and
        // return it through setResult.
        intent = getIntent();
        curTerritoryId = intent.getStringExtra("territoryId");
        String territoryName = intent.getStringExtra("territoryName");
        // Changing a null or empty extra to "" lets setSelection call length() safely. The cursor
        // ends up after the prefilled text.
        if (TextUtils.isEmpty(territoryName)) {
            territoryName = "";
        }
        visithere_territory_et_name.setText(territoryName);
        visithere_territory_et_name.setSelection(territoryName.length());
    }

    private void initEvent() {
        titleNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a name made only of spaces counts as empty. The length limit
                // counts chars of the trimmed text, so an 8-character name passes and a
                // 9-character one gets the "no more than 8" toast.
                final String territoryName = visithere_territory_et_name.getText().toString().trim();
                if (TextUtils.isEmpty(territoryName)) {
                    // 领地名称不能为空
                    Utils.getInstance().showTextToast("领地名称不能为空", VisitHereTerritoryNameEditActivity.this.getApplicationContext());
                } else if (territoryName.length() > 8) {
                    // 领地名称不多于8个字
                    Utils.getInstance().showTextToast("领地名称不多于8个字", VisitHereTerritoryNameEditActivity.this.getApplicationContext());
                } else {
                    //弹出选择提示dialog
                    showOnlyOneDialog(territoryName);
                }
            }
        });
    }

    /**
     * 更新领地名称
     */
    private void updateTerritoryName(final String territoryName) {
        /**
         * 更新领地名称  请求参数：id + userId + territoryName
         */
        HttpUtilsSign http = new HttpUtilsSign();
        // The three values go out as form body parameters of the POST.
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", curTerritoryId);
        params.addBodyParameter("userId", UserConfig.getInstance(getApplicationContext()).getUserId());
        params.addBodyParameter("territoryName", territoryName);
        String url = "http://api.service.example:5006/service/app/userTerritoryRecord/updateTerritoryName";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.getInstance().showTextToast("网络异常", VisitHereTerritoryNameEditActivity.this.getApplicationContext());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String responseString) {
                try {
                    // getString throws JSONException when either key is missing. The catch block
                    // only prints the stack trace, so the user sees no toast and the screen stays
                    // open.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    String resultMsg = json.getString("resultMsg");
                    LogUtil.i("sameway", "searchTerritoryInfo json = " + json);
                    // Only "10000" counts as success. Any other code shows the server's resultMsg
                    // and keeps the screen open so the user can try again.
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast(resultMsg, VisitHereTerritoryNameEditActivity.this.getApplicationContext());
                        // setResult has to come before finish, so the caller's onActivityResult
                        // gets RESULT_OK with the new name under "data".
                        intent.putExtra("data", territoryName);
                        setResult(RESULT_OK, intent);

                        //发送广播，通知领地名称已修改
                        Intent cintent = new Intent();
                        cintent.setAction("changefildname");
                        cintent.putExtra("changefildname", territoryName);
                        cintent.putExtra("changefildid", curTerritoryId);
                        sendBroadcast(cintent);

                        //通过 EventBus 通知领地名称已修改
                        Map<String, String> data = new HashMap<>();
                        data.put("changefildname", territoryName);
                        data.put("changefildid", curTerritoryId);
                        EventBus.getDefault().post(data);
                        LogUtil.i("devB", "修改领地名称发送广播");

                        finish();
                    } else {
                        Utils.getInstance().showTextToast(resultMsg, VisitHereTerritoryNameEditActivity.this.getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the positive button starts the request. Each button dismisses the dialog first, and
     * cancelling sends nothing.
     */
    private void showOnlyOneDialog(final String territoryName) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("领地名称只能修改一次，确定修改吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                updateTerritoryName(territoryName);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setEditTextVisible(false);
        builder.create().show();
    }
}
