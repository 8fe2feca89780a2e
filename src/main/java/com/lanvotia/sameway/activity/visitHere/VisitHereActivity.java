/*
 * Checks the user in at their current position and shows what the server says about that spot. A
 * click on the search button starts a location fix. Its listener stores the coordinates and
 * address and calls visitHere, which posts them to the server. The reply's state picks one of five
 * layouts: new owner, returning owner, visitor, daily limit or total limit. hideAllView resets the
 * views before each layout is applied, and setFiveHeadState shows up to five floating visitor
 * avatars taken from headData, which each reply rebuilds. The territory fields are shared by the
 * reply handler, the rename flow, the info and other-visitor buttons and the broadcast receiver,
 * while delayed UI changes run on worker threads kept in threads and are posted back through
 * handler.
 */
package com.lanvotia.sameway.activity.visitHere;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.creditlevel.CreditLevelActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.glide.ImageDisplayOption;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LocationUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Runnable lets the search click pass this activity to handler.postDelayed. The head
 * avatars use the activity itself as their click listener, and the other buttons get anonymous
 * listeners in initEvent.
 */
public class VisitHereActivity extends BaseActivity implements AMapLocationListener, Runnable,View.OnClickListener {

	/**
	 * Registered in onCreate and unregistered in onDestroy. It keeps territoryName in step when a
	 * rename broadcast names the territory currently shown.
	 */
	private ChangeFildNameReceiver receiver;

	/**
	 * Set in initData and used as the context for the analytics event sent on each search click.
	 */
	public static VisitHereActivity visitHereActivity;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * worker threads run on the UI thread.
	 */
	private Handler handler = new Handler();
	private AMapLocation aMapLocation;

	private Button visithere_bt_search;
	private TextView visithere_tv_result;
	private TextView visithere_tv_result2;
	private RelativeLayout visithere_ll_bg;
	private Button visithere_bt_uplev;
	private Button visithere_bt_ttnote;
	private Button visithere_bt_gohome;
	private LinearLayout visithere_ll_find;
	private RelativeLayout become_leader;
	private ImageView leader_light_bg;// 领主头像背景光
	private ImageView leader_cong;// 领主头像
	private Button visithere_bt_findinfo;
	private Button visithere_bt_findother;
	private RelativeLayout five_head;

	/**
	 * These stay empty until a successful reply. Each is then filled from the result object, or
	 * reset to an empty string when the key is absent.
	 */
	private String curTerritoryId = "";
	private String territoryName = "";
	private String territoryOwner = "";

	private Dialog dialog;
	/**
	 * Seeded from UserConfig in initData and overwritten by each successful fix, so visitHere
	 * posts the latest fix.
	 */
	private String longitude;
	private String latitude;


	/**
	 * Filled from the location fix only; they stay null until a fix arrives, and visitHere sends
	 * them as they are.
	 */
	private String address,province,city,area;

	/**
	 * One visitor from the reply's userTerritoryList. Every field is read with optString, so a
	 * missing key becomes an empty string rather than null.
	 */
	class HeadData {
		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		private String userId;

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		private String createTime;
		private String sex;
		private String headIcon;

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getHeadIcon() {
			return headIcon;
		}

		public void setHeadIcon(String headIcon) {
			this.headIcon = headIcon;
		}

	}

	/**
	 * Keeps the server's order. Entry i feeds avatar slot i+1 in setFiveHeadState and the click on
	 * that slot in headClick.
	 */
	private ArrayList<HeadData> headData = new ArrayList<HeadData>();
	private LinearLayout head1_outside;
	private LinearLayout head2_outside;
	private LinearLayout head3_outside;
	private LinearLayout head4_outside;
	private LinearLayout head5_outside;

	private ImageView head1;
	private ImageView head2;
	private ImageView head3;
	private ImageView head4;
	private ImageView head5;

	private RelativeLayout tips_rename_layout;
	private ImageView tips_rename_close;

	/**
	 * Every delayed UI-update thread is added here so it can be interrupted on back press and when
	 * the screen is destroyed.
	 */
	private ArrayList<Thread> threads = new ArrayList<Thread>();

	/**
	 * initView must run first because initData and initEvent use the view fields it assigns. The
	 * receiver listens for the same action that updateTerritoryName broadcasts.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_here);
		initView();
		initData();
		initEvent();

		receiver = new ChangeFildNameReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("changefildname");
		registerReceiver(receiver,intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		// Interrupting a thread still in its 2 s sleep makes it skip its post, so no text change
		// or dialog touches this screen after it is destroyed.
		for(int k = 0; k < threads.size(); k++){
			threads.get(k).interrupt();
		}
	}

	private void initView() {
		visithere_bt_search = (Button) findViewById(R.id.visithere_bt_search);
		visithere_tv_result = (TextView) findViewById(R.id.visithere_tv_result);
		visithere_tv_result2 = (TextView) findViewById(R.id.visithere_tv_result2);
		visithere_ll_bg = (RelativeLayout) findViewById(R.id.visithere_ll_bg);
		visithere_bt_uplev = (Button) findViewById(R.id.visithere_bt_uplev);
		visithere_bt_ttnote = (Button) findViewById(R.id.visithere_bt_ttnote);
		visithere_bt_gohome = (Button) findViewById(R.id.visithere_bt_gohome);
		visithere_bt_findinfo = (Button) findViewById(R.id.visithere_bt_findinfo);
		visithere_bt_findother = (Button) findViewById(R.id.visithere_bt_findother);
		visithere_ll_find = (LinearLayout) findViewById(R.id.visithere_ll_find);
		become_leader = (RelativeLayout) findViewById(R.id.become_leader);
		leader_light_bg = (ImageView) findViewById(R.id.leader_light_bg); 
		leader_cong = (ImageView) findViewById(R.id.visithere_iv_cong);
		five_head = (RelativeLayout) findViewById(R.id.five_head);
		head1_outside = (LinearLayout) findViewById(R.id.head_one_outside);
		head2_outside = (LinearLayout) findViewById(R.id.head_two_outside);
		head3_outside = (LinearLayout) findViewById(R.id.head_three_outside);
		head4_outside = (LinearLayout) findViewById(R.id.head_four_outside);
		head5_outside = (LinearLayout) findViewById(R.id.head_five_outside);

		head1 = (ImageView) findViewById(R.id.head_one);
		head2 = (ImageView) findViewById(R.id.head_two);
		head3 = (ImageView) findViewById(R.id.head_three);
		head4 = (ImageView) findViewById(R.id.head_four);
		head5 = (ImageView) findViewById(R.id.head_five);

		tips_rename_layout = (RelativeLayout) findViewById(R.id.tips_rename);
		tips_rename_close = (ImageView) findViewById(R.id.tips_rename_close);
	}

	/**
	 * Sets the title texts and stores the static reference. It seeds the coordinates from saved
	 * config so visitHere has values before any fix, and starts the two looping animations on the
	 * leader badge.
	 */
	private void initData() {
		setTitleText("到此一游");
		setTitleRight("领地记录");
		visitHereActivity = this;
		longitude = UserConfig.getInstance(getApplicationContext()).getLongitude();
		latitude = UserConfig.getInstance(getApplicationContext()).getLatitude();
		visithere_ll_bg.setBackgroundResource(R.drawable.bg_tourism_home);

		head1.setOnClickListener(this);
		head2.setOnClickListener(this);
		head3.setOnClickListener(this);
		head4.setOnClickListener(this);
		head5.setOnClickListener(this);

		// The leader avatar bobs 30 px down and back, taking 2 s per round trip.
		translates(leader_cong,1000, 30);

		LinearInterpolator lir = new LinearInterpolator();
		// Spins the light behind the leader avatar around its own centre (pivot 0.5, 0.5 relative
		// to itself), one turn every 10 s.
		RotateAnimation rotate = new RotateAnimation(0, 359F, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		// 匀速转动
		rotate.setInterpolator(lir);
		// 时间10秒
		rotate.setDuration(10000);
		// 永远旋转，默认只执行一次就停下
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setRepeatMode(Animation.INFINITE);
		leader_light_bg.setAnimation(rotate);
		// 开始旋转
		rotate.start();

	}

	// 上下往复浮动动画
	private void translates(View v,long time,int num){
		// The deltas are offsets from the view's own place: it starts there and ends num pixels
		// further down. With REVERSE a full cycle is down then back, e.g. time 1000 and num 20 give
		// a 2 s round trip.
		TranslateAnimation translate =new TranslateAnimation(0, 0, 0, num);
		translate.setDuration(time);
		translate.setRepeatCount(Animation.INFINITE);  //无限重复
		translate.setRepeatMode(Animation.REVERSE); //往返播放
		v.setAnimation(translate);
		translate.start();
	}


	private void initEvent() {
		tips_rename_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tips_rename_layout.setVisibility(View.GONE);
			}
		});

		// The title's right button opens the record screen with visit set to true. The note button
		// below opens the same screen without that extra.
		titleNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tips_rename_layout.getVisibility() == View.VISIBLE){
					tips_rename_layout.setVisibility(View.GONE);
				}
				Intent intent = new Intent(VisitHereActivity.this,
						MyRegionRecordActivity.class);
				intent.putExtra("visit", true);
				startActivity(intent);
			}
		});

		visithere_bt_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Schedules this activity's run() 12 s after the click, through the main-thread
				// handler.
				handler.postDelayed(VisitHereActivity.this, 12000);
				// The listener below receives the fix. On success it copies the fields, then calls
				// visitHere; on failure it only dismisses the loading HUD.
				LocationUtil.getInstance(VisitHereActivity.this).start(new LocationUtil.LocationResultListener() {
					@Override
					public void locationResult(AMapLocation location) {
						if (location != null) {
							longitude = String.valueOf(location.getLongitude());
							latitude = String.valueOf(location.getLatitude());
							// A fix without a city leaves the app-wide current city at its earlier
							// value.
							if(!TextUtils.isEmpty(location.getCity())){
								SameWayApplication.currentCity = location.getCity();
							}
							address = location.getAddress();
							province = location.getProvince();
							city = location.getCity();
							area = location.getDistrict();
							// Must come after the assignments above, because visitHere reads these
							// fields to build the request.
							visitHere();
							LogUtil.i("LY","到此一游定位成功");
						}
					}

					@Override
					public void locationFilared() {
						SimpleHUD.dismiss();
					}
				});

				// The loading HUD covers the location wait and a failed location dismisses it;
				// visitHere shows it again and dismisses it in both callbacks.
				SimpleHUD.showLoadingMessage(VisitHereActivity.this, "查询中...", false);
				MobclickAgent.onEvent(VisitHereActivity.visitHereActivity, "visit_click");
			}
		});

		visithere_bt_uplev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						CreditLevelActivity.class);
				startActivity(intent);
			}
		});

		visithere_bt_ttnote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tips_rename_layout.getVisibility() == View.VISIBLE){
					tips_rename_layout.setVisibility(View.GONE);
				}
				startActivity(new Intent(getApplicationContext(),
						MyRegionRecordActivity.class));
			}
		});

		// Shows the returning-owner layout locally, with no request, and leaves the avatars hidden
		// by hideAllView.
		visithere_bt_gohome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAllView();
				visithere_ll_find.setVisibility(View.VISIBLE);
				visithere_tv_result.setVisibility(View.VISIBLE);
				visithere_tv_result.setText("欢迎回到领地!");
				visithere_ll_bg
						.setBackgroundResource(R.drawable.bg_tourism_leader_myself_gohome2);
				visithere_tv_result2.setText("");
			}
		});

		visithere_bt_findinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tips_rename_layout.getVisibility() == View.VISIBLE){
					tips_rename_layout.setVisibility(View.GONE);
				}
				// The info screen gets curTerritoryId parsed to an int as the "id" extra, and only
				// when the network is reachable.
				if (Utils.getInstance().isNetworkAvailable(VisitHereActivity.this)) {
					startActivity(new Intent(getApplicationContext(),
							VisitHereTerritoryInfoActivity.class).putExtra("id", Integer.parseInt(curTerritoryId)));
				} else {
					Utils.getInstance().showTextToast("请检查网络连接", VisitHereActivity.this);
				}

			}
		});

		visithere_bt_findother.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tips_rename_layout.getVisibility() == View.VISIBLE){
					tips_rename_layout.setVisibility(View.GONE);
				}
				otherVisiter();
			}
		});

	}

	/**
	 * 其他到访者
	 */
	private void otherVisiter() {
		// Unlike the info button, this passes the id and name on as strings, with no network
		// check.
		Intent intent = new Intent(this,VisitHereOtherVisiterActivity.class);
		intent.putExtra("curTerritoryId", curTerritoryId);
		intent.putExtra("territoryName", territoryName);
		startActivity(intent);
	}

	@Override
	public void run() {
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
	}

	/**
	 * Posts the user id, coordinates, address parts and a post code derived from the city. On
	 * success it updates the territory fields and headData first, then applies the layout for the
	 * returned state, so later clicks see this reply's data.
	 */
	private void visitHere() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("longitude", longitude);
		params.addBodyParameter("latitude", latitude);
		params.addBodyParameter("userId", UserConfig.getInstance(getApplicationContext()).getUserId());
		params.addBodyParameter("postCode", CommonUtils.getPostCodeFromJson(city));
		params.addBodyParameter("address",address);
		params.addBodyParameter("province",province);
		params.addBodyParameter("city",city);
		params.addBodyParameter("area",area);

		// Shown again here, and dismissed by both the success and failure callbacks.
		SimpleHUD.showLoadingMessage(VisitHereActivity.this, "查询中...", false);
		String url = "http://api.tripapp.example:5006/tutong/app/userTerritoryRecord/insertUserTerritory";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
				SimpleHUD.dismiss();
				Utils.getInstance()
						.showTextToast("网络异常", getApplicationContext());

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				SimpleHUD.dismiss();
				try {
					LogUtil.i("LY",responseInfo.result);
					JSONObject json = new JSONObject(responseInfo.result);
					// getString throws JSONException when a key is absent. A response without
					// resultMsg therefore ends in the catch block with the HUD dismissed and the
					// screen unchanged. An error answer carries no state, which reads as -1.
					String resultCode = json.getString("resultCode");
					String resultMsg = json.getString("resultMsg");
					int state = json.optInt("state", -1);
					// Only "10000" updates the screen. "9999" shows a fixed server-error toast,
					// and any other code shows the server's own resultMsg.
					if ("10000".equals(resultCode)) {

						JSONObject result = json.getJSONObject("result");
						curTerritoryId = result.has("id") ? result.optString("id") : "";
						territoryOwner = result.has("nickName") ? result.optString("nickName"):"";
						territoryName = result.has("territoryName") ? result.optString("territoryName") :"";

						JSONArray arr = null;
						if(result.has("userTerritoryList")){
							arr = result.optJSONArray("userTerritoryList");
						}

						// 处理到访头像数据
						headData.clear();
						if(arr != null && arr.length() > 0){
							for(int j = 0;j < arr.length();j++){
								JSONObject obj = arr.getJSONObject(j);
								HeadData head = new HeadData();
								head.setCreateTime(obj.optString("createTime"));
								head.setHeadIcon(obj.optString("headIcon"));
								head.setSex(obj.optString("sex"));
								head.setUserId(obj.optString("userId"));
								headData.add(head);
							}
						}

						// Every state starts from all views hidden, so only that state's views end
						// up visible. A state outside 0–4, such as the -1 default, leaves
						// everything hidden, including the search button.
						hideAllView();

						// 成为此处领主
						if (state == 0) {
							visithere_ll_find.setVisibility(View.VISIBLE);
							visithere_tv_result2.setText("");
							visithere_tv_result.setVisibility(View.GONE);
							become_leader.setVisibility(View.VISIBLE);
							visithere_ll_bg
									.setBackgroundResource(R.drawable.bg_tourism_leader_myself);

							// The 2 s wait runs off the main thread. The dialog is then posted
							// through handler, so reNameDialog runs on the UI thread that owns the
							// views. The thread is kept in threads so onBackPressed and onDestroy
							// can interrupt the sleep; an interrupted sleep throws before the post,
							// so no dialog appears after leaving.
							Thread t0 = new Thread(){
								public void run(){
									try {
										Thread.sleep(2000);
										handler.post(new Runnable() {
											@Override
											public void run() {
												reNameDialog();
											}
										});
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							};
							t0.start();
							threads.add(t0);

						} else if (state == 1) {
							visithere_ll_find.setVisibility(View.VISIBLE);
							visithere_tv_result.setVisibility(View.VISIBLE);
							visithere_tv_result2.setText("");
							visithere_tv_result.setText("欢迎回到领地!");
							visithere_ll_bg
									.setBackgroundResource(R.drawable.bg_tourism_leader_myself_gohome2);
							setFiveHeadState();

							// With no visitors, no thread is started and the welcome text stays.
							if(headData.size() > 0){
								Thread t1 = new Thread(){
									public void run(){
										try {
											Thread.sleep(2000);
											handler.post(new Runnable() {
												@Override
												public void run() {
													visithere_tv_result.setText("哇哦，领地又来了帅哥美女~");
												}
											});
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								};
								t1.start();
								threads.add(t1);
							}
						} else if (state == 2) {
							visithere_ll_find.setVisibility(View.VISIBLE);
							visithere_tv_result.setVisibility(View.VISIBLE);
							visithere_tv_result2.setText("");
							if(TextUtils.isEmpty(territoryName)){
								visithere_tv_result.setText("欢迎来到“" + territoryOwner + "”的领地!");
							} else {
								visithere_tv_result.setText("欢迎来到“" + territoryName + "”的领地!");
							}

							visithere_ll_bg
									.setBackgroundResource(R.drawable.bg_tourism_leader_yes_signature);
							setFiveHeadState();

							if(headData.size() > 0){


								Thread t2 = new Thread(){
									public void run(){
										try {
											Thread.sleep(2000);
											handler.post(new Runnable() {
												@Override
												public void run() {
													visithere_tv_result.setText("嘿嘿，好多帅哥美女~");
												}
											});
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								};
								t2.start();
								threads.add(t2);
							}

						} else if (state == 3) {

							visithere_bt_uplev.setVisibility(View.VISIBLE);
							visithere_tv_result.setVisibility(View.GONE);
							visithere_tv_result2.setText("很抱歉，由于您今天占领的领地已达上限，不能继续占领了。提升等级可以提高占领数量哦~");
							visithere_ll_bg
									.setBackgroundResource(R.drawable.bg_tourism_leader_num2);
						} else if (state == 4) {
							visithere_bt_ttnote.setVisibility(View.VISIBLE);
							visithere_tv_result.setVisibility(View.GONE);
							visithere_tv_result2
									.setText("地主大人，您已拥有450块领地了，让点给别人吧~");
							visithere_ll_bg
									.setBackgroundResource(R.drawable.bg_tourism_leader_num1);
						}
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance()
								.showTextToast("服务器异常", getApplicationContext());
					} else {
						Utils.getInstance().showTextToast(resultMsg,
								getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Avatar slots are set INVISIBLE rather than GONE, so each keeps its space inside five_head,
	 * while the container itself is GONE until setFiveHeadState shows it.
	 */
	private void hideAllView() {
		visithere_bt_search.setVisibility(View.GONE);
		visithere_bt_uplev.setVisibility(View.GONE);
		visithere_bt_ttnote.setVisibility(View.GONE);
		visithere_bt_gohome.setVisibility(View.GONE);
		visithere_ll_find.setVisibility(View.GONE);
		become_leader.setVisibility(View.GONE);
		tips_rename_layout.setVisibility(View.GONE);
		five_head.setVisibility(View.GONE);
		head1_outside.setVisibility(View.INVISIBLE);
		head2_outside.setVisibility(View.INVISIBLE);
		head3_outside.setVisibility(View.INVISIBLE);
		head4_outside.setVisibility(View.INVISIBLE);
		head5_outside.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_one:
			headClick(0);
			break;
		case R.id.head_two:
			headClick(1);
			break;
		case R.id.head_three:
			headClick(2);
			break;
		case R.id.head_four:
			headClick(3);
			break;
		case R.id.head_five:
			headClick(4);
			break;
		default:
			break;
		}

	}

	/**
	 * Reads the visitor at the slot's index and opens their profile with the id as the "friendId"
	 * extra. An empty userId opens nothing, and with no network only a toast is shown.
	 */
	private void headClick(int index) {

		if (Utils.getInstance().isNetworkAvailable(VisitHereActivity.this)) {
			String userid = headData.get(index).getUserId();
			if(!TextUtils.isEmpty(userid)){
				Intent intent = new Intent(VisitHereActivity.this, ProfileActivity.class);
				intent.putExtra("friendId", userid);				//头像点击
				startActivity(intent);
			}

		} else {
			Utils.getInstance().showTextToast("请检查网络连接", VisitHereActivity.this);
		}
	}

	/**
	 * Builds a dialog that neither back nor an outside touch can cancel, so it closes only through
	 * its own three controls. Close and cancel both dismiss it and show tips_rename_layout. Ok
	 * sends the typed name through updateTerritoryName.
	 */
	private void reNameDialog(){
		final Dialog dialog = new Dialog(this, R.style.mystylevisite);

		View view = LayoutInflater.from(this).inflate(R.layout.territory_rename_dialog, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		final Button ok = (Button) view.findViewById(R.id.rename_bt_ok);
		Button cancel = (Button) view.findViewById(R.id.rename_bt_cancel);
		ImageView close = (ImageView) view.findViewById(R.id.rename_close);
		final EditText et = (EditText) view.findViewById(R.id.rename_et);

		// Ok starts unclickable and is enabled only by the text watcher below, once the input has
		// visible text.
		ok.setClickable(false);

		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				tips_rename_layout.setVisibility(View.VISIBLE);
			}
		});

		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimmed first, so input of only spaces keeps ok disabled and its text in the
				// dimmed colour.
				if(et.getText().toString().trim().length() > 0){
					ok.setClickable(true);
					ok.setTextColor(Color.WHITE);
				}else{
					ok.setClickable(false);
					ok.setTextColor(Color.parseColor("#5d8b29"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et.getText().toString().trim();
				// The dialog closes as soon as the request is sent. Whether the rename worked
				// shows later, as the toast from updateTerritoryName.
				if(!TextUtils.isEmpty(name)){
					updateTerritoryName(name);
					dialog.dismiss();
				}

			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				tips_rename_layout.setVisibility(View.VISIBLE);
			}
		});

		dialog.show();
	}

	/**
	 * Shows one avatar per headData entry, up to five: size n fills slots 1..n, loads each image
	 * and starts its bobbing. Size 0 hides the container. Above five, the default branch leaves
	 * the container visible but every slot still invisible from hideAllView.
	 */
	private void setFiveHeadState(){
		five_head.setVisibility(View.VISIBLE);
		switch (headData.size()){
			case 0:
				five_head.setVisibility(View.GONE);
				break;
			case 1:
				head1_outside.setVisibility(View.VISIBLE);
				translates(head1_outside,1000,20);
				// An icon value that starts with "http" is used as it is. Any other value is
				// treated as a file name: the resource base path plus "narrow_" goes in front, so
				// "a.jpg" becomes that base followed by "narrow_a.jpg".
				ImageLoader.getInstance().displayImage(headData.get(0).getHeadIcon().startsWith("http") ? headData.get(0).getHeadIcon() : "http://res.tripapp.example:5007/tt/img/narrow_" + headData.get(0).getHeadIcon(), head1, ImageDisplayOption.avatarOptions);
				break;
			case 2:
				head1_outside.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(headData.get(0).getHeadIcon().startsWith("http") ? headData.get(0).getHeadIcon() : "http://res.tripapp.example:5007/tt/img/narrow_" + headData.get(0).getHeadIcon(), head1, ImageDisplayOption.avatarOptions);
				head2_outside.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(headData.get(1).getHeadIcon().startsWith("http") ? headData.get(1).getHeadIcon() : "http://res.tripapp.example:5007/tt/img/narrow_" + headData.get(1).getHeadIcon(), head2, ImageDisplayOption.avatarOptions);

				// Each slot gets its own period (1000, 1200, 900, 1300, 1100 ms), so the avatars
				// bob out of step with each other.
				translates(head1_outside,1000,20);
				translates(head2_outside,1200,20);
				break;
			case 3:
				head1_outside.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(headData.get(0).getHeadIcon().startsWith("http") ? headData.get(0).getHeadIcon() : "http://res.tripapp.example:5007/tt/img/narrow_" + headData.get(0).getHeadIcon(), head1, ImageDisplayOption.avatarOptions);
				head2_outside.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(headData.get(1).getHeadIcon().startsWith("http") ?headData.get(1).getHeadIcon() : "http://res.tripapp.example:5007/tt/img/narrow_" + headData.get(1).getHeadIcon(), head2, ImageDisplayOption.avatarOptions);
				head3_outside.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(headData.get(2).getHeadIcon().startsWith("http") ? headData.get(2).getHeadIcon() : "http://res.tripapp.example:5007/tt/img/narrow_" + headData.get(2).getHeadIcon(), head3, ImageDisplayOption.avatarOptions);

				translates(head1_outside,1000,20);
				translates(head2_outside,1200,20);
				translates(head3_outside,900,20);
				break;
			case 4:
				head1_outside.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(headData.get(0).getHeadIcon().startsWith("http") ? headData.get(0).getHeadIcon() :"http://res.tripapp.example:5007/tt/img/narrow_" + headData.get(0).getHeadIcon(), head1, ImageDisplayOption.avatarOptions);
				head2_outside.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(headData.get(1).getHeadIcon().startsWith("http") ? headData.get(1).getHeadIcon() : "http://res.tripapp.example:5007/tt/img/narrow_" + headData.get(1).getHeadIcon(), head2, ImageDisplayOption.avatarOptions);
				head3_outside.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(headData.get(2).getHeadIcon().startsWith("http") ? headData.get(2).getHeadIcon() :"http://res.tripapp.example:5007/tt/img/narrow_" + headData.get(2).getHeadIcon(), head3, ImageDisplayOption.avatarOptions);
				head4_outside.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(headData.get(3).getHeadIcon().startsWith("http") ? headData.get(3).getHeadIcon() :"http://res.tripapp.example:5007/tt/img/narrow_" + headData.get(3).getHeadIcon(), head4, ImageDisplayOption.avatarOptions);

				translates(head1_outside,1000,20);
				translates(head2_outside,1200,20);
				translates(head3_outside,900,20);
				translates(head4_outside,1300,20);
				break;
			case 5:
				head1_outside.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(headData.get(0).getHeadIcon().startsWith("http") ? headData.get(0).getHeadIcon() : "http://res.tripapp.example:5007/tt/img/narrow_" + headData.get(0).getHeadIcon(), head1, ImageDisplayOption.avatarOptions);
				head2_outside.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(headData.get(1).getHeadIcon().startsWith("http") ? headData.get(1).getHeadIcon() : "http://res.tripapp.example:5007/tt/img/narrow_" + headData.get(1).getHeadIcon(), head2, ImageDisplayOption.avatarOptions);
				head3_outside.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(headData.get(2).getHeadIcon().startsWith("http") ? headData.get(2).getHeadIcon() : "http://res.tripapp.example:5007/tt/img/narrow_" + headData.get(2).getHeadIcon(), head3, ImageDisplayOption.avatarOptions);
				head4_outside.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(headData.get(3).getHeadIcon().startsWith("http") ? headData.get(3).getHeadIcon() : "http://res.tripapp.example:5007/tt/img/narrow_" + headData.get(3).getHeadIcon(), head4, ImageDisplayOption.avatarOptions);
				head5_outside.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(headData.get(4).getHeadIcon().startsWith("http") ? headData.get(4).getHeadIcon() : "http://res.tripapp.example:5007/tt/img/narrow_" + headData.get(4).getHeadIcon(), head5, ImageDisplayOption.avatarOptions);

				translates(head1_outside,1000,20);
				translates(head2_outside,1200,20);
				translates(head3_outside,900,20);
				translates(head4_outside,1300,20);
				translates(head5_outside,1100,20);
				break;
			default:
				break;
		}

	}


	/**
	 * 更新领地名字
	 */
	private void updateTerritoryName(final String territoryName){
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", curTerritoryId);
		params.addBodyParameter("userId", UserConfig.getInstance(getApplicationContext()).getUserId());
		params.addBodyParameter("territoryName", territoryName);

		String url = "http://api.tripapp.example:5006/tutong/app/userTerritoryRecord/updateTerritoryName";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast("网络异常", getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// As in visitHere, a reply without resultCode or resultMsg throws here and
					// ends in the catch block, with no toast.
					String resultCode = json.getString("resultCode");
					String resultMsg = json.getString("resultMsg");
					LogUtil.i("sameway", "searchTerritoryInfo json = " + json);
					if ("10000".equals(resultCode)) {

						Utils.getInstance().showTextToast(resultMsg,getApplicationContext());

						Intent intent = new Intent();
						intent.setAction("changefildname");
						intent.putExtra("changefildname",territoryName);
						intent.putExtra("changefildid",curTerritoryId);
						sendBroadcast(intent);

						Map<String,String> data = new HashMap<String, String>();
						data.put("changefildname",territoryName);
						data.put("changefildid",curTerritoryId);
						EventBus.getDefault().post(data);
						LogUtil.i("LY","修改领地名称发送广播");



					} else {
						Utils.getInstance().showTextToast(resultMsg,getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	@Override
	public void onBackPressed() {
		if (dialog != null && dialog.isShowing()) {
			return;
		} else {
			for(int k = 0; k < threads.size(); k++){
				try {
					threads.get(k).interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		finish();
		super.onBackPressed();
	}

	/**
	 * Takes a new name only when both extras are non-empty and the id matches curTerritoryId;
	 * renames of other territories are ignored. The stored name then feeds otherVisiter.
	 */
	class ChangeFildNameReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String changedName = intent.getStringExtra("changefildname");
			String changedId = intent.getStringExtra("changefildid");
			if(!TextUtils.isEmpty(changedName) && !TextUtils.isEmpty(changedId) && changedId.equals(curTerritoryId)){
				territoryName = changedName;
			}
		}
	}
}
