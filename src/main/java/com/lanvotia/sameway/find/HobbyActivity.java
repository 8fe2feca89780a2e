/*
 * Maintains the user's list of interests against the server. The list is loaded into data and
 * shown in a GridView through a CommonAdapter. New entries are typed into ethobby, and entries are
 * removed after a confirmation dialog. Each successful add or delete edits data locally instead of
 * reloading, then sets RESULT_OK with data.toString() under resultKey for the caller. A deletion
 * passes through the shared fields dex and hoobyName: a grid row's click handler sets them before
 * showDialog, and the dialog listener and the delete callback read them.
 */
package com.lanvotia.sameway.find;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HobbyActivity extends BaseActivity{
	
	private TextView titleBack;
	private ImageButton tvSure;
	private EditText ethobby;
	private GridView gridview;
	/**
	 * Wraps the same data list, so every change to data must be followed by notifyDataSetChanged
	 * to show up in the grid.
	 */
	private CommonAdapter<String> adapter;
	private ArrayList<String> data ;
	private Intent intent;
	public static final String resultKey = "result";
	/**
	 * User id read once in onCreate and used by the load, add and delete requests; it must be set
	 * before initData starts getHobby.
	 */
	String id;
	/**
	 * Grid position of the interest awaiting deletion; the delete success callback removes this
	 * index from data.
	 */
	int dex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.hobby);
		id = UserConfig.getInstance(getApplicationContext()).getUserId();
		intent = getIntent();
		initView();
		initData();
		initEvent();
	}
	@SuppressWarnings("deprecation")
	public void initView() {
		setTitleText(R.string.hobby);
		// Created here, before initData builds the adapter around it, so initView has to run
		// first.
		data = new ArrayList<String>();
		titleBack = (TextView) findViewById(R.id.title_back);
		ethobby = (EditText) findViewById(R.id.et_hobby);
		tvSure = (ImageButton) findViewById(R.id.tv_sure);
		tvSure.setVisibility(View.VISIBLE);
		gridview = (GridView) findViewById(R.id.gridview);
	}
	
	public void initEvent() {
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HobbyActivity.this.finish();
			}
		});
		// 确定添加兴趣爱好
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String hobby = ethobby.getText().toString().trim();
				// Checks run in order: empty input, then more than four characters after trimming
				// (a five-character entry is rejected), then an exact match against the local
				// list. Only input that passes all three reaches addHobby.
				if(TextUtils.isEmpty(hobby)){
					Utils.getInstance().showTextToast("请输入兴趣爱好!", HobbyActivity.this);
				}else{
				if(hobby.length() > 4){
					Utils.getInstance().showTextToast("你输入的兴趣爱好超过限制字数!", HobbyActivity.this);
				}else {
					if(data.contains(hobby)){
						Utils.getInstance().showTextToast("您已经设置过此项兴趣爱好!", HobbyActivity.this);
					}else{
					addHobby(hobby);
				}
				}
				}
			}
		});
	}
	/**
	 * Name of the interest awaiting deletion; delete sends it to the server as the interest
	 * parameter.
	 */
	private String hoobyName = "";
	private void initData() {
		adapter = new CommonAdapter<String>(HobbyActivity.this, data,R.layout.hobby_gridview_item) {
			@Override
			public void convert(ViewHolder helper,final String item,final int position) {
				TextView hobbyText = (TextView) helper.getView(R.id.tv_name);
				ImageButton delete = (ImageButton) helper.getView(R.id.iv_delete);
				LinearLayout ll = (LinearLayout) helper.getView(R.id.ll_delete);
				hobbyText.setText(data.get(position));
				// The row container and the delete button behave the same way: record the entry,
				// then ask for confirmation.
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dex=position;
						hoobyName = data.get(position);
						showDialog();
					}
				});
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dex=position;
						hoobyName = data.get(position);
						showDialog();
					}
				});
			}
		};
		gridview.setAdapter(adapter);
		getHobby();
	}
	
	public void getHobby(){
		// The list is emptied at once, but the grid is only refreshed when a success response
		// arrives.
		data.clear();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// 添加参数
		params.addBodyParameter("userId", id);
		//设置url
		String url = "http://api.travel.example:5003/tutong/app/interest/queryInterestRelationById?";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),
								getApplicationContext());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + resultCode);
							if("10000".equals(resultCode)){
								JSONArray array = json.getJSONArray("result");
								// Appends each element's customInterestContent in the order the
								// server returns them; other codes leave the list empty.
								for (int i = 0; i < array.length(); i++) {
									String contenthobby = array.getJSONObject(i).getString("customInterestContent");
									data.add(contenthobby);
									}
								LogUtil.i("sameway", "resultCode=data" +String.valueOf(data));
								LogUtil.i("sameway", "resultCode=data.size()"+data.size());
						        adapter.notifyDataSetChanged();
							}
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
				});
	}
	
	public void addHobby(final String content){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// 添加参数
		params.addBodyParameter("userId", id);
		params.addBodyParameter("interest", content);
		//设置url
		String url = "http://api.travel.example:5003/tutong/app/interest/insertInterestInfo?";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),
								getApplicationContext());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + resultCode);
							if("10000".equals(resultCode)){
								Utils.getInstance().showTextToast(
										"兴趣爱好添加成功！", getApplicationContext());
								// Clears the input and hides the keyboard only after the server
								// accepts the new interest.
								ethobby.setText("");
								//隐藏软键盘
								Utils.getInstance().hideSoftKeyboard(tvSure, HobbyActivity.this);
								// Appended locally rather than re-fetched. For example, ["hiking"]
								// plus "tea" gives the result string "[hiking, tea]", which
								// MessageSetActivity strips of its brackets.
								data.add(content);
						        adapter.notifyDataSetChanged();
						        // setResult does not finish the screen; the latest list reaches
						        // the caller when the user leaves.
						        if (intent != null) {
						        	intent.putExtra(resultKey, data.toString());
									setResult(RESULT_OK, intent);
								}
							}else if("9998".equals(resultCode)){
									Utils.getInstance().showTextToast(
											"参数异常!", getApplicationContext());
								}else if("9999".equals(resultCode)){
									Utils.getInstance().showTextToast(
											"服务器异常！", getApplicationContext());
								}else if("10001".equals(resultCode)){
									Utils.getInstance().showTextToast(
											"无此用户！", getApplicationContext());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
				});
	}
	
	/**
	 * Shared by both dialog buttons and told apart by which. The negative button only dismisses;
	 * the positive button deletes the recorded interest first.
	 */
	private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				delete(hoobyName);
				dialog.dismiss();
				break;

			default:
				break;
			}

		}
	};
	private void showDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除此兴趣爱好？");
		builder.setPositiveButton("确定", dialogButtonClickListener);
		builder.setNegativeButton("取消", dialogButtonClickListener);
		builder.setEditTextVisible(false);
		builder.create().show();
	}
	/**
	 * Sends the interest by name, but on success removes data entry dex by index, so dex must
	 * still point at that same name when the response arrives.
	 */
	public void delete(String name){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// 添加参数
		params.addBodyParameter("userId", id);
		params.addBodyParameter("interest", name);
		//设置url
		String url = "http://api.travel.example:5003/tutong/app/interest/deleteInterestRelation?";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),
								getApplicationContext());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + resultCode);
							if("10000".equals(resultCode)){
								Utils.getInstance().showTextToast(
										"删除成功！", getApplicationContext());
								// remove(int) removes by position, shifting later entries left;
								// the grid is then redrawn from the shortened list.
								data.remove(dex);
								adapter.notifyDataSetChanged();
								if (intent != null) {
						        	intent.putExtra(resultKey, data.toString());
									setResult(RESULT_OK, intent);
								}
							}else if("9998".equals(resultCode)){
									Utils.getInstance().showTextToast(
											"参数异常!", getApplicationContext());
								}else if("9999".equals(resultCode)){
									Utils.getInstance().showTextToast(
											"服务器异常！", getApplicationContext());
								}else if("10001".equals(resultCode)){
									Utils.getInstance().showTextToast(
											"无此用户！", getApplicationContext());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
				});
	}
}
