/*
 * Shows nearby users the signed-in user has passed, fetched from a server once a location fix has
 * been saved, either as a carousel that drags itself or as swipeable cards. onCreate starts a
 * one-shot location request whose listener stores coordinates in UserConfig and then calls
 * requestCajian. That request fills mData, and a worker thread derives the image, name and sex
 * arrays before posting message 1 (carousel) or 2 (cards) to mHandler. mData backs the carousel
 * clicks, the card pages and card removal, so its indexes must match the positions those views
 * report. Card actions open profiles, chat, sharing, a per-user meeting history dialog, or a "not
 * meet again" request that ends in message 3.
 */
package com.lanvotia.sameway.activity.square.brush;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.PersonalHomePageMainActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.MSnsPostListener;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.UMengUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.carousel.Carousel;
import com.lanvotia.sameway.view.carousel.CarouselAdapter;
import com.lanvotia.sameway.view.carousel.CarouselItem;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.view.indicator.Indicator;
import com.lanvotia.sameway.view.view.indicator.IndicatorViewPager;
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CajianRandomActivity extends BaseActivity {

	protected Carousel mCarousel = null;
	/**
	 * Parsed entries from the last query. A "10000" response clears it, message 3 shrinks it, and
	 * carousel and card positions index it directly, so reordering it would break those lookups.
	 */
	protected ArrayList<Cajian> mData = new ArrayList<Cajian>(10);
	protected View mViewCarousel = null;
	protected View mViewCardlayout = null;
	protected ViewPager  mViewPagerCard = null;
	protected Indicator mViewIndicator = null;
	protected Handler mHandler = null;
	protected ImageAdapter mAdapter = null;
	/**
	 * Parallel arrays of equal length, built by requestCajian's worker thread from the first count
	 * entries of mData and read by ImageAdapter.SetImages; index i in each matches mData index i.
	 */
	protected String[] urls = null;
	protected String[] names = null;
	protected String[] sexs = null;
	/**
	 * Caps how many entries get carousel items; with the request's page size of 8 the cap of 10 is
	 * only reached if the server returns more than asked.
	 */
	protected int mMaxCount = 10;
	protected ImageView mImgRunningman = null;
	
	/**
	 * Start at -1 until a successful fix overwrites them; the values are then copied into
	 * UserConfig, which is what requestCajian actually reads.
	 */
	private double lat=-1;
	private double lon=-1;
	/**
	 * Non-null only while a location request is pending; the listener destroys and nulls it after
	 * its first callback, so one fix is attempted per onCreate.
	 */
	private LocationManagerProxy mLocationMngPxy = null;
	private AMapLocationListener mLocationListener  = new AMapListenr();

	
	/**
	 * Fakes a horizontal drag on the carousel, one event per message 10, using autoAnimeX as the
	 * step counter. Trace: at 50 it sends ACTION_DOWN at (50,50) and moves to 60. From 60 to 490
	 * it sends ACTION_MOVE at that x and adds 10, 44 moves in all, re-posting itself every 50 ms.
	 * At 500 it sends ACTION_UP and stops re-posting. The whole drag takes roughly 2.3 s.
	 * autoAnimeX is never reset, so any later message 10 only sends another ACTION_UP at 500.
	 */
	public void emulateMotion(){
		final long downTime = SystemClock.uptimeMillis();
		MotionEvent event = null;
		if( autoAnimeX == 50 ){
			event = MotionEvent.obtain(downTime , downTime , MotionEvent.ACTION_DOWN , 50 , 50 , 0);  
			mCarousel.onTouchEvent(event);
	        // Events from MotionEvent.obtain come from a shared pool and are recycled once the
	        // carousel has handled them.
	        event.recycle();
	        autoAnimeX += 10;
	        mHandler.sendEmptyMessageDelayed(10, 50);
		}else if( 50 < autoAnimeX && 500 > autoAnimeX ){
			event = MotionEvent.obtain(downTime , downTime + 100 , MotionEvent.ACTION_MOVE , autoAnimeX , 50 , 0);  
			mCarousel.onTouchEvent(event);
	        event.recycle();
	        autoAnimeX += 10;
	        mHandler.sendEmptyMessageDelayed(10, 50);
		}else if( 500 <= autoAnimeX ){
			event = MotionEvent.obtain(downTime , downTime , MotionEvent.ACTION_UP , 500 , 50 , 0);  
			mCarousel.onTouchEvent(event);
	        event.recycle();
		}
	}
	
	/**
	 * Stops the running-man frame animation started in initView, which otherwise runs for the life
	 * of the screen.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(mAnimDrawable!=null)
			mAnimDrawable.stop();
	};
	
	/**
	 * Queries the first page of passed users using the coordinates saved in UserConfig, not the
	 * fields lat and lon, so a fix stored earlier still works when the latest attempt failed. With
	 * no saved coordinates it only shows a toast and returns, and nothing here retries it.
	 */
	public void requestCajian(){
		UserConfig user = UserConfig.getInstance(getApplicationContext());
		final String userLong= user.getLongitude();
		final String userLat = user.getLatitude();
		if(TextUtils.isEmpty(userLong)||TextUtils.isEmpty(userLat)){
			Utils.getInstance().showTextToast("正在获取您当前的位置请重试...",getApplicationContext());
			return;
		}
		HttpUtilsSign http = new HttpUtilsSign();
		String url = "http://api.tripmate.example:5006/tutong/app/shoulders/queryShouldersMain";
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", user.getUserId());
		params.addBodyParameter("lon", userLong);
		params.addBodyParameter("lat", userLat);
		// Page 0 with 8 entries; this screen never asks for a further page.
		params.addBodyParameter("currentPageNum", "0");
		params.addBodyParameter("pageSize", "8");
		// currentAddress is sent only when non-empty; the location listener stores "" when a fix
		// had no address.
		if(!TextUtils.isEmpty(user.getCurrentAddress())){
			params.addBodyParameter("currentAddress",user.getCurrentAddress());
		}
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onStart() {
				
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(),"网络异常!", Toast.LENGTH_SHORT).show();				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtil.i("cajian", result+"");
				try {
					JSONObject json = new JSONObject(result);
					// getString throws JSONException when resultCode is missing; that lands in the
					// catch below, which only prints the stack trace.
					String resultCode = json.getString("resultCode");
					// Only code "10000" parses data; "9999" and "9998" show different toasts, and
					// any other code is ignored silently.
					if("10000".equals(resultCode)){
						// optString yields "" when resultType is absent, so the equals checks in
						// the worker can't throw; they simply post no message.
						final String resultType = json.optString("resultType");
						// mData is cleared before the array is checked, so an empty or missing
						// result array leaves the list empty and returns without changing the
						// screen.
						mData.clear();
						JSONArray array = json.optJSONArray("result");
						if( array != null && array.length() > 0 ){
							JSONObject obj = null;
							Cajian cajian = null;
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								cajian = new Cajian();
								// Every field is filled with optString, which gives "" rather than
								// null for a missing key, so later code can call equals and
								// startsWith on these fields directly.
								cajian.mId = obj.optString("id");
								cajian.mUserid = obj.optString("userid");
								cajian.mMeetUserid = obj.optString("meetUserid");
								cajian.mLongitude = obj.optString("longitude");
								cajian.mLatitude = obj.optString("latitude");
								cajian.mAddr = obj.optString("addr");
								cajian.mLocation = obj.optString("location");
								cajian.mCreateDate = obj.optString("createDate");
								cajian.mCreateTime = obj.optString("createTime");
								cajian.mDistance = obj.optString("distance");
								cajian.mMeetCount = obj.optString("meetCount");
								cajian.mMeetLev = obj.optString("meetLev");
								cajian.mMeetMedal = obj.optString("meetMedal");
								cajian.mMeetAge = obj.optString("meetAge");
								cajian.mMeetSex = obj.optString("meetSex");
								cajian.mMeetNickName = obj.optString("meetNickName");
								cajian.mMeetHeadIcon = obj.optString("meetHeadIcon");
								cajian.mTargetArea = obj.optString("targetArea");
								cajian.mBackground = obj.optString("background");
								mData.add(cajian);
							}
						}else{
							return;
						}
						// The arrays and the adapter are built off the main thread; only the
						// handler messages it posts touch views.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								if (mData.size() > 0) {
									mAdapter = new ImageAdapter(CajianRandomActivity.this);
									// count is the smaller of mData.size() and mMaxCount: 8
									// entries give 8, 12 entries would give 10.
									final int count = mData.size() > mMaxCount?mMaxCount:mData.size();
									urls = new String[count];
									names = new String[count];
									sexs = new String[count];
									
									String tmp = null;
									for (int i = 0;i < count;i++) {
										// Relative icon names get the image server prefix plus
										// "narrow_" in front of the file name; absolute ones pass
										// through. The resolved URL is written back into
										// mMeetHeadIcon so card pages and the chat intent use the
										// same full address.
										if(mData.get(i).mMeetHeadIcon.startsWith("http")){
											tmp = mData.get(i).mMeetHeadIcon;
										}else{
											tmp = "http://res.tripmate.example:5007/tt/img/narrow_"+mData.get(i).mMeetHeadIcon;
										}
										
										urls[i] = tmp;
										names[i] = mData.get(i).mMeetNickName;
										sexs[i] = mData.get(i).mMeetSex;
										mData.get(i).mMeetHeadIcon = urls[i];
									}
									// "ringList" selects the carousel (message 1) and "cardList"
									// the card pager (message 2); any other value posts nothing.
									if(resultType.equals("ringList")){
										mHandler.sendEmptyMessage(1);
									}
									if(resultType.equals("cardList")){
										mHandler.sendEmptyMessage(2);
									}
								}
							}
						}).start();
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
					}else if("9998".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.reset_fail_5), getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cajian_random);
		initView();
		// Registers for location updates with a 5000 ms interval and a 10 m threshold; the
		// listener cancels after its first callback, so in practice this yields one fix.
		if(mLocationMngPxy == null){	
			mLocationMngPxy = LocationManagerProxy.getInstance(this);
			mLocationMngPxy.requestLocationData( "lbs" , 5000 , 10,mLocationListener);
		}	
		
		// mHandler is assigned after the location request is registered; requestCajian's worker
		// posts to it only after a network round trip, and initEvent's click after onCreate has
		// finished.
		mHandler = new Handler(){

			@Override
			public void handleMessage(android.os.Message msg ){
				switch( msg.what ){
				case 1:
				{
					
					// mAdapter was created by the worker for this response; SetImages reads urls,
					// names and sexs, which come from the same response.
					mAdapter.SetImages(urls, names);
					mViewCarousel.setVisibility(View.VISIBLE);
					mCarousel.setAdapter( mAdapter );
					mCarousel.setOnItemClickListener(new CarouselAdapter.OnItemClickListener() {
						
						@Override
						public void onItemClick(CarouselAdapter<?> parent, View view, int position,
								long id) {
							// A carousel position equals the mData index because the items were
							// built from mData in order, starting at 0.
							Cajian obj = mData.get(position);
							Intent intent = new Intent(CajianRandomActivity.this, PersonalHomePageMainActivity.class);
							intent.putExtra("friendId", obj.mMeetUserid);
							startActivity(intent);
						}
					});
					// Starts the simulated drag in emulateMotion 300 ms after the carousel is
					// bound.
					sendEmptyMessageDelayed(10 , 300);
					break;
				}
				// 卡片列表显示
				case 2:
					mViewCardlayout.setVisibility(View.VISIBLE);
					// The page adapter reads mData directly, so it needs none of the worker's
					// arrays.
					indicatorViewPager.setAdapter(adapter);
					break;
				// 刷新列表
				case 3:
					// Sent by notMeetSecondTime with the page index of the card whose user was
					// declined.
					int position = msg.getData().getInt("position");
					mData.remove(position);
					// 如果列表为空，则退出页面
					if(mData.isEmpty()){
						Utils.getInstance().showTextToast("已经没有擦肩而过的人了!", getApplicationContext());
						// finish only schedules closing, so the rebinding below still runs for
						// this message.
						finish();
					}
					adapter.notifyDataSetChanged();
					indicatorViewPager.setAdapter(adapter);
					// A fresh IndicatorViewPager is wrapped around the same indicator and pager,
					// and the current item moves to the card before the removed one. Removing
					// position 3 shows item 2, removing 1 shows 0, and removing 0 makes no
					// setCurrentItem call.
					indicatorViewPager = new IndicatorViewPager(mViewIndicator, mViewPagerCard);
					if(position == 1){
						indicatorViewPager.setCurrentItem(0, true);
					}else if(position > 1){
						indicatorViewPager.setCurrentItem(position - 1, true);
					}
					break;
				case 10:
					emulateMotion();
				}
			};
		};
		// Both dialogs are created here, so requestCajianDetail and its close button depend on
		// onCreate having run.
		proDialog = new ProgressDialog(this);
		dialog = new Dialog(this, R.style.TransparentDialogStyle);
		dialog.setCancelable(true);
		// 检查登录状态
		initData();
		// initData has already run searchUser, which finishes the activity when no user id is
		// stored; initEvent and the registered location request still go ahead either way.
		initEvent();
	}

	protected LayoutInflater inflate ;
	protected IndicatorViewPager indicatorViewPager;
	/**
	 * Binds the views, starts the running-man frame animation, creates the IndicatorViewPager
	 * before any adapter exists, and builds the image options shared by the card pages.
	 */
	private void initView(){
		setTitleText("擦肩而过");
		inflate = LayoutInflater.from(getApplicationContext());
		mCarousel = (Carousel) findViewById(R.id.id_carousel );	
		mViewCarousel = findViewById(R.id.id_layout_cajian_carousel);	
		mViewCardlayout = findViewById(R.id.id_layout_card_cajian);
		mViewPagerCard = (ViewPager) findViewById(R.id.id_viewpager_cajian);
		mViewIndicator = (Indicator)findViewById(R.id.id_indicator_cajian);
		mImgRunningman = (ImageView) findViewById(R.id.id_img_cajian_running_man);
		mImgRunningman.setImageResource(R.drawable.running_man);
		// The cast needs R.drawable.running_man to be an animation-list drawable; getDrawable
		// returns the instance just set.
		mAnimDrawable = (AnimationDrawable) mImgRunningman.getDrawable();
		mAnimDrawable.start();
		// 分页封装器初始化
		indicatorViewPager = new IndicatorViewPager(mViewIndicator, mViewPagerCard);
		// With memory and disk caching both off, every card page reloads its images from the
		// network, while AnimateFirstDisplayListener still fades each URI in only once.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.main_background)			//图片加载中的默认图片
		.showImageForEmptyUri(R.drawable.main_background) 		//URI为空时的默认图片
		.showImageOnFail(R.drawable.main_background) 			//设置加载失败的默认图片
		.cacheInMemory(false) 									//不使用内存缓存
		.cacheOnDisk(false) 									//不使用SD卡缓存
		.considerExifParams(true) 								//读取并应用图片的EXIF标签（如方向信息）
		.build();
	}
	
	private void initData(){
		UserConfig config = UserConfig.getInstance(getApplicationContext());
		String id = config.getUserId();
		searchUser(id);
	}
	
	/**
	 * Tapping the no-result text replays emulateMotion after 1 s; once a full drag has run,
	 * autoAnimeX is at 500 and the replay sends only ACTION_UP.
	 */
	private void initEvent(){
		TextView mTxtNoCajian = (TextView)findViewById(R.id.id_layout_cajian_nocajian);
		mTxtNoCajian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessageDelayed(10, 1000);
			}
		});
	}
	
	/**
	 * Treats a null or empty user id as not logged in: opens LoginActivity, shows a toast and
	 * finishes this activity, without returning anything to the caller.
	 */
	private void searchUser(String userid ){
		if( userid == null || TextUtils.isEmpty(userid) ){
			startActivity(new Intent(this , LoginActivity.class));
			Utils.getInstance().showTextToast("您还未登录，请登录!", getApplicationContext());
			finish();
		}
	}
	
	/**
	 * 不再相遇
	 * @param userid userid
	 * @param notMeetUserId meetUserId
	 * @param position 卡片位置
	 */
	public void notMeetSecondTime(String userid, String notMeetUserId, final int position ){
		// Posts the decline for one passed user. position is the card index from getViewForPage,
		// passed unchanged through message 3 so the handler removes that mData entry.
		HttpUtilsSign http = new HttpUtilsSign();
		String url = "http://api.tripmate.example:5006/tutong/app/shoulders/insertNoMeet";
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userid);
		params.addBodyParameter("meetUserid", notMeetUserId);
		LogUtil.i("cajian", "URL REQUEST => "+url+"?userId="+userid+"&meetUserid="+notMeetUserId);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onStart() {}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(),"网络异常!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtil.i("cajian", result+"");
				try {
					JSONObject json = new JSONObject(result);
					String resultCode = json.getString("resultCode");
					if("10000".equals(resultCode)){
						// The log line reads mData.get(position), so the index must still be valid
						// when the response arrives.
						LogUtil.i("cajian", "remove card "+position+" who name is "+mData.get(position).mMeetNickName);
						// The removal itself happens in handler case 3; this callback only
						// forwards the position.
						Message msg = mHandler.obtainMessage();
						msg.what = 3;
						Bundle data = new Bundle();
						data.putInt("position", position);
						msg.setData(data);
						mHandler.sendMessage(msg);
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
					}else if("9998".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.reset_fail_5), getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Supplies pre-built CarouselItem views, one per URL; getView ignores convertView and returns
	 * the same instance for a given position every time.
	 */
	class ImageAdapter extends BaseAdapter {

		private Context mContext;

		private CarouselItem[] mImages;
	
		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * Builds one item per URL with its index, its network image and, when names is non-null,
		 * the name and the sex. sexs is the outer array and must be at least as long as imageurls,
		 * which holds because all three arrays are created together with length count.
		 */
		public void SetImages( String[] imageurls , String[] names , boolean reflected ){
			mImages = new CarouselItem[imageurls.length];
			for (int i = 0; i < imageurls.length; i++) {
				CarouselItem mCI = new CarouselItem( mContext );
				mCI.setIndex( i );
				mCI.netWorkImage(imageurls[i]);
				if( names != null ){
					mCI.setText(names[i]);
					mCI.setSex(sexs[i]);
				}
				mImages[i] = mCI;				
			}
			
		}
		public void SetImages( String[] imageurls , String[] names ){
			SetImages(imageurls , names , true);
		}
		
			
		@Override
		public int getCount() {
			// Zero until SetImages runs, so the carousel shows nothing before message 1.
			return (mImages == null) ? 0 : mImages.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, boxed; click handling looks entries up in mData by
			// position instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {			
			return mImages[position];
		}
	}
	
	
	/**
	 * 分享相遇信息
	 * @param userId  		相遇用户ID
	 * @param meetCount  	相遇次数
	 * @param distance		距离
	 * @param lon			相遇经度
	 * @param lat			相遇纬度
	 * @param meetDate		相遇日期
	 * @param shareContent	分享内容
	 */
	protected void invShare(String kissid,String userId, String meetCount,String distance,String lon,String lat,String meetDate,String shareContent  ) {
		// Opens the share panel for one meeting. The link carries longitude, latitude, user id,
		// meet count, date and distance as query parameters; the image URL and title are fixed.
		UMengUtil.initData(this,shareContent,"http://api.tripmate.example:5006/tutong/app/share/psp?l="+lon+"&a="+lat+"&u="+userId+"&c="+meetCount+"&t="+meetDate+"&d="+distance,
				"http://api.tripmate.example:5003/tutong/img/512.png",UMengUtil.title);
		UMengUtil.mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT);
		UMengUtil.mController.openShare(this, new MSnsPostListener(CajianRandomActivity.this));
	}
	/**
	 * Reads the Cajian that getViewForPage stored as the share view's tag, so one listener
	 * instance serves every card with its own meeting.
	 */
	protected View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Cajian obj = (Cajian)v.getTag();
			invShare(obj.mId , obj.mMeetUserid, obj.mMeetCount,obj.mDistance,obj.mLongitude,obj.mLatitude,obj.mCreateDate, "记录相遇轨迹，途同让缘分不再擦肩而过。");
		}
	};
	
	/**
	 * Holder for one passed-user entry, filled by requestCajian with optString values and later
	 * updated in place: mMeetHeadIcon becomes an absolute URL, and reverse geocoding may fill
	 * mLocation.
	 */
	class Cajian{
		public String mId;
		public String mUserid;
		public String mMeetUserid;
		public String mLongitude;
		public String mLatitude;
		public String mAddr;
		public String mLocation;
		public String mCreateDate;
		public String mCreateTime;
		public String mDistance;
		public String mMeetCount;
		public String mMeetLev;
		public String mMeetMedal;
		public String mMeetAge;
		public String mMeetSex;
		public String mMeetNickName;
		public String mMeetHeadIcon;
		public String mTargetArea;
		public String mBackground;
	}
	protected AnimationDrawable mAnimDrawable = null;
	/**
	 * Card pager adapter backed directly by mData; getCount follows mData.size(), so removals
	 * appear after notifyDataSetChanged in message 3.
	 */
	private IndicatorViewPager.IndicatorPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter(){
		@SuppressWarnings("deprecation")
		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// Tabs are inflated fresh each time and carry no data of their own.
			convertView = inflate.inflate(R.layout.cajian_result_indicator_item, container, false);
			return convertView;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getViewForPage(final int position, View convertView, ViewGroup container) {
			// Every page is inflated anew and bound from mData.get(position); the card's listeners
			// capture obj and position from this call.
			View view = inflate.inflate(R.layout.activity_cajian_result_item, container, false);
			final Cajian obj = mData.get(position);
			final TextView txMeetCount = (TextView) view.findViewById(R.id.id_txt_cajian_person_desc);
			txMeetCount.setText(obj.mMeetCount);
			View mViewMeetDesc = view.findViewById(R.id.id_layout_cajian_person_desc);
			mViewMeetDesc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestCajianDetail(obj.mMeetUserid);
				}
			});

			Button mBtnMeetDesc = (Button) view.findViewById(R.id.id_btn_cajian_check_track);
			mBtnMeetDesc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestCajianDetail(obj.mMeetUserid);
				}
			});
			
			ImageView imgBackground = (ImageView) view.findViewById(R.id.id_img_cajian_background);
			
			ImageLoader.getInstance().displayImage(obj.mBackground, imgBackground, options, animateFirstListener);
			
			final RoundImageView imgHeadIcon = (RoundImageView) view.findViewById(R.id.id_img_cajian_headicon);
			ImageLoader.getInstance().displayImage(obj.mMeetHeadIcon, imgHeadIcon, options, animateFirstListener);
			final TextView txtMeetName = (TextView) view.findViewById(R.id.id_txt_cajian_meet_name);
			txtMeetName.setText(obj.mMeetNickName);
			
			TextView txtMeetlev = (TextView) view.findViewById(R.id.id_txt_cajian_meet_level);
			txtMeetlev.setText("Lv."+obj.mMeetLev);
			TextView txtMeetTarget = (TextView) view.findViewById(R.id.id_txt_cajian_target);
			txtMeetTarget.setText("目的地："+obj.mTargetArea);
			
			ImageView imgSex = (ImageView) view.findViewById(R.id.id_img_cajian_sex);
			// Any value other than "M", including an empty one, shows the female icon.
			if(obj.mMeetSex.equals("M")){
				imgSex.setBackgroundResource(R.drawable.boy_icon28);
			}else{
				imgSex.setBackgroundResource(R.drawable.girl_icon29);
			}
			TextView txtMeetLastLocation = (TextView) view.findViewById(R.id.id_txt_cajian_last_meet_location);
			txtMeetLastLocation.setTag(obj);
			// A missing location is resolved asynchronously from the coordinates, and
			// Double.valueOf requires mLatitude and mLongitude to hold numeric text here. The
			// label carries the Cajian as its tag so GeoSearchListener can store the address on
			// it, and later pages for this entry skip the lookup.
			if(TextUtils.isEmpty(obj.mLocation))
				getAddress(new LatLonPoint(Double.valueOf(obj.mLatitude), Double.valueOf(obj.mLongitude)), CajianRandomActivity.this, new GeoSearchListener(txtMeetLastLocation));
			else
				txtMeetLastLocation.setText(obj.mLocation);
			
			final TextView txtMeetDistance = (TextView) view.findViewById(R.id.id_txt_cajian_distance);
			txtMeetDistance.setText(obj.mDistance);
			final Button notMeetAgain = (Button) view.findViewById(R.id.id_btn_cajian_not_meet_again);
			Button telHimNow = (Button) view.findViewById(R.id.id_btn_cajian_tell_him_now);
			notMeetAgain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new builder is made on each click; confirming calls notMeetSecondTime with
					// this page's position.
					builder = new CustomDialog.Builder(CajianRandomActivity.this);
					 builder.setTitle("提示");
				 	 builder.setMessage("擦肩而过也是一种缘分，真的不要再见了吗？");
				 	 builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			        	   public void onClick(DialogInterface dialog, int which) {
			        		   notMeetSecondTime(obj.mUserid,obj.mMeetUserid,position);
			        		   dialog.dismiss();
			        	   }
			           });
				 	 builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			        	   public void onClick(DialogInterface dialog, int which) {
			        		   dialog.dismiss();
			        	   }
			           });
				 	builder.setEditTextVisible(false);
				 	builder.create().show();
				}
			});
			telHimNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CajianRandomActivity.this,ChatActivity.class);
					MobclickAgent.onEvent(CajianRandomActivity.this, "inform_click");
					intent.putExtra("friendjid", obj.mMeetUserid);
					intent.putExtra("friendname", obj.mMeetNickName);
					intent.putExtra("friendimg", obj.mMeetHeadIcon);
					// The preset chat message embeds mLocation as it stands at click time: the
					// server value, the geocoded text once resolved, or empty.
					intent.putExtra("autoSendMessage", "人海茫茫我们能遇见彼此也许就是命中注定吧。我们曾在“"+obj.mLocation+"”擦肩而过，当时你我之间的距离只有"+obj.mDistance);
					startActivity(intent);
				}
			});
			imgHeadIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 进入联系人的详细资料界面.
					Intent intent = new Intent(CajianRandomActivity.this, PersonalHomePageMainActivity.class);
					intent.putExtra("friendId", obj.mMeetUserid);
					startActivity(intent);
				}
			});
			// This tag is what shareListener reads.
			TextView txtShare = (TextView) view.findViewById(R.id.id_txt_cajian_share);
			txtShare.setTag(obj);
			txtShare.setOnClickListener(shareListener);
			return view;
		}

		@Override
		public int getCount() {
			return mData.size();
		}
	};
	
	/**
	 * 获取周边地址
	 */
	public void getAddress(final LatLonPoint latLonPoint,Context context,GeocodeSearch.OnGeocodeSearchListener callback) {
		// Starts an asynchronous reverse geocode with a search radius of 200 and "autonavi"
		// coordinates; the result arrives only through callback.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,"autonavi");
		GeocodeSearch geocoderSearch = new GeocodeSearch(context);
		geocoderSearch.setOnGeocodeSearchListener(callback);
		geocoderSearch.getFromLocationAsyn(query);
	}
	
	/**
	 * Writes a reverse-geocoded address into one TextView and, when that view's tag is a Cajian,
	 * into its mLocation. As a static class it holds the view but no reference to the activity.
	 */
	static class GeoSearchListener implements GeocodeSearch.OnGeocodeSearchListener{

		private TextView txtLocation;
		
		public GeoSearchListener(TextView view) {
			txtLocation = view;
		}
		
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			// Only result code 0 with a non-null formatted address changes anything; any other
			// outcome leaves the label as it was.
			if(rCode==0){
				if(result!=null&&result.getRegeocodeAddress()!=null&&result.getRegeocodeAddress().getFormatAddress()!= null){
					// "附近" is appended, and that suffixed text is also what gets cached on the
					// Cajian.
					final String addressName = result.getRegeocodeAddress().getFormatAddress()+"附近";
					txtLocation.setText(addressName);
					Cajian obj = (Cajian) txtLocation.getTag();
					// History rows set no tag, so their addresses are shown but not stored, and
					// each bind of a row with an empty location queries again.
					if(obj != null){
						obj.mLocation = addressName;
					}
				}
			}
		}

		@Override
		public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		}
		
	}
	
	/**
	 * Fetches up to 30 meeting records between the user and friendjid and shows them in the shared
	 * transparent dialog. The progress dialog appears first and is hidden on both success and
	 * failure.
	 */
	public void requestCajianDetail(String friendjid){
		//弹出加载进度条对话框
		if (!proDialog.isShowing()) {
			proDialog.show();
		}
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserConfig.getInstance(this).getUserId());
		params.addBodyParameter("meetUserid", friendjid);
		params.addBodyParameter("currentPageNum", "0");
		params.addBodyParameter("pageSize", "30");
		String url = "http://api.tripmate.example:5006/tutong/app/shoulders/queryPassMeetCardInfo";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
	
			@Override
			public void onStart() {
				
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
	
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				proDialog.hide();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("cajian", responseInfo.result);
					final String resultCode = json.getString("resultCode");
					if ("10000".equals(resultCode)) {
						// getJSONArray throws when result is missing; the catch only logs it, and
						// the progress dialog is already hidden by then.
						JSONArray result = json.getJSONArray("result");
						if(result.length()>0){
							ArrayList<CajianDetail> datas = new ArrayList<CajianDetail>(result.length());
							JSONObject obj = null;
							CajianDetail detail = null;
							for (int i = 0; i < result.length(); i++) {
								// Entries that are not objects are skipped, so datas can be
								// shorter than the array.
								obj = result.optJSONObject(i);
								if(obj != null){
									detail = new CajianDetail();
									detail.meetDate = obj.optString("createDate");
									detail.distance = obj.optString("distance");
									detail.meetLon = obj.optString("longitude");
									detail.meetLat = obj.optString("latitude");
									detail.meetLastLocation = obj.optString("location");
									detail.meetTimes = obj.optString("meetCount");
									datas.add(detail);
								}								
							}
							LayoutInflater inflater = LayoutInflater.from(CajianRandomActivity.this);
							View contentview = inflater.inflate(R.layout.activity_cajian_history, null);
							ImageView close = (ImageView) contentview.findViewById(R.id.id_btn_cajian_close);
							close.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							RecyclerView recyclerView = (RecyclerView) contentview.findViewById(R.id.id_recyclview_cajian_history);
							LinearLayoutManager llm = new LinearLayoutManager(CajianRandomActivity.this);
							llm.setOrientation(LinearLayoutManager.VERTICAL);
							recyclerView.setLayoutManager(llm);
							// The adapter gets the application context, which it also uses for its
							// own reverse geocoding.
							CajianDetailAdapter adapter = new CajianDetailAdapter(datas, getApplicationContext());
							recyclerView.setAdapter(adapter);
							// Fixes the list at 320 by 400 dp, converted to pixels for the layout
							// params.
							int width = Utils.getInstance().dp2px(320, getApplicationContext());
							int height = Utils.getInstance().dp2px(400, getApplicationContext());
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
							recyclerView.setLayoutParams(params );
							LinearLayout layout = new LinearLayout(CajianRandomActivity.this);
							layout.setOrientation(LinearLayout.HORIZONTAL);
							layout.setLayoutParams(new  android.view.ViewGroup.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
							layout.setGravity(Gravity.CENTER);
							dialog.addContentView(contentview,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT ));
	
							dialog.setContentView(contentview);
							dialog.setCancelable(true);
							// Shows the dialog only if it is not already visible; the close button
							// dismisses it.
							if(!dialog.isShowing()){
								dialog.show();
							}
						} else {
							// Only an empty array in a "10000" response gets this toast; other
							// result codes show nothing.
							Toast.makeText(CajianRandomActivity.this, "暂无相遇信息", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	
			@Override
			public void onFailure(HttpException error, String msg) {
				proDialog.hide();
				Toast.makeText(CajianRandomActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * proDialog covers requestCajianDetail's network call; dialog hosts the meeting history list
	 * and is reused for every request.
	 */
	Dialog proDialog = null;

	Dialog dialog = null;
	
	private DisplayImageOptions options;
	
	private CustomDialog.Builder builder; 
	
	/**
	 * Location callback for the one-shot request from onCreate. On error code 0 it saves the
	 * address ("" when absent), latitude and longitude to UserConfig. Either way it removes
	 * updates, destroys and nulls the proxy, then calls requestCajian, which re-reads UserConfig
	 * and may use coordinates saved earlier.
	 */
	class AMapListenr implements com.amap.api.location.AMapLocationListener{

		@Override
		public void onLocationChanged(AMapLocation location) {			
			// getAMapException is dereferenced before the code check, so this listener expects it
			// to be non-null on every callback.
			LogUtil.i("cajian","request location changed!:ERROR_CODE="+location.getAMapException().getErrorCode());
			if( location.getAMapException().getErrorCode() == 0 ){
				LogUtil.i("cajian", location.getAddress()+"\n"+location.getCity()+"\n"+location.getStreet()+"\n"+location.getFloor()+"\n"+location.getLatitude()+":"+location.getLongitude());
				lat = location.getLatitude();
				lon = location.getLongitude();
				
				UserConfig user = UserConfig.getInstance(getApplicationContext());
				user.setCurrentAddress(location.getAddress()==null?"":location.getAddress());
				LogUtil.i("cajian","保存用户地址："+location.getAddress()+" and save user address:"+user.getCurrentAddress());
				user.setLatitude(lat+"");
				user.setLongitude(lon+"");
				user.save(getApplicationContext());
				
				if(mLocationMngPxy != null ){
					mLocationMngPxy.removeUpdates(mLocationListener);
					mLocationMngPxy.destroy();
				}
				mLocationMngPxy = null;
			}else{
				if(mLocationMngPxy != null ){
					mLocationMngPxy.removeUpdates(mLocationListener);
					mLocationMngPxy.destroy();
				}
				mLocationMngPxy = null;
			}
			requestCajian();
		}

		/**
		 * Only the AMapLocation overload carries data here; the platform location callbacks are
		 * left empty.
		 */
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
	};
	
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; later loads of the
	 * same URI appear without fading.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of shown URIs is shared by every instance and
		 * lasts as long as the class is loaded; entries are only ever added.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * One history row parsed in requestCajianDetail; every value comes from optString.
	 */
	static class CajianDetail{
		public String meetDate;
		public String meetTimes;
		public String meetLastLocation;
		public String distance;
		public String meetLon;
		public String meetLat;
	}
	/**
	 * Step position for emulateMotion, starting at the ACTION_DOWN x of 50 and ending at 500.
	 */
	private int autoAnimeX = 50;
	/**
	 * Looks up the row's text views once per inflated row; mTxtLine is the vertical connector
	 * hidden on the last row.
	 */
	static class CajianDetailViewHolder extends RecyclerView.ViewHolder{
		public TextView mTxtDate = null;
		public TextView mTxtLocation = null;
		public TextView mTxtMeetTimes = null;
		public TextView mTxtDistance = null;
		public TextView mTxtLine = null;
		public CajianDetailViewHolder(View itemview){
			super(itemview);
			mTxtDate = (TextView) itemview.findViewById(R.id.id_txt_cajian_history_date);
			mTxtLocation = (TextView) itemview.findViewById(R.id.id_txt_cajian_history_location);
			mTxtMeetTimes = (TextView) itemview.findViewById(R.id.id_txt_cajian_history_content);
			mTxtDistance = (TextView) itemview.findViewById(R.id.id_txt_cajian_history_distance);
			mTxtLine = (TextView) itemview.findViewById(R.id.id_view_line_vertical);
		}			
	}	
	/**
	 * RecyclerView adapter over the list built in requestCajianDetail; the list is not modified
	 * after construction.
	 */
	static class CajianDetailAdapter extends RecyclerView.Adapter<CajianDetailViewHolder>{
		private Context context;
		private ArrayList<CajianDetail> mDatas;
		
		public CajianDetailAdapter(ArrayList<CajianDetail> datas,Context _context){
			mDatas = datas;
			context = _context;
		}
		
		@Override
		public CajianDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = View.inflate(viewGroup.getContext(), R.layout.activity_cajian_history_item, null);
			CajianDetailViewHolder holder = new CajianDetailViewHolder(view);
			return holder;
		}

		@Override
		public void onBindViewHolder(CajianDetailViewHolder cajianDetailViewHolder, int i) {
			CajianDetail detail = mDatas.get(i);
			LogUtil.i("cajian", cajianDetailViewHolder.mTxtDate+"");
			cajianDetailViewHolder.mTxtDate.setText(detail.meetDate==null?"":detail.meetDate);
			// Builds text such as "当天相遇3次，最后一次相遇地：" from meetTimes, with "" in place of a null
			// count.
			cajianDetailViewHolder.mTxtMeetTimes.setText(new StringBuilder("当天相遇").append(detail.meetTimes==null?"":detail.meetTimes).append("次，最后一次相遇地：").toString());
			// The same lazy reverse geocoding as the card pages, with the same need for numeric
			// latitude and longitude text.
			if(TextUtils.isEmpty(detail.meetLastLocation))
				getAddress(new LatLonPoint(Double.valueOf(detail.meetLat), Double.valueOf(detail.meetLon)), context, new GeoSearchListener(cajianDetailViewHolder.mTxtLocation));
			else
				cajianDetailViewHolder.mTxtLocation.setText(detail.meetLastLocation);
			cajianDetailViewHolder.mTxtDistance.setText(new StringBuilder("相距").append(detail.distance==null?"":detail.distance).toString());
			// Only the last position hides the connector line.
			if( i == mDatas.size() - 1 ){
				cajianDetailViewHolder.mTxtLine.setVisibility(View.GONE);
			}
		}

		@Override
		public int getItemCount() {
			return mDatas.size();
		}
		
		/**
		 * Repeats the activity's getAddress because this static class has no outer instance to
		 * call it on.
		 */
		public void getAddress(LatLonPoint latLonPoint,Context context,GeocodeSearch.OnGeocodeSearchListener callback) {
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,"autonavi");
			GeocodeSearch geocoderSearch = new GeocodeSearch(context);
			geocoderSearch.setOnGeocodeSearchListener(callback);
			geocoderSearch.getFromLocationAsyn(query);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the single sign-on handler registered for this request
		// code; request codes with no handler are passed only to the superclass.
		UMSsoHandler ssoHandler = SameWayApplication.mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
