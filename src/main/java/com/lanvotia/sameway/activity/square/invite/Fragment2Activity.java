/*
 * Shows meet-up invitations as a swipeable card deck and lets the user act on the card on top.
 * meetData is the deck, and the adapter, the fling listener and every footer button share it.
 * Index 0 is treated as the top card, and the comment, join, collect and share actions all read
 * that element. Cards come from a POST in loadDynamic_info, reached from onAdapterAboutToEmpty
 * through initLoad and from two broadcasts. When the network is down, initLoad reads the JSON copy
 * kept in the CacheDB row whose userId is "-1" instead.
 */
package com.lanvotia.sameway.activity.square.invite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.BandPhoneActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.PersonalHomePageMainActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.Dynamic_info;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.MSnsPostListener;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.UMengUtil;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 约啊 - 约约界面
 */
public class Fragment2Activity extends Activity {

	/**
	 * Screen metrics set in initData; used to turn card margins and the avatar corner radius from
	 * dp into pixels.
	 */
	private DisplayMetrics dm;
	private SwipeFlingAdapterView cardView;
	/**
	 * The deck backing the adapter. The fling listener removes element 0 when a card leaves, so
	 * element 0 is always the card the counters and footer buttons refer to.
	 */
	private ArrayList<Dynamic_info> meetData = new ArrayList<>();
	private CommonAdapter<Dynamic_info> meetAdapter;
	private String myId, myName, myPhoto, destination;
	private DisplayImageOptions options;
	/**
	 * One listener instance is shared by every avatar load in the adapter, so the fade-in rule it
	 * applies is the same for all cards.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Reset to 1 by the broadcast receiver and never changed otherwise here, so each request asks
	 * for page 1 and relies on createTime to move forward.
	 */
	private int upPageNum = 1;
	private final int pageCount = 10;
	/**
	 * Set once a destination search returns nothing; after that, requests send an empty
	 * destination until a new destination arrives by broadcast.
	 */
	private boolean isSearchEnd = false;
	/**
	 * True from the moment a list request is sent until either callback runs; guards
	 * onAdapterAboutToEmpty against starting a second request.
	 */
	private boolean isLoading = false;
	private Context context;
	private boolean isInit;
	private RefMsgReceiver refMsgReceiver;
	private ImageView back,host,add;
	private LinearLayout llcomment,lljoin,llcollect,llshare;
	private TextView commentNum,joinNum;
	private ImageButton meetSend;
	
	/**
	 * Request code passed to startActivityForResult when opening a card's detail screen, so
	 * onActivityResult can pick out the returned comment and join counts.
	 */
	private final int SUPPER_COMMENT_ResponCode = 10000;	//表态评论
	private final int Public_ResponCode = 10001;			//创建约码	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment2);
		context = this;
		initReceiver();
		initView();
		initData();
		// initEvent must run after initView and initData, because it attaches listeners to the
		// views found there and to cardView after its adapter is set.
		initEvent();
	}

    /**
     * Chooses between the offline cache and a network load when the deck is about to run out.
     */
    private void initLoad() {
		isInit = true;
		if (!Utils.getInstance().isNetworkAvailable(context)) {
			// The cache holds one shared row keyed by userId "-1"; handleData writes it after
			// every non-empty server page.
			List<CacheDB> cacheList = DataSupport.where("userId = ?", "-1").find(CacheDB.class);
			if (cacheList != null && cacheList.size() > 0) {
				CacheDB cache = cacheList.get(0);
				if (cache.getMeetJson() != null) {
					try {
						JSONArray array = new JSONArray(cache.getMeetJson());
						// The clear must come before getArrayData, because getArrayData appends
						// the parsed cards to meetData itself while it runs.
						meetData.clear();
						meetData.addAll(getArrayData(array, true));
						meetAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Returns without touching isLoading, so the next about-to-empty callback checks the
			// network again and may reach the server.
			return;
		}
		loadDynamic_info();
	}
	
	public void initView(){
		back = (ImageView) findViewById(R.id.title_back);
		host = (ImageView) findViewById(R.id.title_host);
		add = (ImageView) findViewById(R.id.title_add);
		cardView = (SwipeFlingAdapterView) findViewById(R.id.card_view);
		llcomment = (LinearLayout) findViewById(R.id.ll_comment);
		lljoin = (LinearLayout) findViewById(R.id.ll_join);
		llcollect = (LinearLayout) findViewById(R.id.ll_supper);
		llshare = (LinearLayout) findViewById(R.id.ll_share);		
		commentNum = (TextView) findViewById(R.id.commentNum);
		joinNum = (TextView) findViewById(R.id.joinNum);
	}
	
	public void initData(){
		myId = UserConfig.getInstance(context).getUserId();
		destination = UserConfig.getInstance(context).getTargetArea();
		myName = UserConfig.getInstance(context).getNickName();
		myPhoto = UserConfig.getInstance(context).getUserPhotoUrl();
		dm = getResources().getDisplayMetrics();

		// Avatars are drawn with rounded corners whose radius scales with density; at density 3.0,
		// 90 * 3 gives a 270 px radius. The dabai drawable fills in while loading, for an empty
		// URI and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dabai) // resource or drawable
				.showImageForEmptyUri(R.drawable.dabai) // resource or drawable
				.showImageOnFail(R.drawable.dabai) // resource or drawable
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer((int) (90 * dm.density)))
				.build();
		// Each card's look depends on its position in the deck, so the same item changes margins
		// and background as the cards above it are swiped away.
		meetAdapter = new CommonAdapter<Dynamic_info>(context, meetData, R.layout.swipe_item) {
			@Override
			public void convert(ViewHolder helper, final Dynamic_info item,
                                final int position) {
				TextView num = (TextView) helper.getView(R.id.num);
				TextView meet_nicename = (TextView) helper.getView(R.id.meet_nicename);
				ImageView meet_photo = (ImageView) helper.getView(R.id.meet_photo);
				TextView meet_age = (TextView) helper.getView(R.id.meet_age);
				TextView meet_theme = (TextView) helper.getView(R.id.meet_theme);
				TextView meet_time = (TextView) helper.getView(R.id.meet_time);
				TextView meet_people = (TextView) helper.getView(R.id.meet_people);
				TextView meet_cost = (TextView) helper.getView(R.id.meet_cost);
				TextView meet_address = (TextView) helper.getView(R.id.meet_address);
				LinearLayout meetLayout = (LinearLayout) helper.getView(R.id.meet_layout);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				// Margins are converted from dp. At density 2.0 the front card gets a 26 px top
				// margin. The second card is inset 60 px on each side with a 12 px top, which
				// makes the stack look stepped.
				if(position == 0){
					// 最前面卡片
					params.setMargins(0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, dm),0,0);
					meetLayout.setBackgroundResource(R.drawable.enco_bg_first);
				}else if(1 == position){
					// 第二卡片
					params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm),
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm),
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm), 0);
					meetLayout.setBackgroundResource(R.drawable.enco_bg_second);
					
				}else if(2 == position){
					// 第三卡片
					params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm),
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm),
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm), 0);
					meetLayout.setBackgroundResource(R.drawable.enco_bg_third);
				
				} else{		//其余卡片
					params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm),
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm),
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm), 0);
					meetLayout.setBackgroundResource(R.drawable.enco_bg_first);
				}
				meetLayout.setLayoutParams(params);
				//设置图片预览张数
				String img = item.getPicter();
				// The picture count is the number of comma-separated names; "a.jpg,b.jpg" shows 2,
				// and a null or empty string shows 0.
				if(!TextUtils.isEmpty(img)){
					String []pictures = img.split(",");
					num.setText(pictures.length+"");
				}else {
					num.setText("0");
				}
				
				meet_nicename.setText(item.getNickname());
				meet_age.setText(item.getAge());
				meet_theme.setText(item.getTitle());
				meet_time.setText(DataUtil.formatTime1(item.getDate()));
				// Only payType "1" means split costs; any other value, including the empty string
				// getArrayData uses for a missing key, shows that the host pays.
				if("1".equals(item.getPayType())){
					meet_cost.setText("费用AA");
				}
				else {
					meet_cost.setText("主人付款");
				}
				// "F" and "M" limit the invite to one sex; anything else, including an empty
				// value, shows no limit.
				if("F".equals(item.getInviterSex())){
					meet_people.setText("限女生");
				}else if("M".equals(item.getInviterSex())){
					meet_people.setText("限男生");
				}else{
					meet_people.setText("不限");
				}
				meet_address.setText(item.getAddrss());
				if (!TextUtils.isEmpty(item.getHeadphoto())) {
					// Full URLs are loaded as they are; a bare file name is joined to the image
					// server's narrow_ path before loading.
					if(item.getHeadphoto().startsWith("http")){
						ImageLoader.getInstance().displayImage(item.getHeadphoto(), meet_photo, options,
								animateFirstListener);
					}else{
						ImageLoader.getInstance().displayImage("http://res.appserver.example:5007/tt/img/narrow_"+ item.getHeadphoto(), meet_photo, options,
								animateFirstListener);
					}
				} else {
					meet_photo.setImageResource(R.drawable.dabai);
				}
					meet_photo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// With no stored user id, tapping an avatar sends the user to login
							// and closes this screen instead of opening the profile.
							if(TextUtils.isEmpty(myId)){
								startActivity(new Intent(context, LoginActivity.class));
								Utils.getInstance().showTextToast("您还未登录，请登录!", context);
								finish();
							}else{
								Intent intent = new Intent(context, PersonalHomePageMainActivity.class);
								intent.putExtra("friendId", item.getUserId());
								startActivity(intent);
							}
						}
					});
			}
			
		};
		cardView.setAdapter(meetAdapter);
	}
	
	public void initEvent(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Fragment2Activity.this,PublishActivity.class);
				startActivity(intent);
			}
		});
		
		host.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Fragment2Activity.this,InviteActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		cardView.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
			@Override
			public void removeFirstObjectInAdapter() {
					// Runs when the top card leaves the deck. The comment and join labels move to
					// the new top card; when the deck empties, they keep the last card's values.
					if(meetData.size() >0){
						meetData.remove(0);
						meetAdapter.notifyDataSetChanged();
						if(meetData.size() >0){
							commentNum.setText(meetData.get(0).getCommentNum());
							joinNum.setText(meetData.get(0).getJoinNum());
						}
					}
			}

			@Override
			public void onLeftCardExit(Object dataObject) {

			}

			@Override
			public void onRightCardExit(Object dataObject) {
				
			}

			@Override
			public void onAdapterAboutToEmpty(int itemsInAdapter) {
				// Skips the load while a list request is still in flight, so the same page is not
				// fetched twice.
				if (!isLoading) {
					initLoad();
				}
			}

			@Override
			public void onScroll(float scrollProgressPercent) {
			}
		});

		cardView.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {	//点击动画卡片
			@Override
			public void onItemClicked(int itemPosition, Object dataObject) {
				// The tapped card is always read from index 0; itemPosition is ignored because
				// only the top card can be tapped.
				if(TextUtils.isEmpty(myId)){
					startActivity(new Intent(context, LoginActivity.class));
					Utils.getInstance().showTextToast("您还未登录，请登录!", context);
					finish();
				}
				else if(meetData != null && meetData.size() > 0){
					Intent intent = new Intent(context,InviteInfoActivity.class);
		    		// Sends position 0 so the result can update the same deck index in
		    		// onActivityResult.
		    		intent.putExtra("position", 0);
		    		intent.putExtra("id", meetData.get(0).getId());
		    		intent.putExtra("userId", meetData.get(0).getUserId());
		    		intent.putExtra("applyState", meetData.get(0).getApplyState());
		    		intent.putExtra("dynamicInfo", (Serializable) meetData.get(0));
		    		startActivityForResult(intent,SUPPER_COMMENT_ResponCode);
				}
			}
		});

		llcomment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every footer action returns early on an empty deck, because each one reads
				// meetData.get(0).
				if (meetData.size() == 0) {
					return;
				}
				Intent intent = new Intent(Fragment2Activity.this,InviteInfoActivity.class);
	    		intent.putExtra("position", 0);
	    		intent.putExtra("id", meetData.get(0).getId());
	    		intent.putExtra("userId", meetData.get(0).getUserId());
	    		intent.putExtra("applyState", meetData.get(0).getApplyState());
	    		intent.putExtra("dynamicInfo", (Serializable) meetData.get(0));
	    		startActivityForResult(intent,SUPPER_COMMENT_ResponCode);
			}
		});
		
		lljoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getJoin does its own empty-deck check, so none is needed here.
				getJoin();
			}
		});
		
		llcollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (meetData.size() == 0) {
					return;
				}
				invCollect(meetData.get(0).getId());
			}
		});
		
		llshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (meetData.size() == 0) {
					return;
				}
				String headIcon = meetData.get(0).getHeadphoto();
				String content = meetData.get(0).getTitle();
				// Type "2" selects the invitation share page in invShare; the share image is the
				// card's headIcon name appended to the image server path.
				invShare(meetData.get(0).getId(),"2",content,"http://res.appserver.example:5007/tt/img/" + headIcon);
			}
		});
	}

	//报名
	public void getJoin() {
		// Sends a join request for the top card; on success it opens a chat with the card's
		// creator.
		if (meetData.size() == 0) {
			return;
		}
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// The top card is captured before the request, so the success callback updates this card
		// even if the user has swiped it away in the meantime.
		final Dynamic_info joinMeet = meetData.get(0);
		params.addBodyParameter("activityId", meetData.get(0).getId());
		params.addBodyParameter("applyUserId", myId);
		params.addBodyParameter("createUserId", meetData.get(0).getUserId());
		String url = "http://api.appserver.example:5006/tutong/app/applyActivity/applyJoinActivity";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail), context);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,String content) {
				try {
					// A reply without resultCode throws JSONException here; the catch below only
					// prints it, so the user gets no message.
					String resultCode = new JSONObject(responseInfo.result).getString("resultCode");
					if ("10000".equals(resultCode)) {
							Utils.getInstance().showTextToast("报名成功!", context);
							Intent intent = new Intent(context, ChatActivity.class);
							intent.putExtra("friendjid", joinMeet.getUserId());
							intent.putExtra("friendname", joinMeet.getNickname());
							intent.putExtra("friendimg", joinMeet.getHeadphoto());
							startActivity(intent);
							Dynamic_info meet = joinMeet;
							// The join count is stored as a string: "3" becomes "4", and an empty
							// value is treated as 0, giving "1".
							int num = (TextUtils.isEmpty(meet.getJoinNum()) ? 0 : Integer.parseInt(meet.getJoinNum())) + 1;
							meet.setJoinNum(num+"");
							// The label is updated only if the same object is still on top; a
							// comparison by identity is enough because cards are never copied.
							if (meetData.size() > 0 && meetData.get(0) == meet) {
								joinNum.setText(num+"");
							}
						}
						else if ("9998".equals(resultCode)) {
							Utils.getInstance().showTextToast("参数错误!", context);
						}
						else if ("9999".equals(resultCode)) {
							Utils.getInstance().showTextToast("服务器异常!", context);
						}
						else if ("20008".equals(resultCode)) {
							Utils.getInstance().showTextToast("性别不符!", context);
						}
						else if ("20009".equals(resultCode)) {
							Utils.getInstance().showTextToast("活动已过期，请选择其他邀约!", context);
						}
						else if ("20010".equals(resultCode)) {
							Utils.getInstance().showTextToast("重复报名!", context);
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
	}

	/**获取当前目的地的聚约列表*/
	private void loadDynamic_info() {
		// Without a network connection nothing is sent and isLoading stays false.
		if (Utils.getInstance().isNetworkAvailable(context)) {
		
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			// Once a destination search has come back empty, later requests send an empty
			// destination. isSearchEnd is reset only when the destination changes.
			if (!isSearchEnd) {
				params.addBodyParameter("destination", destination);
			} else {
				params.addBodyParameter("destination", "");
			}
			// Page size is fixed at 10 cards per request.
			params.addBodyParameter("currentPageNum", new StringBuilder(String.valueOf(upPageNum)).toString());
			params.addBodyParameter("pageSize", String.valueOf(pageCount));
			if (meetData.size() > 0) {
				// The createTime of the last card held is sent along, or an empty string for an
				// empty deck, so later requests can follow on from the cards already loaded.
				params.addBodyParameter("createTime", meetData.get(meetData.size() - 1).getTime());
			}else {
				params.addBodyParameter("createTime", "");
			}
			String url = "http://api.appserver.example:5006/tutong/app/activity/queryUpActivity";
			// Set just before sending and cleared first thing in both callbacks, so a failed
			// request does not block later loads.
			isLoading = true;
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
				@Override
				public void onFailure(HttpException error, String msg) {
					isLoading = false;
					Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo,String content) {
					isLoading = false;
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						// A reply without resultCode leaves the code empty, which matches no
						// branch and is ignored.
						String resultCode = "";
						if (json.has("resultCode")) {
							resultCode = json.getString("resultCode");
						}
						LogUtil.i("sameway", "resultCode=" + json);
						 if ("10000".equals(resultCode)) {
							// handleData fills meetData while parsing, so the deck has already
							// grown by the time this line finishes.
							meetData.addAll(handleData(json, true));
							if (meetData != null && meetData.size() > 0) {
								meetAdapter.notifyDataSetChanged();
								commentNum.setText(meetData.get(0).getCommentNum());
								joinNum.setText(meetData.get(0).getJoinNum());
							} else if (!isSearchEnd) {
								isSearchEnd = true;
								loadDynamic_info();
							}
						 }
						else if ("9999".equals(resultCode)) {
							Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Caches the raw "result" array only when it has entries, so an empty page never overwrites
	 * the offline copy that initLoad reads. A missing "result" key throws JSONException to the
	 * caller.
	 */
	private synchronized ArrayList<Dynamic_info> handleData(JSONObject json,boolean isUP) throws JSONException {
		ArrayList<Dynamic_info> arrayData;
		JSONArray result = json.getJSONArray("result");
		if (result.length() > 0) {
			// The first matching row is looked up only to decide between update and insert;
			// updateAll then rewrites every row with userId "-1".
			List<CacheDB> cacheList = DataSupport.where("userId = ?", "-1").limit(1).find(CacheDB.class);
			if (cacheList != null && cacheList.size() > 0) {
				CacheDB cache = cacheList.get(0);
				cache.setMeetJson(result.toString());
				cache.updateAll("userId = ?", "-1");
			} else {
				CacheDB cache = new CacheDB();
				cache.setUserId("-1");
				cache.setMeetJson(result.toString());
				cache.save();
			}
			arrayData = getArrayData(result, isUP);
		} else {
			arrayData = new ArrayList<>();
		}
		return arrayData;
	}

	/**
	 * Turns each JSON object into a Dynamic_info, using an empty string for any missing key, and
	 * adds it to meetData directly.
	 */
	private ArrayList<Dynamic_info> getArrayData(JSONArray result, boolean isUp) throws JSONException {
		ArrayList<Dynamic_info> list = new ArrayList<>();
		JSONObject obj;
		Dynamic_info meet;
		if (result != null && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				obj = result.getJSONObject(i);
				meet = new Dynamic_info();
				meet.setUserId(obj.has("userId") ? obj.getString("userId") : "");
				meet.setNickname(obj.has("nickName") ? obj.getString("nickName") : "");
				meet.setAge(obj.has("birthday") ? obj.getString("birthday") : "");
				meet.setSex(obj.has("sex") ? obj.getString("sex") : "");
				meet.setHeadphoto(obj.has("headIcon") ? obj.getString("headIcon") : "");
				meet.setTargetArea(obj.has("targetArea") ? obj.getString("targetArea") : "");
				meet.setAddrss(obj.has("address") ? obj.getString("address") : "");
				meet.setId(obj.has("id") ? obj.getString("id") : "");
				meet.setTitle(obj.has("topic") ? obj.getString("topic") : "");
				meet.setInviterSex(obj.has("inviterSex") ? obj.getString("inviterSex") : "");
				meet.setGreateNum(obj.has("greateNumber") ? obj.getString("greateNumber") : "");
				meet.setDate(obj.has("beginTime") ? obj.getString("beginTime") : "");
				meet.setCommentNum(obj.has("commentNumber") ? obj.getString("commentNumber") : "");
				meet.setPayType(obj.has("payType") ? obj.getString("payType") : "");
				meet.setTime(obj.has("createTime") ? obj.getString("createTime") : "");
				meet.setJoinNum(obj.has("joinNumber") ? obj.getString("joinNumber") : "");
				meet.setCollectNum(obj.has("collectNumber") ? obj.getString("collectNumber") : "");
				meet.setShareNum(obj.has("shareNumber") ? obj.getString("shareNumber") : "");
				meet.setMedal(obj.has("medal") ? obj.getString("medal") : "");
				meet.setLevel(obj.has("lev") ? obj.getString("lev") : "");
				meet.setIsgreate(obj.has("isgreate") ? obj.getString("isgreate") : "");
				meet.setPicter(obj.has("imageCollection") ? obj.getString("imageCollection") : "");
				if (list.size() > 0) {
					int card = list.get(list.size() - 1).getMeetCardType();
					meet.setMeetCardType(card == 3 ? 1 : card + 1);
				} else {
					meet.setMeetCardType(1);
				}
				// isUp true appends in server order after the existing cards; false would put each
				// item at the front, reversing the batch.
				if (isUp) {
					meetData.add(meet);
				} else {
					meetData.add(0, meet);
				}
			}
		}
		return list;
	}
	
	/**
	 * Fades an avatar in the first time its URI finishes loading and shows it without animation
	 * after that.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs is kept across cards and screens for the life of the
		 * process; it grows by one entry for each distinct URI.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first load of a URI runs the 500 ms fade and records the URI; later
				// loads of the same URI skip the fade. A null bitmap is neither animated nor
				// recorded.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Listens for a list-refresh action and a destination-change action; the registration is
	 * undone in onDestroy.
	 */
	private void initReceiver() {
		refMsgReceiver = new RefMsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanvotia.sameway.action.PASS_FRAGMEN_TREFMSGATION");
		filter.addAction("com.lanvotia.sameway.action.UPDATE_DESTINATION_ATION");
		context.registerReceiver(refMsgReceiver, filter);
	}

	class RefMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			// A refresh request empties the deck and reloads from the start without resetting
			// isSearchEnd.
			if ("com.lanvotia.sameway.action.PASS_FRAGMEN_TREFMSGATION".equals(intent.getAction())) {
				meetData.clear();
				upPageNum = 1;
				loadDynamic_info();
			}
			//如果修改目的地刷新页面 
			else if ("com.lanvotia.sameway.action.UPDATE_DESTINATION_ATION".equals(intent.getAction())) {
					String temp = destination;
					destination = UserConfig.getInstance(mContext).getTargetArea();
					// A reload happens only when the new destination is non-empty and differs from
					// the old one; otherwise the stored value changes but the deck is left alone.
					if (!TextUtils.isEmpty(destination) && !destination.equals(temp)) {
						isSearchEnd = false;
						meetData.clear();
						upPageNum = 1;
						loadDynamic_info();
					}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; leaving the receiver registered would keep it
		// receiving broadcasts after this activity is gone.
		context.unregisterReceiver(refMsgReceiver);
	}
	
	//判断手机是否绑定
	private void checkIsBindPhone(){
		 // Asks the server whether the account has a bound phone. Code 20011 opens the
		 // confirmation dialog before joining, and 20012 opens the prompt to bind a phone.
		 HttpUtilsSign http = new HttpUtilsSign();
	     RequestParams params = new RequestParams();
	     params.addBodyParameter("accountId", myId);
	     String url = "http://api.appserver.example:5006/tutong/app/userAccount/checkIsBindPhone";
		 http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
	         @Override
	         public void onFailure(HttpException error, String msg) {
	        	 Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
	         }
	         @Override
	         public void onSuccess(ResponseInfo<String> responseInfo, String content) {
	        	 try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "判断手机是否绑定json="+json);
					String resultCode = json.getString("resultCode");
					if("9998".equals(resultCode)){
						Utils.getInstance().showTextToast("参数错误!", context);
					}
					else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast("服务器异常!", context);
					}
					else if ("20011".equals(resultCode)) {
						showDialog("2");
					}
					else if ("20012".equals(resultCode)) {
						showDialog("3");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	        	 
	         }
	     });
	}
	
	/**
	 * Builds a two-button dialog from customdialog. Type "2" confirms joining, and type "3" leads
	 * to the phone-binding screen.
	 */
	private void showDialog(final String type){
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.customdialog, null);
		//设置文案
		TextView message = (TextView) view.findViewById(R.id.message);
		// Any other type leaves the message view with the layout's own text.
		if(type.equals("2")){
			message.setText("如果被选为邀约对象，您的手机号码将显示给对方？");
		}else if(type.equals("3")){
			message.setText("需绑定手机号码后才可进行此操作，确定绑定手机号码？");
		}
		
		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		Button query = (Button) view.findViewById(R.id.confirm_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		query.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				//为2跳转报名  
				if(type.equals("2")){ 
					getJoin();
				}
				//为3跳转绑定手机号码
				else if (type.equals("3")) {
					  Intent intent = new Intent(context,BandPhoneActivity.class);
					  startActivity(intent);
				}
				// The dialog is closed after either action, and the cancel button only closes it.
				dialog.cancel();
			}
		});
		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	//收藏
	private void invCollect(String activityId) {
			// Adds an invitation to the user's collection, with type "2" marking it as an
			// invitation.
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", myId);
			params.addBodyParameter("activityId", activityId);
			params.addBodyParameter("type", "2");
			String url = "http://api.appserver.example:5006/tutong/app/collect/insertCollect";
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Utils.getInstance().showTextToast(
							getString(R.string.tip_network_fail), context);
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo,
						String content) {
					String resultCode;
					try {
						resultCode = new JSONObject(responseInfo.result).getString("resultCode");
						LogUtil.i("sameway", "resultCode=" + resultCode);
						// Known codes show their own toast and return. Any other code, and any
						// JSON error, falls through to the server-failure toast below.
						if ("10000".equals(resultCode)) {
							Utils.getInstance().showTextToast("收藏成功", context);
							return;
						} else if ("9999".equals(resultCode)) {
							Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
							return;
						}else if ("10001".equals(resultCode)) {
							Utils.getInstance().showTextToast("您已经收藏过", context);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);	
				}
			});
	}
	
	/**
	 * 分享
	 * 2:聚约
	 */
	private void invShare(String activityId,String type,String shareContent,String imageUrl) {
		// Type "1" shares a dynamic post page and type "2" an invitation page; any other type
		// leaves the share URL empty.
		String shareUrl = "";
		if ("1".equals(type)) {
			shareUrl = "http://api.appserver.example:5006/tutong/app/share/imageTextSharePage?dynamicId="+activityId;
		}
		else if ("2".equals(type)) {
			shareUrl = "http://api.appserver.example:5006/tutong/app/share/invSharePage?activityId="+activityId;
		}

		// The shared UMeng controller is filled with content first, then limited to these six
		// platforms, and only then opened, since openShare uses that configuration.
		UMengUtil.initData(Fragment2Activity.this, shareContent, shareUrl,
				imageUrl, UMengUtil.title);
		
		UMengUtil.mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		
    	UMengUtil.mController.openShare(this, new MSnsPostListener(context,activityId,type,shareUrl));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are first handed to the UMeng single-sign-on handler, so a login started from
		// the share panel can finish; request codes that are not the handler's get null here and
		// skip it.
		UMSsoHandler ssoHandler = SameWayApplication.mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		switch (requestCode) {
		case SUPPER_COMMENT_ResponCode:
			// Only a result carrying a position is applied, and that position is used as the index
			// into meetData.
			if(data != null && data.hasExtra("position")){
					String commentnum = data.getStringExtra("commentnum");
					String joinnum = data.getStringExtra("joinnum");
					int position = data.getIntExtra("position", -1);
					boolean delete = data.getBooleanExtra("delete", false);
					Dynamic_info meet = meetData.get(position);
					meet.setCommentNum(commentnum);
					meet.setJoinNum(joinnum);
					meetData.remove(position);
					// The card is put back at the same index after its counts change, so the
					// adapter redraws it in place.
					meetData.add(position,meet);
					meetAdapter.notifyDataSetChanged();
					// When the detail screen reports a deletion, the card at that index is dropped
					// from the deck.
					if(delete){
						meetData.remove(position);
						meetAdapter.notifyDataSetChanged();
					}
			}
			break;
		case Public_ResponCode:	//发约码发布后回调方法
            LogUtil.i("sameway", "发布回调函数");
			if (data != null) {
				// The adapter is redrawn only when the finished screen returned data.
				meetAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
