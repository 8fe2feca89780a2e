/*
 * Shows a scrolling feed of posts and meet offers that it fetches from a server with HTTP POST,
 * and lets the user like or open them. The list `data` is the single source for the row adapter;
 * every path changes it in place and then calls notifyDataSetChanged. On its first visible moment
 * the fragment either fills `data` from a LitePal CacheDB row keyed by userId "-1" (when offline)
 * or fetches the first page. Load-more appends older items. Pull-down prepends newer ones and then
 * re-queries counts and deletion state for every loaded id. Broadcasts and results from the detail
 * screen also patch `data`.
 */
package com.lanvotia.sameway.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.DynamicInfoActivity;
import com.lanvotia.sameway.activity.FriendPageActivity;
import com.lanvotia.sameway.activity.ImagePagerActivity;
import com.lanvotia.sameway.activity.LoginActivity;
import com.lanvotia.sameway.activity.OfferDetailActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.DynamicDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GridForScrollView;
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

public class NewFragment extends Fragment{
	/**
	 * Pull-to-refresh list with a load-more footer. initView assigns it in onCreateView, so it
	 * must exist before initData and initEvent run in onActivityCreated.
	 */
	private XListView messageList;
	private DisplayImageOptions options;
	/**
	 * Avatar options: same caching as `options`, but with a placeholder and rounded corners of
	 * radius 10.
	 */
	private DisplayImageOptions optionRounded;
	/**
	 * One listener shared by both adapters, so the fade-in-once bookkeeping covers avatars and
	 * grid images alike.
	 */
	private ImageLoadingListener animateFirstListener;
	/**
	 * Backing list for `adapter`. Order is newest first: pull-down inserts at index 0 and
	 * load-more appends at the end, and the request anchors rely on that order.
	 */
	private ArrayList<DynamicDB> data = new ArrayList<DynamicDB>();
	private CommonAdapter<DynamicDB> adapter;
	private Handler mHandler;
	/**
	 * Time shown as the list's last refresh time. Only downLoadMoreDynamic resets it, so onLoad
	 * after a load-more still shows the last pull-down time.
	 */
	private Date curDate = new Date();
	/**
	 * Sent as currentPageNum. The shown code leaves both page counters at 1, so paging moves by
	 * the currentTime anchor. handleData writes the cache only while upPageNum is 1.
	 */
	private int upPageNum = 1;
	private int downPageNum = 1;
	private final int pageCount = 10;
	/**
	 * Request code for DynamicInfoActivity. onActivityResult does not compare against it.
	 */
	private final int SUPPER_COMMENT_TAG = 10001;
	/**
	 * Read again from UserConfig on create and on each visible hint. An empty value makes every
	 * click handler send the user to LoginActivity instead.
	 */
	private String userId;
	/**
	 * Makes the initial cache-or-network load run only once, on the first time the fragment
	 * becomes visible.
	 */
	private boolean isInit = false;
	/**
	 * Reassigned on every type-1 row bind. Each grid gets its own adapter, and this field only
	 * holds the most recent one.
	 */
	private CommonAdapter<String> adapterGrid;
	private RefMsgReceiver refMsgReceiver;
	/**
	 * Blocks a second pull-down request while one is in flight. Both callbacks clear it before
	 * chaining to downRefDynamicData.
	 */
	private boolean isLoad = false;

	/**
	 * The image listener is made here, not in initData, so it exists before any adapter can
	 * reference it.
	 */
	public NewFragment() {
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_message1, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		messageList = (XListView) view.findViewById(R.id.message_list1);
	}

	/**
	 * Order matters: initData creates mHandler and the adapter, initEvent posts to mHandler, and
	 * initReceiver needs the activity attached.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userId = UserConfig.getInstance(getActivity()).getUserId();
		initData();
		initEvent();
		initReceiver();
	}

	/**
	 * Called by the pager as pages change, possibly before onActivityCreated has built the
	 * adapter. That is why the adapter may be null below; `data` is still filled and shows once
	 * the adapter is set.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			userId = UserConfig.getInstance(getActivity()).getUserId();
			if(!isInit){
				// Offline path: reads the cached JSON array that handleData saved for the first
				// load-more page.
				if (!Utils.getInstance().isNetworkAvailable(getActivity())) {
					List<CacheDB> cacheList = DataSupport.where("userId = ?",
							"-1").find(CacheDB.class);
					if (cacheList != null && cacheList.size() > 0) {
						CacheDB cache = cacheList.get(0);
						if (cache.getNewDynamicJson() != null) {
							try {
								JSONArray array = new JSONArray(cache.getNewDynamicJson());
								// Cached items replace the list rather than append to it, so a
								// second offline fill cannot duplicate rows.
								data.clear();
								data.addAll(getArrayData(array));
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// Online path: with `data` empty, this requests the first page with an empty
					// currentTime anchor.
					upLoadMoreDynamic();
				}
				// Set after both branches. An offline start with no cache is therefore not retried
				// when the fragment becomes visible again.
				isInit = true;
			}
		}
	}
	
	/**
	 * Registered on the host activity and paired with unregisterReceiver in onDestroy. Both rely
	 * on the same refMsgReceiver instance.
	 */
	private void initReceiver(){
		refMsgReceiver = new RefMsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SEND_DYNAMIC_ACTION");
		filter.addAction("DYNAMIC_DELETE");
		getActivity().registerReceiver(refMsgReceiver, filter);
	}

	private void initData() {
		mHandler = new Handler();
		messageList.setRefreshTime(DataUtil.formatTimeString(getActivity(), curDate.getTime()));
		// Used for post images in the grid: a placeholder for loading, empty and failed URIs, with
		// memory and disk caching and EXIF orientation applied.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pic)
		.showImageForEmptyUri(R.drawable.pic)
		.showImageOnFail(R.drawable.pic).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true).build();
		optionRounded = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.dabai)
		.showImageForEmptyUri(R.drawable.dabai)
		.showImageOnFail(R.drawable.dabai).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(10)).build();
		// Each row layout contains both a meet-offer block and a post block. convert shows one of
		// them and sets the click listeners again on every bind, because row views are recycled.
		adapter = new CommonAdapter<DynamicDB>(getActivity(), data,
				R.layout.item_personal_dynamic) {
			@Override
			public void convert(ViewHolder helper, DynamicDB item, int position) {
				String type = item.getDycType();
				final LinearLayout meetItemLayout = (LinearLayout) helper
						.getView(R.id.meet_item_layout);
				final LinearLayout dynamicItemLayout = (LinearLayout) helper
						.getView(R.id.dynamic_item_layout);
				// Type "1" items are hidden; "2" is a meet offer, anything else a dynamic.
				if ("2".equals(type)) {
					meetItemLayout.setVisibility(View.VISIBLE);
					dynamicItemLayout.setVisibility(View.GONE);
					meetItemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A click while logged out opens LoginActivity and finishes the host
							// activity.
							if (TextUtils.isEmpty(userId)) {
								startActivity(new Intent(getActivity(),
										LoginActivity.class));
								Utils.getInstance().showTextToast("您还未登陆，请登录!", getActivity());
								getActivity().finish();
							} else {
								Intent intent = new Intent(getActivity(),
										OfferDetailActivity.class);
								String id = item.getId();
								String commentNum = item.getDycCommentNum();
								intent.putExtra("id", id);
								intent.putExtra("commentNum", commentNum);
								startActivity(intent);
							}
						}
					});
					adapterConvertType2(helper, item, position);
				} else if (!"1".equals(type)) {
					dynamicItemLayout.setVisibility(View.VISIBLE);
					meetItemLayout.setVisibility(View.GONE);
					dynamicItemLayout
							.setOnClickListener(new DynamicClickListenerImpl(
									item, position));
					adapterConvertType1(helper, item, position);
				} else {
					meetItemLayout.setVisibility(View.GONE);
					dynamicItemLayout.setVisibility(View.GONE);
				}
			}
		};
		// Load-more is enabled but the footer stays hidden until upLoadMoreDynamic receives a
		// non-empty page and shows it.
		messageList.setPullLoadEnable(true);
		messageList.setAdapter(adapter);
		messageList.hideFooterView();
	}
	
	/**
	 * Binds a post row: avatar, up to three images, text, counts and the like button. Every value
	 * comes from `item`, whose fields getArrayData defaults to "" when missing.
	 */
	private void adapterConvertType1(ViewHolder helper, DynamicDB item,
			final int position) {
		ImageView photo = (ImageView) helper.getView(R.id.dyc_photo);
		TextView username = (TextView) helper.getView(R.id.dyc_username);
		TextView userage = (TextView) helper.getView(R.id.dyc_userage);
		TextView time = (TextView) helper.getView(R.id.dyc_time);
		TextView destination = (TextView) helper.getView(R.id.dyc_destination);
		TextView message = (TextView) helper.getView(R.id.dyc_message);
		GridForScrollView image = (GridForScrollView) helper
				.getView(R.id.dyc_image);
		TextView location = (TextView) helper.getView(R.id.dyc_location);
		TextView delete = (TextView) helper.getView(R.id.dyc_delete);
		TextView supper = (TextView) helper.getView(R.id.dyc_supper);
		TextView comment = (TextView) helper.getView(R.id.dyc_comment);
		// The user's own posts take the photo URL from UserConfig, so a newly changed avatar shows
		// without waiting for the feed.
		String photoId = item.getUserInfo().getUserPhotoId();
		if (item.getUserInfo().getUserId().equals(userId)) {
			photoId = UserConfig.getInstance(getActivity()).getUserPhotoUrl();
		}
		if (!TextUtils.isEmpty(photoId)) {
			// Values starting with "http" are used as they are. Any other value is treated as an
			// image name and prefixed with the server's narrow-image path.
			if (photoId.startsWith("http")) {
				ImageLoader.getInstance().displayImage(photoId, photo,
						optionRounded, animateFirstListener);
			} else {
				ImageLoader.getInstance().displayImage(
						"http://res.server.example:5007/tt/img/narrow_" + photoId, photo,
						optionRounded, animateFirstListener);
			}
		} else {
			// An empty photo id gets a fixed local icon instead of a request.
			photo.setImageResource(R.drawable.me_ico_jz);
		}

		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(userId)) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
					Utils.getInstance().showTextToast("您还未登陆，请登录!", getActivity());
					getActivity().finish();
				} else {
					Intent intent = new Intent(getActivity(),
							FriendPageActivity.class);
					intent.putExtra("friendId", item.getUserInfo().getUserId());
					startActivity(intent);
				}
			}
		});

		// imageCollection is comma separated. The index limit counts empty entries too: "a,,b,c"
		// keeps i=0 "a" and i=2 "b", while i=3 "c" falls outside i<3. An empty string splits to
		// [""] and gives no images.
		final ArrayList<String> dataGrid = new ArrayList<String>();
		String[] imageStr = item.getDycImageStr().split(",");
		for (int i = 0; i < imageStr.length; i++) {
			if (i < 3 && imageStr[i].length() > 0) {
				dataGrid.add(imageStr[i]);
			}
		}

		// A fresh adapter per bind means a recycled grid never shows the images of the previous
		// row.
		adapterGrid = new CommonAdapter<String>(getActivity(), dataGrid,
				R.layout.item_dynamic_image) {
			@Override
			public void convert(ViewHolder helper, String item,
					final int position) {
				ImageView choose = (ImageView) helper
						.getView(R.id.choose_image);
				ImageLoader.getInstance().displayImage(
						"http://res.server.example:5007/tt/img/narrow_" + item, choose,
						options, animateFirstListener);
				choose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The array has the same size as dataGrid, so `position` indexes it
						// directly. An "add" entry would leave its slot null.
						String[] urls = new String[dataGrid.size()];
						for (int i = 0; i < dataGrid.size(); i++) {
							if (!"add".equals(dataGrid.get(i))) {
								urls[i] = dataGrid.get(i);
							}
						}
						imageBrower(position, urls);
					}
				});
			}
		};
		image.setAdapter(adapterGrid);

		username.setText(item.getUserInfo().getUserName());
		userage.setText(item.getUserInfo().getUserAge());
		time.setText(DataUtil.formatTimeString(getActivity(),
				item.getDycTime()));
		destination.setText("目的地：" + item.getDycDestination());
		// Text longer than 140 characters is cut to its first 140 plus "...". Shorter text is
		// shown whole.
		if (item.getDycMessage().length() > 140) {
			SpannableStringBuilder style = new SpannableStringBuilder(
					item.getDycMessage().substring(0, 140) + "...");
			message.setText(style);
		} else {
			message.setText(item.getDycMessage());
		}
		location.setText(item.getDycLocation());
		supper.setText("赞(" + item.getDycSupperNum() + ")");
		comment.setText("评论(" + item.getDycCommentNum() + ")");
		// Only "F" (after upper-casing) gets the female style. Every other value, including "",
		// gets the male style.
		String sex = item.getUserInfo().getUserSex().toUpperCase();
		if ("F".equals(sex)) {
			userage.setBackgroundResource(R.drawable.corner_theme_sex_woman);
			userage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won,
					0, 0, 0);
		} else {
			userage.setBackgroundResource(R.drawable.corner_theme_sex_man);
			userage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man,
					0, 0, 0);
		}
		// The delete control is always hidden in this feed.
		delete.setVisibility(View.GONE);

		image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// greateState "1" shows the plain icon and any other value the red one. dynamicSupper sets
		// "0" after a successful like.
		if ("1".equals(item.getGreateState())) {
			supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_lik,
					0, 0, 0);
		} else {
			supper.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ico_lik_red, 0, 0, 0);
		}
		supper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(userId)) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
					Utils.getInstance().showTextToast("您还未登陆，请登录!", getActivity());
					getActivity().finish();
				} else {
					dynamicSupper(item, userId, position);
				}
			}
		});
	}
	
	/**
	 * Opens the full-screen pager on the tapped image. `urls` holds the raw entries from
	 * imageCollection.
	 */
	private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        getActivity().startActivity(intent);
    }
	
	/**
	 * Binds a meet-offer row: owner, title, place, begin time, payment mode and invitee
	 * restriction. Unlike post rows, the text is not truncated and the own-avatar override is not
	 * applied.
	 */
	private void adapterConvertType2(ViewHolder helper, DynamicDB item, int position) {
		ImageView photo = (ImageView) helper.getView(R.id.iv_photo);
		TextView username = (TextView) helper.getView(R.id.tv_name);
		TextView userage = (TextView) helper.getView(R.id.tv_age);
		TextView time = (TextView) helper.getView(R.id.whentime);
		TextView title = (TextView) helper.getView(R.id.tv_title);
		TextView destination = (TextView) helper.getView(R.id.tv_area);
		TextView address = (TextView) helper.getView(R.id.tv_address);
		TextView view1 = (TextView) helper.getView(R.id.tv_invite);
		TextView date = (TextView) helper.getView(R.id.tv_time);
		TextView spend = (TextView) helper.getView(R.id.tv_spend);
		TextView gener = (TextView) helper.getView(R.id.tv_gener);
		TextView description = (TextView) helper.getView(R.id.tv_description);
		String photoId = item.getUserInfo().getUserPhotoId();
		if (!TextUtils.isEmpty(photoId)) {
			if (photoId.startsWith("http")) {
				ImageLoader.getInstance().displayImage(photoId, photo,
						optionRounded, animateFirstListener);
			} else {
				ImageLoader.getInstance().displayImage(
						"http://res.server.example:5007/tt/img/narrow_" + photoId, photo,
						optionRounded, animateFirstListener);
			}
		} else {
			photo.setImageResource(R.drawable.me_ico_jz);
		}

		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(userId)) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
					Utils.getInstance().showTextToast("您还未登陆，请登录!", getActivity());
					getActivity().finish();
				} else {
					Intent intent = new Intent(getActivity(), FriendPageActivity.class);
					intent.putExtra("friendId", item.getUserInfo().getUserId());
					startActivity(intent);
				}
			}
		});
		username.setText(item.getUserInfo().getUserName());
		userage.setText(item.getUserInfo().getUserAge());
		destination.setText(item.getDycDestination());
		description.setText(item.getDycDescription());
		time.setText(DataUtil.formatTimeString(getActivity(),item.getDycTime()));
		title.setText(item.getDycMessage());
		address.setText(item.getDycLocation());
		// The begin time goes through formatTime, while the creation time above goes through
		// formatTimeString.
		date.setText(DataUtil.formatTime(item.getDycBeginTime()));
		// Payment type "1" shows the first label; every other value shows the second.
		if("1".equals(item.getDycPayType())){
			spend.setText("AA");
		} else {
			spend.setText("主人付款");
		}
		// inviterSex has three outcomes: "F", "M", or anything else, which is shown as
		// unrestricted.
		if("F".equals(item.getDycInviterSex())){
			gener.setText("限女生");
		} else if ("M".equals(item.getDycInviterSex())) {
			gener.setText("限男生");
		} else {
			gener.setText("不限");
		}
		// Unlike adapterConvertType1, a sex value that is neither "F" nor "M" leaves the badge
		// style untouched.
		String sex = item.getUserInfo().getUserSex().toUpperCase();
		if ("F".equals(sex)) {
			userage.setBackgroundResource(R.drawable.corner_theme_sex_woman);
			userage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
		} else if ("M".equals(sex)) {
			userage.setBackgroundResource(R.drawable.corner_theme_sex_man);
			userage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
		}
	}

	/**
	 * Both callbacks wait 1000 ms on the main handler, then start a request and call onLoad at
	 * once. The spinner therefore stops before the response arrives, and the callbacks update the
	 * list later.
	 */
	private void initEvent() {
		messageList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						downLoadMoreDynamic();
						onLoad();
					}
				}, 1000);

			}

			@Override
			public void onLoadMore() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						upLoadMoreDynamic();
						onLoad();
					}
				}, 1000);
			}
		});
	}

	/**
	 * Captures the item and its adapter position at bind time. DynamicInfoActivity receives the
	 * position and may return it, and onActivityResult uses it to find the row to patch.
	 */
	private class DynamicClickListenerImpl implements View.OnClickListener {
		private DynamicDB dyc;
		private int position;

		public DynamicClickListenerImpl(DynamicDB dynamicDB, int position) {
			this.dyc = dynamicDB;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(userId)) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				Utils.getInstance().showTextToast("您还未登陆，请登录!", getActivity());
				getActivity().finish();
			} else {
				Intent intent = new Intent(getActivity(), DynamicInfoActivity.class);
				intent.putExtra("dynamicId", dyc.getId());
				intent.putExtra("position", position);
				intent.putExtra("commentNum", dyc.getDycCommentNum());
				intent.putExtra("friendId", dyc.getUserInfo().getUserId());
				intent.putExtra("isSupper", dyc.getGreateState());
				// Starting the activity from the fragment routes the result to this fragment's
				// onActivityResult.
				startActivityForResult(intent, SUPPER_COMMENT_TAG);
			}
		}
	}

	/**
	 * Ends both the refresh and the load-more indicator, whichever is active, and updates the time
	 * label from curDate.
	 */
	private void onLoad() {
		messageList.stopRefresh();
		messageList.stopLoadMore();
		messageList.setRefreshTime(DataUtil.formatTimeString(getActivity(),curDate.getTime()));
	}

	/**
	 * Fetches items newer than the first entry in `data`. synchronized covers only sending the
	 * request; isLoad is what keeps a second request out until the callback runs. With `data`
	 * empty, currentTime is "".
	 */
	private synchronized void downLoadMoreDynamic() {
		if (!isLoad) {
			isLoad = true;
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("currentPageNum", downPageNum + "");
			params.addBodyParameter("pageSize", "10");
			params.addBodyParameter("currentUserId", userId);
			// Reset before sending, so the time label reflects when this pull-down started.
			curDate = new Date();
			if (data.size() > 0) {
				params.addBodyParameter("currentTime", data.get(0).getDycTime());
			} else {
				params.addBodyParameter("currentTime", "");
			}
			String url = "http://api.server.example:5003/tutong/app/dynamic/queryAllDynamicByTimeAndOperate";
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							isLoad = false;
							// Counts are refreshed even when the fetch of new items fails.
							downRefDynamicData();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								String resultCode = json
										.getString("resultCode");
								LogUtil.i("sameway", "resultCode="
										+ resultCode);
								if ("10000".equals(resultCode)) {
									ArrayList<DynamicDB> dnclist = handleData(
											json, false);
									if (dnclist != null && dnclist.size() > 0) {
										// Inserting at index 0 keeps the new page, in server
										// order, above the existing items.
										data.addAll(0, dnclist);
									}
									adapter.notifyDataSetChanged();
								} else if ("9999"
										.equals(resultCode)) {
									Utils.getInstance().showTextToast(
											getString(R.string.tip_server_fail),
											getActivity());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Reached after success, a handled error code and a JSON exception
							// alike. The flag is always cleared and the count refresh always
							// follows.
							isLoad = false;
							downRefDynamicData();
						}
					});
		}
	}

	/**
	 * Sends the loaded ids grouped by type, adding only non-empty groups, to get current like and
	 * comment counts and deletion state. handleRefData merges the reply into the existing objects.
	 * `data` is replaced only when the filtered list is non-empty, so if every item comes back
	 * deleted the list is left as it was.
	 */
	private synchronized void downRefDynamicData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String perIds = getDycPersonalIds();
		if (perIds.length() > 0) {
			params.addBodyParameter("personalDynamicId", perIds);
		}
		String offIds = getDycOfficialIds();
		if (offIds.length() > 0) {
			params.addBodyParameter("officialDynamicId", offIds);
		}
		String actIds = getDycActivityIds();
		if (actIds.length() > 0) {
			params.addBodyParameter("activityId", actIds);
		}
		// userId is added only when logged in; no userId parameter is sent otherwise.
		if (!TextUtils.isEmpty(userId)) {
			params.addBodyParameter("userId", userId);
		}
		String url = "http://api.server.example:5003/tutong/app/dynamic/queryGreatAndCommentByDynamicId";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),
								getActivity());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String resultCode = json
									.getString("resultCode");
							LogUtil.i("sameway", "resultCode="
									+ resultCode);
							if ("10000".equals(resultCode)) {
								ArrayList<DynamicDB> dnclist = handleRefData(json);
								if (dnclist != null && dnclist.size() > 0) {
									data.clear();
									data.addAll(dnclist);
									adapter.notifyDataSetChanged();
								}
							} else if ("9999"
									.equals(resultCode)) {
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),
										getActivity());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * A missing "result" gives an empty object and so no updates. The three arrays are parsed into
	 * stubs that carry only id, counts, state and greateState. Ids are matched across all stubs
	 * whatever their type.
	 */
	private ArrayList<DynamicDB> handleRefData(JSONObject json) throws JSONException {
		ArrayList<DynamicDB> list = new ArrayList<DynamicDB>();
		JSONObject object = null;
		if(json.has("result"))
			object = json.getJSONObject("result");
		else
			object = new JSONObject();
		JSONArray resultOfficial = null;
		if(object.has("officialDynamic"))
			resultOfficial = object.getJSONArray("officialDynamic");
		if(resultOfficial != null && resultOfficial.length() > 0){
			for (int i = 0; i < resultOfficial.length(); i++) {
				JSONObject obj = resultOfficial.getJSONObject(i);
				DynamicDB dyc = new DynamicDB();
				dyc.setId(obj.has("dynamicId")?obj.getString("dynamicId"):"");
				dyc.setDycSupperNum(obj.has("greatNumber")?obj.getString("greatNumber"):"");
				dyc.setDycCommentNum(obj.has("commentsNumber")?obj.getString("commentsNumber"):"");
				dyc.setDeleteState(obj.has("state")?obj.getString("state"):"");
				dyc.setGreateState(obj.has("greateState")?obj.getString("greateState"):"");
				list.add(dyc);
			}
		}
		JSONArray resultPersonal = null; 
		if(object.has("personalDynamic"))
			resultPersonal = object.getJSONArray("personalDynamic");
		if(resultPersonal != null && resultPersonal.length() > 0){
			for (int i = 0; i < resultPersonal.length(); i++) {
				JSONObject obj = resultPersonal.getJSONObject(i);
				DynamicDB dyc = new DynamicDB();
				dyc.setId(obj.has("dynamicId")?obj.getString("dynamicId"):"");
				dyc.setDycSupperNum(obj.has("greatNumber")?obj.getString("greatNumber"):"");
				dyc.setDycCommentNum(obj.has("commentsNumber")?obj.getString("commentsNumber"):"");
				dyc.setDeleteState(obj.has("state")?obj.getString("state"):"");
				dyc.setGreateState(obj.has("greateState")?obj.getString("greateState"):"");
				list.add(dyc);
			}
		}
		JSONArray resultActivity = null;
		if(object.has("activityList"))
			resultActivity = object.getJSONArray("activityList");
		if(resultActivity != null && resultActivity.length() > 0){
			for (int i = 0; i < resultActivity.length(); i++) {
				JSONObject obj = resultActivity.getJSONObject(i);
				DynamicDB dyc = new DynamicDB();
				dyc.setId(obj.has("dynamicId")?obj.getString("dynamicId"):"");
				dyc.setDycSupperNum(obj.has("greatNumber")?obj.getString("greatNumber"):"");
				dyc.setDycCommentNum(obj.has("commentsNumber")?obj.getString("commentsNumber"):"");
				dyc.setDeleteState(obj.has("state")?obj.getString("state"):"");
				dyc.setGreateState(obj.has("greateState")?obj.getString("greateState"):"");
				list.add(dyc);
			}
		}
		// Merge refreshed counts into the loaded items and drop those marked deleted
		ArrayList<DynamicDB> list1 = new ArrayList<DynamicDB>();
		// Example: `data` ids [5, 7] and a stub for 7 with state "Y" give [5]. Items with no
		// matching stub keep their old values and stay in the list.
		for(int i = 0; i < data.size(); i++){
			DynamicDB dd = data.get(i);
			for(int j = 0; j < list.size(); j++ ){
				DynamicDB temp = list.get(j);
				if(dd.getId().equals(temp.getId())){
					dd.setDycCommentNum(temp.getDycCommentNum());
					dd.setDycSupperNum(temp.getDycSupperNum());
					dd.setDeleteState(temp.getDeleteState());
					dd.setGreateState(temp.getGreateState());
					break;
				}
			}
			if(!"Y".equals(dd.getDeleteState())){
				list1.add(dd);
			}
		}
		return list1;
	}

	/**
	 * Collects ids of every type other than "1" and "2". Each id is prefixed with a comma and the
	 * leading one is removed: types 3,1,3 with ids a,b,c give ",a,c" and then "a,c". An empty list
	 * gives "".
	 */
	private String getDycPersonalIds() {
		String str = "";
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				if (!"1".equals(data.get(i).getDycType()) && !"2".equals(data.get(i).getDycType())) {
					str = str + "," + data.get(i).getId();
				}
			}
			if (str.length() > 0) {
				str = str.substring(1);
			}
		}
		return str;
	}

	/**
	 * Type "1" rows are hidden by the adapter, but their ids are still sent, so their counts and
	 * deletion state keep being refreshed.
	 */
	private String getDycOfficialIds() {
		String str = "";
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				if ("1".equals(data.get(i).getDycType())) {
					str = str + "," + data.get(i).getId();
				}
			}
			if (str.length() > 0) {
				str = str.substring(1);
			}
		}
		return str;
	}

	private String getDycActivityIds() {
		String str = "";
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				if ("2".equals(data.get(i).getDycType())) {
					str = str + "," + data.get(i).getId();
				}
			}
			if (str.length() > 0) {
				str = str.substring(1);
			}
		}
		return str;
	}
 
	/**
	 * Fetches items older than the last entry in `data` and appends them. There is no isLoad guard
	 * here. An empty page makes handleData disable load-more. A JSON error or an unlisted result
	 * code falls through to the generic server-failure toast.
	 */
	private void upLoadMoreDynamic() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPageNum", upPageNum + "");
		params.addBodyParameter("pageSize", "10");
		params.addBodyParameter("currentUserId", userId);
		if (data.size() > 0) {
			params.addBodyParameter("currentTime",
					data.get(data.size() - 1).getDycTime());
		} else {
			params.addBodyParameter("currentTime", "");
		}
		String url = "http://api.server.example:5003/tutong/app/dynamic/queryAllDynamicByTime";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),
								getActivity());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String resultCode = json
									.getString("resultCode");
							// Logs the whole response object, not just the code.
							LogUtil.i("sameway", "resultCode=" + json);
							if ("10000".equals(resultCode)) {
								ArrayList<DynamicDB> dnclist = handleData(
										json, true);
								if (dnclist != null && dnclist.size() > 0) {
									data.addAll(dnclist);
									// The footer becomes visible only after at least one page has
									// arrived.
									messageList.showFooterView();
									adapter.notifyDataSetChanged();
								}
								return;
							} else if ("9999"
									.equals(resultCode)) {
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),
										getActivity());
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),
								getActivity());
					}
				});
	}

	/**
	 * Sends a like with operateType "0" and the liker's nickname. On code "10000" the item is
	 * updated locally without re-fetching, while "9999" and "11999" each show their own message.
	 */
	private void dynamicSupper(final DynamicDB dyc, String userid,
			final int index) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("dynamicId", dyc.getId());
		params.addBodyParameter("greatePeople", userid);
		params.addBodyParameter("type", dyc.getDycType());
		params.addBodyParameter("operateType", "0");
		params.addBodyParameter("greateNickName",
				UserConfig.getInstance(getActivity()).getNickName());
		params.addBodyParameter("dynamicUserId", dyc.getUserInfo().getUserId());
		String url = "http://api.server.example:5003/tutong/app/greate/insertGreateInfo";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("arg0" + arg0);
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),
								getActivity());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String resultCode = json
									.getString("resultCode");
							LogUtil.i("sameway", "resultCode="
									+ resultCode);
							if ("10000".equals(resultCode)) {
								Utils.getInstance().showTextToast("点赞成功",
										getActivity());
								// The count is stored as a string and updated arithmetically: "4"
								// becomes 5 and then "5".
								dyc.setDycSupperNum(Integer.parseInt(dyc
										.getDycSupperNum()) + 1 + "");
								dyc.setGreateState("0");
								// Puts the same object back at `index`. The visible change comes
								// from the mutated fields and notifyDataSetChanged.
								data.remove(index);
								data.add(index, dyc);
								adapter.notifyDataSetChanged();
								return;
							} else if ("9999"
									.equals(resultCode)) {
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),
										getActivity());
								return;
							} else if ("11999"
									.equals(resultCode)) {
								Utils.getInstance().showTextToast("不可重复点赞",
										getActivity());
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),
								getActivity());
					}
				});
	}

	/**
	 * Returns null when "result" is an empty array, and both callers check for that. A missing
	 * "result" key throws JSONException, which the callers catch. Only the first load-more page
	 * (isUp with upPageNum 1) is written to the cache.
	 */
	private ArrayList<DynamicDB> handleData(JSONObject json, boolean isUp) throws JSONException {
		ArrayList<DynamicDB> arrayData = null;
		JSONArray result = json.getJSONArray("result");
		if (result.length() > 0) {
			if (isUp) {
				if (upPageNum == 1) {
					List<CacheDB> cacheList = DataSupport.where(
							"userId = ?", "-1").limit(1).find(CacheDB.class);
					if (cacheList != null && cacheList.size() > 0) {
						CacheDB cache = cacheList.get(0);
						// Stores the raw server array, which setUserVisibleHint parses back with
						// getArrayData when offline.
						cache.setNewDynamicJson(result.toString());
						// Updates the existing cache row in place; otherwise a new row tagged "-1"
						// is saved, so at most one row is created here.
						cache.updateAll("userId = ?", "-1");
					} else {
						CacheDB cache = new CacheDB();
						cache.setUserId("-1");
						cache.setNewDynamicJson(result.toString());
						cache.save();
					}
				}
			}
			arrayData = getArrayData(result);
		} else {
			if (isUp) {
				// An empty older page means the end of the feed, so load-more is turned off. An
				// empty pull-down result changes nothing.
				messageList.setPullLoadEnable(false);
				Utils.getInstance().showTextToast("暂无更多动态", getActivity());
			}
		}
		return arrayData;
	}

	/**
	 * Every missing key becomes "" rather than null, which lets the bind code call equals, length
	 * and split on the fields. An empty or null array yields an empty list, never null.
	 */
	private ArrayList<DynamicDB> getArrayData(JSONArray result)
			throws JSONException {
		ArrayList<DynamicDB> list = new ArrayList<DynamicDB>();
		if (result != null && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				DynamicDB dyc = new DynamicDB();
				UserDB user = new UserDB();
				user.setUserId(obj.has("userId")?obj.getString("userId"):"");
				user.setUserName(obj.has("nickName")?obj.getString("nickName"):"");
				user.setUserAge(obj.has("birthday")?obj.getString("birthday"):"");
				user.setUserSex(obj.has("sex")?obj.getString("sex"):"");
				user.setUserPhotoId(obj.has("headIcon")?obj
						.getString("headIcon"):"");
				dyc.setUserInfo(user);
				dyc.setId(obj.has("id")?obj.getString("id"):"");
				dyc.setDycType(obj.has("type")?obj.getString("type"):"");
				dyc.setDycLocation(obj.has("releasePlace")?obj.getString("releasePlace"):"");
				dyc.setDycMessage(obj.has("content")?obj.getString("content"):"");
				dyc.setDycSupperNum(obj.has("greatNumber")?obj.getString("greatNumber"):"");
				dyc.setDycTime(obj.has("createTime")?obj.getString("createTime"):"");
				dyc.setDycCommentNum(obj.has("commentsNumber")?obj.getString("commentsNumber"):"");
				dyc.setDycImageStr(obj.has("imageCollection")?obj.getString("imageCollection"):"");
				dyc.setDycJoinNum(obj.has("joinNumber")?obj.getString("joinNumber"):"");
				dyc.setDycDescription(obj.has("description")?obj.getString("description"):"");
				dyc.setDycBeginTime(obj.has("beginTime")?obj.getString("beginTime"):"");
				dyc.setDycInviterSex(obj.has("inviterSex")?obj.getString("inviterSex"):"");
				dyc.setDycPayType(obj.has("payType")?obj.getString("payType"):"");
				dyc.setDycDestination(obj.has("destination")?obj.getString("destination"):"");
				dyc.setGreateState(obj.has("greateState")?obj.getString("greateState"):"");
				list.add(dyc);
			}
		}
		return list;
	}

	/**
	 * Acts on any returned intent carrying "position", whatever the request or result code. The
	 * counts are read from the lower-case keys "suppernum" and "commentnum". A missing "isSupper"
	 * leaves greateState as "", which shows the red like icon.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null && intent.hasExtra("position")) {
			int position = intent.getIntExtra("position", -1);
			String suppernum = intent.getStringExtra("suppernum");
			String commentnum = intent
					.getStringExtra("commentnum");
			String s = "";
			if(intent.hasExtra("isSupper")){
				s = intent.getStringExtra("isSupper");
			}
			// Patches the object at the returned position, then reinserts it at the same index
			// before notifying.
			DynamicDB dyc = data.get(position);
			dyc.setDycSupperNum(suppernum);
			dyc.setDycCommentNum(commentnum);
			dyc.setGreateState(s);
			data.remove(position);
			data.add(position, dyc);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with initReceiver; the same instance must be unregistered.
		getActivity().unregisterReceiver(refMsgReceiver);
	}
	
	/**
	 * SEND_DYNAMIC_ACTION runs the pull-down fetch, which is still subject to the isLoad guard.
	 * DYNAMIC_DELETE removes the item whose id matches; the loop does not break, so the last match
	 * wins.
	 */
	class RefMsgReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if("SEND_DYNAMIC_ACTION".equals(intent.getAction())){
				downLoadMoreDynamic();
			}
			if ("DYNAMIC_DELETE".equals(intent.getAction()) && intent != null && intent.hasExtra("dynamicId")) {
				String dynamicId = intent.getStringExtra("dynamicId");
				int index = -1;
				for(int i = 0; i < data.size(); i++){
					if(dynamicId != null && dynamicId.equals(data.get(i).getId())){
						index = i;
					}
				}
				if(index != -1){
					data.remove(index);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * The URI list is static, so it is shared by every instance for the life of the process. An
	 * image fades in over 500 ms only the first time its URI is shown, and the list is never
	 * pruned.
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
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
