/*
 * Shows a masked identity-card number and lets the user unbind it after confirming in a dialog.
 * The number arrives as the IdentityNo extra. The button opens a confirm dialog whose positive
 * button posts the unbind request. On server code 10000 the screen returns result 1001 and
 * finishes, and the status screen turns that code into the unverified state. initView must run
 * before initData because initData writes into the number label.
 */
package com.lanvotia.sameway.activity.mine.identityauthentication;

import android.app.Dialog;
import android.app.ProgressDialog;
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

/**
 * @deprecated 此页面作废
 * 
 */
@Deprecated
public class IdentityStatusActivity extends BaseActivity {

	/**
	 * Created in initView; it is shown non-cancelable while the unbind request runs and is
	 * dismissed in every callback.
	 */
	protected ProgressDialog ProDialog = null;

	protected Button mBtnSubmit = null;
	protected TextView mTxtIdentityNo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify_status);
		initView();
		initData();
		initEvent();
	}

	protected void initView() {
		ProDialog = new ProgressDialog(this);
		ProDialog.setMessage("");
		setTitleText(R.string.title_identity_authentic);
		mBtnSubmit = (Button) this.findViewById(R.id.id_btn_identity_unauth_submit);
		mTxtIdentityNo = (TextView) this.findViewById(R.id.id_txt_authentic_identity_no);
	}

	protected void initData() {
		String no = getIntent().getStringExtra("IdentityNo");
		// Keeps the first 5 and last 4 characters, e.g. ABCDEFGHIJKL becomes ABCDE......IJKL; a
		// value shorter than 5 characters makes substring throw.
		if (no != null)
			mTxtIdentityNo.setText(no.substring(0, 5) + "......" + no.substring(no.length()- 4, no.length()));
	}

	protected void unauthIdentity() {
		HttpUtilsSign httpUtilsSignlogin = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserConfig.getInstance(getApplicationContext()).getUserId());
		String httpUrl = "http://api.tutong.example:5006/tutong/app/certification/relieveIdentity";
		ProDialog.setMessage("");
		// Non-cancelable so the user cannot leave the wait before the server answers.
		ProDialog.setCancelable(false);
		ProDialog.show();
		httpUtilsSignlogin.send(HttpRequest.HttpMethod.POST, httpUrl, params,new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),getApplicationContext());
						LogUtil.i("sameway", "msg=" + msg);
						LogUtil.i("sameway", "error=" + error);
						ProDialog.dismiss();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						ProDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,String arg1) {
						ProDialog.dismiss();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							LogUtil.i("devlog", "解除身份证绑定接口结果：" + json.toString());
							String resultCode = json.getString("resultCode");
							// Only 10000 finishes the screen with 1001; 9998 and 9999 show fixed
							// messages, and any other code leaves the screen open with nothing
							// shown.
							if ("10000".equals(resultCode)) {
								setResult(1001);
								finish();
							} else if ("9998".equals(resultCode)) {
								Utils.getInstance().showTextToast("params error!",getApplicationContext());
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast("server error!",getApplicationContext());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	protected void initEvent() {
		// The listener is created once and shared; its switch dispatches on the clicked view id.
		if (mGlobleListener == null)
			mGlobleListener = new ViewClickListener();
		mBtnSubmit.setOnClickListener(mGlobleListener);
	}

	protected ViewClickListener mGlobleListener = null;

	protected class ViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_btn_identity_unauth_submit:
				CustomDialog.Builder builder = new CustomDialog.Builder(
						IdentityStatusActivity.this);
				builder.setTitle("提示");
				builder.setMessage("你确定要解除身份证绑定吗？");
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The switch acts only for the button this listener is attached
								// to; unauthIdentity starts the request before the dialog closes.
								switch (which) {
								case Dialog.BUTTON_POSITIVE:
									unauthIdentity();
									dialog.dismiss();
									break;
								}
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case Dialog.BUTTON_NEGATIVE:
									dialog.dismiss();
									break;
								}
							}
						});
				// Hides the dialog's text input so it works as a plain yes/no confirmation.
				builder.setEditTextVisible(false);
				Dialog dialog = builder.create();
				dialog.show();
				break;
			}
		}
	}
}
