/*
 * Shows a paged list of praise notices for the current user, fetched by POST and drawn through a
 * CommonAdapter. onCreate runs initView, initEvent and initData in that order, and initData
 * creates the Handler and adapter that the pull listener and request code depend on, then fires
 * the first request. upLoadMore asks for page upPageNum and hands the reply to handleData, which
 * turns the "result" array into InviteCommentDB rows and advances the page only when rows came
 * back. The success callback appends those rows to the shared data list and refreshes the adapter,
 * while an empty page turns pull-to-load off. Tapping a row opens the dynamic's detail screen,
 * tapping the avatar opens a friend page, and each image URI fades in only the first time it is
 * shown.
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

/**
 * 　　点赞列表
 */
public class MessageBoardPraiseActivity extends BaseActivity {

	/**
	 * Configured in initData to allow pull-up loading only, with pull refresh switched off.
	 */
	private XListView listView;
	private TextView titleBack;

	/**
	 * Set to this activity in onCreate before initData, handleData and the toasts read it.
	 */
	private Context context;
	
	//适配器
	private CommonAdapter<InviteCommentDB> adapter;

	// 下拉刷新
	private Handler mHandler;

	/**
	 * Backing list shared with the adapter; rows are only appended, and convert and the click
	 * handlers read it by position.
	 */
	private ArrayList<InviteCommentDB> data = new ArrayList<InviteCommentDB>();

	// 图片加载部分
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Avatar options with corners rounded to 25; both option sets stay null until initData builds
	 * them.
	 */
	private DisplayImageOptions options;//加载用户头像
	private DisplayImageOptions option;//加载动态图片
	
	// 请求接口
	private int upPageNum = 1;
	private int downPageNum = 1;
	// 请求进行中
	private boolean isLoading = false;

	// 刷新更新时间
	private Date curDate = new Date();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initData must run last
		// because it needs listView and starts the first request.
		setContentView(R.layout.activity_messageboard_praise);
		context = this;

		setTitleText("赞");
		initView();
		initEvent();
		initData();
	}

	/**
	 * 加载控件
	 */
	public void initView() {
		// The cast requires the layout element with this id to be an XListView.
		listView = (XListView) findViewById(R.id.messageboard_praise_listview);

		titleBack = (TextView) findViewById(R.id.title_back);
	}

	/**
	 * 添加事件
	 */
	public void initEvent() {
		// The back text closes the screen.
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 下拉刷新 上拉加载
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// After one second only resets the header and footer; no request is made on
				// refresh.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onLoad();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// Waits one second, starts the next page request, then stops the footer at once,
				// so the footer stops before the network reply arrives.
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

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Created on the main thread, so the posted runnables run on the UI thread; the pull
		// listener needs it to exist before a pull happens.
		mHandler = new Handler();
		// curDate is set when the activity is built and not updated here, so the shown time is
		// when this screen was opened.
		listView.setRefreshTime(DataUtil.formatTimeString(context,curDate.getTime()));

		// 加载用户头像
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dabai) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.dabai)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.dabai) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(25))// 控制图片的显示方式
				.build(); // 构建完成
		// 加载动态图片
		option = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pic) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.pic)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.pic) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build(); // 构建完成
		// 初始化适配器
		adapter = new CommonAdapter<InviteCommentDB>(context,data,R.layout.messageboard_praise_item) {
			// Fields are read from data by position rather than from item; both refer to the same
			// row.
			@Override
			public void convert(ViewHolder helper, InviteCommentDB item,
					final int position) {
				ImageView userPhoto = helper.getView(R.id.messageboard_praise_man_head);//用户头像
				ImageView imgPhoto = helper.getView(R.id.messageboard_praise_img);//动态图片
				TextView praise_name = helper.getView(R.id.messageboard_praise_man_name);
				TextView praise_time = helper.getView(R.id.messageboard_praise_time);
				RelativeLayout messageboard_praise_item_layout = helper.getView(R.id.messageboard_praise_item_layout);
				
				String photoUrl = data.get(position).getUserUrl();// 用户头像的地址
				String imtUrl = data.get(position).getImgUrl();//动态图片
				praise_name.setText(data.get(position).getUserName());
				
		
				praise_time.setText(DataUtil.formatTimeString(MessageBoardPraiseActivity.this, data.get(position).getTime()));
				
				//点击进入详情
				messageboard_praise_item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MessageBoardPraiseActivity.this, DynamicInfoActivity.class);
						// position is captured as final, so the row's values are read from data at
						// click time.
						intent.putExtra("dynamicId", data.get(position).getActivityId());
						intent.putExtra("friendId", data.get(position).getUserId());
						intent.putExtra("isSupper", data.get(position).getGreateState());
						startActivity(intent);
					}
				});
				
				//点击头像进入个人主页
				userPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(mContext,FriendPageActivity.class);
						// Started through the adapter's mContext, with a new-task flag added.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("friendId", data.get(position).getUserId());
						mContext.startActivity(intent);
					}
				});
				
				// 加载用户头像
				if (!TextUtils.isEmpty(photoUrl)) {
					// 判断地址是否是网络图片
					if (photoUrl.startsWith("http")) {
						// Values starting with "http" are used as they are; any other value is
						// taken as a file name and joined to a fixed image base path with a
						// "narrow_" prefix.
						ImageLoader.getInstance().displayImage(photoUrl, userPhoto,options,animateFirstListener);
					} else {
						ImageLoader.getInstance().displayImage("http://res.photohost.example:5007/tt/img/narrow_" + photoUrl,userPhoto, options, animateFirstListener);
					}
				} else {
					// An empty avatar address shows the same placeholder used while loading.
					userPhoto.setImageResource(R.drawable.dabai);
				}
				
				//判断是否有动态图片
				if (!TextUtils.isEmpty(imtUrl)) {
					if (imtUrl.startsWith("http")) {
						// The post image follows the same rule as the avatar but uses the
						// unrounded option set.
						ImageLoader.getInstance().displayImage(imtUrl, imgPhoto,option,animateFirstListener);
					} else {
						ImageLoader.getInstance().displayImage("http://res.photohost.example:5007/tt/img/narrow_" + imtUrl,imgPhoto, option, animateFirstListener);
					}
				} else {
					imgPhoto.setImageResource(R.drawable.dabai);
				}
			}
		};

		// 初始化listView
		listView.setPullLoadEnable(true);
		// Paging happens only by pulling up.
		listView.setPullRefreshEnable(false);
		listView.setAdapter(adapter);
		// The footer stays hidden until a non-empty page arrives and the success callback shows
		// it.
		listView.hideFooterView();

		// 第一次请求
		if (data.size() <= 0) {
			// The first page is requested only while the list is still empty.
			upLoadMore();
		}
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		// Stops both the header and the footer, whichever one started the load.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DataUtil.formatTimeString(context,curDate.getTime()));
	}
	
	
	/**
	 * 点赞列表上拉加载
	 */
	private void upLoadMore() {
		// Blocks overlapping requests, so a second pull while a page is in flight is ignored; both
		// callbacks clear the flag.
		if (isLoading) {
			return;
		}
		isLoading = true;
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// 添加请求参数
		params.addBodyParameter("toUserId", UserConfig.getInstance(context).getUserId());//获取列表需要的userId
		// Sent as text; starts at "1" and rises by one for each non-empty page.
		params.addBodyParameter("page", "" + (upPageNum));// 页码

		String url = "http://api.apphost.example:5003/tutong/app/userInfo/queryNotice";// 通知列表接口
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String responseInfo) {
				// Clearing the flag here lets the user retry by pulling again.
				isLoading = false;
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isLoading = false;
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A missing resultCode throws, which is caught below and ends in the generic
					// server toast.
					String resultCode = json.getString("resultCode");
					LogUtil.i("APP", "留言板点赞列表返回内容"+json.toString());
					if ("10000".equals(resultCode)) {// 请求成功
						/**
						 *  处理上拉加载返回的数据
						 *  true是上拉加载  false是下拉加载
						 */
						ArrayList<InviteCommentDB> dnclist = handleData(json,true);
						// handleData returns null for an empty page, and then nothing is appended.
						if (dnclist != null && dnclist.size() > 0) {
							data.addAll(dnclist);
							listView.showFooterView();
							adapter.notifyDataSetChanged();
						}
						// Returning here skips the fallback toast at the end.
						return;
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached for any result code other than the two above and after a JSON parse
				// error.
				Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
			}
		});
	}

	/**
	 * 处理列表返回的json
	 * 
	 * @param json
	 * @throws JSONException 
	 */
	private ArrayList<InviteCommentDB> handleData(JSONObject json, boolean isUp) throws JSONException {
		ArrayList<InviteCommentDB> list = new ArrayList<InviteCommentDB>();
		// Throws if "result" is absent, sending the caller to its JSON error path.
		JSONArray result = json.getJSONArray("result");
		if (result.length() > 0) {
			// 判断上拉还是下拉
			if (isUp) {
				// The counter moves before any row is parsed, so page 1 with ten rows sets
				// upPageNum to 2 even if a later row throws and the whole list is lost.
				upPageNum++;
			} else {
				downPageNum++;
			}
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj =  result.getJSONObject(i);
				// userInfo and dynamic are required objects; if either is missing, the
				// JSONException drops the whole page.
				JSONObject userInfo =  result.getJSONObject(i).getJSONObject("userInfo");
				// 解析动态部分
				JSONObject dynamic =  result.getJSONObject(i).getJSONObject("dynamic");
				InviteCommentDB dyc = new InviteCommentDB();
				dyc.setTime(obj.has("createTime")?obj.getString("createTime"):"");
				dyc.setUserUrl(userInfo.has("headIcon")?userInfo.getString("headIcon"):"");
				dyc.setUserName(userInfo.has("nickName")?userInfo.getString("nickName"):"");
				dyc.setImgUrl(dynamic.has("imageCollection")?dynamic.getString("imageCollection"):"");
				// A missing greateState defaults to "1", while the other missing fields default to
				// an empty string.
				dyc.setGreateState(dynamic.has("greateState")?dynamic.getString("greateState"):"1");
				// The sender of the praise, fromUserId, becomes the row's user id for the friend
				// page and the detail screen.
				dyc.setUserId(obj.has("fromUserId")?obj.getString("fromUserId"):"");
				dyc.setTime(obj.has("createTime")?obj.getString("createTime"):"");
				dyc.setActivityId(obj.has("activityId")?obj.getString("activityId"):"");
				list.add(dyc);
			}
			return list;
		} else {
			// 没有更多的数据
			listView.setPullLoadEnable(false);
			Utils.getInstance().showTextToast("没有更多了！", context);
			// Returns null rather than an empty list, which the caller checks for.
			return null;
		}
	}

	
	// 图片加载效果监听器
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener instance and outlives the activity, growing by
		 * one entry for each distinct URI.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Failed loads return a null bitmap and get no animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// If the same avatar URI appears in five rows, only the first load fades in and
				// the next four show at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
