/*
 * Shows the current user's message-board notifications. A header row summarises the newest locally
 * stored "like" conversation, and below it is a paged list of comments and replies fetched from
 * the server. onCreate binds the views, attaches listeners, builds the image options and list
 * adapter, requests the first page, and then fills the header. Each page request posts the user id
 * and page number, parses the reply into InviteCommentDB items, appends them to the shared data
 * list and refreshes the adapter. The page counter advances only when a page actually returns
 * rows.
 */
package com.lanvotia.sameway.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.InviteCommentDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.LogUtil;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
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
import org.litepal.crud.DataSupport;

public class MessageBoardNotificationActivity extends BaseActivity {

	private XListView listView;
	private TextView titleBack;
	private RelativeLayout praise_layout;
	private TextView praise_num;
	private Handler mHandler;
	private Context context;
	private DisplayImageOptions options;
	/**
	 * The list the adapter reads by position. upLoadMore appends each new page to it, and nothing
	 * removes entries, so rows only accumulate.
	 */
	private ArrayList<InviteCommentDB> data = new ArrayList<InviteCommentDB>();// 数据源
	private CommonAdapter<InviteCommentDB> adapter;
	private TextView praise_time, praise_name;// 点赞 时间
	private ConversationDb cov;
	/**
	 * One shared listener, so an image fades in only on its first display, in both the avatar and
	 * the dynamic-image views.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private String userId;
	private DisplayImageOptions option;
	/**
	 * The next page to request, starting at 1. handleData increments it only when a page has rows,
	 * so a failed or empty request asks for the same page again next time.
	 */
	private int upPageNum = 1;
	private int downPageNum = 1;
	/**
	 * Captured once when the activity is created, so every "refresh time" label shows this same
	 * moment.
	 */
	private Date curDate = new Date();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messageboard);
		this.context = this;
		setTitleText("留言板通知");
		// initView must run before initEvent because the listeners attach to the views it looks
		// up. The handler used by the list callbacks is created later in initData, which works
		// because those callbacks fire only on user gestures.
		initView();
		initEvent();
		initData();
		findSupper();
	}

	public void initView() {
		listView = (XListView) findViewById(R.id.messageboard_comment_item);
		titleBack = (TextView) findViewById(R.id.title_back);
		praise_layout = (RelativeLayout) findViewById(R.id.messageboard_praise_layout);
		praise_num = (TextView) findViewById(R.id.messageboard_praise_num);
		praise_time = (TextView) findViewById(R.id.messageboard_praise_time);
		praise_name = (TextView) findViewById(R.id.messageboard_praise_name);

	}

	/**
	 * 查询最新的点赞会话（covType = 20）
	 */
	public void findSupper() {
		userId = UserConfig.getInstance(getApplicationContext()).getUserId();
		// Sorted newest first, so the first row is the latest like conversation for this user.
		List<ConversationDb> list = DataSupport
				.where("userId = ? and covType = 20", userId)
				.order("covTime desc").find(ConversationDb.class);
		if (list != null && list.size() > 0) {
			cov = list.get(0);
			if (!TextUtils.isEmpty(cov.getCovType())) {// 如果有点赞
				praise_num.setText(cov.getUnreadCount() + "");
				if (!TextUtils.isEmpty(cov.getCovType())) {
					praise_num.setText(cov.getUnreadCount() + "");
					praise_num.setVisibility(View.VISIBLE);
					// A zero unread count hides the badge instead of showing "0".
					if (cov.getUnreadCount() == 0) {
						praise_num.setVisibility(View.GONE);
					}
					String dtime = DataUtil.formatTimeString(
							getApplicationContext(), cov.getCovTime());
					praise_time.setText(dtime);
					// The liker's name is the text before the first "赞" in the conversation
					// content, e.g. "Amy赞..." gives "Amy".
					String name = cov.getCovContent().substring(0,
							cov.getCovContent().indexOf("赞"));// 点赞的名字
					praise_name.setText(name);
				} else {
					praise_num.setVisibility(View.GONE);
				}
			}

		}

	}

	public void initEvent() {
		praise_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cleared unread count is saved to the database as well as the badge, so later
				// reads of this conversation see zero.
				if (cov != null) {// 清除未读数
					cov.setUnreadCount(0);
					cov.saveOrUpdateCov(cov);

				}
				// The badge is cleared on screen even when no conversation was found.
				praise_num.setText(0 + "");
				praise_num.setVisibility(View.GONE);
				startActivity(new Intent(context,
						MessageBoardPraiseActivity.class));
			}

		});
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}

		});
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh only ends the indicator after one second; no data is reloaded, and
				// pull-to-refresh is disabled in initData.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onLoad();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// After one second the next page is requested and the load indicator stops at
				// once; the response arrives asynchronously and is appended later.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						upLoadMore();
						onLoad();
					}
				}, 1000);

			}

		});
	}

	public void initData() {
		mHandler = new Handler();
		listView.setRefreshTime(DataUtil
				.formatTimeString(context, curDate.getTime()));
		// Avatar options: the dabai drawable while loading, for empty URIs and on failure, with
		// memory and disk caching and 15-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dabai)
				.showImageForEmptyUri(R.drawable.dabai)
				.showImageOnFail(R.drawable.dabai).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(15)).build();
		// Options for the dynamic's picture: the pic placeholder and no rounding.
		option = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic)
				.showImageForEmptyUri(R.drawable.pic)
				.showImageOnFail(R.drawable.pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		adapter = new CommonAdapter<InviteCommentDB>(context, data,
				R.layout.messageboard_comment_item) {
			@Override
			public void convert(ViewHolder helper, InviteCommentDB item,
					final int position) {
				ImageView userPhoto = helper.getView(R.id.messageboard_man_head);// 用户头像
				ImageView imgPhoto = helper.getView(R.id.messageboard_img);// 动态图片
				TextView comment_name = helper
						.getView(R.id.messageboard_comment_man_name);// comment作者
				TextView reply_name = helper
						.getView(R.id.messageboard_reply_man_name);// 回复作者
				TextView comment_time = helper.getView(R.id.messageboard_time);
				TextView comment_content = helper
						.getView(R.id.messageboard_content);
				TextView reply_or_content = helper
						.getView(R.id.reply_or_content);
				RelativeLayout messageboard_comment_item_layout=helper.getView(R.id.messageboard_comment_item_layout);
				// Rows are recycled, so visibility is set to VISIBLE first and then hidden when
				// the item has no reply name, rather than left as the previous row set it.
				reply_or_content.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(data.get(position).getReplyName())) {
					reply_or_content.setVisibility(View.GONE);
				}
				// Opening the dynamic passes its id, the commenter's id and the item's greateState
				// value to DynamicInfoActivity.
				messageboard_comment_item_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								MessageBoardNotificationActivity.this,
								DynamicInfoActivity.class);
						intent.putExtra("dynamicId",
								data.get(position).getActivityId());// 动态id
						intent.putExtra("friendId", data.get(position).getUserId());
						intent.putExtra("isSupper", data.get(position).getGreateState());
						startActivity(intent);
						
					}
					
				});
				String photoUrl = data.get(position).getUserUrl();
				String imtUrl = data.get(position).getImgUrl();
				comment_name.setText(data.get(position).getCommentName());
				if (!TextUtils.isEmpty(data.get(position).getReplyName())) {
					reply_name.setText(data.get(position).getReplyName());
				} else {
					// Cleared explicitly so a recycled row does not keep an earlier reply name.
					reply_name.setText("");
				}
				comment_time.setText(DataUtil.formatTimeString(
						MessageBoardNotificationActivity.this, data
								.get(position).getTime()));
				comment_content.setText(data.get(position).getComment());
				userPhoto.setOnClickListener(new View.OnClickListener() {//去往朋友主页

					@Override
					public void onClick(View v) {
						// The adapter's context is not guaranteed to be an activity, so NEW_TASK
						// is added before starting the friend page.
						Intent intent = new Intent(mContext,
								FriendPageActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("friendId", data.get(position)
								.getUserId());
						mContext.startActivity(intent);

					}

				});
				// URLs beginning with "http" are loaded as given; any other value is treated as a
				// file name and appended to the fixed image path with a "narrow_" prefix.
				if (!TextUtils.isEmpty(photoUrl)) {
					if (photoUrl.startsWith("http")) {
						ImageLoader.getInstance()
								.displayImage(
										photoUrl,
										userPhoto,
										MessageBoardNotificationActivity.this.options,
										animateFirstListener);
					} else {
						ImageLoader
								.getInstance()
								.displayImage(
										"http://res.app.example:5007/tt/img/narrow_" + photoUrl,
										userPhoto,
										MessageBoardNotificationActivity.this.options,
										animateFirstListener);
					}
				} else {
					// Setting the placeholder directly keeps a recycled row from showing another
					// user's avatar.
					userPhoto.setImageResource(R.drawable.dabai);
				}
				if (!TextUtils.isEmpty(imtUrl)) {
					if (imtUrl.startsWith("http")) {
						ImageLoader
								.getInstance()
								.displayImage(
										imtUrl,
										imgPhoto,
										MessageBoardNotificationActivity.this.option,
										animateFirstListener);

					} else {
						ImageLoader
								.getInstance()
								.displayImage(
										"http://res.app.example:5007/tt/img/narrow_" + imtUrl,
										imgPhoto,
										MessageBoardNotificationActivity.this.option,
										animateFirstListener);

					}
				} else {
					imgPhoto.setImageResource(R.drawable.dabai);
				}
			}
		};
		// Only pull-to-load is allowed. The footer stays hidden until a page with rows arrives,
		// and handleData turns loading off once a page comes back empty.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setAdapter(adapter);
		listView.hideFooterView();
		// The first page is fetched only when nothing is loaded yet; later pages come from
		// onLoadMore.
		if (data.size() <= 0) {
			upLoadMore();
		}
	}

	// 结束刷新和加载状态
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Re-labels the refresh time with the creation timestamp, not the current time.
		listView.setRefreshTime(DataUtil
				.formatTimeString(context, curDate.getTime()));
	}

	private void upLoadMore() {// 上拉加载更多
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("toUserId", UserConfig.getInstance(context)
				.getUserId());
		// The page number is sent as a string. It stays unchanged until handleData sees rows, so
		// repeated requests before a success ask for the same page.
		params.addBodyParameter("page", upPageNum + "");// 页数
		String url = "http://api.app.example:5003/tutong/app/userInfo/queryNoticeComment";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						com.lanvotia.sameway.util.Utils
								.getInstance()
								.showTextToast(
										getString(R.string.tip_network_fail),
										context);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							// With resultCode "10000", rows are appended and the footer is shown;
							// an empty page (handleData returns null) leaves the list untouched.
							// "9999" gives the server-failure toast and returns. Any other code,
							// or a JSON error, falls through to the same toast below.
							if ("10000".equals(resultCode)) {
								ArrayList<InviteCommentDB> moreList = handleData(
										json, true);
								if (moreList != null && moreList.size() > 0) {
									data.addAll(moreList);
									listView.showFooterView();
									adapter.notifyDataSetChanged();
								}

								return;
							} else if ("9999".equals(resultCode)) {
								com.lanvotia.sameway.util.Utils
										.getInstance()
										.showTextToast(
												getString(R.string.tip_server_fail),
												context);

								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						com.lanvotia.sameway.util.Utils
								.getInstance()
								.showTextToast(
										getString(R.string.tip_server_fail),
										context);
					}

				});
	}

	// 解析数据
	private ArrayList<InviteCommentDB> handleData(JSONObject json, boolean isUp)
			throws JSONException {
		ArrayList<InviteCommentDB> list = new ArrayList<InviteCommentDB>();
		JSONArray result = json.getJSONArray("result");
		LogUtil.i("APP", "留言板返回的数据" + result.toString());
		// A page with rows advances the counter selected by isUp; an empty page turns off
		// pull-to-load and returns null instead of an empty list.
		if (result.length() > 0) {
			if (isUp) {
				upPageNum++;
			} else {
				downPageNum++;
			}
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				// Each row must contain userInfo and dynamic objects. If either is missing,
				// getJSONObject throws, and the whole page is dropped through the catch in
				// onSuccess.
				JSONObject userInfo = result.getJSONObject(i).getJSONObject(
						"userInfo");
				JSONObject dynamic = result.getJSONObject(i).getJSONObject(
						"dynamic");
				String details = "";
				if (obj.has("content")) {
					details = obj.getString("content");// 回复或评论内容
				}
				InviteCommentDB item = new InviteCommentDB();// 封装参数
				item.setTime(obj.has("createTime") ? obj.getString("createTime")
						: "");
				item.setUserUrl(userInfo.has("headIcon") ? userInfo
						.getString("headIcon") : "");
				item.setUserName(userInfo.has("nickName") ? userInfo
						.getString("nickName") : "");
				item.setImgUrl(dynamic.has("imageCollection") ? dynamic
						.getString("imageCollection") : "");
				// greateState defaults to "1" when the dynamic does not include it.
				item.setGreateState(dynamic.has("greateState") ? dynamic
						.getString("greateState") : "1");
				item.setUserId((obj.has("fromUserId") ? obj
						.getString("fromUserId") : ""));// 得到评论或回复用户的id
				item.setActivityId((obj.has("activityId") ? obj
						.getString("activityId") : ""));
				item.setUserId((obj.has("fromUserId") ? obj
						.getString("fromUserId") : ""));
				// The content is parsed as "name:text" or "replier回复target:text". Splitting with
				// limit 2 keeps any further colons inside the comment. For example, "A回复B:hi
				// there" gives comment "hi there", replyName "A" and commentName "B". Content with
				// no colon leaves the comment and both names unset.
				if (details.contains(":")) {
					String[] parts = details.split(":", 2);
					String content = parts[1];// 评论的内容
					item.setComment(content);
					if (parts[0].contains("回复")) {
						String[] names = parts[0].split("回复");
						String commentName = names[1];// 被回复者名字
						String replyName = names[0];// 回复者名字
						item.setCommentName(commentName);
						item.setReplyName(replyName);
						LogUtil.i("APP", "replyName=" + replyName
								+ "-----commentName=" + commentName);
					} else {// 评论
						item.setCommentName(parts[0]);
					}
				}
				list.add(item);

			}
		} else {
			listView.setPullLoadEnable(false);
			return null;
		}
		return list;

	}

	// 图片首次显示时淡入
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and wrapped as synchronized, so the record of already-shown URIs is shared by
		 * every instance for the life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// An image fades in over 500 ms only the first time its URI completes loading;
				// later loads of the same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
