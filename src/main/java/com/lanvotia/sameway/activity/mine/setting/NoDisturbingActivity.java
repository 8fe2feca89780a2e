/*
 * Shows the current user's blocked-user list a page at a time from the server, and lets the user
 * unblock each entry or open that user's profile. onCreate runs three steps in order: initView
 * finds the views, initEvent wires the back button and an "action_remark" receiver that redraws
 * rows, and initDate builds the adapter over the shared data list and requests the first page.
 * Later pages come through loadMore. Each non-empty page is appended to data and advances
 * upPageNum. Unblocking, from a row button or reported back by the profile screen, removes the
 * matching entry from data and redraws the list.
 */
package com.lanvotia.sameway.activity.mine.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.ShieldChatDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoDisturbingActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener {

	private TextView titleText;
	CommonAdapter<ShieldChatDB> adapter;
	/**
	 * Backing list shared by the adapter, the paging callback and both unblock paths. Every change
	 * to it is followed by notifyDataSetChanged so the list view stays in step.
	 */
	private ArrayList<ShieldChatDB> data = new ArrayList<ShieldChatDB>();
	private LoadMoreListView messageList;
	String userId;

	/**
	 * Next page to request, starting at 1. handleData advances it only when a page comes back
	 * non-empty, so a failed or empty response makes the next loadMore ask for the same page
	 * again.
	 */
	private int upPageNum = 1;
	/**
	 * Sent to the server as pageSize and given to the list view, which compares each page's row
	 * count with it.
	 */
	private final int pageCount = 10;

	/**
	 * Request code used when a row opens a profile; onActivityResult matches on it to learn
	 * whether that user was unblocked there.
	 */
	public static final int REQUEST_CODE_BLOCKUSER = 1000;

	/**
	 * The order matters: initView must find the views before initEvent attaches listeners to them,
	 * and before initDate hands the adapter to messageList.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blackpeople);
		initView();
		initEvent();
		initDate();
	}

	/**
	 * 初始化页面
	 */
	public void initView() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.no_disturbing);
		titleBack = (TextView) findViewById(R.id.title_back);
		messageList = (LoadMoreListView) findViewById(R.id.messageboard_praise_listview);
	}

	/**
	 * 初始化事件
	 */
	public void initEvent() {
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Remark names are looked up per row at bind time, so a remark change only needs the
		// adapter to redraw. The receiver stays registered until onDestroy.
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if("action_remark".equals(action)){
					adapter.notifyDataSetChanged();
				}
			}
		};
		IntentFilter filter = new IntentFilter("action_remark");
		registerReceiver(receiver, filter);
	}
	
	private BroadcastReceiver receiver=null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver is only assigned in initEvent, so it stays null if that never ran.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	
	/**
	 * 初始化数据
	 */
	public void initDate() {
		// 用户Id
		userId = UserConfig.getInstance(this).getUserId();
		// Binds one blocked user per row from the shared data list; the click listeners capture
		// this row's item.
		adapter = new CommonAdapter<ShieldChatDB>(NoDisturbingActivity.this, data, R.layout.shieldchat_item) {
			@Override
			public void convert(ViewHolder helper, final ShieldChatDB item, final int position) {
				final RoundImageView headphoto = helper.getView(R.id.iv_headphoto);
				TextView relieve = helper.getView(R.id.tv_relieve);
				TextView name = helper.getView(R.id.tv_name);
				TextView content = helper.getView(R.id.tv_content);
				LinearLayout llsex = helper.getView(R.id.llsex);
				TextView usersex = helper.getView(R.id.dyc_sex);
				TextView level = helper.getView(R.id.tv_level);

				final String url = item.getHeadIcon();
				ImgLoader.displayAvatar(headphoto, url);
				// Opening the profile for a result lets that screen report an unblock back to
				// onActivityResult.
				headphoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
						intent.putExtra("friendId", item.getId());
						startActivityForResult(intent, REQUEST_CODE_BLOCKUSER);
					}
				});
				// A non-empty remark for this user takes priority over the nickname; an empty or
				// null remark falls back to nickName.
				String remarkName = CommonUtils.handlRemark(item.getId());
				if(!TextUtils.isEmpty(remarkName)){
					name.setText(remarkName);
				}else{
					name.setText(item.getNickName());
				}
				// Only "M" gets the male styling. Any other value, including the empty string
				// stored when sex is absent, gets the female styling.
				if ("M".equals(item.getSex())) {
					llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
					usersex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
				} else {
					llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
					usersex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
				}
				// When lev is empty the level view's text is left as it was rather than cleared.
				if(!TextUtils.isEmpty(item.getLev())){
					level.setText("Lv." + item.getLev());
				}
				content.setText(item.getSign());
				relieve.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String otherUserId = item.getId();
						getRelieve(otherUserId, position);
					}
				});
			}
		};
		messageList.setLoadMoreAdapter(adapter);
		messageList.setLoadMoreListener(this);
		messageList.setPageSize(pageCount);
		// data starts empty, so the first page is always requested here; the list view asks for
		// further pages through loadMore.
		if (data.size() <= 0) {
			upLoadMoreBlackList();
		}
	}
	

	// 请求数据
	private void upLoadMoreBlackList() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// 页码
		params.addBodyParameter("currentPageNum", "" + upPageNum);
		params.addBodyParameter("pageSize", "" + pageCount);
		// 当前用户
		params.addBodyParameter("currentUserId", userId);
		String url = "http://api.example:5006/tutong/app/byBlockOfUser/queryAllBlockUserByUserId";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),NoDisturbingActivity.this);
				messageList.loadMoreFail();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String str) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					// Only code 10000 with a non-empty result array appends rows. loadMoreState
					// receives the new row count so the list view can compare it with pageSize,
					// while a null or empty page ends paging.
					if ("10000".equals(resultCode)) {
						ArrayList<ShieldChatDB> dnclist = handleData(json, true);
						if (dnclist != null && dnclist.size() > 0) {
							data.addAll(dnclist);
							adapter.notifyDataSetChanged();
							messageList.loadMoreState(dnclist.size());
						} else {
							messageList.loadMoreEnd();
						}
						return;
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),NoDisturbingActivity.this);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached for any other code or for JSON that fails to parse, so the list view
				// shows a failed load.
				messageList.loadMoreFail();
			}
		});

	}

	/**
	 * Returns null rather than an empty list when the result array is empty, and the caller treats
	 * that as the end of paging. isUs decides whether upPageNum advances, and the only caller
	 * passes true. Throws JSONException if result is missing.
	 */
	private ArrayList<ShieldChatDB> handleData(JSONObject json, boolean isUs) throws JSONException {
		ArrayList<ShieldChatDB> list = null;
		JSONArray jsonArray = json.getJSONArray("result");
		final int length = jsonArray.length();
		if (length > 0) {
			if (isUs) {
				upPageNum++;
			}
			list = getArrayData(jsonArray);
		}
		return list;
	}

	/**
	 * Maps each result object to a ShieldChatDB. Any absent key is stored as an empty string.
	 */
	private ArrayList<ShieldChatDB> getArrayData(JSONArray array) throws JSONException {
		ArrayList<ShieldChatDB> list = new ArrayList<ShieldChatDB>();
		LogUtil.i("sameway", "list=" + list);
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ShieldChatDB sc = new ShieldChatDB();
				sc.setId(obj.has("id") ? obj.getString("id") : "");
				sc.setCreateTime(obj.has("createTime") ? obj.getString("createTime") : "");
				sc.setHeadIcon(obj.has("headIcon") ? obj.getString("headIcon") : "");
				sc.setLev(obj.has("lev") ? obj.getString("lev") : "");
				sc.setNickName(obj.has("nickName") ? obj.getString("nickName") : "");
				sc.setSex(obj.has("sex") ? obj.getString("sex") : "");
				sc.setSign(obj.has("sign") ? obj.getString("sign") : "");
				list.add(sc);
			}
		}
		return list;
	}
	
	// 解除
	public void getRelieve(final String otherUserId, final int position) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// 被阻止人
		params.addBodyParameter("otherUserId", otherUserId);
		// 当前用户
		params.addBodyParameter("currentUserId", userId);
		String url = "http://api.example:5006/tutong/app/byBlockOfUser/deleteBlockUser";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),NoDisturbingActivity.this);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String str) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					// Removal matches by id, so it still finds the right entry if the list has
					// shifted since the row was bound. The break stops after the first match.
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("解除成功！",NoDisturbingActivity.this);
						for (int i = 0; i < data.size(); i++) {
							if (otherUserId.equals(data.get(i).getId())) {
								data.remove(i);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),NoDisturbingActivity.this);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void loadMore() {
		upLoadMoreBlackList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_CODE_BLOCKUSER:
			// The profile screen returns isBlockUser. Only 0 removes entries whose id matches
			// friendId, and a missing extra defaults to 1, which leaves data unchanged.
			if(intent != null){//是否屏蔽这个人
				int isBlockUser = intent.getIntExtra("isBlockUser", 1);
				String friendId = intent.getStringExtra("friendId");
				LogUtil.i("sameway", "屏蔽动态的人：isBlockUser=" + isBlockUser);
				if(isBlockUser == 0 && !data.isEmpty()){
					for (int i = 0; i < data.size(); i++) {
						if(friendId.equals(data.get(i).getId())){
							data.remove(i);
						}
					}
				}
				// The list is redrawn whenever an intent comes back, even when nothing was
				// removed.
				adapter.notifyDataSetChanged();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
}
