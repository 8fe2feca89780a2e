/*
 * Shows a friend's avatar and display name with a text box; sending non-empty text opens
 * ChatActivity with that text and the friend's details, while the delete control just closes the
 * dialog. The Activity and Friend passed to the public constructor are read by onCreate, which
 * inflates the layout, binds clicks and fills in the friend's data, and by the click handler.
 * friendRelation posts a comma-separated id list with the current user's id and shows a toast for
 * each result code it checks.
 */
package com.lanvotia.sameway.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.Friend;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class DemandDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Activity act;
	private RoundImageView headIcon;
	private TextView nickname;
	private TextView delete;
	private EditText etnum;
	private TextView query;
	private Friend item;
	String userId;

	protected DemandDialog(Activity context) {
		super(context);
	}

	public DemandDialog(Activity act, int theme, Friend item) {
		super(act, theme);
		this.act = act;
		this.item = item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_demand);
		// Back presses and outside touches do not close the dialog, so delete or a successful send
		// are the ways out.
		setCancelable(false);
		initView();
		initData();
	}

	private void initView() {

		headIcon = (RoundImageView) findViewById(R.id.headphoto);
		nickname = (TextView) findViewById(R.id.nickname);
		delete = (TextView) findViewById(R.id.delete);
		etnum = (EditText) findViewById(R.id.etnum);
		query = (TextView) findViewById(R.id.send);

		delete.setOnClickListener(this);
		query.setOnClickListener(this);
	}

	private void initData() {
		userId = UserConfig.getInstance(act).getUserId();
		String headphoto = item.getHeadIcon();
		ImgLoader.displayAvatar(headIcon, headphoto);
		// A non-empty remark name for the friend's id takes priority over the nickname.
		String remarkName = CommonUtils.handlRemark(item.getUserId());
		if (!TextUtils.isEmpty(remarkName)) {
			nickname.setText(remarkName);
		} else {
			nickname.setText(item.getNickName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			cancel();
			break;
		case R.id.send:
			String num = etnum.getText().toString();
			// The cursor is moved to the end of the text before the empty check, so this happens
			// even when the send is refused.
			etnum.setSelection(etnum.getText().toString().length());
			// Empty input shows a toast and leaves the dialog open.
			if (TextUtils.isEmpty(num)) {
				Toast.makeText(act, "不能为空!", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(act, ChatActivity.class);
			intent.putExtra("content", num);
			// The extras carry the typed text plus the friend's id, nickname and avatar;
			// demandDialog is always the string 2.
			intent.putExtra("demandDialog", "2");
			intent.putExtra("friendjid", item.getUserId());
			intent.putExtra("friendname", item.getNickName());
			intent.putExtra("friendimg", item.getHeadIcon());
			act.startActivity(intent);
			// The dialog closes only after the chat screen has been started.
			cancel();
			break;
		}
	}

	/**
	 * 朋友关系多个新增
	 * @param idList
	 *            id列表，用逗号隔开
	 */
	private void friendRelation(String idList) {

		// userId is filled in by initData, so this depends on onCreate having run first.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);// 用户ID
		params.addBodyParameter("idList", idList);// id用逗号隔开
		final String url = "http://api.travel-host.example:5006/tutong/app/friendRelation/insertManyFriend?";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.getInstance().showTextToast(
								act.getString(R.string.tip_network_fail), act);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String str) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String resultCode = jsonObject
									.getString("resultCode");
							LogUtil.i("sameway", "多个关注:" + responseInfo.result);
							// A result code other than the three checked shows no toast; a body
							// that is not JSON or lacks resultCode is caught and only printed.
							if ("10000".equals(resultCode)) {
								Toast.makeText(act, "关注成功!", Toast.LENGTH_SHORT)
										.show();
							} else if ("9998".equals(resultCode)) {
								Toast.makeText(act, "参数错误!", Toast.LENGTH_SHORT)
										.show();
							} else if ("9999".equals(resultCode)) {
								Toast.makeText(act, "服务器异常!", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

}
