/*
 * Runs a fingerprint-pairing screen. At start it requests a location fix, saves it to UserConfig
 * and uploads the user's pairing record when a destination is set. A long press on the finger
 * image shows a dimmed loading overlay. 420 ms later, through the Handler, it uploads the stored
 * position again and queries for a match of the opposite sex. The reply comes back through the
 * same Handler, delayed so the overlay stays up at least MIN_DISPLAY_TIME ms. It is then parsed
 * and drawn as two avatars, a highlighted nickname, a distance and a destination, whose taps open
 * chat or profile screens.
 */
package com.lanvotia.sameway.activity.square.fingerprintpair;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.mine.setting.DestinationActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.FingerInfo;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LocationUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.WaveView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FingerScanActivity extends BaseActivity implements
		View.OnClickListener, Handler.Callback {

	/**
	 * Minimum time in milliseconds the loading overlay stays up after a successful query;
	 * onSuccess turns it into a remaining delay.
	 */
	int MIN_DISPLAY_TIME = 1300;
	/**
	 * Overlay built in code by initView, not taken from the layout; it is shown on long press and
	 * hidden on reply or failure.
	 */
	private RelativeLayout rl;
	/**
	 * The touch listener casts this drawable to AnimationDrawable on ACTION_DOWN, so finger_anim
	 * must load as one or the cast throws.
	 */
	ImageView gifLoading = null;
	boolean isFirstShow = true;
	protected WaveView waveview;
	ImageView avatarLeft;
	ImageView avatarRight;
	TextView title;
	TextView content;
	TextView sayHi;
	ImageView finger;
	ImageView imgTip;
	TextView userInfo;
	/**
	 * Null until the first successful query; showFingerInView and onClick do nothing while it is
	 * null.
	 */
	com.lanvotia.sameway.model.FingerInfo currentFinger;
	RelativeLayout contentPanel;

	/**
	 * Handler message codes: 0 starts an upload plus search, and 1 carries the search response in
	 * obj.
	 */
	protected static final int WHAT_SEARCH_USER = 0;
	protected static final int WHAT_SEARCH_USER_SUCC = 1;

	/**
	 * Created during field initialisation on the UI thread, so messages run on the main looper
	 * through handleMessage below.
	 */
	Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finger_scan);
		initView();
		initData();
		initEvent();
		LocationUtil.getInstance(this).start(new LocationUtil.LocationResultListener() {

			@Override
			public void locationResult(AMapLocation amapLocation) {
				LogUtil.i("LY", "指纹配对定位成功");
				// Only a fix with error code 0 updates lat and lon; after a failed fix they keep
				// their earlier values.
				if (amapLocation.getErrorCode() == 0) {
					lat = amapLocation.getLatitude();
					lon = amapLocation.getLongitude();
					UserConfig user = UserConfig.getInstance(getApplicationContext());
					user.setLatitude("" + lat);
					user.setLongitude("" + lon);
					user.setCurrentAddress(amapLocation.getAddress() == null ? "" : amapLocation.getAddress());
					user.save(getApplicationContext());
					if (!TextUtils.isEmpty(amapLocation.getCity())) {
						SameWayApplication.currentCity = amapLocation.getCity();
					}
				}
				// lat and lon start at -1, so nothing is uploaded until a good fix arrives. Any
				// non-positive coordinate is skipped as well.
				if (lat > 0 && lon > 0) {
					updateFingerInfo(lon, lat);
				}
			}

			@Override
			public void locationFilared() {
			}
		});
	}

	private void initView() {
		setTitleText("指纹配对");
		titleBack.setText("发现");
		waveview = (WaveView) findViewById(R.id.waveview);
		avatarLeft = (ImageView) findView(R.id.avatar_left);
		avatarRight = (ImageView) findView(R.id.avatar_right);
		title = (TextView) findView(R.id.title);
		content = (TextView) findView(R.id.content);
		sayHi = (TextView) findView(R.id.say_hi);
		finger = (ImageView) findView(R.id.finger);
		userInfo = (TextView) findView(R.id.user_info);
		imgTip = (ImageView) findView(R.id.img_tip);
		contentPanel = (RelativeLayout) findView(R.id.panel_middle);

		sayHi.setOnClickListener(this);
		// Returns false so the long-click detection below still sees the gesture. A press speeds
		// up the wave and starts the frame animation, and a release resets the wave.
		finger.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					waveview.accelerate();
					AnimationDrawable ad = (AnimationDrawable) gifLoading.getDrawable();
					ad.start();
					break;
				case MotionEvent.ACTION_UP:
					waveview.reset();
					v.performClick();
					break;
				default:
					break;
				}
				return false;
			}
		});
		// Shows the overlay, hides the result panel and shows the tip. The actual search is posted
		// as message 0, 420 ms later.
		finger.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				waveview.reset();
				rl.setVisibility(View.VISIBLE);
				contentPanel.setVisibility(View.INVISIBLE);
				imgTip.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(WHAT_SEARCH_USER, 420);
				return false;
			}
		});
		userInfo.setOnClickListener(this);
		avatarLeft.setOnClickListener(this);
		avatarRight.setOnClickListener(this);
		// rl is assigned after the listeners above are registered; this works because they only
		// read it when a gesture fires.
		rl = new RelativeLayout(this);
		// Alpha 0x7F gives a half-transparent black veil; the 80dp animation sits centred on it.
		rl.setBackgroundColor(Color.parseColor("#7F000000"));
		gifLoading = new ImageView(this);
		gifLoading.setScaleType(ImageView.ScaleType.CENTER_CROP);
		gifLoading.setImageResource(R.drawable.finger_anim);
		int dp_80 = (int) getResources().getDimension(R.dimen.dp_80);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				dp_80, dp_80);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rl.addView(gifLoading, params);
		// base_layout must be a RelativeLayout for this cast and for the alignment rules below.
		RelativeLayout root = (RelativeLayout) findView(R.id.base_layout);
		android.widget.RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// The overlay fills base_layout except the top 48dp.
		params1.topMargin = Utils.dip2px(this, 48);
		root.addView(rl, params1);
		rl.setVisibility(View.GONE);
		UserConfig user = UserConfig.getInstance(getApplicationContext());
		// Without a destination, updateFingerInfo uploads nothing, so the user is offered
		// DestinationActivity here.
		if(TextUtils.isEmpty(user.getTargetArea())){
			Toast.makeText(getApplicationContext(), "您尚未设置目的地", Toast.LENGTH_SHORT).show();
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您需要设定目的地吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(FingerScanActivity.this,DestinationActivity.class);
						startActivity(intent);
						dialog.dismiss();
						break;
					default:
						break;
					}
					
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					default:
						break;
					}
					
				}
			});
			builder.setEditTextVisible(false);
			Dialog dialog = builder.create();
			dialog.show();
		}
	}

	private void initData() {

	}

	private void initEvent() {

	}
	
	/**
	 * Posts the user's id, sex, destination and coordinates. The address, post code, province,
	 * city and area values from SameWayApplication are added only when non-empty. Success is only
	 * logged and failure shows a toast, so callers get no result back. The longitude comes first
	 * in the argument list.
	 */
	private void updateFingerInfo(double longitude, double latitude){
		UserConfig user = UserConfig.getInstance(getApplicationContext());
		if(TextUtils.isEmpty(user.getTargetArea())){
			return;
		}
		HttpUtilsSign http = new HttpUtilsSign();
		String url = "http://api.travelpair.example:5006/pairing/app/fingerprint/insertFingerprint";
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", user.getUserId());
		params.addBodyParameter("sex", user.getSex());
		params.addBodyParameter("targetArea", user.getTargetArea());
		params.addBodyParameter("longitude", "" + longitude);
		params.addBodyParameter("latitude", "" + latitude);
		LogUtil.i("chenyl", url + "?userId=" + user.getUserId() + "&sex="
				+ user.getSex() + "&targetArea=" + user.getTargetArea() + "&longitude=" + longitude + "&latitude=" + latitude);
		if (!TextUtils.isEmpty(SameWayApplication.currentAddress)) {
			params.addBodyParameter("currentAddress", SameWayApplication.currentAddress);
		}
		if (!TextUtils.isEmpty(SameWayApplication.currentCityPostCode)) {
			params.addBodyParameter("currentPostCode", SameWayApplication.currentCityPostCode);
		}
		if (!TextUtils.isEmpty(SameWayApplication.province)) {
			params.addBodyParameter("province", SameWayApplication.province);
		}
		if (!TextUtils.isEmpty(SameWayApplication.currentCity)) {
			params.addBodyParameter("city", SameWayApplication.currentCity);
		}
		if (!TextUtils.isEmpty(SameWayApplication.area)) {
			params.addBodyParameter("area", SameWayApplication.area);
		}
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "网络异常!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String responseMsg) {
				LogUtil.i("chenyl", "更新用户的指纹信息成功！");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	long pressDuring = 0;
	private double lat = -1;
	private double lon = -1;
	/**
	 * Needs the coordinates saved by the location callback and a logged-in user. Without a user id
	 * it opens LoginActivity and finishes this screen.
	 */
	private void searchUser() {
		MobclickAgent.onEvent(this, "open_click");
		UserConfig user = UserConfig.getInstance(getApplicationContext());
		String userLong = user.getLongitude();
		String userLat = user.getLatitude();
		if (TextUtils.isEmpty(userLong) || TextUtils.isEmpty(userLat)) {
			Utils.getInstance().showTextToast("正在获取您当前的位置请重试...",
					getApplicationContext());
			return;
		}
		LogUtil.i("chenyl", "user long=" + userLong + "lat=" + userLat);
		double longitude = Double.valueOf(userLong);
		double latitude = Double.valueOf(userLat);
		LogUtil.i("chenyl", "user long=" + longitude + "lat=" + latitude);
		if (TextUtils.isEmpty(user.getUserId())) {
			startActivity(new Intent(this, LoginActivity.class));
			Utils.getInstance().showTextToast("您还未登录，请登录!", getApplicationContext());
			finish();
			return;
		}
		// Redraws the previous match, if any, while the new query runs; before the first match it
		// does nothing.
		showFingerInView();
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		String url = "http://api.travelpair.example:5006/pairing/app/fingerprint/queryFingerprint";
		params.addBodyParameter("userId", user.getUserId());
		// The query targets the opposite sex: "M" becomes "F", and any other value becomes "M".
		params.addBodyParameter("sex", user.getSex().equals("M") ? "F" : "M");
		params.addBodyParameter("targetArea", user.getTargetArea());
		// Only the first page of results is requested.
		params.addBodyParameter("currentPageNum", "0");
		params.addBodyParameter("userSex", user.getSex());
		LogUtil.i(
				"chenyl",
				"request url is : " + url + "?userId=" + user.getUserId()
						+ "&sex=" + (user.getSex().equals("M") ? "F" : "M")
						+ "&targetArea=" + user.getTargetArea()
						+ "&currentPageNum=" + 0 + "&userSex="
						+ user.getSex());

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onStart() {
				// Holds the request start time here; onSuccess replaces it with the delay still
				// owed.
				pressDuring = System.currentTimeMillis();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the overlay is dropped at once, with no minimum display time.
				rl.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "网络异常!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String responseMsg) {
				// If the request took 500 ms, pressDuring becomes 500 and the delay is 1300 - 500
				// = 800 ms. A 2000 ms request gives a delay of 0.
				pressDuring = System.currentTimeMillis() - pressDuring;
				// keep the loading animation on screen for at least MIN_DISPLAY_TIME
				pressDuring = pressDuring < MIN_DISPLAY_TIME ? MIN_DISPLAY_TIME
						- pressDuring
						: 0;
				// The response goes through the Handler, so parsing and drawing happen in
				// handleMessage after the delay.
				Message msg = Message.obtain();
				msg.obj = responseInfo;
				msg.what = WHAT_SEARCH_USER_SUCC;
				handler.sendMessageDelayed(msg, pressDuring);

			}
		});

	}

	/**
	 * Restores the normal panel, then parses the JSON into an HttpResp holding a list. Only the
	 * first entry becomes currentFinger. With a null or empty list the earlier match stays and a
	 * toast is shown.
	 */
	public void onSearchUserSuccess(ResponseInfo<String> responseInfo) {
		rl.setVisibility(View.GONE);
		contentPanel.setVisibility(View.VISIBLE);
		imgTip.setVisibility(View.INVISIBLE);
		String result = responseInfo.result;
		LogUtil.i("chenyl", "fingerprint info return  " + result);
		HttpResp<ArrayList<com.lanvotia.sameway.model.FingerInfo>> resp = JSON.parseObject(
				responseInfo.result,
				new TypeReference<HttpResp<ArrayList<com.lanvotia.sameway.model.FingerInfo>>>() {
				});
		if (resp.getResult() != null && resp.getResult().size() > 0) {
			currentFinger = resp.getResult().get(0);
			showFingerInView();
		} else {
			Toast.makeText(getApplicationContext(), "暂时还没发现玩指纹识别的人", Toast.LENGTH_SHORT).show();
		}
	}

	protected void showFingerInView() {
		if (currentFinger == null) {
			return;
		}
		UserConfig conf = UserConfig.getInstance();
		ImgLoader.displayAvatar(avatarLeft, conf.getUserPhotoUrl());
		ImgLoader.displayAvatar(avatarRight, currentFinger.getHeadIcon());
		String userLong = conf.getLongitude();
		String userLat = conf.getLatitude();
		SpannableStringBuilder ssb = new SpannableStringBuilder("恭喜,你与"
				+ currentFinger.getNickName() + "指纹配对成功!");
		// With the nickname "Amy", start is 5 (the prefix has five characters), so characters 5 to
		// 8 are drawn blue.
		int start = "恭喜,你与".length();
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#1e88e5")),start, start + currentFinger.getNickName().length(),SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
		title.setText(ssb);
		String distance = "";
		// CommonUtils.Distance takes the user's longitude and latitude, then the match's. Above
		// 1000 the value is truncated to whole KM, so 2500 shows "2KM", while 1000 itself shows
		// "1000M".
		try {
			double lat = Double.valueOf(currentFinger.getLatitude());
			double lon = Double.valueOf(currentFinger.getLongitude());
			double dis = CommonUtils.Distance(Double.valueOf(userLong), Double.valueOf(userLat), lon, lat);
			if (dis > 1000) {
				distance = (int) (dis / 1000) + "KM";
			} else {
				distance = (int) dis + "M";
			}
		} catch (NumberFormatException e) {
			// If any coordinate string cannot be parsed, a random distance from 0 to 999 M is
			// shown instead.
			distance = (int) (Math.random() * 1000) + "M";
		}
		// Strips one trailing "市" from the destination; a destination that becomes empty shows
		// "未设置".
		String area = currentFinger.getTargetArea().replaceAll("市$", "");
		if(TextUtils.isEmpty(area)){
			area = "未设置";
		}
		SpannableStringBuilder ssb1 = new SpannableStringBuilder("距离:"
				+ distance + "一一目的地:" + area);
		// For "距离:2KM", start is 6 and the span covers characters 6 to 8.
		start = ("距离:" + distance).length();
		// the "一一" separator is drawn transparent so it only acts as spacing
		ssb1.setSpan(new ForegroundColorSpan(Color.TRANSPARENT),start,start + "一一".length() ,SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
		content.setText(ssb1);
		isFirstShow = false;
	}

	@Override
	public void onClick(View v) {
		// No view on this screen reacts before a match exists.
		if (currentFinger == null)
			return;
		switch (v.getId()) {
		case R.id.say_hi:
			// Opens the chat with the match's id, name and avatar, plus a fixed greeting.
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("friendjid", "" + currentFinger.getId());
			intent.putExtra("friendname", currentFinger.getNickName());
			intent.putExtra("friendimg", currentFinger.getHeadIcon());
			intent.putExtra("sayHello",
					"Hi~在玩指纹配对时配对到你了，所以特意向你打声招呼。能有缘配到你，不如一起聊两句吧？");
			startActivity(intent);
			break;
		// The left avatar is always the user's own profile; the right avatar and user_info open
		// the match's profile.
		case R.id.avatar_left:
			startActivity(new Intent(this, ProfileActivity.class).putExtra(
					"friendId", UserConfig.getInstance().getUserId()));
			break;
		case R.id.user_info:
		case R.id.avatar_right:
			startActivity(new Intent(this, ProfileActivity.class).putExtra(
					"friendId", "" + currentFinger.getId()));
			break;
		default:
			break;
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Any other code means message 0. Before searching, the stored position is uploaded again.
		// A null coordinate returns without searching. A coordinate that cannot be parsed is only
		// logged, and the search still runs.
		if (msg.what == WHAT_SEARCH_USER_SUCC) {
			onSearchUserSuccess((ResponseInfo<String>) msg.obj);
		} else {
			UserConfig uc = UserConfig.getInstance(this);
			try {
				if(uc.getLatitude() == null || uc.getLongitude() == null){
					return false;
				}
				updateFingerInfo(Double.parseDouble(uc.getLongitude()),Double.parseDouble(uc.getLatitude()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}			
			searchUser();
			
		}
		return false;
	}

	/**
	 * The person a fingerprint pairing found, as the result page (FingerScanResultActivity,
	 * extra "fingerinfo") shows them.
	 */
	public static class FingerInfo implements android.os.Parcelable {
		/**
		 * Public fields filled by callers; any of them may be null, and writeString and readString
		 * carry nulls through.
		 */
		public String mUserId;
		public String mNickName;
		public String mLevel;
		public String mDistance;
		public String mTarget;
		public String mSex;
		public String mHeadIcon;
		public String mBackground;

		public FingerInfo() {
		}

		/**
		 * Reads the fields in exactly the order writeToParcel writes them; adding a field means
		 * inserting it at the same position in both places.
		 */
		protected FingerInfo(android.os.Parcel in) {
			mUserId = in.readString();
			mNickName = in.readString();
			mLevel = in.readString();
			mDistance = in.readString();
			mTarget = in.readString();
			mSex = in.readString();
			mHeadIcon = in.readString();
			mBackground = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(android.os.Parcel dest, int flags) {
			dest.writeString(mUserId);
			dest.writeString(mNickName);
			dest.writeString(mLevel);
			dest.writeString(mDistance);
			dest.writeString(mTarget);
			dest.writeString(mSex);
			dest.writeString(mHeadIcon);
			dest.writeString(mBackground);
		}

		/**
		 * Parcelable requires this static CREATOR to rebuild instances, for example when the
		 * object arrives as an Intent extra.
		 */
		public static final Creator<FingerInfo> CREATOR = new Creator<FingerInfo>() {
			@Override
			public FingerInfo createFromParcel(android.os.Parcel in) {
				return new FingerInfo(in);
			}

			@Override
			public FingerInfo[] newArray(int size) {
				return new FingerInfo[size];
			}
		};
	}

}
