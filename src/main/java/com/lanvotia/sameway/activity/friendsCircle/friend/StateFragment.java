/*
 * Shows a paged feed of friends' status posts in a pull-to-refresh list that loads more at the
 * bottom. The first load runs once, from setUserVisibleHint or initData, and isInit stops it from
 * running twice. With no network it fills the list from a per-user cached JSON array instead.
 * upLoadMoreDynamic appends older pages keyed on the last item's time. A swipe refresh or a
 * broadcast runs downLoadMoreDynamic, which prepends entries keyed on the first item's time. Both
 * parse through handleData and getArrayData into the shared data list that the adapter renders.
 */
package com.lanvotia.sameway.activity.friendsCircle.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.PersonalHomePageMainActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.DynamicDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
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

/**
 * 状态
 */
public class StateFragment extends Fragment implements
		LoadMoreListView.LoadMoreListener,SwipeRefreshLayout.OnRefreshListener {
	public static final String STATE_FRAGMEN_TREFMSGATION = "STATE_FRAGMEN_TREFMSGATION";

	protected LoadMoreListView messageList;
	protected TextView noDynamicTip;
	protected CommonAdapter<DynamicDB> adapter;
	/**
	 * Backing list owned by the adapter. Every load changes it in place and then calls
	 * notifyDataSetChanged, so it must never be swapped for a new list.
	 */
	protected ArrayList<DynamicDB> data = new ArrayList<DynamicDB>();
	/**
	 * Page number sent by upLoadMoreDynamic. handleData also reads it and writes the cache only
	 * while it is 1.
	 */
	protected int upPageNum = 1;
	protected int downPageNum = 1;

	protected String userId;
	/**
	 * Page size handed to the list for load-more handling. The requests send the literal "10",
	 * which matches it.
	 */
	protected final int pageCount = 10;

	protected DisplayMetrics dm;

	protected Handler mHandler;
	protected DisplayImageOptions options;
	protected DisplayImageOptions optionRounded;
	protected RefMsgReceiver refMsgReceiver;

	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	
	protected Date curDate = new Date();
	/**
	 * Set by whichever path runs the first load, so only one initial request or cache read happens
	 * per fragment instance.
	 */
	protected boolean isInit = false;
	
	protected final int SUPPER_COMMENT_TAG_FRI = 9998;

	protected SwipeRefreshLayout state_swipe_container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_message3, container, false);
		initView(view);
		return view;
	}
	
	/**
	 * Runs from onCreateView, before onActivityCreated. The views found here must exist before
	 * initData binds the adapter and the refresh listener to them.
	 */
	protected void initView(View view) {
		messageList = (LoadMoreListView) view.findViewById(R.id.message_list3);
		noDynamicTip = (TextView) view.findViewById(R.id.no_dynamic_tip);
		state_swipe_container= (SwipeRefreshLayout) view.findViewById(R.id.state_swipe_container);
		// Configure refresh colors
		state_swipe_container.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData runs before the receiver is registered, so a broadcast that triggers
		// downLoadMoreDynamic always finds a built adapter.
		initData();
		initReceiver();
	}



	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can run before initData has built the adapter, which is why the adapter is
		// null-checked in the offline branch.
		if(isVisibleToUser){
			
			userId = UserConfig.getInstance(getActivity()).getUserId();
			if(!isInit){
				if(!Utils.getInstance().isNetworkAvailable(getActivity())){
					//查询缓存.
					List<CacheDB> cacheList = DataSupport.where("userId = ?",userId).find(CacheDB.class);
					if(cacheList != null && cacheList.size() > 0){
						CacheDB cache = cacheList.get(0);
						if(cache.getFriendDynamicJson() != null){
							JSONArray result;
							try {
								result = new JSONArray(cache.getFriendDynamicJson());
								// Clearing first makes the cached posts replace any current rows
								// rather than add to them.
								data.clear();
								data.addAll(getArrayData(result));
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}else{
					upLoadMoreDynamic();
				}
				// Set in both branches, even when no cache row exists, so a later visibility
				// change does not retry the offline read.
				isInit = true;
			}
		}
	}

	protected void initReceiver() {
		refMsgReceiver = new RefMsgReceiver();
		IntentFilter filter = new IntentFilter();
		// The same action string is matched in RefMsgReceiver.onReceive.
		filter.addAction("NETWORK_FRAGMEN_STATE");
		getActivity().registerReceiver(refMsgReceiver, filter);
	}


	protected void initData() {
		mHandler = new Handler();
		dm = getResources().getDisplayMetrics();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_error)
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error).cacheOnDisk(true)
				.considerExifParams(true).build();
		
		// Avatar options, with a corner radius of 90dp converted to pixels by the screen density.
		// At density 2.0 that is 180 px, which rounds typical avatars into circles.
		optionRounded = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dabai)
				.showImageForEmptyUri(R.drawable.dabai)
				.showImageOnFail(R.drawable.dabai).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, dm)))
				.build();
		
		// Covers a fragment that is already visible when its activity is created. If
		// setUserVisibleHint already loaded, isInit is true and this block is skipped.
		if(!isInit && getUserVisibleHint()){
			userId = UserConfig.getInstance(getActivity()).getUserId();
			upLoadMoreDynamic();
			isInit = true;
		}

		adapter = new CommonAdapter<DynamicDB>(getActivity(), data,
				R.layout.item_fragment_state) {

			@Override
			public void convert(ViewHolder helper, final DynamicDB item,int position) {
				ArrayList<String> dataGrid = new ArrayList<String>();
				ImageView photo = helper.getView(R.id.state_photo);
				TextView username = helper.getView(R.id.state_name);
				TextView time = helper.getView(R.id.state_time);
				TextView destination = helper.getView(R.id.state_des);
				TextView message = helper.getView(R.id.state_content);
				TextView location = helper.getView(R.id.state_location);
				View stateline_view = helper.getView(R.id.stateline_view);
				// A value starting with "http" is used as the full URL. Any other non-empty value
				// is treated as an id and appended to the image server's narrow-image path. An
				// empty value shows the default avatar.
				String photoId = item.getUserInfo().getUserPhotoId();
				if(!TextUtils.isEmpty(photoId)){
					if(photoId.startsWith("http")){
						ImageLoader.getInstance().displayImage(photoId, photo, optionRounded, animateFirstListener);
					}else{
						ImageLoader.getInstance().displayImage("http://res.travel.example:5007/img-store/img/narrow_"+photoId, photo, optionRounded, animateFirstListener);
					}
				}else{
					photo.setImageResource(R.drawable.dabai);
				}
				
				// Tapping the avatar opens that poster's personal home page, passing the poster's
				// userId as "friendId".
				photo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),PersonalHomePageMainActivity.class);
						intent.putExtra("friendId", item.getUserInfo().getUserId());
						startActivity(intent);
						
					}
				});
				
				String[] imageStr = item.getDycImageStr().split(",");
				for (int i = 0;i < imageStr.length;i++) {
					if (i < 3 && imageStr[i].length() > 0) {
						dataGrid.add(imageStr[i]);
					}
				}
				username.setText(item.getUserInfo().getUserName());
				time.setText(DataUtil.formatTimeString(getActivity(), item.getDycTime()));
				destination.setText(item.getDycDestination());
				// dynamicType "1" to "4" each pick a background, a left icon and a timeline
				// colour. Any other value sets none of them.
				if ("1".equals(item.getDynamicType())) {
					destination.setBackgroundResource(R.drawable.icon27);
					destination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon16, 0, 0, 0);
					stateline_view.setBackgroundColor(getResources().getColor(R.color.state_start));
				}else if ("2".equals(item.getDynamicType())) {
					destination.setBackgroundResource(R.drawable.icon29);
					destination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon18, 0, 0, 0);
					stateline_view.setBackgroundColor(getResources().getColor(R.color.state_end));
				}else if ("3".equals(item.getDynamicType())) {
					destination.setBackgroundResource(R.drawable.icon30);
					destination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon19, 0, 0, 0);
					stateline_view.setBackgroundColor(getResources().getColor(R.color.state_wake));
				}else if ("4".equals(item.getDynamicType())) {
					destination.setBackgroundResource(R.drawable.icon28);
					destination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon17, 0, 0, 0);
					stateline_view.setBackgroundColor(getResources().getColor(R.color.state_sleep));
				}
				// Messages longer than 140 characters are cut and given "...". For example, a
				// 150-character message is shown as its first 140 characters plus three dots, 143
				// in all.
				if(item.getDycMessage().length() > 140){
					SpannableStringBuilder style = new SpannableStringBuilder(item.getDycMessage().substring(0, 140)+"...");
					message.setText(style);
				}else{
					message.setText(item.getDycMessage());
				}
				location.setText(item.getDycLocation());

			}
		};

		// Binds the adapter, page size and load-more callback, and routes swipe gestures to
		// onRefresh.
		messageList.setLoadMoreAdapter(adapter);
		messageList.setPageSize(pageCount);
		messageList.setLoadMoreListener(this);
		state_swipe_container.setOnRefreshListener(this);
	}

	protected void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		getActivity().startActivity(intent);
	}

	/**
	 * The lock is held only while the request is built and sent. The response callback runs later,
	 * outside it.
	 */
	protected synchronized void downLoadMoreDynamic() {
		//数据请求中。
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPageNum", downPageNum+"");
		params.addBodyParameter("pageSize", "10");
		params.addBodyParameter("currentUserId", userId);
		curDate = new Date();
		// Sends the time of the first entry as the reference point, or an empty string when the
		// list is empty.
		if(data.size() > 0){
			params.addBodyParameter("currentTime", data.get(0) .getDycTime());
		}else{
			params.addBodyParameter("currentTime", "");
		}
		String url = "http://api.travel.example:5006/app-api/app/dynamic/queryPersonalDyNamicDownOfFriend";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,String text) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode="+resultCode);
					// Only resultCode "10000" is parsed. "9999" shows the server-failure toast,
					// and other codes are ignored.
					if("10000".equals(resultCode)){
						ArrayList<DynamicDB> dnclist = handleData(json,false);
						if(dnclist != null && dnclist.size() > 0){
							// New entries go to the top in response order, ahead of what is
							// already shown.
							data.addAll(0,dnclist);
						}
						adapter.notifyDataSetChanged();
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	
	}
	
	
	/**
	 * Load-more request. On the first call the list is empty and no currentTime is sent. After
	 * that it carries the time of the last entry.
	 */
	protected void upLoadMoreDynamic() {
		//数据请求中。
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPageNum", upPageNum+"");
		params.addBodyParameter("pageSize", "10");
		params.addBodyParameter("currentUserId", userId);
		if(data.size() > 0){
			params.addBodyParameter("currentTime", data.get(data.size() - 1) .getDycTime());
		}
		String url = "http://api.travel.example:5006/app-api/app/dynamic/queryPersonalDyNamicOfFriend";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,String text) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode="+resultCode);
					if("10000".equals(resultCode)){
						ArrayList<DynamicDB> dnclist = handleData(json,true);
						if(dnclist != null && dnclist.size() > 0){
							// loadMoreStart lets the list ask for another page. An empty result
							// calls loadMoreEnd instead, so the list stops requesting.
							data.addAll(dnclist);
							adapter.notifyDataSetChanged();
							messageList.loadMoreStart();
						}else{
							messageList.loadMoreEnd();
						}
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getActivity());
						// A "9999" code, any other non-"10000" code, and a network failure all
						// leave the list in its load-more-failed state.
						messageList.loadMoreFail();
					}else{
						messageList.loadMoreFail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				messageList.loadMoreFail();
			}
		});
	}
	
	
	/**
	 * 动态封装到list
	 * @param json
	 * @param isUp true,加载上更多
	 * @return
	 * @throws JSONException
	 */
	protected ArrayList<DynamicDB> handleData(JSONObject json,boolean isUp) throws JSONException{
		// A missing "result" key throws JSONException to the caller. An empty array returns null,
		// and both callers check for that.
		JSONArray result = json.getJSONArray("result");
		ArrayList<DynamicDB> arrayData = null;
		if(result.length() > 0){
			//保存到数据库。
			if(isUp && upPageNum == 1){
				List<CacheDB> cacheList = DataSupport.where("userId = ?",userId).limit(1).find(CacheDB.class);
				if(cacheList != null && cacheList.size() > 0){
					CacheDB cache = cacheList.get(0);
					cache.setFriendDynamicJson(result.toString());
					// Writes the new JSON to every row for this user, not just the one that was
					// read.
					cache.updateAll("userId = ?",userId);
				}else{
					CacheDB cache = new CacheDB();
					cache.setUserId(userId);
					cache.setFriendDynamicJson(result.toString());
					cache.save();
				}
			}
			//解析
			arrayData = getArrayData(result);
		}
		return arrayData;
	}
	
	
	/**
	 * Always returns a list, never null. A null or empty array gives an empty list.
	 */
	protected ArrayList<DynamicDB> getArrayData(JSONArray result)
			throws JSONException {
		ArrayList<DynamicDB> list = new ArrayList<DynamicDB>();
		if(result != null && result.length() > 0){
			for(int i = 0;i < result.length();i ++){
				JSONObject obj = result.getJSONObject(i);
				DynamicDB dyc = new DynamicDB();
				UserDB user = new UserDB();
				// Each missing key becomes an empty string rather than null. The adapter relies on
				// this when it calls length() and split() on these fields.
				user.setUserId(obj.has("userId")?obj.getString("userId"):"");
				user.setUserName(obj.has("nickName")?obj.getString("nickName"):"");
				user.setUserSex(obj.has("sex")?obj.getString("sex"):"");
				user.setUserPhotoId(obj.has("headIcon")?obj.getString("headIcon"):"");
				user.setUserLevel(obj.has("lev")?obj.getString("lev"):"");
				user.setUserMedal(obj.has("medal")?obj.getString("medal"):"");
				dyc.setUserInfo(user);
				dyc.setId(obj.has("id")?obj.getString("id"):"");
				dyc.setDycDestination(obj.has("destination")?obj.getString("destination"):"");
				dyc.setDycLocation(obj.has("releasePlace")?obj.getString("releasePlace"):"");
				dyc.setDycMessage(obj.has("content")?obj.getString("content"):"");
				dyc.setDycTime(obj.has("createTime")?obj.getString("createTime"):"");
				dyc.setDycImageStr(obj.has("imageCollection")?obj.getString("imageCollection"):"");
				dyc.setGreateState(obj.has("greateState")?obj.getString("greateState"):"");
				dyc.setDynamicType(obj.has("dynamicType")?obj.getString("dynamicType"):"");
				list.add(dyc);
			}
		}
		return list;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Created with the looper of the thread that constructs the fragment, so handleMessage runs on
	 * that thread and can touch the views.
	 */
	private Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			downLoadMoreDynamic();
			// The spinner is cleared as soon as the request is sent, not when its response
			// arrives.
			state_swipe_container.setRefreshing(false);
		}
	};

	@Override
	public void onRefresh() {
		// Waits 3000 ms on a background thread, then hands off to handler, because
		// downLoadMoreDynamic and the spinner must run on the UI thread.
		new Thread() {
			public void run() {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			};
		}.start();
	}
	
	
	@Override
	public void loadMore() {
		// Called by LoadMoreListView when the user reaches the bottom.
		upLoadMoreDynamic();
	}

	protected static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener in the process. A URI stays in it until the
		 * process ends, and the list only grows.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade plays only the first time a URI finishes loading. Later displays
				// of the same image appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	class RefMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The filter admits only this action, and this check repeats it. Any match pulls newer
			// posts into the top of the list.
			if("NETWORK_FRAGMEN_STATE".equals(intent.getAction())){
				downLoadMoreDynamic();
			}
			
		}

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the receiver that initReceiver registered, so it no longer calls into a
		// fragment whose views are gone.
		if (refMsgReceiver != null) {
			getActivity().unregisterReceiver(refMsgReceiver);
		}
	}
	
	

}
