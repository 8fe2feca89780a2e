/*
 * Shows a paged list of the invitations the current user has joined. Each page is fetched by POST
 * and appended to the data list that backs a CommonAdapter bound to an XListView. onCreate runs
 * initView, initData and initEvent in that order, so the views exist before the adapter is
 * attached and the first page is requested. Pulling up to load more calls getTakeInvite again for
 * the next page. Tapping a row opens OfferDetailActivity for a result that updates the like and
 * comment counts of that row. Each row's like button posts a like and updates the same list entry
 * in place.
 */
package com.lanvotia.sameway.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.DetailDb;
import com.lanvotia.sameway.activity.square.invite.OfferDetailActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我参与的邀约
 */
public class MyTakeinviteActivity extends BaseActivity {

	private TextView backText;
	private Context context;

	private XListView messageList;// 消息列表
	/**
	 * These four fields and commentNumberText are reassigned on every convert call, so they hold
	 * the views of the row bound most recently. Per-row work uses the item and position captured
	 * in each row's listener instead.
	 */
	private LinearLayout greate;
	private ImageView greateico;
	private TextView greateNumberText;

	private TextView commentNumberText;
	/**
	 * Captured once when the activity is created; onLoad shows this instant as the refresh time.
	 */
	private Date curDate = new Date();// 现在的日期

	/**
	 * Shared by the adapter, the paging callback, the like callback and onActivityResult. The
	 * positions sent to the detail screen and to dynamicSupper are indexes into this list.
	 */
	private ArrayList<DetailDb> data = new ArrayList<DetailDb>();
	private CommonAdapter<DetailDb> adapter;
	private DisplayImageOptions optionRounded;
	/**
	 * A single listener is shared by all rows, so the fade-in bookkeeping in
	 * AnimateFirstDisplayListener covers the whole list.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Created in initData, and the pull listeners post to it, so they rely on initData having run
	 * first, which onCreate ensures.
	 */
	private Handler mHandler;
	/**
	 * 1-based page number sent as currentPageNum. It advances only when a page returns at least
	 * one item, so a failed or empty response requests the same page again next time.
	 */
	private int upPageNum = 1;
	private int pageCount = 10;

	String myId;
	/**
	 * Request code for the detail screen, matched in onActivityResult. It has the same value as
	 * the server's success code, but the two are compared in separate places.
	 */
	private final int SUPPER_COMMENT_ResponCode = 10000;

	private TextView show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		context = this;
		initView();
		initData();
		initEvent();
	}

	public void initView() {

		setTitleText("我参与的邀约");
		backText = (TextView) findViewById(R.id.title_back);
		messageList = (XListView) findViewById(R.id.message_list1);// 留言列表
		show = (TextView) findViewById(R.id.tv_show);
	}

	public void initEvent() {

		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Clicked positions are shifted down by one to index data, so position 1 reads
		// data.get(0). The shifted index is also sent as position so the result can find the same
		// row.
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				LogUtil.i("sameway", "messageList-position=" + position);
				Intent intent = new Intent(context, OfferDetailActivity.class);
				intent.putExtra("id", data.get(position - 1).getInviteId());
				intent.putExtra("position", position - 1);
				intent.putExtra("commentNum", data.get(position - 1)
						.getCommentNumber());
				startActivityForResult(intent, SUPPER_COMMENT_ResponCode);
			}
		});
		messageList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh only stops the indicators after one second without reloading.
				// Pull-refresh is disabled in initData.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onLoad();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// After a one-second delay, requests the next page. onLoad runs as soon as the
				// request is sent, not when it completes, so the footer stops before the new rows
				// arrive.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getTakeInvite();
						onLoad();
					}
				}, 1000);
			}
		});
	}

	/**
	 * 停止刷新，记录时间
	 */
	private void onLoad() {
		messageList.stopRefresh();
		messageList.stopLoadMore();
		messageList.setRefreshTime(DataUtil.formatTimeString(context,
				curDate.getTime()));
	}

	public void initData() {
		myId = UserConfig.getInstance(context).getUserId();
		mHandler = new Handler();
		// Loading, empty-URI and failed loads all show the same placeholder. Images are cached in
		// memory and on disk.
		optionRounded = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dabai)
				// 设置图片正在加载显示的图片
				.showImageForEmptyUri(R.drawable.dabai)
				// 设置图片为空，或错误显示的图片
				.showImageOnFail(R.drawable.dabai).cacheInMemory(true)
				// 设置缓存
				.cacheOnDisk(true).considerExifParams(true).build();

		adapter = new CommonAdapter<DetailDb>(context, data,
				R.layout.myinvite_message) {

			@Override
			public void convert(ViewHolder helper, final DetailDb item,
					final int position) {
				RoundImageView photo = (RoundImageView) helper
						.getView(R.id.invite_head);
				TextView username = (TextView) helper.getView(R.id.tv_name);
				TextView userage = (TextView) helper.getView(R.id.tv_age);
				TextView title = (TextView) helper.getView(R.id.tv_title);
				TextView destination = (TextView) helper.getView(R.id.tv_area);
				TextView address = (TextView) helper.getView(R.id.tv_address);
				TextView date = (TextView) helper.getView(R.id.tv_time);
				TextView spend = (TextView) helper.getView(R.id.tv_spend);
				TextView gener = (TextView) helper.getView(R.id.tv_gener);
				LinearLayout delete = (LinearLayout) helper
						.getView(R.id.ll_delete);
				greate = (LinearLayout) helper.getView(R.id.ll_parise);
				greateico = (ImageView) helper.getView(R.id.iv_greate);
				greateNumberText = (TextView) helper.getView(R.id.tv_parisenum);
				TextView joinNumberText = (TextView) helper
						.getView(R.id.tv_joinnum);
				LinearLayout view = (LinearLayout) helper
						.getView(R.id.ll_comment);
				commentNumberText = (TextView) helper
						.getView(R.id.tv_commentnum);
				// A head icon that starts with http is used as is. Any other non-empty value is
				// treated as a file name and prefixed with the server's narrow image path. An
				// empty value shows the placeholder without loading.
				if (!TextUtils.isEmpty(item.getHeadIcon())) {
					if (item.getHeadIcon().startsWith("http")) {
						ImageLoader.getInstance().displayImage(
								item.getHeadIcon(), photo, optionRounded,
								animateFirstListener);
					} else {
						ImageLoader.getInstance().displayImage(
								"http://res.app.example:5007/tt/img/narrow_"
										+ item.getHeadIcon(), photo,
								optionRounded, animateFirstListener);
					}
				} else {
					photo.setImageResource(R.drawable.dabai);
				}
				username.setText(item.getNickName());
				// The age view receives the raw birthday string, as mapped in handleData.
				userage.setText(item.getAge());
				destination.setText(item.getTargetArea());
				title.setText(item.getTopic());
				address.setText(item.getAddress());
				date.setText(DataUtil.formatTime(item.getBeginTime()));
				// Counts are stored as strings, so appending "" passes them through unchanged.
				greateNumberText.setText(item.getGreateNumber() + "");
				joinNumberText.setText(item.getJoinNumber() + "");
				commentNumberText.setText(item.getCommentNumber() + "");
				// Rows on this screen never offer deletion.
				delete.setVisibility(View.GONE);
				// 性别
				String sex = item.getSex().toUpperCase();
				if ("F".equals(sex)) {
					userage.setBackgroundResource(R.drawable.corner_theme_sex_woman);
					userage.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ico_won, 0, 0, 0);
				} else if ("M".equals(sex)) {
					userage.setBackgroundResource(R.drawable.corner_theme_sex_man);
					userage.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ico_man, 0, 0, 0);
				}

				// payType "1" shows AA and "2" shows that the host pays. Other values leave the
				// text as it was.
				if (item.getPayType().equals("1")) {
					spend.setText("AA");

				} else if (item.getPayType().equals("2")) {
					spend.setText("主人付款");
				}
				// 要求的生别
				if (item.getInviterSex().equals("F")) {
					gener.setText("限女生");
				} else if (item.getInviterSex().equals("M")) {
					gener.setText("限男生");
				} else if (item.getInviterSex().equals("N")) {
					gener.setText("不限");
				}

				// greateState "0" selects the red icon. dynamicSupper sets it to "0" after a
				// successful like.
				if (item.getIsGreate().equals("0")) {
					greateico.setBackgroundResource(R.drawable.ico_lik_red);
				} else {
					greateico.setBackgroundResource(R.drawable.ico_lik);
				}
				// The listener captures this row's item and position, so a click likes the invite
				// bound here even though the greate fields point at the last bound row.
				greate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String themeId = item.getInviteId();
						String userId = item.getUserId();
						String myName = UserConfig.getInstance(context)
								.getNickName();
						dynamicSupper(themeId, myId, userId, myName, position);
					}
				});
			}
		};
		// Only load-more is enabled. The footer stays hidden until the first non-empty page
		// arrives.
		messageList.setPullLoadEnable(true);
		messageList.setPullRefreshEnable(false);
		messageList.setAdapter(adapter);
		messageList.hideFooterView();
		getTakeInvite();

	}

	/**
	 * 查询获得该用户对应的邀约列表
	 */
	public void getTakeInvite() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// myId is sent both as userId and as greatPeople.
		params.addBodyParameter("userId", myId);
		params.addBodyParameter("currentPageNum", upPageNum + "");
		LogUtil.i("sameway", "pageSize==pageCount=" + pageCount);
		params.addBodyParameter("pageSize", pageCount + "");
		params.addBodyParameter("greatPeople", myId);
		String url = "http://api.app.example:5003/tutong/app/activity/queryActivitiesByJoinUserId";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail), context);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "json=" + json);
					LogUtil.i("sameway", "resultCode=" + resultCode);
					// 10000 is success, 9998 a parameter error and 9999 a system error. Any other
					// code is ignored without a message.
					if ("10000".equals(resultCode)) {// 成功
						ArrayList<DetailDb> dnclist = handleData(json, false);
						// 更新视图
						if (dnclist != null && dnclist.size() > 0) {
							data.addAll(dnclist);
							messageList.showFooterView();
							adapter.notifyDataSetChanged();
							upPageNum++;
						} else {
							messageList.setPullLoadEnable(false);
							Utils.getInstance().showTextToast("暂无更多我参与的邀约!",
									context);

						}
						LogUtil.i("sameway", "data.size()=" + data.size());
						LogUtil.i("sameway", "dnclist.size()=" + dnclist.size());
						// The empty-state text replaces the list only when nothing has been loaded
						// at all.
						if (data.size() > 0) {
							show.setVisibility(View.GONE);
							messageList.setVisibility(View.VISIBLE);
						} else {
							show.setVisibility(View.VISIBLE);
							messageList.setVisibility(View.GONE);
							show.setText("暂无参与的邀约");
						}
					} else if ("9998".equals(resultCode)) {// 参数错误
						Utils.getInstance().showTextToast("参数错误！", context);
					} else if ("9999".equals(resultCode)) {// 系统异常
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail), context);
					}
				} catch (JSONException e) {
					// A malformed body or a missing resultCode or result array is only logged, and
					// the list stays as it was.
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Maps each element of the result array to a DetailDb. Any absent key becomes "", so the
	 * adapter's string comparisons see empty strings.
	 */
	private ArrayList<DetailDb> handleData(JSONObject json, boolean isUp)
			throws JSONException {
		ArrayList<DetailDb> list = new ArrayList<DetailDb>();
		// Throws if result is absent; the exception reaches the JSONException catch in the caller.
		JSONArray result = json.getJSONArray("result");
		for (int i = 0; i < result.length(); i++) {
			JSONObject obj = result.getJSONObject(i);
			LogUtil.i("sameway", "data.obj=" + obj);
			DetailDb det = new DetailDb();
			det.setInviteId(obj.has("id") ? obj.getString("id") : "");
			det.setUserId(obj.has("userId") ? obj.getString("userId") : "");
			det.setTopic(obj.has("topic") ? obj.getString("topic") : "");
			det.setInviterSex(obj.has("inviterSex") ? obj
					.getString("inviterSex") : "");
			det.setCreateTime(obj.has("createTime") ? obj
					.getString("createTime") : "");
			det.setBeginTime(obj.has("beginTime") ? obj.getString("beginTime")
					: "");
			det.setAddress(obj.has("address") ? obj.getString("address") : "");

			det.setDescription(obj.has("description") ? obj
					.getString("description") : "");
			det.setPayType(obj.has("payType") ? obj.getString("payType") : "");
			det.setTargetArea(obj.has("targetArea") ? obj
					.getString("targetArea") : "");
			det.setJoinNumber(obj.has("joinNumber") ? obj
					.getString("joinNumber") : "");
			det.setGreateNumber(obj.has("greateNumber") ? obj
					.getString("greateNumber") : "");
			det.setCommentNumber(obj.has("commentNumber") ? obj
					.getString("commentNumber") : "");
			det.setNickName(obj.has("nickName") ? obj.getString("nickName")
					: "");

			det.setHeadIcon(obj.has("headIcon") ? obj.getString("headIcon")
					: "");

			// The birthday value goes into the age field, and greateState goes into isGreate.
			det.setAge(obj.has("birthday") ? obj.getString("birthday")
					 : "");
			det.setSex(obj.has("sex") ? obj
					.getString("sex") : "");
			det.setIsGreate(obj.has("greateState") ? obj
					.getString("greateState") : "");
			list.add(det);

		}
		return list;
	}

	/**
	 * 邀约点赞
	 */
	private void dynamicSupper(String id, String myid, String userid,
			String nicename, final int position) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("activityId", id + "");
		params.addBodyParameter("greatePeople", myid);
		params.addBodyParameter("activityUserId", userid);
		params.addBodyParameter("greateNickName", nicename);

		String url = "http://api.app.example:5003/tutong/app/greate/insertActivityGreateInfo?";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail), context);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					// On 10000 the stored count is incremented, for example "4" becomes "5", the
					// item is marked liked and the list redraws. 11999 is reported as a repeated
					// like.
					if ("10000".equals(resultCode)) {// 成功
						Utils.getInstance().showTextToast("点赞成功", context);
						// 点赞数目
						DetailDb det = data.get(position);
						int supperNum = Integer.parseInt(det.getGreateNumber()) + 1;
						det.setGreateNumber(supperNum + "");
						det.setIsGreate("0");
						data.remove(position);
						data.add(position, det);
						adapter.notifyDataSetChanged();

					} else if ("9999".equals(resultCode)) {// 系统异常
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail), context);
					} else if ("11999".equals(resultCode)) {
						Utils.getInstance().showTextToast("不可重复点赞!", context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SUPPER_COMMENT_ResponCode:
			if (data != null) {
				int position = data.getIntExtra("position", -1);
				String suppernum = data.getStringExtra("suppernum");
				String commentnum = data.getStringExtra("commentnum");
				String isgreate = data.getStringExtra("isgreate");
				DetailDb det = this.data.get(position);
				det.setGreateNumber(suppernum);
				det.setCommentNumber(commentnum);
				det.setIsGreate(isgreate);
				this.data.remove(position);
				this.data.add(position, det);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Fades in an image only the first time its URI finishes loading. The static synchronized list
	 * keeps the URIs already seen across all instances and threads.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, the first completed load of a URI animates over 500 ms and records
				// it; later loads of that URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
