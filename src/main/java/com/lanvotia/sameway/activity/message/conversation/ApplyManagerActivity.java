/*
 * Shows a paged list of people who applied to a theme activity and lets the organiser invite or
 * ignore each one. onCreate calls initView, then initData, which builds the adapter and fetches
 * the first page through upLoadMore; LoadMoreListView later calls loadMore for each further page.
 * A row's button opens a dialog, and the row index is stored in positions so the shared dialog
 * listener can pass that row to inviteAndIngore. On success that request either marks the row as
 * invited or removes it. A broadcast receiver refreshes rows while the screen is alive and is
 * unregistered in onDestroy.
 */
package com.lanvotia.sameway.activity.message.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.InviteCommentDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题活动报名管理
 */
public class ApplyManagerActivity extends BaseActivity implements
		LoadMoreListView.LoadMoreListener {
	/**
	 * Paging list; upLoadMore reports each outcome to it through loadMoreState, loadMoreEnd or
	 * loadMoreFail.
	 */
	private LoadMoreListView listView;
	/**
	 * Backing rows shared by the adapter, the dialog listener and the network callbacks;
	 * upLoadMore appends to it and a successful ignore removes from it.
	 */
	private ArrayList<InviteCommentDB> data = new ArrayList<InviteCommentDB>();
	private CommonAdapter<InviteCommentDB> adapter;
	/**
	 * 1-based number of the next page to request; it advances only after a full page arrives.
	 */
	private int upPageNum = 1;
	private Context context;

	/**
	 * Sent to the server as pageSize and given to the list view; any page with fewer rows than
	 * this is treated as the last one.
	 */
	private final int pageCount = 10;
	/**
	 * Read from the "themeId" intent extra and sent as activityId in the list query.
	 */
	String themeId;
	// 同意邀请和忽略
	private CustomDialog.Builder builder;
	/**
	 * Kept in a field so onDestroy can unregister the same instance.
	 */
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_manager);
		context = this;
		setTitleText("报名管理");
		// initView must run before initData, because initData attaches the adapter to listView.
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		listView = (LoadMoreListView) findViewById(R.id.apply_manager_listview);
	}

	public void initEvent() {

	}

	public void initData() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("action_remark".equals(intent.getAction())) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		// An "action_remark" broadcast re-runs convert for the visible rows, so names picked up by
		// CommonUtils.handlRemark appear without reloading.
		registerReceiver(receiver, new IntentFilter("action_remark"));

		themeId = getIntent().getStringExtra("themeId");

		adapter = new CommonAdapter<InviteCommentDB>(context, data,
				R.layout.apply_manager_item) {

			@Override
			public void convert(ViewHolder helper, final InviteCommentDB item,
					final int position) {

				// 已报名内容
				RoundImageView userPhoto = (RoundImageView) helper
						.getView(R.id.apply_man_head);
				TextView apply_name = helper.getView(R.id.apply_man_name);
				TextView apply_time = helper.getView(R.id.apply_time);
				LinearLayout llsex = helper.getView(R.id.apply_sex_layout);
				TextView apply_sex = helper.getView(R.id.apply_man_sex);
				TextView apply_lev = helper.getView(R.id.apply_man_lev);
				TextView apply_content = helper.getView(R.id.apply_cotent);
				ImageView apply_more = helper.getView(R.id.apply_more);

				String photoUrl = data.get(position).getUserUrl();
				String sex = data.get(position).getSex();

				userPhoto.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ProfileActivity.class);
						intent.putExtra("friendId", data.get(position)
								.getUserId());
						mContext.startActivity(intent);
					}
				});

				// Every value other than "M", including the empty string handleData stores when
				// sex is missing, gets the woman style.
				if ("M".equals(sex)) {
					llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
					apply_sex.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ico_man, 0, 0, 0);

				} else {
					llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
					apply_sex.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ico_won, 0, 0, 0);

				}
				// Only a non-empty level is shown, with a prefix, so "3" becomes "Lv.3".
				if (!TextUtils.isEmpty(item.getLev())) {
					apply_lev.setText("Lv." + item.getLev());
				}
				// 操作按钮
				if ("1".equals(data.get(position).getState())) {
					apply_more.setImageResource(R.drawable.new_ico_qr);
					apply_more.setOnClickListener(null);
				} else {
					apply_more.setImageResource(R.drawable.new_ico_tj);

					apply_more.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog listener is a single field shared by all rows and
							// receives only the button, so the clicked index is stored here for it
							// to read.
							positions = position;
							// 邀请的同时发送通知
							builder = new CustomDialog.Builder(context);
							builder.setTitle("提示");
							builder.setMessage("是否邀请？");
							builder.setPositiveButton("确定",
									dialogButtonClickListener);
							builder.setNegativeButton("忽略",
									dialogButtonClickListener);
							builder.setEditTextVisible(false);
							builder.create().show();
						}
					});
				}
				// A locally stored remark name takes precedence over the server nickname.
				String remarkName = CommonUtils.handlRemark(data.
						get(position).getUserId());
				if (!TextUtils.isEmpty(remarkName)) {
					apply_name.setText(remarkName);
				} else {
					apply_name.setText(data.get(position).getUserName());
				}

				apply_time.setText(data.get(position).getTime());
				apply_content.setText(data.get(position).getComment());

				ImgLoader.displayAvatar(userPhoto,photoUrl);

				userPhoto.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								ProfileActivity.class);
						intent.putExtra("friendId", item.getUserId());
						startActivity(intent);

					}
				});

			}
		};

		listView.setLoadMoreAdapter(adapter);
		listView.setLoadMoreListener(this);
		listView.setPageSize(pageCount);
		// data starts empty, so the first page is always requested when the screen is created.
		if (data.size() <= 0) {
			upLoadMore();
		}

	}

	// 邀请
	private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The positive button invites the stored row, the negative button ignores it, and any
			// other button is ignored.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:

				// isExpire "true" turns an invite into state "2", so on success the expired
				// application is removed instead of marked invited.
				if (data.get(positions).getGreateState().equals("true")) {
					Toast.makeText(context, "该请求已经过期!", Toast.LENGTH_SHORT)
							.show();
					// 过期删除该条申请
					inviteAndIngore("2");
				} else {
					inviteAndIngore("1");
				}

				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// 忽略
				inviteAndIngore("2");
				dialog.dismiss();
				break;
			default:
				break;
			}

		}
	};

	/** 当前操作项的下标 **/
	private int positions;

	/**
	 * Posts the new state for the row at positions: "1" invites and "2" ignores. target is
	 * captured before the request so the callback updates or removes that same object, matched by
	 * reference, even if the indexes shift meanwhile.
	 */
	private void inviteAndIngore(final String state) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		final InviteCommentDB target = data.get(positions);
		// 报名活动id
		params.addBodyParameter("activityId", data.get(positions)
				.getActivityId());

		// 受邀者id
		params.addBodyParameter("userId", data.get(positions).getUserId());
		// 1 邀请, 2 忽略
		params.addBodyParameter("state", state);

		String url = "http://api.server.example:5006/tutong/app/applyActivity/updateApplyActivityState";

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
					public void onSuccess(ResponseInfo<String> responseInfo,String content) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							LogUtil.i("xpp", "报名管理同意邀请（发送通知）和忽略邀请"
									+ json.toString());
							int resultCode = json.getInt("resultCode");

							// Only 10000 changes local rows; 9998, 9999 and 11111 show a toast,
							// and any other code does nothing.
							if (resultCode == 10000) {

								// Setting state "1" makes convert show the confirmed icon on the
								// next redraw; any other state removes the row.
								if (state.equals("1")) {
									target.setState("1");
									adapter.notifyDataSetChanged();
								} else {
									data.remove(target);
									adapter.notifyDataSetChanged();
								}

							} else if (resultCode == 9998) {
								Toast.makeText(context, "参数错误!",
										Toast.LENGTH_SHORT).show();
							} else if (resultCode == 9999) {
								Toast.makeText(context, "请求失败!",
										Toast.LENGTH_SHORT).show();
							} else if (resultCode == 11111) {
								Toast.makeText(context, "你操作的数据已不存在!",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, R.string.error_network,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 报名管理
	 */
	private void upLoadMore() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserConfig.getInstance(context)
				.getUserId());
		params.addBodyParameter("activityId", themeId);

		// Page number and size are sent as strings, for example currentPageNum "2" with pageSize
		// "10" for the second page.
		params.addBodyParameter("currentPageNum", "" + upPageNum);
		params.addBodyParameter("pageSize", "" + pageCount);

		String url = "http://api.server.example:5006/tutong/app/applyActivity/queryApplyActivityList";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {

					@Override
					public void onFailure(HttpException error, String msg) {

						listView.loadMoreFail();
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail), context);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo, String content) {

						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("APP", "报名管理查询返回数据" + json.toString());
							// Here resultCode is compared as a string, whereas inviteAndIngore
							// reads it with getInt.
							if ("10000".equals(resultCode)) {
								ArrayList<InviteCommentDB> dnclist = handleData(
										json, true);
								if (dnclist != null && dnclist.size() > 0) {
									data.addAll(dnclist);
									adapter.notifyDataSetChanged();
									// A full page suggests more rows: with 10 rows and pageCount
									// 10, upPageNum goes from 1 to 2. With 7 rows, loadMoreEnd
									// stops further loading.
									if (dnclist.size() >= pageCount) {
										upPageNum++;
										listView.loadMoreState(dnclist.size());

									} else {
										listView.loadMoreEnd();
									}
								} else {
									listView.loadMoreEnd();
								}
								// Returning here skips the loadMoreFail at the end, which every
								// other result code and every parse error reaches.
								return;
							} else if ("9999".equals(resultCode)) {
									listView.loadMoreFail();
									Utils.getInstance()
											.showTextToast(
													getString(R.string.tip_server_fail),
													context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						listView.loadMoreFail();

					}
				});
	}

	/***
	 * 解析数据 二次封装数据
	 */
	private ArrayList<InviteCommentDB> handleData(JSONObject json, boolean isUp)
			throws JSONException {
		// Every missing field becomes an empty string, so these getters never return null for
		// parsed rows. A missing "result" array throws a JSONException to the caller, which ends
		// in loadMoreFail.
		ArrayList<InviteCommentDB> list = new ArrayList<InviteCommentDB>();
		JSONArray result = json.getJSONArray("result");
		for (int i = 0; i < result.length(); i++) {
			JSONObject obj = result.getJSONObject(i);
			InviteCommentDB dyc = new InviteCommentDB();

			dyc.setComment(obj.has("topic") ? obj.getString("topic") : "");
			dyc.setUserUrl(obj.has("headIcon") ? obj.getString("headIcon") : "");
			dyc.setUserName(obj.has("nickName") ? obj.getString("nickName")
					: "");
			dyc.setTime(obj.has("createTime") ? obj.getString("createTime")
					: "");
			dyc.setAge(obj.has("birthday") ? obj.getString("birthday") : "");
			dyc.setSex(obj.has("sex") ? obj.getString("sex") : "");
			dyc.setLev(obj.has("lev") ? obj.getString("lev") : "");
			// apId becomes the row's activity id and id becomes its user id; inviteAndIngore sends
			// both back.
			dyc.setActivityId(obj.has("apId") ? obj.getString("apId") : "");
			dyc.setUserId(obj.has("id") ? obj.getString("id") : "");
			dyc.setState(obj.has("state") ? obj.getString("state") : "");
			dyc.setGreateState(obj.has("isExpire") ? obj.getString("isExpire")
					: "");
			list.add(dyc);
		}

		return list;
	}

	/**
	 * Called by LoadMoreListView when the user scrolls to the end; it requests the page in
	 * upPageNum.
	 */
	@Override
	public void loadMore() {
		upLoadMore();
	}

	/**
	 * 销毁方法
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Guards against onCreate having stopped before initData registered the receiver.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

	}

}
