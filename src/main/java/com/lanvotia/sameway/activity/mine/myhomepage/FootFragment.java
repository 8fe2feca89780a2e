/*
 * Shows one user's footprint profile page as a pull-to-zoom list. The zoom area holds the
 * background image, and a floating header holds the avatar, fan and follow counts, location and
 * distance. List row 0 holds a horizontal photo wall and shortcut entries, and every later row is
 * one of the user's posts, fetched ten at a time. onCreateView builds the views and fires the
 * profile and plan-state requests; onActivityCreated then builds the adapter, fetches reached
 * cities and registers a broadcast receiver. Scrolling to the footer calls loadMore, which appends
 * to data; EventBus events, broadcasts and activity results patch data and urllist in place.
 * Comparing userId with myId decides which owner-only and visitor-only controls appear.
 */
package com.lanvotia.sameway.activity.mine.myhomepage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.friend.DynamicDetailActivity;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.activity.message.fans.AttentionActivity;
import com.lanvotia.sameway.activity.message.fans.FansActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.reachedcitys.ReachedCitiesActivity;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.activity.plus.diary.DiaryDetailActivity;
import com.lanvotia.sameway.activity.sfCar.SFCarSendActivity;
import com.lanvotia.sameway.activity.square.interest.InterestWords;
import com.lanvotia.sameway.activity.square.invite.InviteInfoActivity;
import com.lanvotia.sameway.activity.visitHere.MyRegionRecordActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.Dynamic_info;
import com.lanvotia.sameway.model.FansDB;
import com.lanvotia.sameway.model.ReachedCity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.FansUtil;
import com.lanvotia.sameway.util.FileAccessUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.PhotoUtils;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.util.ViewHolder;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.FlightImageView;
import com.lanvotia.sameway.view.FootImageView;
import com.lanvotia.sameway.view.PullZoomListView;
import com.lanvotia.sameway.view.PullZoomListView.OnPullListener;
import com.lanvotia.sameway.view.XTAvatarView;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.phillipcalvin.iconbutton.IconButton;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.bither.util.NativeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Fragment：个人足迹
 * 
 */
public class FootFragment extends Fragment implements OnClickListener,OnPullListener,OnScrollListener {
	/**
	 * List adapter built in initData: position 0 is the photo-wall header row and position n shows
	 * data.get(n - 1), so getCount is always data.size() + 1.
	 */
	BaseAdapter adapter;
	PullZoomListView listViewEx;
	/**
	 * Holds the whole raw JSON response of the reached-cities request, handed unchanged to
	 * ReachedCitiesActivity; it stays null when that request fails or returns no cities.
	 */
	String cityName;
	IconButton chatButton;
	IconButton fllowButton;
	private TextView addPhoto;
	/**
	 * Title bar opacity from 0 to 255, recomputed on every pull or scroll in onPull.
	 */
	int alpha;

	/**
	 * Medal value from the profile response, reused by the avatar view and passed as "medal" to
	 * both chat intents.
	 */
	private int celebrityMedal;
	/**
	 * Posts shown from list row 1 onward; loadMore appends, dynamicDelete and the receiver remove,
	 * and onActivityResult and the receiver update counters in place.
	 */
	private ArrayList<DynamicInfoDB> data=new ArrayList<DynamicInfoDB>();
	// 添加View
	private View state;
	private View footView;
	protected boolean isLoad = false;// 下拉加载更多标识
	/**
	 * Static, so it is shared by every instance; onCreateView overwrites it with the logged-in
	 * user id each time a view is created.
	 */
	static String myId;
	/**
	 * Id of the profile owner, set by newInstance or read back from the "friendId" argument in
	 * onCreateView; most requests and the owner/visitor checks depend on it being non-null.
	 */
	String userId;
	private Button fas;
	private View footRecord;
	private LinearLayout ll_photo;
	private XTAvatarView avatarView;
	private TextView description;
	private View titleBar;
	private View dividerLine;
	private String headIcon;
	View headerView;
	TextView nickname;
	/**
	 * Receiver registered in initReceiver and unregistered in onDestroyView.
	 */
	private delFoot del_foot_receiver;
	String name;
	ProgressBar progressBar;
	private ImageView backImage;
	String followCount;
	/**
	 * Counts successful loadMore responses, starting at 1; it is compared with the server's
	 * totalNum before being incremented, and the value 1 marks the first page.
	 */
	private int downPageNum = 1;
	/**
	 * Result code for the single-photo path, whose case in onActivityResult continues into the
	 * batch upload case.
	 */
	private final int REQUEST_CODE_PHOTO_GALLERY = 110;
	/**
	 * Result code for ChoosePhotoActivity started from the photo wall's add tile.
	 */
	private final int REQUEST_CODE_UPLOAD_PHOTO = 111;
	private Context context;
	/**
	 * Last background value received in the profile response.
	 */
	private String bgImageStr = "";
	/**
	 * 80 dp in pixels, computed in onActivityCreated and used as top padding for the empty-list
	 * message.
	 */
	private int dp_80;
	/**
	 * Height in dp of the zoom header; initView converts it to pixels together with the screen
	 * width.
	 */
	float headViewSize = 240;
	/**
	 * Photo wall limit used in choosePhoto to work out how many more pictures may be picked.
	 */
	private int MAX_IMAGE_COUNT = 8;
	/**
	 * Compressed files waiting for the batch upload; handleImage adds to it and only a successful
	 * uploadPhotos response clears it.
	 */
	private ArrayList<File> toUploadFiled = new ArrayList<>();
	/**
	 * Guard so onScroll starts only one loadMore at a time; both loadMore callbacks reset it.
	 */
	boolean isLoading = false;
	
	
	/**
	 * Stores the id in both the arguments and the field; onCreateView reads the argument only when
	 * the field is null, which covers a fragment recreated by the system without the setter.
	 */
	public static FootFragment newInstance(String friendId){
		FootFragment fragment = new FootFragment();
		Bundle bundle = new Bundle(1);
		bundle.putString("friendId", friendId);
		fragment.setArguments(bundle);
		fragment.setUserId(friendId);
		return fragment;
	}
	
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is returned at the end, after every view lookup and request has been
		// started.
		View view = inflater.inflate(R.layout.myfoot, container, false);

		// Registration is paired with the unregister call in onDestroyView; the onEventMainThread
		// methods receive events only while registered.
		EventBus.getDefault().register(this);
		context = getActivity();
		LogUtil.i("sameway", "------足迹");
		// myId must be set before initView and the requests, since both compare it with userId.
		myId = UserConfig.getInstance(getActivity()).getUserId();
		if (userId == null && getArguments() != null) {
			userId = getArguments().getString("friendId");
		}

		// initView has to run first because the getUserData and getPlanState callbacks use
		// listViewEx, headerView, fllowButton and dividerLine.
		initView(view);
		getUserData();
		getPlanState();
		return view;
	}
	
	/**
	 * Fetches the owner's profile and fills the header: photo wall, nickname or remark, counts,
	 * avatar, sex and level, travel state, location, background and follow button; for visitors it
	 * also sets the distance and last-login line.
	 */
	private void getUserData() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		// friendId is sent only when viewing someone else's page, so the server can report the
		// relation returned as friendStata.
		if (!UserConfig.getInstance(context).getUserId().equals(userId)) {
			params.addBodyParameter("friendId", UserConfig.getInstance(context)
					.getUserId());
		}
		String url = "http://api.host.example:5006/tutong/app/userInfo/queryIndividual";
		LogUtil.url(url, params);
		// 调取http请求去获取数据加以显示
		http.send(HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String message) {
						try {
							// Stops if the fragment has been detached while the request was
							// running, before any view is touched.
							if (isDetached()) {
								return;
							}

							JSONObject json = new JSONObject(
									responseInfo.result);
							LogUtil.i("sameway", "个人主页"
									+ json.toString());// 接口返回信息
							int resultCode = json.getInt("resultCode");// 结果码

							if (resultCode == 10000) {// 成功
								JSONObject resultJson = json
										.getJSONObject("result");
								String sign = resultJson.optString("sign");// 个人签名
								String bg = resultJson.optString("background");// 个人背景
								headIcon =  resultJson.optString("headIcon"); // 头像
								name =  resultJson.optString("nickName"); // 昵称
								String friendStata = resultJson
										.optString("friendStata");// 关注状态
								// Reads followInterestCount; the fallback is the same key again
								// with "0" as default, so a missing key gives "0".
								String attentionCount = resultJson
								.optString("followInterestCount", resultJson
										.optString("followInterestCount", "0"));// 关注数
								followCount =  resultJson.optString("fansCount", "0");// 粉丝数
								String sex = resultJson.optString("sex");// 性别
								String lev = resultJson.optString("lev");// 等级
								
								
								resultJson.optString("ifBoundVocational", "0");//是职业用户
								resultJson.optString("ifBoundIdentityCar", "0");//是身份车用户
								resultJson.optString("ifBoundCelebrity", "0");//是名人用户
								
								
								chatInfo = resultJson.optString("chatInfo");
								
								JSONArray arr = resultJson.optJSONArray("PictureWalls");
								// Cleared before refilling so a repeated profile load does not
								// duplicate photos in the list shared with the photo adapter.
								urllist.clear();
								for (int i = 0; arr != null && i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									Photo photo = new Photo();
									photo.pictureUrl = obj.optString("pictureUrl");
									photo.id = obj.optString("id");
									photo.userId = obj.optInt("userId");
									photo.state = obj.optInt("state");
									urllist.add(photo);
								}

								// photoListView exists only after row 0 has been bound; if it is
								// still null, getView applies the same visibility rules to urllist
								// when the row is first created.
								if (photoListView != null) {
                                    boolean isSelf = myId.equals(userId);
                                    // The owner always sees the strip because it holds the add
                                    // tile; a visitor sees it only when there is at least one
                                    // photo.
                                    photoListView.setVisibility(isSelf || urllist.size() != 0 ? View.VISIBLE : View.GONE);

                                    if (!myId.equals(userId)) {
                                        ll_photo.setVisibility(View.VISIBLE);
                                        // Visitor prompt by photo count: 0 photos shows "想看Ta照片",
                                        // 1 to 7 shows "想看更多照片", and 8 or more hides the prompt
                                        // entirely.
                                        if (urllist.size() == 0) {
                                            addPhoto.setText("想看Ta照片");
                                        } else if (urllist.size() <= 7) {
                                            addPhoto.setText("想看更多照片");
                                        }else{
											ll_photo.setVisibility(View.GONE);
										}
									}else{
										ll_photo.setVisibility(View.GONE);
									}
									// A new adapter is created over the same urllist each time,
									// replacing the one set in getView.
									photoListView.setAdapter(headAdapter = new ImageViewPageAdapter(context, urllist));
									headAdapter.notifyDataSetChanged();

                                }

                                // Visitor-only block: the list gets a bottom margin of dp_48 so
                                // its end stays above the chat and follow panel, which initView
                                // hides only for the owner.
                                if (!userId.equals(myId)) {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listViewEx.getLayoutParams();
                                    params.bottomMargin = dp_48;
                                    listViewEx.setLayoutParams(params);


                                    String longitude = resultJson.optString(
                                            "longitude", "0");// 经度
                                    String latitude = resultJson.optString(
                                            "latitude", "0");// 纬度
                                    String loginTime = resultJson.optString(
                                            "loginTime", "0");// 最后登录时间

                                    // loginTime must parse as a long; the default "0" parses as
                                    // well. A "刚刚" result is shown as "1分钟前" instead.
                                    String time = DataUtil.formatTimeString2(
                                            getActivity(),
                                            Long.parseLong(loginTime));
                                    if ("刚刚".equals(time)) {
                                        time = "1分钟前";
                                    }

                                    // 通过算法显示 时间，设定两个人的距离
                                    String distance = "";
                                    // When either side's latitude or longitude is empty, a random
                                    // 10 to 15 km value from getRandomDistence is shown in place
                                    // of a computed distance.
                                    if (TextUtils
                                            .isEmpty(SameWayApplication.getCurrentLatitude(context))
                                            || TextUtils
                                            .isEmpty(SameWayApplication.getCurrentLongitude(context))
                                            || TextUtils
                                            .isEmpty(longitude)
                                            || TextUtils
                                            .isEmpty(latitude)) {
                                        distance = getRandomDistence()
                                                + "km";
                                    } else {
                                        distance = Utils
                                                .getInstance()
                                                .getDistance(
                                                        Double.parseDouble(longitude),
                                                        Double.parseDouble(latitude),
                                                        Double.parseDouble(SameWayApplication
                                                                .getCurrentLongitude(context)),
                                                        Double.parseDouble(SameWayApplication
                                                                .getCurrentLatitude(context)))
                                                + "km";
                                    }
                                    // The line reads "distance  |  time", for example "12.3km  |
                                    // 1分钟前".
                                    TextView loginInfo = (TextView) headerView
                                            .findViewById(R.id.login_info);
                                    loginInfo.setText(String.format("%s  |  %s",
                                            distance, time));
                                }

                                nickname = (TextView) headerView
										.findViewById(R.id.nickname);
								// A local remark for userId, if any, replaces the nickname; names
								// longer than 8 characters show their first 8 plus "...", so a
								// 10-character name keeps 8 characters and gains the ellipsis.
								String name = TextUtils.isEmpty(CommonUtils
										.handlRemark(userId)) ? FootFragment.this.name : CommonUtils
										.handlRemark(userId);
								nickname
										.setText(name
												.length() > 8 ? (name
												.substring(
														0,
														8)
												+ "...")
												: name);
                                String targetArea = resultJson.optString(
                                        "targetArea", "未设置");// 下一个目的地
								// fas is kept in a field because follow and unfollow events later
								// rewrite its fan count.
								fas = (Button) headerView
										.findViewById(R.id.fans_count);
								Button follow = (Button) headerView
										.findViewById(R.id.follow_count);
								fas.setText(String.format(Locale.getDefault(), "%s 粉丝", followCount));
								follow.setText(String.format(Locale.getDefault(), "%s 关注", attentionCount));
								follow.setOnClickListener(FootFragment.this);
								fas.setOnClickListener(FootFragment.this);
								
								avatarView = (XTAvatarView) headerView
										.findViewById(R.id.avatar);
								avatarView.setBorder(
										R.color.white,
										Utils.dip2px(
												SameWayApplication
														.getInstance(), 1));
								// celebrityMedal is assigned inside the call so the chat intents
								// and onResume can reuse it.
								avatarView.setAvatar(headIcon,celebrityMedal = resultJson.optInt("celebrityMedal"));
								avatarView.setTag(headIcon);
								avatarView
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														context,
														com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity.class);
												intent.putExtra(
														"image_index", 0);
												// A headIcon without an http prefix is treated as a
												// file name on the image host.
												String url = headIcon.startsWith("http") ? headIcon
														: "http://res.host.example:5007/tt/img/" + headIcon;
												String[] urls = { url };
												intent.putExtra("need_del", 0);
												intent.putExtra("image_urls",
														urls);
												// The avatar's on-screen rectangle is passed to the
												// pager as "stargBounds" together with the single
												// URL.
												Rect bounds = new Rect();
												avatarView
														.getGlobalVisibleRect(bounds);
												intent.putExtra("stargBounds",
														bounds);
												intent.putExtra("position", 0);
												context.startActivity(intent);
											}
										});
								description = (TextView) headerView
										.findViewById(R.id.description);
								description.setText(sign);

								TextView level = (TextView) headerView
										.findViewById(R.id.level);
								// "M" and "F" choose the level badge background and icon; any
								// other value keeps the layout's default style.
								if("M".equals(sex)){
									level.setBackgroundResource(R.drawable.corner_theme_sex_man);
									level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
								}else if("F".equals(sex)){
									level.setBackgroundResource(R.drawable.corner_theme_sex_woman);
									level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
								}
								
								level.setText("Lv." + lev);

								// Looked up through the list, so it is found only once row 0 is on
								// screen; INVISIBLE below keeps the marker's space in the layout.
								state = listViewEx.findViewById(R.id.plan_info);
                                String isTravelIn = resultJson.optString(
                                        "isTravelIn", "0");
                                if ("1".equals(isTravelIn)) {
                                    if (state != null) {
                                        state.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (state != null) {
                                        state.setVisibility(View.INVISIBLE);
                                    }
                                }

                                TextView destination = (TextView) headerView
										.findViewById(R.id.destination);

								View cityDivider = headerView
										.findViewById(R.id.city_divider);
								cityDivider.setVisibility(View.VISIBLE);

                                // When isStayLocation is "1", the destination shows "正在" plus
                                // targetArea and the divider is hidden; otherwise it shows
                                // currentCity, with "火星" for missing or empty values, and
                                // targetArea in the second field.
                                if("1".equals(resultJson.optString(
                                        "isStayLocation", "0"))){
                                    //用户在旅行的途中
                                    destination.setText("正在" + targetArea.trim());
                                    cityDivider.setVisibility(View.GONE);
                                }else{
                                    String curr = resultJson.optString("currentCity" ,"火星");
                                    if(TextUtils.isEmpty(curr)){
                                        curr = "火星";
                                    }
                                    destination.setText(curr);

                                    TextView destination1 = (TextView) headerView
                                            .findViewById(R.id.destination2);
                                    destination1.setText(targetArea);
                                }

								// The background is loaded into the zoom image and the raw value
								// is kept in bgImageStr.
								ImgLoader.displayBg(backImage,bg);
								bgImageStr = bg;
								// "0" shows the follow button and divider, "1" hides them, and any
								// other value leaves them as they are.
								if ("0".equals(friendStata)) {// 不是好友（可见）
									fllowButton.setVisibility(View.VISIBLE);
									dividerLine
											.setVisibility(View.VISIBLE);
								} else if ("1".equals(friendStata)) {
									fllowButton.setVisibility(View.GONE);
									dividerLine.setVisibility(View.INVISIBLE);

								}
							} else if (resultCode == 9999) {
								Toast.makeText(
										SameWayApplication.getInstance(),
										R.string.regist_error1,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Greeting text from the profile response; the ll_photo chat intent sends it once as
	 * "sayHello".
	 */
	String chatInfo;

	// PullZoomListView滑动的监听
	@Override
	public void onPull(boolean isUpScroll, float scrolled) {
		// alpha = scrolled / px(124 dp) * 255, then clamped to 0..255; for example, scrolling half
		// of 124 dp gives 127, and scrolling past it gives 255.
		alpha = (int) (scrolled / Utils.dip2px(getActivity(), 124F) * 255);
		alpha = alpha <= 255 ? alpha : 255;
		alpha = alpha < 0 ? 0 : alpha;

		if (titleBar != null)
			titleBar.setBackgroundColor(Color.argb(alpha, 248, 248, 248));
		// Title text color is only changed when the host activity is a ProfileActivity.
		if (!(getActivity() instanceof ProfileActivity)) return;
		// Up to 5 px of scroll keeps white text over the image; beyond that the text turns black
		// with the same alpha as the bar.
		if (scrolled <= 5F) {
			((ProfileActivity) getActivity()).setTitleBarTextColor(Color.WHITE);
		} else
			((ProfileActivity) getActivity()).setTitleBarTextColor(Color.argb(
					alpha, 0, 0, 0));
	}
	
	
	/**
	 * Opens the picker with maxcount = MAX_IMAGE_COUNT + 1 - item count; for the owner with 3
	 * photos the item count is 4 (photos plus add tile), giving 5.
	 */
	private void choosePhoto() {
		if (Utils.getInstance().isNetworkAvailable(getActivity())) {
			Intent intent = new Intent(getActivity(), ChoosePhotoActivity.class);
			intent.putExtra("maxcount", headAdapter == null ? 0 : (MAX_IMAGE_COUNT + 1 - headAdapter.getItemCount()));
			startActivityForResult(intent, REQUEST_CODE_UPLOAD_PHOTO);
		}else{
			Utils.getInstance().showTextToast("网络暂时有点问题,稍后再试试",
					SameWayApplication.getInstance());
		}
	}
	
	/**
	 * Removes every photo whose pictureUrl equals the event path and refreshes the strip after
	 * each removal.
	 */
	public void onEventMainThread(SFCarSendActivity.SFCarDeleteEvent event) {
		for (int i = 0; i < urllist.size(); i++) {
			if (urllist.get(i).pictureUrl.equals(event.path)) {
				urllist.remove(i);
				headAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Handles an unfollow of this user, marked by getIsFriend() being "取消关注": shows the follow
	 * button again and lowers the fan count by one; followCount must hold a number.
	 */
	public void onEventMainThread(FansDB fans) {
		if (fans.getIsFriend().equals("取消关注")) {
			fllowButton.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
			followCount = String.valueOf(Integer.parseInt(followCount) - 1);

			fas.setText(String.format(Locale.getDefault(), "%s 粉丝",followCount));
			// The nickname is set back to the name from the profile response.
			nickname.setText(name);

		}
	}
	
	/**
	 * Uploads one picture to the photo wall off the UI thread; the loading HUD shown here is
	 * dismissed in either callback. On success the returned photo is appended to urllist.
	 */
	private void upLoadPhoto(final String path) {
        SimpleHUD.showLoadingMessage(context, "请稍等...", false);
        new Thread() {
            @Override
            public void run() {
                File file = new File(FileAccessUtils.getImagePath(), "uploadphoto.jpg");
                // An existing uploadphoto.jpg is deleted and recreated before the compressor
                // writes the new image into it.
                if (file.exists()) {
                    file.delete();
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The bitmap is rotated by the degree PhotoUtils reads from the file before
                // compression, so the upload keeps the picture's orientation.
                int degree = PhotoUtils.getBitmapDegree(path);
                Bitmap bit = BitmapFactory.decodeFile(path);
                bit = PhotoUtils.rotateBitmapByDegree(bit, degree);
                NativeUtil.compressBitmap(bit, 50, 500, file.getAbsolutePath(), true, 1);
                HttpUtilsSign http = new HttpUtilsSign();
                RequestParams params = new RequestParams();
                params.addBodyParameter("id", userId);
                params.addBodyParameter("file", file);
                String url = "http://api.host.example:5006/tutong/app/userInfo/addPictureWall";
                http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Utils.getInstance().showTextToast("网络异常", context);
                        SimpleHUD.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                        SimpleHUD.dismiss();
                        try {

                            LogUtil.e("LY", responseInfo.result);
                            JSONObject json = new JSONObject(responseInfo.result);
                            if (json.optInt("resultCode") == 10000) {
                                JSONObject result = json.getJSONObject("result");
                                Utils.getInstance().showTextToast("上传成功", context);
                                Photo photo = new Photo();
                                photo.pictureUrl = result.optString("pictureUrl");
                                photo.id = result.optString("id");
                                photo.state = 1;
                                // New entries are tagged with the logged-in user's id, which must
                                // parse as an int.
                                photo.userId = Integer.parseInt(UserConfig.getInstance().getUserId());
                                urllist.add(photo);
                                // The adapter refresh is posted to the UI thread through
                                // runOnUiThread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        headAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                Utils.getInstance().showTextToast("上传失败", context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }
	/**
	 * Footer states consumed by loadState; onScroll stops paging in STATE_EMPTY and
	 * STATE_LOADING_COMPLETE.
	 */
	public final int STATE_NEXT_PAGE = 0;// 下一页
	public final int STATE_LOADING_FAILE = 1;// 加载失败
	public final int STATE_LOADING_COMPLETE = 2;// 已加载全部
	public final int STATE_EMPTY = 3;// 空数据
	/**
	 * Current footer state, written only by loadState.
	 */
	int loadState = STATE_NEXT_PAGE;// 当前加载状态（第一次加载或加载的时状态）
	
	/**
	 * Draws values in [0, 15) and repeats until one exceeds 10, so the result lies between 10 and
	 * 15, formatted with one decimal; for example 12.34 becomes "12.3".
	 */
	private String getRandomDistence() {//产生随机的距离
		double distence;
		do {
			distence = Math.random() * 15;
		} while (!(distence > 10));
		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(distence);
	}

	/**
	 * Registers delFoot on the host activity for the remark, dynamic-delete and dynamic-update
	 * broadcasts; onDestroyView unregisters it from the same activity.
	 */
	protected void initReceiver() {
		del_foot_receiver = new delFoot();
		IntentFilter filter = new IntentFilter();
		filter.addAction("UPDATE_DYNAMIC_TABLE");
		filter.addAction("action_remark");
		filter.addAction("DYNAMIC_DELETE");
		getActivity().registerReceiver(del_foot_receiver, filter);
	}
	/**
	 * One photo wall entry; only pictureUrl is used for display, and id, state and userId are
	 * filled from the server or the upload.
	 */
	static class Photo implements Serializable {
		private static final long serialVersionUID = 1L;
		String id;
		int state;
		String pictureUrl;
		int userId;
	}

	/**
	 * Assigned when row 0 is first inflated in getView; null before that.
	 */
	RecyclerView photoListView;
	/**
	 * The same list object is held by every ImageViewPageAdapter as mDatas, so changes appear
	 * after notifyDataSetChanged without rebuilding the adapter.
	 */
	ArrayList<Photo> urllist = new ArrayList<Photo>();
	private ImageViewPageAdapter headAdapter;
	/**
	 * Starts the reached-cities request and installs the list adapter; no first page is requested
	 * here, so posts arrive through the onScroll check.
	 */
	protected void initData() {
		getAddress();
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				// The extra 1 is the header row, so row 0 is shown even when data is empty.
				return data.size() + 1;
			}

			@Override
			public DynamicInfoDB getItem(int position) {
				// Valid only for positions 1 and up; getView calls it only when the position is
				// not 0.
				return data.get(position - 1);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getItemViewType(int position) {
				// getViewTypeCount is not overridden, so the list may pass a recycled view of the
				// other type; getView detects this through the stored type tag.
				return position == 0 ? 1 : 2;
			}

			@SuppressLint("InflateParams")
			private View getItemView(int position) {
				return position == 0 ? View.inflate(getActivity(),
						R.layout.foothead, null)
						: View.inflate(getActivity(), R.layout.fragment_foot,
								null);
			}

			@SuppressLint({ "SetTextI18n", "InflateParams" })
			@Override
			public View getView(final int position, View view, ViewGroup viewGroup) {
				int itemType = getItemViewType(position);
				// A view is inflated again when none is given or its tag records a different row
				// type.
				if (view == null
						|| (Integer) view.getTag(R.id.tag_item_msg_view_type) != itemType) {

					view = getItemView(position);

					if (1 == itemType) {
						view.findViewById(R.id.profile_city)
								.setOnClickListener(FootFragment.this);
						view.findViewById(R.id.profile_plan)
								.setOnClickListener(FootFragment.this);
						view.findViewById(R.id.profile_land)
								.setOnClickListener(FootFragment.this);
						// Row 0's views are stored in fragment fields because the profile, upload
						// and loadMore callbacks update them later.
						footRecord = view.findViewById(R.id.foot_record);
						photoListView = (RecyclerView) view.findViewById(R.id.hori_listview);
						ll_photo = (LinearLayout) view.findViewById(R.id.ll_photo);
						ll_photo.setOnClickListener(FootFragment.this);
						addPhoto = (TextView) view.findViewById(R.id.tv_photo);
						// 51 of 255 gives the prompt background about 20% opacity.
						ll_photo.getBackground().setAlpha(51);
						// Same owner and visitor visibility rules as in getUserData, applied here
						// in case the profile response arrived before the row existed.
						boolean isSelf = myId.equals(userId);

						photoListView.setVisibility(isSelf || urllist.size() != 0 ? View.VISIBLE : View.GONE);

						if (!myId.equals(userId)) {
							ll_photo.setVisibility(View.VISIBLE);
							if (urllist.size() == 0) {
								addPhoto.setText("想看Ta照片");
							} else if (urllist.size() <= 7) {
								addPhoto.setText("想看更多照片");
							}else{
								ll_photo.setVisibility(View.GONE);
							}
						}else{
							ll_photo.setVisibility(View.GONE);
						}
						// The strip's layout manager refuses vertical scrolling and scrolls
						// horizontally only.
						LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
							@Override
							public boolean canScrollVertically() {
								return false;
							}
						};

						linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
						photoListView.setLayoutManager(linearLayoutManager);
						photoListView.setAdapter(headAdapter = new ImageViewPageAdapter(context, urllist));
						headAdapter.notifyDataSetChanged();
					}
				}

				// The tag is written on every bind so the next recycle check can compare types.
				view.setTag(R.id.tag_item_msg_view_type, itemType);

				// Post rows only; row 0 needs nothing beyond its creation-time setup.
				if (0 != position) {
					final DynamicInfoDB item = getItem(position);
					// 找控件
					LinearLayout ll_main = ViewHolder.get(R.id.ll_main, view);
					FootImageView pt = ViewHolder.get(R.id.pt, view);
                    FlightImageView pt_trip = ViewHolder.get(R.id.pt_trip, view);
                    EmotionTextView content = ViewHolder.get(R.id.content, view);
					TextView content_interest = ViewHolder.get(
							R.id.content_interest, view);
					TextView address = ViewHolder.get(R.id.address, view);
					TextView day = ViewHolder.get(R.id.day, view);
					TextView month = ViewHolder.get(R.id.month, view);
					LinearLayout plan_ll = ViewHolder.get(R.id.plan_ll, view);
					TextView want_city = ViewHolder.get(R.id.want_city, view);
					EmotionTextView content_plan = ViewHolder.get(
							R.id.content_plan, view);
					EmotionTextView content_plan_interest = ViewHolder.get(
							R.id.content_plan_interest, view);
					RelativeLayout rlpt = ViewHolder.get(R.id.rl_pt, view);
					RelativeLayout rlcount_bg = ViewHolder.get(
							R.id.id_layout_myfoot_pic_count_bg, view);
					LinearLayout diary_info = ViewHolder.get(
							R.id.diary_info, view);
					TextView imgCounter = ViewHolder.get(
							R.id.id_myfoot_txt_pic_count, view);
					ImageView id_img_foot_bowsepower = ViewHolder.get(
							R.id.id_img_foot_bowsepower, view);
					
					
					EmotionTextView diary_title = ViewHolder.get(R.id.diary_title, view);
					TextView diary_readcount = ViewHolder.get(R.id.diary_readcount, view);
						//清除异动数据
					diary_title.setText("");
					diary_readcount.setText("");
					
					
					content.setVisibility(View.VISIBLE);
					content_interest.setVisibility(View.VISIBLE);
					content_interest.setText("");
					content_plan_interest.setText("");
					content.setText("");
					plan_ll.setVisibility(View.GONE);
					// Type "8" hides the picture count badge; when imageCollection is non-empty
					// the image block below sets the badge visibility again from the count.
					if ("8".equals(item.getDynamicType())) {
						rlcount_bg.setVisibility(View.GONE);
					} else {
						rlcount_bg.setVisibility(View.VISIBLE);
					}
					diary_info.setBackgroundColor(Color.TRANSPARENT);
					// 设置内容
					if (item.getTagsId() > 0 && !TextUtils.isEmpty(item.getTagsName())) {
						String contentStr = item.getContent();
						String wantCity = "";
						int tagLength = ("#" + item.getTagsName() + "#")
								.length();
						final InterestWords word = new InterestWords();
						word.setId(item.getTagsId());
						word.setName(item.getTagsName());

						// Type "7" plans append setoutPlanCity to the text and show departureDate
						// in want_city; unparsable ext leaves the plain content and an empty date.
						if ("7".equals(item.getDynamicType())) {
							JSONObject obj;
							try {
								obj = new JSONObject(item.getExt());
								contentStr = item.getContent()
										+ obj.optString("setoutPlanCity");
								wantCity = obj.optString("departureDate");
							} catch (JSONException e) {
							}
						} else if("9".equals(item.getDynamicType())) {
							diary_info.setBackgroundResource(R.drawable.tuji_zhezhao);
								diary_title.setVisibility(View.VISIBLE);
							diary_readcount.setVisibility(View.VISIBLE);
							String ext;
							try {
								ext = item.getExt();
							JSONObject obj = new JSONObject(ext);
							String titleStr = "";
							if(obj.has("title")){
								titleStr = obj.optString("title");
							}
							String readNum = "";
							if(obj.has("readNum")){
								readNum = obj.optString("readNum");
							}
							if(TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(readNum)){
								diary_title.setText("");
								diary_readcount.setText("");
							}else{
								diary_title.setEmojText(titleStr, 20);
								diary_readcount.setText("阅读 " + readNum);
							}
							
							} catch (JSONException e) {
								diary_title.setText("");
								diary_readcount.setText("");
							}
							
						}

						// Plans use the plan layout, with the tag as a link to the post's detail
						// page, and hide the normal content and tag views.
						if ("7".equals(item.getDynamicType())) {
							plan_ll.setVisibility(View.VISIBLE);
							content.setVisibility(View.GONE);
							content_interest.setVisibility(View.GONE);
							content_plan_interest
									.setVisibility(View.VISIBLE);
							content_plan_interest.setText("#"
									+ word.getName() + "#");
							content_plan_interest
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent(
													getActivity(),
													DynamicDetailActivity.class);
											intent.putExtra("dynamic", item);
											intent.putExtra("isComment", false);
											getActivity().startActivity(
													intent);
										}
									});
							content_plan
									.setEmojText(contentStr, 20, tagLength,
											word);
							want_city.setText(wantCity);
						} else {
							plan_ll.setVisibility(View.GONE);
							content_plan_interest
									.setVisibility(View.GONE);

							content.setVisibility(View.VISIBLE);
							content_interest
									.setVisibility(View.VISIBLE);
							content_interest.setText("#"
									+ word.getName() + "#");
							
							
							// A tagged diary's tag label opens the diary detail page.
							if("9".equals(item.getDynamicType())){
								//游记点击时的异动
								content_interest.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent(
												getActivity(),
												DiaryDetailActivity.class);
										intent.putExtra("dynamic", item);
										intent.putExtra("isComment", false);
										getActivity().startActivity(
												intent);
									}
								});
							}else{
								// The tag becomes a link only when content begins with "#name#",
								// for example "#徒步#今天…"; otherwise the tag label is hidden and the
								// whole content is shown as plain text.
								if (word != null && !TextUtils.isEmpty(word.getName())
										&& word.getId() != 0
										&& item.getContent().startsWith(("#" + word.getName() + "#"))) { // 满足有标签
									content_interest.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent(
													getActivity(),
													DynamicDetailActivity.class);
											intent.putExtra("dynamic", item);
											intent.putExtra("isComment",
													false);
											getActivity().startActivity(
													intent);
										}
									});

									content.setEmojText(contentStr, 20,
											tagLength, word);
								}else{
									content_interest.setVisibility(View.GONE);
									content.setEmojText(item.getContent(), 20);
								}
							}
							
						}
					} else {
						// Untagged posts show their content directly; diaries again take their
						// title and read count from ext.
						content.setEmojText(item.getContent(), 20);
						diary_info.setBackgroundColor(Color.TRANSPARENT);
						if("9".equals(item.getDynamicType())){
							diary_info.setBackgroundResource(R.drawable.tuji_zhezhao);
							diary_title.setVisibility(View.VISIBLE);
							diary_readcount.setVisibility(View.VISIBLE);
							String ext;
							try {
								ext = item.getExt();
								JSONObject obj = new JSONObject(ext);
								String titleStr = "";
								if(obj.has("title")){
									titleStr = obj.optString("title");
								}
								String readNum = "";
								if(obj.has("readNum")){
									readNum = obj.optString("readNum");
								}
								if(TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(readNum)){
									diary_title.setText("");
									diary_readcount.setText("");
								}else{
									diary_title.setEmojText(titleStr, 20);
									diary_readcount.setText("阅读 " + readNum);
								}
								// A diary with blank content shows its title as the content text.
								if(TextUtils.isEmpty(item.getContent().trim())){
									content.setEmojText(titleStr, 20);
								}
							} catch (JSONException e) {
								diary_title.setText("");
								diary_readcount.setText("");
							}
							
						}
					}
					// Non-diary rows always end with an empty but visible title view.
					if(!"9".equals(item.getDynamicType())){
						diary_title.setText("");
						diary_title.setVisibility(View.VISIBLE);
					}
					id_img_foot_bowsepower.setVisibility(View.VISIBLE);
					// 可见范围图标
					if ("2".equals(item.bowsePower)) {
						id_img_foot_bowsepower.setImageResource(R.drawable.icon_friends_white);
					} else if ("3".equals(item.bowsePower)) {
						id_img_foot_bowsepower.setImageResource(R.drawable.icon_personal_white);
					} else {
						id_img_foot_bowsepower.setVisibility(View.GONE);
					}

					// imageCollection is a comma-separated list; only the first image is shown,
					// the counter shows the total, and the badge is hidden for a single image.
					String url = item.getImageCollection();
					if (!TextUtils.isEmpty(url)) {
						rlpt.setVisibility(View.VISIBLE);
						String[] imageStr = url.split(",");
						rlcount_bg
								.setVisibility((imageStr.length == 1 || imageStr.length == 0) ? View.GONE
										: View.VISIBLE);
						imgCounter.setText("" + imageStr.length);

						// A bare name becomes "middle_<name>_720x0" on the image host; full http
						// URLs are used unchanged.
						if (!imageStr[0].startsWith("http"))
							imageStr[0] = "http://res.host.example:5007/tt/img/"
									+ "middle_" + imageStr[0] + "_720x0";
						//这里要区分机票与其他图片的不同
						if (item.getDynamicType().equals("6")) {
                            // Type "6" uses the flight image view, drawn with from place, to place
                            // and distance; all other types use the plain image view.
                            pt.setVisibility(View.GONE);
                            pt_trip.setVisibility(View.VISIBLE);
							 ImgLoader.display(pt_trip,imageStr[0]);


                            FlightImageView.FlightObject fo = new FlightImageView
                                    .FlightObject(item.getFromPlace(), item.getToPlace(), item.getPlaceDistance());
                            pt_trip.setImageData(fo, 1);
                            pt_trip.setIsDrawCorner(true);
                        } else {
                            pt_trip.setVisibility(View.GONE);
                            pt.setVisibility(View.VISIBLE);
                            ImgLoader.display(pt, imageStr[0]);
                        }
					} else {
						rlpt.setVisibility(View.GONE);
					}
					// Posts without a release place show "火星".
					String addr = "火星";
					if (item.getReleasePlace() != null
							&& !item.getReleasePlace().equals("")) {
						addr = item.getReleasePlace();
					}
					address.setText(addr);
					// createTime must be at least 10 characters in a yyyy-MM-dd layout:
					// substring(8, 10) is the day, and substring(5, 7) is the month passed to
					// DataUtil.transform.
					day.setText(TextUtils.isEmpty(item.getCreateTime().substring(8, 10))?"":item.getCreateTime().substring(8, 10));
					String months = DataUtil.transform(item.getCreateTime()
							.substring(5, 7));
					month.setText(months);

					// A row tap opens a screen by type: "0", "6", "7" and "8" open the dynamic
					// detail, "9" the diary detail, "11" the invitation page; other types do
					// nothing. The list position is sent as "position".
					ll_main.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (position < adapter.getCount()) {
								String type = item.getDynamicType();
								if ("0".equals(type) || "6".equals(type) || "7".equals(type) ||"8".equals(type)) {
									Intent intent = new Intent(
											getActivity(),
											DynamicDetailActivity.class);
									intent.putExtra("position", position);
									intent.putExtra("dynamic", item);
									intent.putExtra("isComment", false);
									startActivity(intent);
								}else if("9".equals(type)){
									//进入游记详情
									Intent intent = new Intent(getActivity(), DiaryDetailActivity.class);
									intent.putExtra("position", position);
									intent.putExtra("dynamic", item);
									intent.putExtra("isComment",false);
									startActivity(intent);
								}else if ("11".equals(type)) {
									// 跳转邀约
									String ext = item.getExt();
									// For invitations, ext is parsed as a string map whose
									// address, beginTime, inviterSex and payType fill the
									// Dynamic_info along with fields of the post.
									Map<String, String> map = JSON
											.parseObject(
													ext,
													new TypeReference<Map<String, String>>() {
													});
									Dynamic_info info = new Dynamic_info();
									info.setInvId(item.getExtId() + "");
									info.setUserId(item.getUserId());
									info.setTitle(item.getContent());
									info.setTime(item.getCreateTime());
									info.setAddrss(map.get("address"));
									info.setDate(map.get("beginTime"));
									info.setInviterSex(map.get("inviterSex"));
									info.setPayType(map.get("payType"));
									info.setTargetArea(item.getDestination());
									info.setHeadphoto(item.getHeadIcon());
									info.setNickname(item.getNickName());
									info.setSex(item.getSex());
									info.setCommentNum(item
											.getCommentsNumber() + "");
									info.setPicter(item
											.getImageCollection());
									info.setLevel(item.getLev());
									info.setMedal(item.getMedalName());
									info.setCelebrityMedal(item
											.getCelebrityMedal() + "");
									info.setIsCollect(item.getCollectState()
											+ "");
									info.setIsDelete(item.getDeleteState());

									Intent intent = new Intent(
											getActivity(),
											InviteInfoActivity.class);
									intent.putExtra("position", position);
									intent.putExtra("id", info.getInvId());
									intent.putExtra("userId",
											info.getUserId());
									intent.putExtra("dynamicInfo", info);
									intent.putExtra("isComment", false);
									startActivity(intent);
								}
							}
						}
					});
				}
				return view;
			}

		};
		// Setting the adapter after the footer and header have been added in initView.
		listViewEx.setAdapter(adapter);
	}


	/**
	 * 初始化View
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	protected void initView(View view) {
		// Builds the list chrome: zoom image, footer with progress and message, floating header,
		// bottom chat and follow buttons, and a title bar grown by the status bar height.
		listViewEx = (PullZoomListView) view.findViewById(R.id.listview);
		listViewEx.setOnScrollListener(this);
		// Photo wall entries from an earlier view are dropped before the views are rebuilt.
		urllist.clear();

		// 添加headerView
		View zoomView = View.inflate(getActivity(),
				R.layout.profile_zoom_view, null);
		backImage = (ImageView) zoomView.findViewById(R.id.image);
		footView = View.inflate(getActivity(),
				R.layout.layout_listview_foot, null);
		progressBar = (ProgressBar) footView
				.findViewById(R.id.progress);
		backImage.setOnClickListener(this);
		// loadingMsg and progressBar must be assigned before the loadState call below, which
		// writes to both.
		loadingMsg = (TextView) footView.findViewById(R.id.message);
		footView.setOnClickListener(this);
		loadState(STATE_NEXT_PAGE);
		listViewEx.addFooterView(footView);

		listViewEx.setZoomView(zoomView);
		// The zoom header is screen width wide and headViewSize (240 dp) tall.
		listViewEx.setHeaderViewSize(
				Utils.getInstance().getScreenWidth(getActivity()),
				Utils.dip2px(getActivity(), headViewSize));

		headerView = View.inflate(getActivity(),
				R.layout.fragment_profile_header, null);
		// The header is transparent and anchored to the bottom so the zoom image shows through
		// above it.
		headerView.setBackgroundColor(0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM ;
		headerView.setLayoutParams(params);

		listViewEx.setHeaderView(headerView);

		// 底部两个按钮设置
		View pannel_bottom = view.findViewById(R.id.pannel_bottom);
		chatButton = (IconButton) view.findViewById(R.id.ib_chat);
		fllowButton = (IconButton) view.findViewById(R.id.ib_follow);
		dividerLine = view.findViewById(R.id.divider);

		// 如果是当前自己，不显示底部
		if (userId.equals(UserConfig.getInstance(getActivity()).getUserId())) {
			pannel_bottom.setVisibility(View.GONE);
		}
		// 底部按钮监听
		chatButton.setOnClickListener(this);
		fllowButton.setOnClickListener(this);
		listViewEx.setOnPullListener(this);

		// The title bar belongs to the host activity, which must be a BaseActivity for the status
		// bar cast below.
		titleBar = getActivity().findViewById(R.id.base_title_bar);
		
		titleBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
		int statusBarHeight = ((BaseActivity) getActivity()).getStatusBarHeight();
		ViewGroup.LayoutParams param = titleBar.getLayoutParams();
		// The bar grows by the status bar height and gets the same top padding, so its background
		// reaches behind the status bar while its content stays below it.
		param.height += statusBarHeight;
		titleBar.setLayoutParams(param);
		titleBar.setPadding(0, statusBarHeight, 0, 0);

		// 48.5 dp in pixels, used as the list's bottom margin for visitors.
		dp_48 = Utils.dip2px(context, 48.5f);
	}
	TextView loadingMsg;
	int dp_48;
	
	DisplayMetrics dm = new DisplayMetrics();

	
	/**
	 * 状态-0：下一页，1：加载失败，2：已加载全部，3：空数据
	 * 
	 * @param state
	 */
	@SuppressWarnings("deprecation")
	private void loadState(int state) {
		// The spinner shows only in STATE_NEXT_PAGE; the message reads the failure text, the empty
		// prompt, "已经加载完毕" or "正在加载中...".
		progressBar.setVisibility(state == STATE_NEXT_PAGE ? View.VISIBLE
				: View.GONE);

		if (state == STATE_LOADING_FAILE) {
			loadingMsg.setText(getString(R.string.load_fail_prompt));
		} else if (state == STATE_EMPTY) {
			// The empty prompt differs for the owner and for visitors, and is pushed down by
			// dp_80.
			String s = myId.equals(userId) ? "记录你今天的足迹吧~" : "TA还没有记录自己的足迹~";
			loadingMsg.setText(s);
			loadingMsg.setPadding(0, dp_80, 0, 0);

		} else {
			loadingMsg.setText(state == STATE_LOADING_COMPLETE ? "已经加载完毕"
					: "正在加载中...");
		}

		// The footer is clickable only after a failure.
		footView.setClickable(state == STATE_LOADING_FAILE ? true : false);
		// Recorded so onScroll can stop paging once the state is empty or complete.
		loadState = state;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// dp_80 is set here, so loadState's empty padding is correct only for calls after this
		// point.
		dp_80 = Utils.dip2px(getActivity(), 80f);
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// initData must follow initView, which has already created listViewEx in onCreateView.
		initData();
		initEvent();
		initReceiver();
	}
	private void initEvent() {

	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads the next page when the last visible position reaches the final item (the footer),
		// no request is running, and the state is not empty or complete.
		if (totalItemCount - 1 <= listViewEx.getLastVisiblePosition()
						&& !isLoading && loadState != STATE_EMPTY && loadState != STATE_LOADING_COMPLETE) {
			// 上拉加载更多
			isLoading = true;
			loadMore();
		}
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * Routes clicks from the zoom image, footer, photo prompt, header shortcuts, counts and bottom
	 * buttons.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.image:
				// Only the owner may change the background.
				if (userId.equals(myId)) {
					changeBackImage();
				}
				break;
			case R.id.root:
				loadMore();
				break;
			// The visitor's photo prompt opens a chat with the owner; the greeting is attached
			// only the first time, because the view's tag is set after sending it.
			case R.id.ll_photo:{
				Intent intent = new Intent(getActivity(),
						ChatActivity.class);
				intent.putExtra("friendjid", userId);
				intent.putExtra("medal", celebrityMedal);
				if(nickname != null){
					intent.putExtra("friendname", nickname.getText().toString());
				}
				intent.putExtra("friendimg", headIcon);
				if(view.getTag() == null && !TextUtils.isEmpty(chatInfo)){
					intent.putExtra("sayHello", chatInfo);
					view.setTag(true);
				}
				startActivity(intent);}
				break;
	
			case R.id.profile_plan:
				// 查看出行计划
				Intent intent1 = new Intent(getActivity(),
						FootTravelActivity.class);
				intent1.putExtra("userId", userId);
				startActivity(intent1);
				break;
			case R.id.profile_land:
				Intent intent2 = new Intent(getActivity(),
						MyRegionRecordActivity.class);
				intent2.putExtra("userId", userId);
				intent2.putExtra("action", "rob");
				startActivity(intent2);
				break;
			// Sends the raw reached-cities JSON, which is null if that request has not succeeded,
			// plus whether this is the user's own page.
			case R.id.profile_city:
				// 到过的城市
				Intent intent = new Intent(getActivity(),
						ReachedCitiesActivity.class);
				intent.putExtra("reachedcities", cityName);
				intent.putExtra("isSelf", myId.equals(userId));
				startActivity(intent);
				break;
			case R.id.fans_count:
				startActivity(new Intent(getActivity(),
						FansActivity.class).putExtra("friendId", userId));// 粉丝
				break;
			case R.id.follow_count:
				startActivity(new Intent(getActivity(),
						AttentionActivity.class).putExtra("friendId", userId));// 关注
				break;
			case R.id.ib_follow:
				attention();
				break;
			case R.id.ib_chat:
				MobclickAgent.onEvent(getActivity(), "chatlabel_click");
				Intent in = new Intent(context, ChatActivity.class);
				in.putExtra("friendjid", userId);
				in.putExtra("medal", celebrityMedal);
				if(nickname != null){
					in.putExtra("friendname", nickname.getText().toString());
				}
				in.putExtra("friendimg", headIcon);
				if ("1".equals(userId)) {
					startActivity(in);
				} else {
					startActivity(in);
				}
				break;
		}
	}
	/**
	 * Follows the profile owner; on "10000" it records the follow through FansUtil, hides the
	 * follow button and adds one to the displayed fan count, which must be numeric. Other codes
	 * toast the server's resultMsg.
	 */
	private void attention() {
		UserConfig user = UserConfig.getInstance();
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("friendId", userId);
		params.addBodyParameter("userId", user.getUserId());
		String url = "http://api.host.example:5006/tutong/app/friendRelation/insertFriendRelation";
		http.send(HttpMethod.POST, url, params,
				new RequestCallBackChild() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo,
									String message) {
								try {
									JSONObject json = new JSONObject(responseInfo.result);
									String resultCode = json.optString("resultCode");
									String resultMsg = json.optString("resultMsg");
									LogUtil.i("APP", "关注返回信息" + json.toString());
									if (resultCode.equals("10000")) {
										FansUtil.follow(
												context, userId);
										MobclickAgent.onPageEnd("fans_click");

										fllowButton.setVisibility(View.GONE);
										dividerLine
										.setVisibility(View.INVISIBLE);

										followCount = String.valueOf(Integer.parseInt(followCount) + 1);
										fas.setText(String.format(Locale.getDefault(), "%s 粉丝", followCount));
										Toast.makeText(SameWayApplication.getInstance(),
												"关注成功",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												SameWayApplication
														.getInstance(),
												resultMsg,
												Toast.LENGTH_SHORT).show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onFailure(HttpException error,
												   String msg) {
								Toast.makeText(context,
										R.string.error_network,
										Toast.LENGTH_SHORT).show();
							}
						});

	}
	
	private void followUsers() {//不再使用
	}

	/**
	 * Reuses the copy/delete popup with the copy entry relabelled "修改背景" and the delete entry
	 * hidden; choosing it opens a single-choice picker under request code 119.
	 */
	private void changeBackImage() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_dialog, null);
		TextView coppy = (TextView) view.findViewById(R.id.coppy);
		coppy.setText("修改背景");
		View line = view.findViewById(R.id.view);
		TextView del = (TextView) view.findViewById(R.id.del);
		del.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		coppy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getActivity(), ChoosePhotoActivity.class);
				intent.putExtra("maxcount", 1);
				intent.putExtra("IS_SIMPLE_CHOOSE", true);
				startActivityForResult(intent, 119);
			}
		});
		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Releases the receiver and the EventBus registration made when the view was created.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(del_foot_receiver);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Requests up to 10 posts; after the first page, the last loaded post's createTime is sent as
	 * currentTime so the server continues after it.
	 */
	public void loadMore() {
		// 获取用户足迹
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentUserId", userId);
		params.addBodyParameter("pageSize", 10 + "");
		if (data.size() > 0) {
			params.addBodyParameter("currentTime",
					data.get(data.size() - 1).getCreateTime());
		}
		// 调取http请求去获取数据加以显示
		String url = "http://api.host.example:5006/tutong/app/dynamic/queryAllDynamicByUserId";
		http.send(HttpMethod.POST, url, params,
				new RequestCallBackChild() {

					@Override
					public void onFailure(HttpException arg0,
										   String arg1) {
						// The guard is released before the state changes, so scrolling can retry
						// once the footer shows the failure.
						isLoading = false;
						Utils.getInstance().showTextToast(
								R.string.tip_network_fail,
								SameWayApplication.getContext());
						try {

							loadState(STATE_LOADING_FAILE);
						} catch (Exception e) {
						}

					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo, String message) {
						try {
							isLoading = false;
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "足迹上拉：resultCode="
									+ json);
							if ("10000"
									.equals(resultCode)) {
								// handleData returns null for an empty result array, which is
								// handled the same as an empty list below.
								ArrayList<DynamicInfoDB> dnclist = handleData(json, true);
								if (dnclist != null && dnclist.size() > 0) {
									data.addAll(dnclist);
									adapter.notifyDataSetChanged();
									// The check happens before downPageNum is incremented. With
									// totalNum 3, pages 1 to 3 stay in NEXT_PAGE, and a fourth
									// request that returns nothing sets COMPLETE.
									if (downPageNum > json.optInt("totalNum")) {
										loadState(STATE_LOADING_COMPLETE);
									} else {
										loadState(STATE_NEXT_PAGE);
									}

									// The footprint shortcut row is revealed only when the first
									// page brings posts.
									if (downPageNum == 1
											&& footRecord != null) {
										footRecord.setVisibility(View.VISIBLE);
									}
								} else {
									// An empty first page means the user has no posts, so the
									// empty prompt replaces the footer text.
									if (downPageNum == 1) {
										loadState(STATE_EMPTY);
									} else {
										loadState(STATE_LOADING_COMPLETE);
									}
								}
								// Incremented after every success response, including an empty
								// one.
								downPageNum++;

							} else if ("9999"
									.equals(resultCode)) {
								Utils.getInstance().showTextToast(
										R.string.tip_server_fail,
										SameWayApplication.getContext());

								// Server error 9999 also toasts; any other code just sets the
								// failure state.
								loadState(STATE_LOADING_FAILE);
							} else {
								loadState(STATE_LOADING_FAILE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Converts the "result" array into posts; with isUp it first stores the raw array in the
	 * single CacheDB row keyed by userId "-1", updating it or creating it. Returns null when the
	 * array is empty.
	 */
	private ArrayList<DynamicInfoDB> handleData(JSONObject json, boolean isUp)
			throws JSONException {

		List<CacheDB> cacheList;
		JSONArray result = json.getJSONArray("result");
		ArrayList<DynamicInfoDB> arrayData = null;
		if (result.length() > 0) {
			if (isUp) {
				cacheList = DataSupport.where("userId = ?", "-1").limit(1)
						.find(CacheDB.class);
				if (cacheList != null && cacheList.size() > 0) {
					CacheDB cache = cacheList.get(0);
					cache.setNewDynamicJson(result.toString());
					cache.updateAll("userId = ?", "-1");
				} else {
					CacheDB cache = new CacheDB();
					cache.setUserId("-1");
					cache.setNewDynamicJson(result.toString());
					cache.save();
				}
			}
			arrayData = getArrayData(result);
		}
		return arrayData;
	}

	/**
	 * Builds one DynamicInfoDB per object; missing text fields become "", ids -1, counters 0, and
	 * greateState and collectState 1.
	 */
	private ArrayList<DynamicInfoDB> getArrayData(JSONArray result)
			throws JSONException {
		ArrayList<DynamicInfoDB> list = new ArrayList<>();
		LogUtil.i("sameway", "足迹："
				+ "list=" + list);
		if (result != null && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				DynamicInfoDB dyc = new DynamicInfoDB();
				dyc.setUserId(obj.has("userId") ? obj.getString("userId") : "");
				dyc.setNickName(obj.has("nickName") ? obj
						.getString("nickName") : "");
				dyc.setLev(obj.has("lev") ? obj.getString("lev") : "");
				dyc.setMedalName(obj.has("medalName") ? obj
						.getString("medalName") : "");
				dyc.setId(obj.has("id") ? obj.getInt("id") : -1);
				dyc.setSex(obj.has("sex") ? obj.optString("sex") : "");
				dyc.setContent(obj.has("content") ? obj.getString("content")
						: "");
				dyc.setDestination(obj.has("destination") ? obj
						.getString("destination") : "");
				dyc.setCreateTime(obj.has("createTime") ? obj
						.getString("createTime") : "");// 发表时间
				dyc.setImageCollection(obj.has("imageCollection") ? obj
						.getString("imageCollection") : "");// 图片

				dyc.setReleasePlace(obj.has("releasePlace") ? obj
						.getString("releasePlace") : "");// 发表地点
				dyc.setAddressTag(obj.has("addressTag") ? obj
						.getString("addressTag") : "");
				dyc.setDynamicType(obj.has("dynamicType") ? obj
						.getString("dynamicType") : "");
				dyc.setCommentsNumber(obj.has("commentsNumber") ? obj
						.getInt("commentsNumber") : 0);
				dyc.setGreateState(obj.has("greateState") ? obj
						.getInt("greateState") : 1);
				dyc.setGreatNumber(obj.has("greateNumber") ? obj
						.getInt("greateNumber") : 0);
				dyc.setTagCollection(obj.has("tagCollection") ? obj
						.getString("tagCollection") : "");
				dyc.setIsLastOfAddress(obj.has("isLastOfAddress") ? obj
						.getInt("isLastOfAddress") : 0);
				dyc.setCollectState(obj.has("collectState") ? obj
						.getInt("collectState") : 1);
				// bowsePower is read with getString, so an entry without it raises JSONException
				// and loadMore's catch drops the whole page.
				dyc.bowsePower = obj.getString("bowsePower");
				// 添加机票异动数据
                dyc.setFromPlace(obj.has("fromPlace") ? obj
                        .getString("fromPlace") : "");
                dyc.setToPlace(obj.has("toPlace") ? obj
                        .getString("toPlace") : "");
                dyc.setPlaceDistance(obj.has("placeDistance") ? obj
                        .getString("placeDistance") : "");
				
				
				dyc.setCelebrityMedal(obj.optInt("celebrityMedal", -1));
				//添加extId的字段值
				dyc.setExtId(obj.has("extId") ? obj
						.optInt("extId") : -1);
				//添加兴趣标签的id
				dyc.setTagsId(obj.has("tagsId") ? obj
						.optInt("tagsId") : -1);
				//添加兴趣标签的的名称
				dyc.setTagsName(obj.has("tagsName") ? obj
						.optString("tagsName") : "");
				
				//添加ext的字段
				dyc.setExt(obj.has("ext") ?obj
						.optString("ext") : "");
				list.add(dyc);
			}
		}
		return list;
	}

	/**
	 * Requests up to 1000 reached addresses in one page and keeps the whole response string in
	 * cityName only when the city list is non-empty; 9998 and 9999 show toasts.
	 */
	private void getAddress() {
		// 加载到过的城市
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("currentPageNum", "1");
		params.addBodyParameter("pageSize", "1000");
		// 调取http请求去获取数据加以显示
		String url = "http://api.host.example:5006/tutong/app/dynamic/queryUserBeenAddressByUserId";
		http.send(HttpMethod.POST, url, params,
				new RequestCallBackChild() {

					@Override
					public void onFailure(HttpException error,
										   String msg) {
						try {
							if (isAdded()) {
								Utils.getInstance().showTextToast(
										R.string.tip_network_fail,
										SameWayApplication.getContext());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo, String message) {
						try {
							LogUtil.i("sameway", "去过的地方："
									+ "resultCode="
									+ responseInfo.result);
							ReachedCity json = JSON.parseObject(
									responseInfo.result,
									ReachedCity.class);
							String resultCode = json.getResultCode();
							if ("10000".equals(resultCode)) {
								ArrayList<ReachedCity.City> citys = json.getResult()
										.getData();
								if (citys.size() > 0) {
									cityName = responseInfo.result;

								}
							} else if ("9998".equals(resultCode)) {
								Utils.getInstance().showTextToast("参数错误！",
										SameWayApplication.getContext());
							} else if ("9999"
									.equals(resultCode)) {
								Utils.getInstance().showTextToast("服务器异常!",
										SameWayApplication.getContext());
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Deletes a post on the server and, on "10000", removes data[index]; if that empties the list,
	 * loadMore runs again without currentTime, so it restarts from the newest posts.
	 */
	private void dynamicDelete(String dynamicId, final int index) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("dynamicId", dynamicId);
		// 调取http请求去获取数据加以显示
		String url = "http://api.host.example:5006/tutong/app/dynamic/deleteDynamicById";
		http.send(HttpMethod.POST, url, params,
				new RequestCallBackChild() {

					@Override
					public void onFailure(HttpException error,
										   String msg) {
						try {
							if (isAdded()) {
								Utils.getInstance().showTextToast(
										R.string.tip_network_fail,
										SameWayApplication.getContext());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo, String message) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode="
									+ resultCode);
							if ("10000"
									.equals(resultCode)) {
								data.remove(index);
								if (data.size() > 0) {
									adapter.notifyDataSetChanged();
								}else{
									loadMore();
								}

								Utils.getInstance().showTextToast("删除成功",
										SameWayApplication.getContext());

							} else if ("9999"
									.equals(resultCode)) {
								Utils.getInstance().showTextToast(
										R.string.tip_server_fail,
										SameWayApplication.getContext());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Runs on a worker thread: creates the image directory if needed, compresses each picked path
	 * into a new UUID-named jpg queued in toUploadFiled, then calls uploadPhotos from the same
	 * thread.
	 */
	private void handleImage(final ArrayList<String> paths) {

		new Thread() {
			public void run() {
				for (String path : paths) {
					File filePicture = new File(FileAccessUtils.getImagePath());
					if (!filePicture.isDirectory()) {
						filePicture.mkdir();
					}
					File file = new File(FileAccessUtils.getImagePath(), Utils
							.getInstance().getUUID()
							+ ".jpg");
					// 执行压缩
					Bitmap bitmap = ImageUtil.getSmallBitmap(path);
					NativeUtil.compressBitmap(bitmap, 50, file.getPath(), true, 1);
					toUploadFiled.add(file);
				}
				uploadPhotos(toUploadFiled);
			}
		}.start();

	}

	/**
	 * Sends every queued file as "file1", "file2" and so on in one request; on success the
	 * returned photos are inserted at the front of urllist, the queue is cleared and the strip
	 * scrolls back to the first item.
	 */
	private void uploadPhotos(ArrayList<File> files) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", userId);
		for (int i = 0; i < files.size(); i++) {
			params.addBodyParameter(String.format(Locale.getDefault(), "file%d", i + 1), files.get(i), "image/jpeg");
		}
		String url = "http://api.host.example:5006/tutong/app/userInfo/batchPictureWall";
		http.send(HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException error,
										   String msg) {
						Utils.getInstance().showTextToast("网络异常", context);
						SimpleHUD.dismiss();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo, String text) {
						// The HUD shown by onActivityResult is dismissed in both callbacks.
						SimpleHUD.dismiss();
						try {
							LogUtil.e("LY", responseInfo.result);
							JSONObject json = new JSONObject(responseInfo.result);
							if (json.optInt("resultCode") == 10000) {
								JSONArray result = json.getJSONArray("result");
								Utils.getInstance().showTextToast("上传成功", context);
								List<Photo> temp = new ArrayList<>();
								for (int i = 0; i < result.length(); i++) {
									JSONObject obj = result.getJSONObject(i);
									Photo photo = new Photo();
									photo.pictureUrl = obj.optString("pictureUrl");
									photo.id = obj.optString("id");
									photo.state = 1;
									photo.userId = Integer.parseInt(UserConfig.getInstance().getUserId());
									temp.add(photo);
								}
								urllist.addAll(0,temp);
								toUploadFiled.clear();
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										headAdapter.notifyDataSetChanged();
										photoListView.smoothScrollToPosition(0);
									}
								});
							} else {
								Utils.getInstance().showTextToast("上传失败", context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Asks for confirmation, then calls dynamicDelete with the given id and data index.
	 */
	@SuppressLint("InflateParams")
	private void showDialog(final String id, final int index) {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.create();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.customdialog, null);
		TextView messageText = (TextView) view.findViewById(R.id.message);
		messageText.setText("非常抱歉，你确定删除这条足迹吗？");
		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		Button query = (Button) view.findViewById(R.id.confirm_btn);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		query.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dynamicDelete(id, index);
				dialog.cancel();
			}
		});
		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Popup for a post: "image" hides the copy entry, "state" shows it; copy puts content on the
	 * clipboard, and delete opens the confirmation dialog.
	 */
	public void showCopyDialog(Context context, String type, final String content, final String id,
			final int position) {
		// 拷贝按钮
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(R.layout.pop_dialog,
				null);
		TextView coppy = (TextView) view.findViewById(R.id.coppy);
		View line = view.findViewById(R.id.view);
		if (type.equals("image")) {
			coppy.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} else if (type.equals("state")) {
			coppy.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		TextView del = (TextView) view.findViewById(R.id.del);
		
		coppy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(content);
				dialog.cancel();
				Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
			}
		});
		del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog(id, position);
				dialog.cancel();
			}
		});
		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Handles the picker results by request code, then applies any "position" extra as an update
	 * to the matching post.
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_PHOTO_GALLERY: { // 拍照或相册的回调

				if (data != null) {
					int code = data.getIntExtra("code", -1);
					// A result without code 100 returns here and also skips the post update at the
					// end.
					if (code != 100){
						return;
					}
					ArrayList<String> list = data.getStringArrayListExtra("paths");
					if (list != null && list.size() > 0){
						upLoadPhoto(list.get(0));
					}
				}
				// 无 break：继续执行照片墙上传
			}
			case REQUEST_CODE_UPLOAD_PHOTO: {//更新照片
				if(data!=null){
					ArrayList<String> files = data.getStringArrayListExtra("paths");
					// A non-empty path list shows the upload HUD and starts compression and batch
					// upload.
					if(!files.isEmpty()){
						SimpleHUD.showLoadingMessage(SameWayApplication.getInstance(), "正在上传...", false);
						handleImage(files);
					}
				}
				
				break;
			}
			case 119: {// 修改背景
				if (data != null) {
					// Background changes also need code 100; the first chosen path is uploaded as
					// the new background.
					if (data.getIntExtra("code", -1) != 100) {
						return;
					}
					ArrayList<String> list = data.getStringArrayListExtra("paths");
					if (list != null && list.size() > 0) {
						updateUserBackground(new File(list.get(0)));
					}
				}
				break;
			}
			
		}
		// Any result carrying "position" copies the like, comment and collect values onto
		// data[position] and then removes that item if "delete" is true; the index is used
		// directly on data.
		if(data!=null && data.hasExtra("position") ){
			int position = data.getIntExtra("position", -1);
			boolean delete = data.getBooleanExtra("delete", false);
			int greateState = data.getIntExtra("greateState",
					0);
			int greatNumber = data
					.getIntExtra("greateNumber", 0);
			int commentsNumber = data.getIntExtra(
					"commentsNumber", 0);
			int collectState = data
					.getIntExtra("collectState", 1);
			DynamicInfoDB dyc = this.data
					.get(position);
			dyc.setGreateState(greateState);
			dyc.setGreatNumber(greatNumber);
			dyc.setCommentsNumber(commentsNumber);
			dyc.setCollectState(collectState);
			this.data.set(position, dyc);
			adapter.notifyDataSetChanged();
			if (delete) {
				this.data.remove(position);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Uploads a new background for myId and, on "10000", displays the returned "result" value in
	 * the zoom image.
	 */
	@SuppressLint("ResourceAsColor")
	@SuppressWarnings("deprecation")
	private void updateUserBackground(File file) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", myId);
		params.addBodyParameter("file", file);
		String url = "http://api.host.example:5006/tutong/app/userInfo/updateUserBackground";
		http.send(HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo, String message) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							LogUtil.i("APP", "修改用户背景返回的的数据"+json.toString());
							int resultCode =  json.optInt("resultCode");
							if (resultCode ==  10000) {
								ImgLoader.display(backImage, json.optString("result"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
					}
				});
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FootFragment");
	}

	/**
	 * For the owner, the avatar, nickname and signature are refreshed from UserConfig on every
	 * resume; the plan state is queried again for every profile.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(myId.equals(userId)){
			if(avatarView != null){
				avatarView.setAvatar(UserConfig.getInstance(context).getUserPhotoUrl(), celebrityMedal);
			}
			if(nickname != null){
				nickname.setText(UserConfig.getInstance(context).getNickName());
			}
			if(description != null){
				description.setText(UserConfig.getInstance(context).getSign());
			}
		}
		getPlanState();
		MobclickAgent.onPageStart("FootFragment");
	}
	
	/**
	 * Sets the plan marker from result.state: 1 makes it visible, anything else invisible; it
	 * drives the same view as isTravelIn in getUserData, so whichever response arrives last
	 * decides.
	 */
	private void getPlanState() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",  userId);
		String url = "http://api.host.example:5006/tutong/app/setoutplan/querySetoutPlanState";
		LogUtil.url(url, params);
		// 调取http请求去获取数据加以显示
		http.send(HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String message) {
						try {
							if (isDetached()) {
								return;
							}

							JSONObject json = new JSONObject(
									responseInfo.result);
							LogUtil.i("sameway", "查询出行计划状态" + json.toString());// 接口返回信息
							int resultCode = json.getInt("resultCode");// 结果码
							if (resultCode == 10000) {// 成功

								JSONObject result = json.getJSONObject("result");
								if (result.optInt("state") == 1) {
									if (state != null) {
										state.setVisibility(View.VISIBLE);
									}
								} else {
									if (state != null) {
										state.setVisibility(View.INVISIBLE);
									}
								}
							} else if (resultCode == 9998) {
								Toast.makeText(SameWayApplication.getInstance(), "参数错误!", Toast.LENGTH_SHORT)
										.show();
							} else if (resultCode == 9999) {
								Toast.makeText(SameWayApplication.getInstance(),
										R.string.regist_error1,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * "action_remark" applies a non-empty remark to the nickname; "DYNAMIC_DELETE" removes posts
	 * whose id matches the string extra; "UPDATE_DYNAMIC_TABLE" copies four counters onto the
	 * first post with the same id.
	 */
	class delFoot extends BroadcastReceiver {
		@SuppressWarnings("deprecation")
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_remark")) {
				if (!TextUtils.isEmpty(SameWayApplication.staticUserRemarkMap.get(userId))) {
					nickname.setText(SameWayApplication.staticUserRemarkMap.get(userId));
				}
			}
			if(intent.getAction().equals("DYNAMIC_DELETE")){
				String dycId = intent.getStringExtra("dynamicId");
				for(int i = 0 ; i< data.size(); i++){
					if((data.get(i).getId()+"").equals(dycId)){
						data.remove(i);
						adapter.notifyDataSetChanged();
					}
				}
			}
			if (intent.getAction().equals("UPDATE_DYNAMIC_TABLE")) {
				DynamicInfoDB dyc = (DynamicInfoDB) intent.getSerializableExtra("dynamic");
				for (int i = 0; i < data.size(); i++) {
					if (dyc.getId() == data.get(i).getId()) {
						DynamicInfoDB tempDyc = data.get(i);
						tempDyc.setGreateState(dyc.getGreateState());
						tempDyc.setGreatNumber(dyc.getGreatNumber());
						tempDyc.setCommentsNumber(dyc.getCommentsNumber());
						tempDyc.setCollectState(dyc.getCollectState());
						data.set(i, tempDyc);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * Horizontal photo wall adapter over the shared urllist; for the owner it adds a trailing add
	 * tile that opens the picker.
	 */
	class ImageViewPageAdapter extends RecyclerView.Adapter<ImageViewPageAdapter.ViewHolder> {



		ArrayList<Photo> mDatas = new ArrayList<Photo>();

		private final Context context;
		int dp_12;
		public ImageViewPageAdapter(Context context, ArrayList<Photo> urllist) {
			super();
			this.context = context;
			mDatas = urllist;
			dp_12 = Utils.dip2px(context, 12f);
			try {
				// Each cell is 12 dp wider than tall, and onCreateViewHolder gives that 12 dp as
				// left padding, leaving a 50 dp square image.
				photoParams = new AbsListView.LayoutParams(Utils.dip2px(context,50) + dp_12 , Utils.dip2px(context,50));
			} catch (Exception e) {

			}
		}
		AbsListView.LayoutParams photoParams = null;

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(context, R.layout.item_image, null);
			view.setLayoutParams(photoParams);
			// 重画一下图片和pading
			view.setPadding(dp_12, 0, 0, 0);
			((ImageView) view).setScaleType(ScaleType.CENTER_CROP);
			ViewHolder vh = new ViewHolder(view);
			vh.image = (ImageView) view;
			return vh;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			// Positions past the last photo can only be the owner's add tile.
			if (position >= mDatas.size()) {
				holder.image.setImageResource(R.drawable.personal_homepage_btn_add_pic);
				holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// 添加照片墙图片
							choosePhoto();
						}
					});
			}else{
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, ImagePagerActivity.class);
						// The URL array is built at tap time, so it matches the current list
						// contents.
						String[] urls = new String[mDatas.size()];
						for (int i = 0; i < urls.length; i++) urls[i] = mDatas.get(i).pictureUrl;
						intent.putExtra("image_urls", urls);
						intent.putExtra("image_index", position);
						intent.putExtra("userId",userId);
						context.startActivity(intent);
					}
				});
				// The stored name is wrapped as "middle_<name>_792x0" and drawn with rounded
				// corners of 8.
				ImgLoader.displayRoundImg(holder.image, String.format(Locale.getDefault(), "middle_%s_792x0", mDatas.get(position).pictureUrl),8);
			}


		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * The owner gets photos + 1, capped at 8: 5 photos give 6 cells, and 8 photos give 8 with
		 * no add tile; visitors get exactly the photo count.
		 */
		@Override
		public int getItemCount() {
			int count;
			int maxCount = 8;
			if(userId.equals(myId)){
				count = mDatas.size() + 1;
				count = count <= 8 ? count : maxCount ;
			}else{
				count = mDatas.size();
			}
			return count;
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			ImageView image;

			public ViewHolder(View itemView) {
				super(itemView);
			}


		}
	}
}
