/*
 * Shows a non-cancelable grid of users, all preselected, where each can be deselected or
 * reselected; on confirm, the selected ids are sent in one request that follows them all. The list
 * field holds the selected user ids and is shared by two parts: the grid adapter draws and changes
 * the check marks from it, and onClick joins it into the request body. The three-argument
 * constructor is the one that supplies both act and data, which initData needs during onCreate to
 * read the current user and iterate the users.
 */
package com.lanvotia.sameway.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AttentionDialog extends Dialog implements android.view.View.OnClickListener {
	String userId;
	/**
	 * Selected user ids in insertion order; the contains checks before each add keep duplicates
	 * out.
	 */
	List<String> list = new ArrayList<String>();
	private Activity act;
	private GridView gridview;
	private ImageView del;
	private TextView query;
	private CommonAdapter<UserDB> adapter;
	List<UserDB> data;

	protected AttentionDialog(Activity context) {
		super(context);
	}

	public AttentionDialog(Activity act, int theme) {
		super(act, theme);
		this.act = act;
	}

	public AttentionDialog(Activity act, int theme, List<UserDB> data) {
		super(act, theme);
		this.act = act;
		this.data = data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_dialog);
		setCancelable(false);
		initView();
		initData();
	}

	private void initView() {
		del = (ImageView) findViewById(R.id.iv_delete);
		gridview = (GridView) findViewById(R.id.gridview);
		query = (TextView) findViewById(R.id.query);

		del.setOnClickListener(this);
		query.setOnClickListener(this);
	}

	private void initData() {
		userId = UserConfig.getInstance(act).getUserId();
		// Preselects all users. The check mark's visibility is set from this list in convert.
		for (int i = 0; i < data.size(); i++) {
			list.add(data.get(i).getUserId());
		}
		adapter = new CommonAdapter<UserDB>(act, data, R.layout.attentiondialog_gridview_item) {
			@Override
			public void convert(ViewHolder helper, final UserDB item, int position) {
				RoundImageView headIcon = (RoundImageView) helper.getView(R.id.headphoto);
				final ImageView iv = (ImageView) helper.getView(R.id.select);
				TextView name = (TextView) helper.getView(R.id.name);
				String photoId = item.getUserPhotoId();
				ImgLoader.displayAvatar(headIcon, photoId);

				// A non-empty remark name for the user takes precedence over the account name.
				String remarkName = CommonUtils.handlRemark(item.getUserId());
				if (!TextUtils.isEmpty(remarkName)) {
					name.setText(remarkName);
				} else {
					name.setText(item.getUserName());
				}
				// Grid cells are recycled, so the check mark is reset from list on every bind
				// instead of keeping whatever state the reused cell last showed.
				iv.setVisibility(list.contains(item.getUserId()) ? View.VISIBLE : View.GONE);
				// Tapping the avatar only selects and tapping the check mark only deselects;
				// neither toggles, so repeated avatar taps still leave a single entry in list.
				headIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						iv.setVisibility(View.VISIBLE);
						String id = item.getUserId();
						if (!list.contains(id)) {
							list.add(id);
						}
					}
				});
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						iv.setVisibility(View.GONE);
						String id = item.getUserId();
						if (list.contains(id)) {
							list.remove(id);
						}
					}
				});
			}
		};
		gridview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_delete:
				this.cancel();
				break;

			case R.id.query:
				// Joins the ids with commas and no trailing separator, e.g. [a, b, c] becomes
				// "a,b,c"; with nothing selected the request is still sent with an empty idList.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < list.size(); i++) {
					if (i == list.size() - 1) {
						sb.append(list.get(i));

					} else {
						sb.append(list.get(i) + ",");
					}
				}
				friendRelation(sb.toString());
				// The dialog closes right after the request is queued; the callback reports
				// through act, not the dialog, so its toasts can still appear.
				this.cancel();
				break;

			default:
				break;
		}
	}

	/**
	 * 好友关系http请求
	 */
	private void friendRelation(String idList) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// Both values go as POST form fields: userId, read from UserConfig in initData, and the
		// comma-joined idList.
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("idList", idList);
		String url = "http://api.service.example:5006/tutong/app/friendRelation/insertManyFriend?";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(act.getString(R.string.tip_network_fail), act);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String str) {
				try {
					// resultCode is read as a string. 10000, 9998 and 9999 each show their own
					// toast, and any other code shows nothing. A missing field or malformed body
					// throws and is only printed by the catch below.
					JSONObject jsObject = new JSONObject(responseInfo.result);
					String result = jsObject.getString("resultCode");
					LogUtil.i("sameway", "多个关注:" + responseInfo.result);
					if ("10000".equals(result)) {
						Toast.makeText(act, "关注成功!", Toast.LENGTH_SHORT).show();
					} else if ("9998".equals(result)) {
						Toast.makeText(act, "参数错误!", Toast.LENGTH_SHORT).show();
					} else if ("9999".equals(result)) {
						Toast.makeText(act, "服务器异常!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

}
