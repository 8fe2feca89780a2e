/*
 * Shows the current user's invite notifications: a header row summarising the newest locally
 * stored conversation of type 30, and a paged list of notices fetched from the server. onCreate
 * binds views and listeners, builds the adapter, requests page one, then reads the header from the
 * LitePal database. Each pull-to-load-more posts a delayed upLoadMore, whose POST response
 * handleData parses into InviteCommentDB rows. Those rows are appended to the data list the
 * adapter renders. upPageNum advances only when a page comes back non-empty, and an empty page
 * turns further loading off.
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
import com.lanvotia.sameway.util.Utils;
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

public class InviteNotificationActivity extends BaseActivity {
	private Context context;
	private String userId;
	private RelativeLayout praise_layout;
	/**
	 * Newest matching conversation found by findSupper; stays null when none exists, which the
	 * header click handler checks before clearing its unread count.
	 */
	private ConversationDb cov;

	private XListView commentListview;
	private CommonAdapter<InviteCommentDB> adapter;
	/**
	 * Shared by the adapter and the network callback; rows are only appended, so adapter positions
	 * index straight into it.
	 */
	private ArrayList<InviteCommentDB> data = new ArrayList<InviteCommentDB>();
	private Handler mHandler;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private TextView praise_name;
	private TextView praise_time;
	private TextView praise_num;
	/**
	 * Next page to request, starting at 1; only handleData advances it, and only after a non-empty
	 * page.
	 */
	private int upPageNum = 1;
	private int downPageNum = 1;
	private final int pageCount = 5;
	/**
	 * Captured once when the activity is created, so the list's refresh-time label always shows
	 * that moment.
	 */
	private Date curDate = new Date();
	private TextView titleBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		context = this;
		setTitleText("邀约通知");
		// Views must be bound before initEvent attaches listeners; initData then builds the
		// adapter and requests page one, and findSupper fills the header last.
		initView();
		initEvent();
		initData();
		findSupper();
	}

	public void initView() {
		commentListview = (XListView) findViewById(R.id.comment_item);
		praise_layout = (RelativeLayout) findViewById(R.id.messageboard_praise_layout);
		praise_name = (TextView) findViewById(R.id.praise_name);
		praise_time = (TextView) findViewById(R.id.praise_time);
		titleBack = (TextView) findViewById(R.id.title_back);
		praise_num = (TextView) findViewById(R.id.praise_num);
	}

	public void findSupper() {
		userId = UserConfig.getInstance(getApplicationContext()).getUserId();
		// Only the first row of this newest-first query feeds the header.
		List<ConversationDb> list = DataSupport.where("userId = ? and covType = 30", userId).order("covTime desc")
				.find(ConversationDb.class);
		if (list != null && list.size() > 0) {
			cov = list.get(0);
			if (!TextUtils.isEmpty(cov.getCovType())) {
				praise_num.setVisibility(View.VISIBLE);
				// The badge shows the unread count and is hidden again when that count is zero.
				praise_num.setText(cov.getUnreadCount() + "");
				if (cov.getUnreadCount() == 0) {
					praise_num.setVisibility(View.GONE);
				}

				String dtime = DataUtil.formatTimeString(getApplicationContext(), cov.getCovTime());
				praise_time.setText(dtime);
				// The shown name is the conversation text before the first marker character, e.g.
				// "Amy" followed by the marker and more text gives "Amy".
				String name = cov.getCovContent().substring(0, cov.getCovContent().indexOf("赞"));
				praise_name.setText(name);
			} else {
				praise_num.setVisibility(View.GONE);
			}
		}
	}

	public void initEvent() {
		praise_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				if (cov != null) {
					// Saving a zero count here keeps the badge hidden the next time findSupper
					// reads this conversation.
					cov.setUnreadCount(0);
					cov.saveOrUpdateCov(cov);
				}
				praise_num.setText("0");
				praise_num.setVisibility(View.GONE);
				startActivity(new Intent(context, InvitePraiseActivity.class));
			}
		});

		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				finish();
			}
		});

		commentListview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// mHandler is created in initData, which onCreate runs before any pull gesture can
				// reach this callback.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onLoad();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// upLoadMore only sends the request, so onLoad stops the footer animation
						// straight away rather than after the response.
						upLoadMore();
						onLoad();
					}
				}, 1000);
			}
		});
	}

	private void onLoad() {
		commentListview.stopRefresh();
		commentListview.stopLoadMore();
		commentListview.setRefreshTime(DataUtil.formatTimeString(context, curDate.getTime()));
	}

	public void initData() {
		mHandler = new Handler();
		commentListview.setRefreshTime(DataUtil.formatTimeString(context, curDate.getTime()));
		// Every avatar uses the same placeholder while loading, for an empty URI and on failure.
		// It is cached in memory and on disk and drawn with 15-pixel rounded corners.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dabai)
				.showImageForEmptyUri(R.drawable.dabai).showImageOnFail(R.drawable.dabai).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(15)).build();
		adapter = new CommonAdapter<InviteCommentDB>(context, data, R.layout.invite_comment_item) {
			@Override
			public void convert(ViewHolder helper, InviteCommentDB item, final int position) {
				ImageView userPhoto = (ImageView) helper.getView(R.id.comment_head);
				TextView comment_name = (TextView) helper.getView(R.id.comment_name);
				TextView comment_time = (TextView) helper.getView(R.id.comment_time);
				TextView comment_content = (TextView) helper.getView(R.id.comment_content);
				TextView invite_comment_toptext = (TextView) helper.getView(R.id.invite_comment_toptext);
				TextView invite_comment_bottomtext = (TextView) helper.getView(R.id.invite_comment_bottomtext);
				TextView invite_content_phone = (TextView) helper.getView(R.id.invite_content_phone);
				RelativeLayout invite_comment_item_layout = (RelativeLayout) helper
						.getView(R.id.invite_comment_item_layout);

				invite_comment_item_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(InviteNotificationActivity.this.context, OfferDetailActivity.class);
						intent.putExtra("id", data.get(position).getActivityId());
						intent.putExtra("commentNum", "0");
						startActivity(intent);
					}
				});

				userPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, FriendPageActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("friendId", data.get(position).getUserId());
						mContext.startActivity(intent);
					}
				});
				// Content types 6 and 7 show only the invite content; all others show the comment
				// with its top and bottom labels. Both branches set all four visibilities because
				// row views are reused.
				if ("6".equals(data.get(position).getContentType())
						|| "7".equals(data.get(position).getContentType())) {
					invite_content_phone.setVisibility(View.VISIBLE);
					comment_content.setVisibility(View.GONE);
					invite_comment_toptext.setVisibility(View.GONE);
					invite_comment_bottomtext.setVisibility(View.GONE);
					invite_content_phone.setText(data.get(position).getInviteContent());
				} else {
					invite_content_phone.setVisibility(View.GONE);
					comment_content.setVisibility(View.VISIBLE);
					invite_comment_toptext.setVisibility(View.VISIBLE);
					invite_comment_bottomtext.setVisibility(View.VISIBLE);
					comment_content.setText(data.get(position).getComment());
				}

				String photoUrl = data.get(position).getUserUrl();
				comment_name.setText(data.get(position).getUserName());
				comment_time.setText(DataUtil.formatTimeString(InviteNotificationActivity.this, data.get(position)
						.getTime()));
				// A URL starting with http is loaded as given, anything else is treated as a file
				// name on the image server's narrow_ path, and an empty URL shows the default
				// icon.
				if (!TextUtils.isEmpty(photoUrl)) {
					if (photoUrl.startsWith("http")) {
						ImageLoader.getInstance().displayImage(photoUrl, userPhoto, options, animateFirstListener);
					} else {
						ImageLoader.getInstance().displayImage("http://res.server.example:5007/res/img/narrow_" + photoUrl,
								userPhoto, options, animateFirstListener);
					}
				} else {
					userPhoto.setImageResource(R.drawable.me_ico_jz);
				}
			}
		};
		commentListview.setPullLoadEnable(true);
		// Only bottom load-more is enabled; the footer stays hidden until rows first arrive.
		commentListview.setPullRefreshEnable(false);
		commentListview.setAdapter(adapter);
		commentListview.hideFooterView();
		// On a fresh activity the list is empty, so this requests the first page.
		if (data.size() <= 0) {
			upLoadMore();
		}
	}

	private void upLoadMore() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("toUserId", UserConfig.getInstance(context).getUserId());
		// Asks for page upPageNum with 5 notices per page.
		params.addBodyParameter("currentPageNum", upPageNum + "");
		params.addBodyParameter("pageSize", "5");
		String url = "http://api.server.example:5003/service/app/notice/queryNoticeList";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("APP", "邀约通知返回内容" + json.toString());
					// Code 10000 appends any parsed rows and returns; 9999 shows a server-failure
					// toast. Any other code, or a JSON error, falls through to the same toast
					// below.
					if ("10000".equals(resultCode)) {
						ArrayList<InviteCommentDB> dnclist = handleData(json, true);
						// handleData returns null for an empty page, so nothing is appended in
						// that case.
						if (dnclist != null && dnclist.size() > 0) {
							data.addAll(dnclist);
							commentListview.showFooterView();
							adapter.notifyDataSetChanged();
						}
						return;
					}
					if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
			}
		});
	}

	private ArrayList<InviteCommentDB> handleData(JSONObject json, boolean isUp) throws JSONException {
		ArrayList<InviteCommentDB> list = new ArrayList<InviteCommentDB>();
		JSONArray result = json.getJSONArray("result");
		// The page number moves on only when rows arrive, so a retry after a failed request asks
		// for the same page again.
		if (result.length() > 0) {
			if (isUp) {
				upPageNum++;
			} else {
				downPageNum++;
			}
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				InviteCommentDB dyc = new InviteCommentDB();
				// Missing keys become empty strings rather than throwing, so rows with partial
				// data still render.
				dyc.setComment(obj.has("topic") ? obj.getString("topic") : "");
				dyc.setUserUrl(obj.has("headIcon") ? obj.getString("headIcon") : "");
				dyc.setUserName(obj.has("nickName") ? obj.getString("nickName") : "");
				dyc.setUserId(obj.has("fromUserId") ? obj.getString("fromUserId") : "");
				dyc.setContentType(obj.has("contentType") ? obj.getString("contentType") : "");
				dyc.setInviteContent(obj.has("content") ? obj.getString("content") : "");
				dyc.setTime(obj.has("createTime") ? obj.getString("createTime") : "");
				dyc.setActivityId(obj.has("activityId") ? obj.getString("activityId") : "");
				list.add(dyc);
			}
			return list;
		} else {
			// An empty page ends paging: pull-to-load is disabled and a toast tells the user there
			// is nothing more.
			commentListview.setPullLoadEnable(false);
			Utils.getInstance().showTextToast("没有更多了！", context);
		}
		return null;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener instance in the process shares the set of
		 * already-shown URIs; entries are only ever added.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade-in runs only the first time a URI finishes loading; later loads
				// of that image appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
