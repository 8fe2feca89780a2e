/*
 * Edits either a territory name or a trap message, chosen by the EXTR_INTENT_WHERE extra. "land"
 * selects name mode, with an 8-character limit and a one-time confirm dialog; any other value
 * selects message mode, with a 20-character limit and a direct save. The title-bar save button
 * runs onClick, which rejects empty text. doUpdateName then posts the text, and on success returns
 * it to the caller under "content" with RESULT_OK and finishes.
 */
package com.lanvotia.sameway.activity.land;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GameStyleDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改领地名称或陷阱留言
 */
public class UpdateLandNameActivity extends BaseActivity implements View.OnClickListener {

	EditText content;
	String name;
	RelativeLayout root;
	public static final String EXTR_INTENT_WHERE = "EXTR_INTENT_WHERE";
	public static final String EXTR_INTENT_TXET = "EXTR_INTENT_TXET";
	public static final String EXTR_INTENT_ID = "EXTR_INTENT_ID";
	/**
	 * Read once in initView, then checked again on save and when the server answers.
	 */
	private String where;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_land_name);

		initView();
	}

	@Override
	public StatusBarStyle getStatusBarStyle() {
		return StatusBarStyle.STATUS_BAR_STYLE_GAME;
	}

	private void initView() {
		content = (EditText) findView(R.id.content);
		root = (RelativeLayout) findView(R.id.root);
		titleNext.setVisibility(View.VISIBLE);
		titleNext.setText("保存");
		titleNext.setOnClickListener(this);
		content.setMaxLines(20);
		titleNext.setTextColor(Color.WHITE);
		where = getIntent().getStringExtra(EXTR_INTENT_WHERE);
		// Both this extra and EXTR_INTENT_WHERE must be present, since equals and length are
		// called on them without null checks.
		name = getIntent().getStringExtra(EXTR_INTENT_TXET);
		if (where.equals("land")) {
			setTitle("修改领地名称");
			content.setHint("请输入领地名称");
			content.setText(name);
			// The length filter caps both typed and pasted input at 8 characters in name mode.
			InputFilter filter = new InputFilter.LengthFilter(8);
			content.setFilters(new InputFilter[] { filter });

		} else {
			setTitle("编辑留言");
			content.setHint("请输入陷阱留言");
			root.setBackgroundResource(R.drawable.trap_bg1);
			content.setText(name);
			InputFilter filter = new InputFilter.LengthFilter(20);
			content.setFilters(new InputFilter[] { filter });
		}

		// Places the cursor at the end of the preset text.
		content.setSelection((name).length());
		// 延迟弹出软键盘
		Timer timer = new Timer();
		// The keyboard request runs 998 ms later, on the Timer's own thread rather than
		// immediately.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) content.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(content, 0);
			}
		}, 998);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 保存/修改陷阱留言或领地名称
	 */

	public void doUpdateName() {
		if (!Utils.getInstance().isNetworkAvailable(this)) {
			Utils.getInstance().showTextToast("网络异常", this);
		} else {
			HttpUtilsSign http = new HttpUtilsSign();
			String url = "landgrabordigtrap/updateLordOrTrapName";

			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
			params.addBodyParameter("id", getIntent().getStringExtra(EXTR_INTENT_ID));
			// Captured before sending, so the value returned to the caller is exactly the text
			// that was posted, even if the field changes while the request is pending.
			final String message = content.getText().toString();
			params.addBodyParameter("name", message);

			http.send(HttpRequest.HttpMethod.POST, "http://api.app-server.example:5006/tutong/app/" + url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {
							Toast.makeText(UpdateLandNameActivity.this, R.string.error_network,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> resp) {
							HttpResp<Object> result = JSON.parseObject(resp.result,
									new TypeReference<HttpResp<Object>>() {
									});
							int resultCode = result.getResultCode();
							// For 9998 and 9997, the server's own message is shown and the screen
							// stays open so the user can edit and retry.
							if (resultCode == 9998 || resultCode == 9997) {
								Utils.getInstance().showTextToast(result.getResultMsg(),
										mContext);

							} else if (resultCode == 10000) {
								Intent data = new Intent();
								data.putExtra("content", message);
								// setResult comes before finish so the caller's onActivityResult
								// receives RESULT_OK and the new text.
								setResult(Activity.RESULT_OK, data);
								if (where.equals("land")) {
									Utils.getInstance().showTextToast("修改成功", mContext);
								} else {
									Utils.getInstance().showTextToast("留言成功", mContext);
								}

								finish();
							} else {
								Utils.getInstance().showTextToast(R.string.tip_server_fail,
										mContext);

							}
						}
					});
		}
	}

	/**
	 * 显示只能修改一次的弹窗
	 */

	private void showOnlyOneDialog() {

		// Shown only in land mode. Confirm runs doUpdateName, and cancel just closes the dialog
		// and keeps the text.
		GameStyleDialog.Builder builder = new GameStyleDialog.Builder(this);
		builder.setRootBackground(R.drawable.common_bg_popup);
		builder.setTitle("提示");
		builder.setMessage("领地名称只能修改一次，确定修改吗？");
		builder.setCancelable(true);
		// 修改领地名称
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doUpdateName();
			}
		});

		builder.setNegtiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		GameStyleDialog create = builder.create();
		// Restyles the view with id button2 in the created dialog's window, looked up after create
		// so the dialog's views exist.
		Button btn = (Button) create.getWindow().getDecorView().findViewById(R.id.button2);
		btn.setBackgroundResource(R.drawable.gabland_btn_cancel_selector);
		btn.setTextColor(Color.parseColor("#F7F7F7"));

		// Overrides the builder's title view with black text on a transparent background.
		TextView title = builder.getTitleBTN();
		title.setVisibility(View.VISIBLE);
		title.setText("提示");
		title.setTextColor(Color.parseColor("#000000"));
		title.setBackgroundColor(Color.TRANSPARENT);

		create.show();
	}

	@Override
	public void onClick(View v) {
		// Only titleNext uses this listener, so every call is a save attempt. For example, empty
		// text in land mode shows "领地名不能为空" and sends nothing.
		String text = content.getText().toString();
		if (TextUtils.isEmpty(text)) {
			if (where.equals("land")) {
				Utils.getInstance().showTextToast("领地名不能为空", mContext);
			} else {
				Utils.getInstance().showTextToast("留言不能为空", mContext);
			}

		} else {
			if (where.equals("land")) {
				showOnlyOneDialog();
			} else {
				doUpdateName();
			}

		}

	}

	
}
