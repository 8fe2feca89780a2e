/*
 * Shows a paged list of the people who applied to one PartGo event, named by the partGoId extra
 * from the launching intent. onCreate reads the extras, then initView binds the list, initData
 * builds the row adapter and requests the first page, and initEvent wires load-more, row clicks
 * and a broadcast receiver. upLoadData posts the page request, getArrayData parses the reply into
 * PartGo objects, and these are appended to the data list that the adapter renders. The receiver
 * registered in initEvent is released in onDestroy.
 */
package com.lanvotia.sameway.activity.square.partgo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.lanvotia.sameway.model.PartGo;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartGoPeopleListActivity extends BaseActivity {

	private XListView partgo_peoplelist_listview;
	private Handler mHandler;
	private Date curDate = new Date();
	private Context context;

	/**
	 * Page-size threshold: a reply with fewer rows than this is taken as the last page, so 7 rows
	 * back from a request for 10 turns load-more off.
	 */
	protected final int pageCount = 10;

	private DisplayMetrics dm;

	/**
	 * Only advanced after a non-empty page arrives, so a failed, empty or error reply leaves it
	 * unchanged and the next load-more asks for the same page again.
	 */
	private int currentPageNum = 1;

	private CommonAdapter<PartGo> adapter;

	/**
	 * Shared by reference with the adapter; upLoadData appends to it, deleteMember removes from it
	 * and the click listener indexes into it.
	 */
	private ArrayList<PartGo> data = new ArrayList<PartGo>();
	private String partGoId;;
	private String enroll;
	private String partGoCreateId;
	private String partGoPeopleAllNum;
	private String partGoApplyPeople;
	private String state;

	/**
	 * The title is applied count over total, e.g. "3/10" from the two extras. initView must run
	 * before initData, because initData configures the list view it binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_partgo_people_list);
		this.context = this;
		Intent intent = getIntent();
		partGoId = intent.getStringExtra("partGoId");
		enroll = intent.getStringExtra("enroll");
		partGoCreateId = intent.getStringExtra("partGoCreateId");
		partGoPeopleAllNum = intent.getStringExtra("partGoPeopleAllNum");
		partGoApplyPeople = intent.getStringExtra("partGoApplyPeople");
		state = intent.getStringExtra("state");
		LogUtil.i("sameway", "partGoPeopleAllNum" + partGoPeopleAllNum
				+ "-----partGoApplyPeople" + partGoApplyPeople);
		this.setTitleText(partGoApplyPeople + "/" + partGoPeopleAllNum);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		partgo_peoplelist_listview = (XListView) this
				.findViewById(R.id.partgo_peoplelist_listview);
	}

	private void initData() {
		mHandler = new Handler();
		dm = getResources().getDisplayMetrics();

		adapter = new CommonAdapter<PartGo>(context, data,
				R.layout.item_partgo_people_list) {

			@Override
			public void convert(ViewHolder helper, PartGo item, int position) {
				RoundImageView partgo_peoplelist_photo = helper
						.getView(R.id.partgo_peoplelist_photo);
				TextView partgo_peoplelist_name = helper
						.getView(R.id.partgo_peoplelist_name);
				TextView partgo_peoplelist_level = helper
						.getView(R.id.partgo_peoplelist_level);
				TextView partgo_peoplelist_profession = helper
						.getView(R.id.partgo_peoplelist_profession);
				TextView partgo_peoplelist_sign = helper
						.getView(R.id.partgo_peoplelist_sign);
				TextView partgo_peoplelist_sex = helper
						.getView(R.id.partgo_peoplelist_sex);
				LinearLayout sexlayout = helper
						.getView(R.id.partgo_peoplelist_llsex);
				String photoPath = item.getUserPhoto();
				String lev = "Lv." + item.getUserLev();
				// Any value other than "M", including the empty string that getArrayData stores
				// when sex is missing, gets the woman styling.
				if ("M".equals(item.getUserSex())) {
					sexlayout.setBackgroundResource(R.drawable.corner_theme_sex_man);
					partgo_peoplelist_sex.setCompoundDrawablesWithIntrinsicBounds
								(R.drawable.ico_man,0,0,0);
				} else {
					sexlayout.setBackgroundResource(R.drawable.corner_theme_sex_woman);
					partgo_peoplelist_sex.setCompoundDrawablesWithIntrinsicBounds
								(R.drawable.ico_won,0,0,0);
				}

				if (TextUtils.isEmpty(item.getMedalName())) {
					partgo_peoplelist_profession.setVisibility(View.GONE);
				} else {
					partgo_peoplelist_profession.setVisibility(View.VISIBLE);
					partgo_peoplelist_profession
							.setText(item.getMedalName());
				}

				String sign = item.getUserSign();
				String nickName = item.getUserNickName();

				// A non-empty remark name set by the current user wins over the server nickname.
				String remarkName =CommonUtils.handlRemark(item.getUserId());
				if (!TextUtils.isEmpty(remarkName)) {
					partgo_peoplelist_name.setText(remarkName);
				} else {
					partgo_peoplelist_name.setText(nickName);
				}
				partgo_peoplelist_level.setText(lev);
				// Only an exact empty string gets the placeholder text; getArrayData supplies ""
				// when the sign key is absent.
				if ("".equals(sign)) {
					partgo_peoplelist_sign.setText("暂无签名");
				} else {
					partgo_peoplelist_sign.setText(sign);
				}

				ImgLoader.displayAvatar(partgo_peoplelist_photo, photoPath);

				ImageView medal =helper.getView(R.id.iv_xunzhang);
				// Medal code "1" shows pic_symbol_1, "2" shows pic_symbol_3 and "3" shows
				// pic_symbol_2; the parser's default "0" or any other value hides the view, which
				// matters because rows are recycled.
				if (item.getUserMedal().equals("1")) {
					medal.setVisibility(View.VISIBLE);
					medal.setImageResource(R.drawable.pic_symbol_1);
				}else if (item.getUserMedal().equals("2")) {
					medal.setVisibility(View.VISIBLE);
					medal.setImageResource(R.drawable.pic_symbol_3);
				}else if (item.getUserMedal().equals("3")) {
					medal.setVisibility(View.VISIBLE);
					medal.setImageResource(R.drawable.pic_symbol_2);
				}else {
					medal.setVisibility(View.GONE);
				}
			}

		};

		partgo_peoplelist_listview.setRefreshTime(DataUtil.formatTimeString(
				context, curDate.getTime()));
		partgo_peoplelist_listview.setAdapter(adapter);
		// Pull-to-refresh stays off; new rows arrive only through load-more.
		partgo_peoplelist_listview.setPullRefreshEnable(false);

		// data is always empty on this first pass, so the first page is always requested when the
		// screen opens.
		if (data.size() <= 0) {
			upLoadData();
		}

	}

	private void initEvent() {
		partgo_peoplelist_listview
				.setXListViewListener(new XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
							}
						}, 1000);
					}

					@Override
					public void onLoadMore() {
						// After a one-second delay the next page is requested and onLoad resets
						// the footer at once, before the reply comes back.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								upLoadData();
								onLoad();
							}
						}, 1000);
					}
				});
		partgo_peoplelist_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The event's creator can always open an applicant's profile; other
						// viewers are blocked with a toast only when enroll is "0", so any other
						// value, null included, opens the profile.
						if (UserConfig.getInstance(context).getUserId()
								.equals(partGoCreateId)) {
							Intent intent = new Intent(context,
									ProfileActivity.class);
							// The clicked row index is reduced by one before reading data, so row
							// 1 maps to data[0].
							intent.putExtra("friendId", data.get(position - 1)
									.getUserId());
							startActivity(intent);
						} else if ("0".equals(enroll)) {
							Toast.makeText(context,
									"啊哦，只有报名之后才能查看到报名者的个人主页呢。快来报名吧~",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(context,
									ProfileActivity.class);
							intent.putExtra("friendId", data.get(position - 1)
									.getUserId());
							startActivity(intent);
						}
					}
				});



		// 重命名好友备注
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// An "action_remark" broadcast redraws the rows so that convert re-reads the
				// remark names.
				String action = intent.getAction();
				if ("action_remark".equals(action)) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		// Stays registered for the activity's lifetime and is unregistered in onDestroy.
		registerReceiver(receiver, new IntentFilter(
				"action_remark"));

	}


	// 分页请求报名成员列表
		private void upLoadData() {
			// Requests page currentPageNum of the applicants for partGoId with a page size of 10.
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			params.addBodyParameter("currentPageNum", currentPageNum + "");
			params.addBodyParameter("pageSize", "10");
			params.addBodyParameter("partyGoId", partGoId);
			String url = "http://api.app.example:5006/tutong/app/partygo/queryApplyPartyGo";
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
				@Override
				public void onFailure(HttpException exception, String msg) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo,
						String url) {
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						String resultCode = json.getString("resultCode");
						LogUtil.i("sameway", "resultCode=" + json);
						// "10000" means success and "9999" a server error; any other code, or a
						// JSON parse error, falls through to the generic failure toast at the end.
						if ("10000".equals(resultCode)) {
							// 正常返回数据
							JSONArray array = json.getJSONArray("result");
							ArrayList<PartGo> dnclist = getArrayData(array);
							if (dnclist != null && dnclist.size() > 0) {
								currentPageNum++;
								data.addAll(dnclist);
								adapter.notifyDataSetChanged();
							} else {
								// 没有数据
								if (partGoCreateId.equals(UserConfig.getInstance(context).getUserId())) {
									Toast.makeText(context,"暂时还没有人报名哦，赶快喊朋友报名吧！", Toast.LENGTH_SHORT).show();
								}else {
									if("4".equals(state)){
										Toast.makeText(context, "活动已结束，报名人暂无",
												Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(context, "暂时还没有人报名哦，赶快成为第一个吧！",
												Toast.LENGTH_SHORT).show();
									}
								}
							}

							// For example, a page of 10 rows keeps load-more on and a page of 4
							// turns it off; an empty page turns it off as well.
							if (dnclist == null || dnclist.size() < pageCount) {
								partgo_peoplelist_listview
										.setPullLoadEnable(false);
							}
							// Returning here skips the failure toast below.
							return;
						} else if ("9999".equals(resultCode)) {
							// 服务器返回异常
							Utils.getInstance().showTextToast(
									getString(R.string.tip_server_fail), context);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached for unknown result codes and for JSON errors.
					Utils.getInstance().showTextToast(
							getString(R.string.tip_server_fail), context);
				}
			});
		}

	private BroadcastReceiver receiver = null;

	/**
	 * The null check covers the case where initEvent never assigned the receiver.
	 */
	protected void onDestroy() {
		super.onDestroy();

		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
	};

	/**
	 * Stops both the header and footer animations. curDate is set once when the activity is
	 * created, so the refresh label always shows that moment.
	 */
	private void onLoad() {
		partgo_peoplelist_listview.stopRefresh();
		partgo_peoplelist_listview.stopLoadMore();
		partgo_peoplelist_listview.setRefreshTime(DataUtil.formatTimeString(
				context, curDate.getTime()));
	}

	// 接口返回的数据
	private ArrayList<PartGo> getArrayData(JSONArray result)
			throws JSONException {
		// Absent keys become "", except celebrityMedal, which becomes "0". A null or empty array
		// yields an empty list, never null.
		ArrayList<PartGo> list = new ArrayList<PartGo>();
		if (result != null && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				PartGo partGo = new PartGo();
				partGo.setUserPhoto(obj.has("headIcon") ? obj
						.getString("headIcon") : "");
				partGo.setUserLev(obj.has("lev") ? obj.getString("lev") : "");
				partGo.setUserSex(obj.has("sex") ? obj.getString("sex") : "");
				partGo.setMedalName(obj.has("medalName") ? obj.getString("medalName") : "");
				partGo.setUserNickName(obj.has("nickName") ? obj
						.getString("nickName") : "");
				partGo.setUserSign(obj.has("sign") ? obj.getString("sign") : "");
				partGo.setUserId(obj.has("id") ? obj.getString("id") : "");
				partGo.setUserMedal(obj.has("celebrityMedal") ? obj.getString("celebrityMedal") : "0");
				list.add(partGo);
			}
		}
		return list;
	}

	/**
	 * Cancels one applicant's entry; position must be an index into data, because on success that
	 * element is removed and the list redrawn. onLoad runs on both success and failure, before the
	 * reply is parsed.
	 */
	private void deleteMember(String applyUserId, final int position) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("partyGoId", partGoId);
		params.addBodyParameter("applyUserId", applyUserId);
		String url = "http://api.app.example:5006/tutong/app/partygo/cancelApplyPartyGo";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				onLoad();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String url) {
				onLoad();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					// Same result-code handling as upLoadData: only "10000" removes the row, and
					// anything else ends in a failure toast.
					if ("10000".equals(resultCode)) {
						// 刷新页面数据
						data.remove(position);
						adapter.notifyDataSetChanged();
						Utils.getInstance().showTextToast(
								"删除成功", context);
						return;
					} else if ("9999".equals(resultCode)) {
						// 服务器返回异常
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail), context);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.getInstance().showTextToast(
						getString(R.string.tip_server_fail), context);
			}
		});

	}

	/**
	 * Converts dp to pixels using the current display density, e.g. 10dp at density 2.0 gives
	 * 20px; the int cast truncates any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

}
