/*
 * Lets the user edit their signature and save it to the server. The starting text comes from the
 * launching intent's "signText" extra. Input is capped at maxLength characters, and a label shows
 * how many are left after every change. Saving posts the text. On success the new text is written
 * back into the same intent, returned with RESULT_OK, and the screen closes. Leaving through the
 * title back button or the hardware back key asks for confirmation only when the text has been
 * changed.
 */
package com.lanvotia.sameway.activity.mine.updateinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户签名编辑
 */
public class SinaturePublishActivity extends BaseActivity implements TextWatcher {

	private TextView edit_text;
	private TextView edit_num;
	private TextView title_next;

	/**
	 * One value drives both the input filter and the remaining-count label, so changing it changes
	 * both.
	 */
	private int maxLength = 140;
	private CustomDialog.Builder builder;
	private Intent intent;
	/**
	 * Holds the text the screen opened with. It falls back to "" when the extra is missing, so the
	 * length arithmetic and the equals checks below never see null.
	 */
	private String signText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);

		initView();

		initData();

		initEvent();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		intent = getIntent();
		if (intent != null) {
			signText = intent.getStringExtra("signText");
			if (signText == null) {
				signText = "";
			}
		}

		titleBack = (TextView) findViewById(R.id.title_back);
		title_next = (TextView) findViewById(R.id.title_next);

		edit_text = (EditText) findViewById(R.id.edit_text);
		edit_text.setText(signText);
		edit_num = (TextView) findViewById(R.id.edit_num);
		// For example, an incoming "hello" (5 chars) gives 140 - 5 = 135 characters left.
		edit_num.setText("还可编辑" + (maxLength - signText.length()) + "个字符");
		edit_text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
		// The activity is its own TextWatcher, and only onTextChanged does any work.
		edit_text.addTextChangedListener(this);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		setTitleText(R.string.user_sinature);
		setTitleRight(R.string.save);
	}

	/**
	 * 设置监听事件
	 */
	private void initEvent() {

		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = edit_text.getText().toString();
				// The prompt appears only for non-empty text whose trimmed form differs from the
				// original. For example, original "hi" and edited "hi " closes at once. Clearing
				// the box to "" also closes without asking.
				if (s.length() > 0 && !s.trim().equals(signText)) {
					builder = new CustomDialog.Builder(
							SinaturePublishActivity.this);
					builder.setTitle("提示");
					builder.setMessage("确定要放弃编辑吗？");
					// Both buttons share one listener that branches on which button was pressed.
					builder.setPositiveButton("确定",
							dialogButtonClickListener);
					builder.setNegativeButton("取消",
							dialogButtonClickListener);
					builder.setEditTextVisible(false);
					builder.create().show();
				} else {
					finish();
				}
			}
		});

		title_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateUserSign(edit_text.getText().toString());
			}
		});

	}

	private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Finishes the activity and then dismisses the dialog. Edits are discarded and no
				// result is set.
				finish();
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 更新用户签名
	 */
	private void updateUserSign(final String s) {
		// Sends the current user id and the raw, untrimmed text, which may be empty. Nothing is
		// checked locally before the request.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", UserConfig.getInstance(this).getUserId());
		params.addBodyParameter("sign", s);
		String url = "http://api.example:5006/tutong/app/userInfo/updateUserSign";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String responseString) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							int resultCode = jsonObject.getInt("resultCode");
							// Only resultCode 10000 counts as success. Any other code shows the
							// same network-error toast as a transport failure and leaves the
							// screen open.
							if (resultCode == 10000) {
								Toast.makeText(SinaturePublishActivity.this,
										R.string.sign_update_success,
										Toast.LENGTH_SHORT).show();
								if (intent != null) {
									// Reads the editor again rather than using s, and stores it
									// under the key it was read from so the caller gets the saved
									// text.
									intent.putExtra("signText", edit_text
											.getText().toString());
									setResult(RESULT_OK, intent);
								}
								finish();
							} else {
								Toast.makeText(SinaturePublishActivity.this,
										R.string.error_network,
										Toast.LENGTH_SHORT).show();
							}
							LogUtil.i("APP", "编辑个性签名返回的的数据"
									+ jsonObject.toString());
						} catch (JSONException e) {
							// A response that is not valid JSON only prints the trace. No toast
							// appears and the screen stays open.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(SinaturePublishActivity.this,
								R.string.error_network, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Uses the same rule as the title back button. Returning true consumes the key, so the
		// default finish does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String s = edit_text.getText().toString();
			if (s.length() > 0 && !s.trim().equals(signText)) {
				CustomDialog.Builder builder = new CustomDialog.Builder(SinaturePublishActivity.this);
				builder.setTitle("提示");
				builder.setMessage("确定要放弃编辑吗？");
				builder.setPositiveButton("确定", dialogButtonClickListener);
				builder.setNegativeButton("取消", dialogButtonClickListener);
				builder.setEditTextVisible(false);
				builder.create().show();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Recounts from the whole text on every change. For example, 12 characters typed gives 128
		// left. The LengthFilter keeps typed input from going past 140.
		edit_num.setText("还可编辑"
				+ (maxLength - s.toString().length() + "个字符"));
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
