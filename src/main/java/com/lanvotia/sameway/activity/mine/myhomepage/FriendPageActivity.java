/*
 * Shows a user's profile page, their own or another's, chosen by the "friendId" extra compared
 * with the signed-in user id. onCreate binds views, then initData sets which controls show, builds
 * the image options and the photo-wall grid adapter, and sends the profile query. The query's
 * success callback fills the fields through handJsonData, then initUserValue pushes them into the
 * views and refreshes the grid. Click handlers open the chat, dynamics, signature, info and phone
 * screens with the loaded values, or post a friend request. A static helper computes great-circle
 * distance in kilometres.
 */
package com.lanvotia.sameway.activity.mine.myhomepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.BandPhoneActivity;
import com.lanvotia.sameway.activity.mine.updateinfo.FriendInfoActivity;
import com.lanvotia.sameway.activity.mine.updateinfo.SinaturePublishActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.view.RoundImageView;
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
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The string fields stay null, or hold their initial values, until a profile response arrives, so
 * clicks before then pass null extras to the next screen.
 */
public class FriendPageActivity extends Activity {

	private TextView dynamic_num, dynamic_content, dynamic_loca, login_time,
			sign_text_dis, system_account, user_age_txt;
	private ImageView dynamic_img;
	private GridView grvidview;
	private RelativeLayout userDynamic, userSign, userSet, takeinvite,
			publishinvite, user_info, band_phone;
	private ImageView userprofile_bg;
	private RoundImageView user_profile_photo;
	private LinearLayout friendBottomAdd, friendBottomChat;
	private DisplayImageOptions options, option, optionMe;
	private CommonAdapter<String> adapter;
	/**
	 * Backing list of the grid adapter, which holds the same list object, so changes here appear
	 * after notifyDataSetChanged. It holds image names from the server, or the single placeholder
	 * "add" when the user has no wall pictures.
	 */
	private List<String> imgWall = new ArrayList<String>();
	/**
	 * Filled from InterestRelations in handJsonData and never cleared, so each parsed response
	 * adds to it.
	 */
	private List<String> inters = new ArrayList<String>();
	private Button cameraSelect, cancelBtn, imgSelect;
	private TextView user_name, chooseText;
	private DisplayMetrics dm;
	private JSONObject personalDynamicVo;
	private String friendId, userId, friendStata, headImg, background, sign,
			birthday, targetArea, interest, systemAccount,
			imageCollection, releasePlace, content, imgWallUrl, longitude,
			latitude, loginTime;
	/**
	 * These start non-null so the intents built in initEvent carry usable strings even before the
	 * profile loads; count may later become "" when the response lacks it.
	 */
	private String age = "", name = "", sex = "", count = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData changes the visibility of the views
		// it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		dynamic_img = (ImageView) findViewById(R.id.dynamic_img); // 动态图
		dynamic_num = (TextView) findViewById(R.id.dynamic_num); // 动态数目
		dynamic_content = (TextView) findViewById(R.id.dynamic_content); // 动态内容
		dynamic_loca = (TextView) findViewById(R.id.dynamic_loca); // 发布位置
		login_time = (TextView) findViewById(R.id.login_time); // 登录时间
		sign_text_dis = (TextView) findViewById(R.id.sign_text_dis); // 签名内容
		system_account = (TextView) findViewById(R.id.system_account); // 系统账号
		user_age_txt = (TextView) findViewById(R.id.user_age_txt); // 用户年龄
		grvidview = (GridView) findViewById(R.id.userprofile_img); // 照片墙
		userDynamic = (RelativeLayout) findViewById(R.id.user_dynamic); // 查看动态
		userSign = (RelativeLayout) findViewById(R.id.user_sign); // 发布签名
		userSet = (RelativeLayout) findViewById(R.id.user_setting); // 隐藏按钮
		// The settings row never shows on this page, whoever is viewed.
		userSet.setVisibility(View.GONE);
		userprofile_bg = (ImageView) findViewById(R.id.userprofile_bg); // 用户背景
		user_profile_photo = (RoundImageView) findViewById(R.id.user_profile_photo); // 用户头像
		takeinvite = (RelativeLayout) findViewById(R.id.my_takeinvite); // 我接受的邀请
		publishinvite = (RelativeLayout) findViewById(R.id.my_publishinvite); // 我发布的邀请
		user_info = (RelativeLayout) findViewById(R.id.user_info); // 个人资料
		friendBottomAdd = (LinearLayout) findViewById(R.id.friend_bottom_add); // 添加好友按钮
		friendBottomChat = (LinearLayout) findViewById(R.id.friend_bottom_chat); // 聊天按钮
		band_phone = (RelativeLayout) findViewById(R.id.band_phoen_layout); // 绑定手机
		user_name = (TextView) findViewById(R.id.user_name); // 用户姓名

	}

	/**
	 * The viewer's id comes from UserConfig. A friendId equal to it marks the viewer's own page,
	 * which hides add and chat and shows accepted invitations and phone binding. Without the
	 * extra, friendId stays null, the visibilities are left as the layout sets them, and the page
	 * is treated as someone else's in the later checks.
	 */
	private void initData() {
		dm = getResources().getDisplayMetrics();
		userId = UserConfig.getInstance(getApplicationContext()).getUserId();
		if (getIntent() != null) {
			if (getIntent().hasExtra("friendId")) {
				friendId = getIntent().getStringExtra("friendId");
				if (friendId != null && friendId.equals(userId)) {
					friendBottomAdd.setVisibility(View.GONE);
					friendBottomChat.setVisibility(View.GONE);
					takeinvite.setVisibility(View.VISIBLE); // 接受的邀请
					band_phone.setVisibility(View.VISIBLE); // 绑定手机
				} else {
					friendBottomAdd.setVisibility(View.VISIBLE);
					friendBottomChat.setVisibility(View.VISIBLE);
					takeinvite.setVisibility(View.GONE); // 接受的邀请
					band_phone.setVisibility(View.GONE); // 绑定手机
				}
			}
		}

		// Three option sets share disk caching and EXIF rotation but differ in placeholder: one
		// for the avatar and the dynamic image, one with 10dp rounded corners for wall thumbnails,
		// one for the background.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dabai)
				.showImageForEmptyUri(R.drawable.dabai)
				.showImageOnFail(R.drawable.dabai).cacheOnDisk(true)
				.considerExifParams(true).build();
		option = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_error)
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer((int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm)))
				.build();
		optionMe = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.me_bg)
				.showImageForEmptyUri(R.drawable.me_bg)
				.showImageOnFail(R.drawable.me_bg).cacheOnDisk(true)
				.considerExifParams(true).build();

		// The list is emptied once, before the single profile request, so only that response's
		// pictures are shown.
		imgWall.clear();
		adapter = new CommonAdapter<String>(this.getApplicationContext(),
				imgWall, R.layout.item_choose_image) {

			@Override
			public void convert(final ViewHolder helper, String item,
					final int position) {
				ImageView choose = helper.getView(R.id.choose_image);
				// chooseText is a field that each bind overwrites, so it ends up holding the label
				// of the last bound cell only.
				chooseText = helper.getView(R.id.choose_text);
				// The "add" placeholder gets an icon and, only on the viewer's own page, an upload
				// caption; it gets no click listener here.
				if ("add".equals(item)) {
					if (friendId != null && friendId.equals(userId)) { // 照片墙提示
						chooseText.setText("上传图片");
						choose.setImageResource(R.drawable.btn_addpic);
					} else {
						chooseText.setText("");
						choose.setImageResource(R.drawable.btn_addpic);
					}
				} else {
					chooseText.setText("");
					// Wall entries are bare names; the server prefix with "narrow_" is added
					// before loading, the same way as for the dynamic image and the background.
					ImageLoader.getInstance().displayImage(
							"http://res.appserver.example:5007/tt/img/narrow_" + item, choose, option,
							animateFirstListener);
					choose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The array has one slot per grid item, so the tapped cell's position
							// indexes the same image in the pager; slots holding "add" stay null.
							String[] urls = new String[imgWall.size()];
							for (int i = 0; i < imgWall.size(); i++) {
								if (!"add".equals(imgWall.get(i))) {
									urls[i] = imgWall.get(i);
								}
							}
							imageBrower(position, urls);

						}
					});
				}
			}
		};
		grvidview.setAdapter(adapter);
		// Sent last, after the adapter is attached, because the response handler calls
		// notifyDataSetChanged on it.
		getUserInfo(); // 获取个人资料
	}

	private void initEvent() {
		// 查看动态
		userDynamic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Passes the cached profile values, so the dynamics screen shows whatever had
				// loaded when the row was tapped.
				Intent fIntent = new Intent(getApplicationContext(),
						DynamicPersonalActivity.class);
				fIntent.putExtra("age", age);
				fIntent.putExtra("name", name);
				fIntent.putExtra("icon", headImg);
				fIntent.putExtra("sex", sex);
				fIntent.putExtra("userid", friendId);
				startActivity(fIntent);

			}
		});

		// 添加好友
		friendBottomAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFriend();
			}
		});
		// 跟好友聊天activity
		friendBottomChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent fIntent = new Intent(getApplicationContext(),
						ChatActivity.class);
				fIntent.putExtra("friendjid", friendId);
				fIntent.putExtra("friendname", name);
				fIntent.putExtra("friendimg", headImg);
				startActivity(fIntent);

			}
		});

		// 发布签名
		userSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Editing the signature opens only on the viewer's own page; elsewhere the tap is
				// ignored. The current text is handed over as "signText" with request code 5.
				if (friendId != null && friendId.equals(userId)) {
					Intent sinIntent = new Intent(getApplicationContext(),
							SinaturePublishActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("signText", sign_text_dis.getText()
							.toString());
					sinIntent.putExtras(bundle);
					startActivityForResult(sinIntent, 5);
				}

			}
		});

		// 我接受的邀请
		takeinvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (friendId != null && !friendId.equals(userId)) {
				}
			}
		});
		// 我发布的邀请
		publishinvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// 个人资料
		user_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						FriendInfoActivity.class).putExtra("friendId", friendId));

			}
		});

		// 绑定手机
		band_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						BandPhoneActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Starts the pager with the URL array and the index to open at.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(getApplicationContext(),
				ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	// -------------------------计算经纬度距离-----------------------------
	private static double EARTH_RADIUS = 6378.137;

	/**
	 * 返回单位是KM
	 * 
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return 保留小数点后四位
	 */

	public static double GetDistance(double lat1, double lng1, double lat2,
			double lng2) {

		// Haversine formula: a is the latitude difference and b the longitude difference in
		// radians, and s becomes the central angle between the points.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		// Multiplies the angle by the radius 6378.137 to get kilometres; two identical points give
		// 0.0.
		s = s * EARTH_RADIUS;
		// Rounds to four decimals, for example 12.345678 becomes 123456.78, rounds to 123457, and
		// ends as 12.3457.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	// ---------------------------------------------------------------

	/**
	 * 获取用户基本信息
	 */
	private void getUserInfo() {
		// Posts the profile id together with the viewer's id. Only resultCode 10000 parses the
		// result and fills the views; 9999 shows an error toast; other codes and network failures
		// change nothing on screen.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", friendId);
		params.addBodyParameter("loginId", userId);
		String url = "http://api.appserver.example:5006/tutong/app/userInfo/queryUserInfo";
		HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;
		http.send(method, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String text) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("APP", "好友个人中心数据" + json.toString());
					int resultCode = json.getInt("resultCode");
					if (resultCode == 10000) {
						JSONObject resultJson = json.getJSONObject("result");
						handJsonData(resultJson);
						// Runs only if parsing finishes; a JSONException in handJsonData skips it
						// and leaves the views at their layout defaults.
						initUserValue();
					} else if (resultCode == 9999) {
						Toast.makeText(getApplicationContext(),
								R.string.regist_error1, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Copies the fields parsed by handJsonData into the views, so it must run after it.
	 */
	private void initUserValue() {
		if (age != null) {
			dynamic_num.setText(count + "");
			dynamic_loca.setText(releasePlace);
			dynamic_content.setText(content);
			user_name.setText(name);
			login_time.setText(DataUtil.formatTimeString(this, loginTime));
			ImageLoader.getInstance().displayImage(
					"http://res.appserver.example:5007/tt/img/narrow_" + imageCollection, dynamic_img,
					options, animateFirstListener);
			system_account.setText(systemAccount);
			sign_text_dis.setText(sign);
			adapter.notifyDataSetChanged();

			// A head icon that already starts with "http" is a full URL and loads as is; any other
			// value, including "", is treated as a server file name and gets the image prefix.
			if (headImg.startsWith("http")) {
				ImageLoader.getInstance().displayImage(headImg,
						user_profile_photo, options, animateFirstListener);
			} else {
				ImageLoader.getInstance().displayImage(
						"http://res.appserver.example:5007/tt/img/narrow_" + headImg,
						user_profile_photo, options, animateFirstListener);
			}
			ImageLoader.getInstance().displayImage(
					"http://res.appserver.example:5007/tt/img/narrow_" + background,
					userprofile_bg, optionMe, animateFirstListener);

			// Only "F" picks the female badge and icon; any other value, including an empty sex,
			// shows the male style.
			if ("F".equals(sex)) {
				user_age_txt
						.setBackgroundResource(R.drawable.corner_theme_sex_woman);
				user_age_txt.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ico_won, 0, 0, 0);
			} else {
				user_age_txt
						.setBackgroundResource(R.drawable.corner_theme_sex_man);
				user_age_txt.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ico_man, 0, 0, 0);
			}
			user_age_txt.setText(age);
			// The add button shows only when friendStata is "1". This replaces the visibility set
			// in initData, and the next check hides it again on the viewer's own page.
			if (!TextUtils.isEmpty(friendStata) && "1".equals(friendStata)) {
				friendBottomAdd.setVisibility(View.VISIBLE);
			} else {
				friendBottomAdd.setVisibility(View.GONE);
			}
			if (friendId != null && friendId.equals(userId)) {
				friendBottomAdd.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Each missing key falls back to a default instead of throwing, so a sparse response still
	 * fills every field. A null result object leaves all fields unchanged.
	 */
	private void handJsonData(JSONObject resultJson) throws JSONException {
		if (resultJson != null) {
			sex = resultJson.has("sex") ? resultJson.getString("sex") : "";
			name = resultJson.has("nickName") ? resultJson.getString
					("nickName") : "";
			loginTime = resultJson.has("loginTime") ? resultJson
					.getString("loginTime") : "";
			// Coordinates default to "0.0" both when the key is missing and when it is present but
			// empty, so they always hold a number string.
			longitude = resultJson.has("longitude") ? resultJson
					.getString("longitude") : "0.0";
			latitude = resultJson.has("latitude") ? resultJson
					.getString("latitude") : "0.0";
			if ("".equals(longitude)) {
				longitude = "0.0";
			}
			if ("".equals(latitude)) {
				latitude = "0.0";
			}
			friendStata = resultJson.has("friendStata") ? resultJson
					.getString("friendStata") : "";
			headImg = resultJson.has("headIcon") ? resultJson
					.getString("headIcon") : "";
			background = resultJson.has("background") ? resultJson
					.getString("background") : "";
			sign = resultJson.has("sign") ? resultJson.getString("sign") : "";
			birthday = resultJson.has("birthday") ? resultJson
					.getString("birthday") : "";
			age = resultJson.has("age") ? resultJson.getString("age") : "";
			targetArea = resultJson.has("targetArea") ? resultJson
					.getString("targetArea") : "";
			interest = resultJson.has("interest") ? resultJson
					.getString("interest") : "";
			systemAccount = resultJson.has("systemAccount") ? resultJson
					.getString("systemAccount") : "";
			// Unlike the initial "0", a missing count becomes "", so the dynamic counter then
			// shows empty text.
			count = resultJson.has("count") ? resultJson.getString("count")
					: "";
			// The latest dynamic is a nested object; an empty one is used when it is absent, so
			// the three reads below fall back to "".
			personalDynamicVo = resultJson.has("Dynamic") ? resultJson
					.getJSONObject("Dynamic") : new JSONObject();
			releasePlace = personalDynamicVo.has("releasePlace") ? personalDynamicVo
					.getString("releasePlace") : "";
			content = personalDynamicVo.has("content") ? personalDynamicVo
					.getString("content") : "";
			imageCollection = personalDynamicVo.has("imageCollection") ? personalDynamicVo
					.getString("imageCollection") : "";
			JSONArray PictureWalls = resultJson.has("PictureWalls") ? resultJson
					.getJSONArray("PictureWalls") : new JSONArray();
			JSONArray InterestRelations = resultJson
					.has("InterestRelations") ? resultJson
					.getJSONArray("InterestRelations") : new JSONArray();
			// Each interest and wall entry must contain its key; one missing key throws, and the
			// exception ends the whole parse.
			for (int i = 0; i < InterestRelations.length(); i++) {
				String customInterestContent = InterestRelations.getJSONObject(
						i).getString("customInterestContent");
				inters.add(customInterestContent);
			}

			for (int i = 0; i < PictureWalls.length(); i++) {
				String pictureUrl = PictureWalls.getJSONObject(i).getString(
						"pictureUrl");
				imgWall.add(pictureUrl);
			}
			// With no wall pictures the grid still gets one cell, the "add" placeholder.
			if (PictureWalls.length() == 0) {
				imgWall.add("add");
			}
		}

	}

	/**
	 * 添加好友
	 */
	private void addFriend() {
		// Posts the friend and viewer ids. 10000 shows the success toast and 10001 the apply
		// error; any other code shows the search error, and a failed request shows the network
		// error.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("friendId", friendId);
		params.addBodyParameter("userId", userId);
		String url = "http://api.appserver.example:5006/tutong/app/friendRelation/insertFriendRelation";
		HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;
		http.send(method, url, params, new RequestCallBackChild() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String text) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int resultCode = json.getInt("resultCode");
					LogUtil.i("APP", "申请好友返回信息" + json.toString());
					if (resultCode == 10000) {
						Toast.makeText(getApplicationContext(),
								R.string.apply_friend_success, Toast.LENGTH_SHORT).show();
					} else if (resultCode == 10001) {
						Toast.makeText(getApplicationContext(),
								R.string.apply_friend_error, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.search_friend_error, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), R.string.error_network,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Fades an image in the first time a given URI finishes loading, and shows it directly after
	 * that.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of seen URIs is shared by every instance and
		 * outlives this activity for the life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only non-null bitmaps count, so a failed load does not mark the URI as shown.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * One instance serves every ImageLoader call in this activity: avatar, background, dynamic
	 * image and wall cells.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

}
