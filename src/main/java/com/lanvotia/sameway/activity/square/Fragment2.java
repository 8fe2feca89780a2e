/*
 * Shows a swipeable stack of activity invitation cards fetched from the server, with like, comment
 * and sign-up buttons that act on the top card, index 0 of meetData. onActivityCreated builds the
 * adapter, listeners and a broadcast receiver, then loads once: over the network through
 * loadMeetDB, or offline from a cached JSON row that handleData rewrites after each non-empty
 * response. Swiping removes the top card and refreshes the button labels from the new top card,
 * and a nearly empty stack starts another load unless one is in flight. Broadcasts clear the list
 * and reload, and results from the detail and publish screens update the counts or the list. Any
 * click action first sends a user with no stored id to login.
 */
package com.lanvotia.sameway.activity.square;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.activity.message.conversation.ApplyManagerActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.BandPhoneActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.PersonalHomePageMainActivity;
import com.lanvotia.sameway.activity.square.invite.OfferDetailActivity;
import com.lanvotia.sameway.activity.square.invite.PublishActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.MeetDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 相同动态
 * 
 */
public class Fragment2 extends Fragment {

	/**
	 * The card stack shown by cardView through meetAdapter; index 0 is the top card, which the
	 * like, comment and sign-up buttons read.
	 */
	private ArrayList<MeetDB> meetData = new ArrayList<MeetDB>();
	private SwipeFlingAdapterView cardView;
	/** 设置图片加载监听器 **/
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/** 构建选项 **/
	private DisplayImageOptions options;
	/** 像素 **/
	private DisplayMetrics dm;
	private Button meetSupper;
	private Button meetComment;
	private Button meetSignup;
	private ImageButton meetSend;
	private CommonAdapter<MeetDB> meetAdapter;
	private String destination;
	/**
	 * Sent as currentPageNum on every load; the receiver sets it back to 1 when it clears the
	 * list.
	 */
	private int upPageNum=1;
	/**
	 * Sent as pageSize, so each request asks for at most 10 cards.
	 */
	private final int pageCount=10;
	/**
	 * Set once a load with the chosen destination leaves meetData empty; loadMeetDB then sends an
	 * empty destination instead.
	 */
	private boolean isSearchEnd=false;
	/**
	 * True from the moment loadMeetDB sends a request until either callback runs;
	 * onAdapterAboutToEmpty checks it so a fling near the end does not start a second load.
	 */
	private boolean isLoading=false;
	private String userId;
	/**
	 * Request code for OfferDetailActivity; onActivityResult uses it to read back like and comment
	 * counts or a deletion.
	 */
	private final int SUPPER_COMMENT_ResponCode=10000;
	/**
	 * Request code for PublishActivity; its result only refreshes the adapter.
	 */
	private final int Public_ResponCode=10001;
	/**刷新数据广播接收者**/
	private RefMsgReceiver refMsgReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.fragment_dongtai, container,false);
		initView(view);
		return view;
	}
	/**
	 * Set by the first initLoad and kept on the fragment instance, so if onActivityCreated runs
	 * again with the same instance the list is not reloaded.
	 */
	private boolean isInit;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// userId must be read before initEvent, because every click listener checks it to decide
		// between login and the real action.
		userId=UserConfig.getInstance(getActivity()).getUserId();
		// initData creates meetAdapter and must run before initLoad, which calls
		// notifyDataSetChanged on it.
		initData();
		initEvent();
		initReceiver();
		if(!isInit){
			initLoad();
		}
	}
	
	/**
	 * Chooses the data source by network state: offline it rebuilds meetData from the cached JSON
	 * in the CacheDB row whose userId is "-1"; online it asks loadMeetDB for more cards. It also
	 * runs from onAdapterAboutToEmpty.
	 */
	private void initLoad(){
		isInit=true;
		if(!Utils.getInstance().isNetworkAvailable(getActivity())){
			List<CacheDB> cacheList = DataSupport.where("userId = ?",
					"-1").find(CacheDB.class);
			if(cacheList!=null&&cacheList.size()>0){
				CacheDB cache=cacheList.get(0);
				if(cache.getMeetJson()!=null){
					try {
						JSONArray array=new JSONArray(cache.getMeetJson());
						// clear runs before getArrayData, which adds the parsed cards straight
						// into meetData; the list it returns is empty, so the addAll adds nothing
						// more.
						meetData.clear();
						meetData.addAll(getArrayData(array,true));
						meetAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			loadMeetDB();
		}
	}
	
	private void initView(View view) {
		cardView = (SwipeFlingAdapterView) view.findViewById(R.id.card_view);
		meetSupper = (Button) view.findViewById(R.id.meet_supper);
		meetComment = (Button) view.findViewById(R.id.meet_comment);
		meetSignup = (Button) view.findViewById(R.id.meet_signup);
		meetSend = (ImageButton) view.findViewById(R.id.meet_send);
	}

	/**
	 * Reads the target area used as destination, builds the image options and the card adapter,
	 * and binds the adapter to cardView.
	 */
	private void initData() {
		destination=UserConfig.getInstance(getActivity()).getTargetArea();
		dm = getResources().getDisplayMetrics();
		// The same placeholder drawable is shown while loading, for an empty URI and on failure.
		// Images are cached in memory and on disk, and drawn with rounded corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dabai)
				.showImageForEmptyUri(R.drawable.dabai)
				.showImageOnFail(R.drawable.dabai).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer((int) (dm.density * 90)))
				.build();
		// Each MeetDB in meetData becomes one swipe_item view. convert fills it, styles it by its
		// position in the stack, and makes the avatar open the poster's home page.
		meetAdapter = new CommonAdapter<MeetDB>(getActivity(), meetData,
				R.layout.swipe_item) {

			@Override
			public void convert(ViewHolder helper, final MeetDB item,
					int position) {
				TextView meet_nicename = (TextView) helper
						.getView(R.id.meet_nicename);
				final ImageView meet_photo = (ImageView) helper
						.getView(R.id.meet_photo);
				TextView meet_age = (TextView) helper.getView(R.id.meet_age);
				TextView meet_theme = (TextView) helper
						.getView(R.id.meet_theme);
				TextView meet_time = (TextView) helper.getView(R.id.meet_time);
				TextView meet_people = (TextView) helper
						.getView(R.id.meet_people);
				TextView meet_cost = (TextView) helper.getView(R.id.meet_cost);
				TextView meet_address = (TextView) helper
						.getView(R.id.meet_address);
				LinearLayout meetLayout = (LinearLayout) helper
						.getView(R.id.meet_layout);
				// Fresh MATCH_PARENT params are built for each bind, so margins set for one
				// position never carry over to another.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				// Cards are layered by position. The top card gets a 13 dp top margin and the
				// first background. The second is inset 30 dp on each side and 6 dp from the top.
				// The third and any later card are inset 60 dp on each side. At a density of 2,
				// the 30 dp inset is 60 px.
				if (position == 0) {
					params.setMargins(
							0,
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 13, dm), 0, 0);
					meetLayout.setBackgroundResource(R.drawable.enco_bg_first);
				} else if(1==position){
					params.setMargins(
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 30, dm),
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 6, dm),
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 30, dm), 0);
					meetLayout
							.setBackgroundResource(R.drawable.enco_bg_second);
				}else if(2==position){
					params.setMargins(
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 60, dm),
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 0, dm),
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 60, dm), 0);
					meetLayout
							.setBackgroundResource(R.drawable.enco_bg_third);
				} else {
					params.setMargins(
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 60, dm),
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 0, dm),
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 60, dm), 0);
					// Positions past 2 use the third card's margins but the first card's
					// background.
					meetLayout.setBackgroundResource(R.drawable.enco_bg_first);
				}
				meetLayout.setLayoutParams(params);
				meet_nicename.setText(item.getNiceName());
				// The age field holds the raw birthday string from the server, as getArrayData
				// fills it.
				meet_age.setText(item.getAge());
				meet_theme.setText(item.getTheme());
				meet_people.setText(item.getPeople());
				meet_time.setText(DataUtil.formatTime1(item.getTime()));
				// payType "1" shows AA; any other value, including the empty string for a missing
				// key, shows that the host pays.
				if("1".equals(item.getCost())){
					meet_cost.setText("AA");
				}else{
					meet_cost.setText("主人付款");
				}
				// Replaces the raw inviterSex text set a few lines above: "F" means women only,
				// "M" means men only, and anything else means no limit.
				if("F".equals(item.getPeople())){
					meet_people.setText("限女生");
				}else if("M".equals(item.getPeople())){
					meet_people.setText("限男生");
				}else{
					meet_people.setText("不限");
				}
				meet_address.setText(item.getAddress());
				if(!TextUtils.isEmpty(item.getPhoto())){
					// Full http URLs are loaded as they are. Any other value is treated as a file
					// name and gets the server image path and the narrow_ prefix.
					if(item.getPhoto().startsWith("http")){
						ImageLoader.getInstance().displayImage(item.getPhoto(), meet_photo, options,animateFirstListener);
					}else{
						ImageLoader.getInstance().displayImage("http://res.service.example:5007/tt/img/narrow_"+item.getPhoto(), meet_photo, options,animateFirstListener);
					}
				}else{
					meet_photo.setImageResource(R.drawable.dabai);
				}
				// getArrayData stores an empty string for a missing sex, so toUpperCase has a
				// value to work on for parsed cards. A value other than F or M leaves the age
				// badge's background and icon as they were.
				String sex=item.getSex();
				if("F".equals(sex.toUpperCase())){
					meet_age.setBackgroundResource(R.drawable.corner_theme_sex_woman);
					meet_age.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
				}else if("M".equals(sex.toUpperCase())){
					meet_age.setBackgroundResource(R.drawable.corner_theme_sex_man);
					meet_age.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
				}
				meet_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						 // Without a stored user id, login is started and the host activity is
						 // finished. This same check opens every click handler in this class.
						 if (TextUtils.isEmpty(userId)) {
						 startActivity(new Intent(getActivity(),LoginActivity.class));
						 Utils.getInstance().showTextToast("您还未登录，请登录!",getActivity());
						 getActivity().finish();
						 }else{
							 Intent intent=new Intent(getActivity(),PersonalHomePageMainActivity.class);
							 // The card's poster id is passed as friendId, so the home page shown
							 // is the poster's, not the current user's.
							 intent.putExtra("friendId", item.getUserId());
							 startActivity(intent);
						 }
					}
				});
			}
		};
		cardView.setAdapter(meetAdapter);
	}

	/**
	 * Wires the four buttons, the swipe callbacks and the item click; the buttons always act on
	 * meetData.get(0), the card on top.
	 */
	private void initEvent() {
		meetSupper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(userId)) {
					startActivity(new Intent(getActivity(),LoginActivity.class));
					Utils.getInstance().showTextToast("您还未登录，请登录!",getActivity());
					getActivity().finish();
				}else{
					if (meetData!=null&&meetData.size()>0) {
						// A like is sent only when the top card's isgreate is "1"; any other
						// value, including an empty one, shows the no-repeat toast without a
						// request.
						if ("1".equals(meetData.get(0).getIsGreate())){
							dynamicSupper(userId, UserConfig.getInstance(getActivity()).getNickName());
						}else{
							Utils.getInstance().showTextToast("不可重复点赞",getActivity());
						}
					}
				}
			}
		});
		meetComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 if (TextUtils.isEmpty(userId)) {
				 startActivity(new Intent(getActivity(),LoginActivity.class));
				 Utils.getInstance().showTextToast("您还未登录，请登录!",getActivity());
				 getActivity().finish();
				 }else{
					 if (meetData!=null&&meetData.size()>0) {
						Intent intent=new Intent(getActivity(),OfferDetailActivity.class);
						String id=meetData.get(0).getId();
						String commentnum=meetData.get(0).getCommentNum();
						intent.putExtra("id", id);
						// Position 0 is sent with the intent and returned in the result, so
						// onActivityResult updates the top card.
						intent.putExtra("position", 0);
						intent.putExtra("commentNum", commentnum);
						startActivityForResult(intent,SUPPER_COMMENT_ResponCode);
					}	
				 }
			}
		});
		meetSignup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 if (TextUtils.isEmpty(userId)) {
				 startActivity(new Intent(getActivity(),LoginActivity.class));
				 Utils.getInstance().showTextToast("您还未登录，请登录!",getActivity());
				 getActivity().finish();
				 }else{
					 if (meetData!=null&&meetData.size()>0) {
						 // The poster of the top card manages applications instead of applying.
						 // For others the bind-phone flag decides: "0" asks to bind a phone
						 // (dialog 3), "1" asks to confirm joining (dialog 2), and any other value
						 // does nothing.
						 if (meetData.get(0).getUserId().equals(userId)) {
							 Intent intent=new Intent(getActivity(),ApplyManagerActivity.class);
							 startActivity(intent);
						 }else{
							 String IsBindPhone=UserConfig.getInstance(getActivity()).getIsBindPhone();
							 LogUtil.i("sameway", "手机是否绑定IsBindPhone="+IsBindPhone);
							 if(IsBindPhone.equals("0")){
								 showDialog(3);
							 }else if(IsBindPhone.equals("1")){
							    showDialog(2);
							 }
						}
					}
				 }
			}
		});
		meetSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 if (TextUtils.isEmpty(userId)) {
				 startActivity(new Intent(getActivity(),LoginActivity.class));
				 Utils.getInstance().showTextToast("您还未登录，请登录!",getActivity());
				 getActivity().finish();
				 }else{
				    Intent it=new Intent(getActivity(),PublishActivity.class);
					startActivityForResult(it,Public_ResponCode);
				 }
			}
		});
		// Only removeFirstObjectInAdapter and onAdapterAboutToEmpty do work; the exit and scroll
		// callbacks are left empty.
		cardView.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {

			@Override
			public void removeFirstObjectInAdapter() {
				// The swiped card is dropped from meetData, then the labels show the new top
				// card's counts. If that was the last card, the labels keep the old card's values.
				if (meetData.size() > 0) {
					meetData.remove(0);
					meetAdapter.notifyDataSetChanged();
					if (meetData.size() > 0) {
						meetSupper.setText("赞("
								+ meetData.get(0).getSupperNum() + ")");
						meetComment.setText("评论("+meetData.get(0).getCommentNum()+")");
						if (meetData.get(0).getUserId().equals(userId))
							meetSignup.setText("报名管理");
						else
							meetSignup.setText("报名");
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
			   // initLoad either reads the cache (offline) or calls loadMeetDB, which appends more
			   // cards. The isLoading check skips this while a request is already out.
			   if(!isLoading){
				   initLoad();
			   }
			}

			@Override
			public void onScroll(float scrollProgressPercent) {
			}
		});

		cardView.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
			@Override
			public void onItemClicked(int itemPosition, Object dataObject) {
				if (TextUtils.isEmpty(userId)) {
				 startActivity(new Intent(getActivity(),LoginActivity.class));
				 Utils.getInstance().showTextToast("您还未登录，请登录!",getActivity());
				 getActivity().finish();
				 }else{
					 if (meetData!=null&&meetData.size()>0) {
						Intent intent=new Intent(getActivity(),OfferDetailActivity.class);
						// Unlike the buttons, a tap on a card uses the tapped card's own position
						// and sends it back with the result.
						String id=meetData.get(itemPosition).getId();
						String commentnum=meetData.get(itemPosition).getCommentNum();
						intent.putExtra("id", id);
						intent.putExtra("position", itemPosition);
						intent.putExtra("commentNum", commentnum);
						startActivityForResult(intent,SUPPER_COMMENT_ResponCode);
					}
				 }
			}
			
			
		});

	}
	/**报名**/
	public void getJoin(final String themeId,final String myId,final String createUserId,final String nickName) {
		// Posts a join request for an activity; on success it opens a chat with the activity's
		// creator, otherwise it maps known result codes to toasts.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("activityId",themeId);
		params.addBodyParameter("applyUserId", myId);
		params.addBodyParameter("createUserId", createUserId);
		// getJoin reads the top card here, so meetData must not be empty when it is called;
		// showDialog calls it only from the sign-up path, which checks that.
		final String friendImg = meetData.get(0).getPhoto();
		String url = "http://api.service.example:5006/tutong/app/applyActivity/applyJoinActivity";
		http.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException exception, String message) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getActivity());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					String resultCode=json.getString("resultCode");
					// 10000 means success. 9998, 9999, 20008, 20009 and 20010 each show their own
					// message, and any other code shows nothing.
					if("10000".equals(resultCode)){
						Utils.getInstance().showTextToast("报名成功!", getActivity());
						Intent intent=new Intent(getActivity(),ChatActivity.class);//与某个活动邀约人聊天
						intent.putExtra("friendjid", createUserId);
						intent.putExtra("friendname", nickName);
						// The photo is that of the card on top when the request was sent.
						intent.putExtra("friendimg", friendImg);
						startActivity(intent);
					}else if("9998".equals(resultCode)){
						Utils.getInstance().showTextToast("参数错误!", getActivity());
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast("服务器异常!", getActivity());
					}else if("20008".equals(resultCode)){
						Utils.getInstance().showTextToast("性别不符!", getActivity());
					}else if("20009".equals(resultCode)){
						Utils.getInstance().showTextToast("活动已过期，请选择其他邀约!", getActivity());
					}else if("20010".equals(resultCode)){
						Utils.getInstance().showTextToast("重复报名!", getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**点赞**/
	private void dynamicSupper(final String userid,final String nicename) {
		// The activity id and poster id come from the top card when the request is built, and the
		// liker's id and nickname come from the caller.
		if(meetData.size()>0){
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			params.addBodyParameter("activityId", meetData.get(0).getId());
			params.addBodyParameter("greatePeople", userid);
			params.addBodyParameter("activityUserId", meetData.get(0).getUserId());
			params.addBodyParameter("greateNickName", nicename);
			String url = "http://api.service.example:5006/tutong/app/greate/insertActivityGreateInfo";
			http.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBackChild() {
				
				@Override
				public void onFailure(HttpException exception, String message) {
					Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getActivity());
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo, String content) {
					try {
						JSONObject json=new JSONObject(responseInfo.result);
						String resultCode=json.getString("resultCode");
						LogUtil.i("sameway", "resultCode="+resultCode);
						if("10000".equals(resultCode)){
							Utils.getInstance().showTextToast("点赞成功", getActivity());
							if(meetData.size()>0){
								try {
									// Only the label changes: it shows the top card's stored count
									// plus one, so "5" becomes 赞(6), while the stored count stays
									// the same. A count that is not a number leaves the label as
									// it was.
									meetSupper.setText("赞("+(Integer.parseInt(meetData.get(0).getSupperNum())+1)+")");
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}else if("9999".equals(resultCode)){
							Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getActivity());
						}else if("11999".equals(resultCode)){
							Utils.getInstance().showTextToast("不可重复点赞!", getActivity());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**获取数据**/
	private void loadMeetDB(){
		// Offline calls return without sending and without setting isLoading.
		if(!Utils.getInstance().isNetworkAvailable(getActivity())){
			return;
		}
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// The chosen destination is sent only until a load comes back empty. After that
		// isSearchEnd stays true until the destination changes, and loads go out with an empty
		// destination.
		if(!isSearchEnd){
			params.addBodyParameter("destination",destination);
		}else{
			params.addBodyParameter("destination", "");
		}
		// Together with the page values, the createTime of the last card in meetData goes with the
		// request; with no cards an empty string is sent.
		params.addBodyParameter("currentPageNum",upPageNum+"");
		params.addBodyParameter("pageSize",pageCount+"");
		if(meetData.size()>0){
			params.addBodyParameter("createTime",meetData.get(meetData.size()-1).getCreateTime());
		}else{
			params.addBodyParameter("createTime","");
		}
		String url = "http://api.service.example:5006/tutong/app/activity/queryUpActivity";
		// Set just before sending; both callbacks clear it first, so a parse error in onSuccess
		// still leaves loading possible.
		isLoading=true;
		http.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBackChild() {
			
			@Override
			public void onFailure(HttpException exception, String message) {
				isLoading=false;
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getActivity());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				isLoading=false;
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					// A response with no resultCode becomes an empty code and matches no branch,
					// so nothing changes.
					String resultCode=json.has("resultCode")?json.getString("resultCode"):"";
					LogUtil.i("sameway", "resultCode="+json);
					if("10000".equals(resultCode)){
						// handleData adds the new cards to meetData itself and returns an empty
						// list, so this addAll only keeps the call shape.
						meetData.addAll(handleData(json,true));
						// The size check covers the whole stack, not just this page, so a page
						// with no results after earlier cards still just relabels the current top
						// card.
						if (meetData!=null&&meetData.size()>0) {
							meetAdapter.notifyDataSetChanged();
							meetSupper.setText("赞("+meetData.get(0).getSupperNum()+")");
							meetComment.setText("评论("+meetData.get(0).getCommentNum()+")");
							if(meetData.get(0).getUserId().equals(userId))
							 meetSignup.setText("报名管理");		
							else
							 meetSignup.setText("报名");						
						}else if(!isSearchEnd){
							// 目的地无结果时改为不限目的地再查一次
							isSearchEnd=true;
                            loadMeetDB();
						}
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Caches the result array and turns it into cards. A non-empty array overwrites the meetJson
	 * of the single CacheDB row with userId "-1", creating the row if none exists. An empty array
	 * leaves the cache alone and returns an empty list. The method is synchronized on the
	 * fragment.
	 */
	private synchronized ArrayList<MeetDB> handleData(JSONObject json, boolean isUp)
			throws JSONException {
		ArrayList<MeetDB> list=null;
		JSONArray result=json.getJSONArray("result");
		if(result.length()>0){
    		    List<CacheDB> cacheList = DataSupport.where("userId = ?",
					"-1").limit(1).find(CacheDB.class);
			   if(cacheList!=null&&cacheList.size()>0){
				CacheDB cache=cacheList.get(0);
				cache.setMeetJson(result.toString());
				cache.updateAll("userId = ?", "-1");
			   }else{
				CacheDB cache=new CacheDB();
				cache.setUserId("-1");
				cache.setMeetJson(result.toString());
				cache.save();
			}
			// isUp is passed through; loadMeetDB always passes true, so new cards go to the end of
			// the stack.
			list=getArrayData(result,isUp);
			}else{
				list=new ArrayList<MeetDB>();
			}
		return list;
	}
	
	/**
	 * Builds a MeetDB for each JSON object and stores an empty string for any missing key, so
	 * later code can call equals and setText on the fields.
	 */
	private ArrayList<MeetDB> getArrayData(JSONArray result,boolean isUp) throws JSONException{
		ArrayList<MeetDB> list=new ArrayList<MeetDB>();
		if(result!=null&&result.length()>0){
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj=result.getJSONObject(i);
				MeetDB meet=new MeetDB();
				meet.setUserId(obj.has("userId")?obj.getString("userId"):"");
				meet.setNiceName(obj.has("nickName")?obj.getString("nickName"):"");
				meet.setAge(obj.has("birthday")?obj.getString("birthday"):"");
				meet.setSex(obj.has("sex")?obj.getString("sex"):"");
				meet.setPhoto(obj.has("headIcon")?obj.getString("headIcon"):"");
				meet.setArea(obj.has("targetArea")?obj.getString("targetArea"):"");
				
				meet.setAddress(obj.has("address")?obj.getString("address"):"");
				meet.setId(obj.has("id")?obj.getString("id"):"");
				meet.setTheme(obj.has("topic")?obj.getString("topic"):"");
				meet.setPeople(obj.has("inviterSex")?obj.getString("inviterSex"):"");
				
				meet.setSupperNum(obj.has("greateNumber")?obj.getString("greateNumber"):"");
				meet.setTime(obj.has("beginTime")?obj.getString("beginTime"):"");
				meet.setCommentNum(obj.has("commentNumber")?obj.getString("commentNumber"):"");
				meet.setCost(obj.has("payType")?obj.getString("payType"):"");
			    meet.setCreateTime(obj.has("createTime")?obj.getString("createTime"):"");
			    meet.setIsGreate(obj.has("isgreate")?obj.getString("isgreate"):"");
			    if(list.size()>0){
			    	int card=list.get(list.size()-1).getMeetCardType();
			    	// Card types run 1, 2, 3, then back to 1, each based on the type of the last
			    	// element of list.
			    	meet.setMeetCardType(card==3?1:card+1);
			    }else{
			    	meet.setMeetCardType(1);
			    }	    
				// 直接放入 meetData，返回的 list 保持为空
				if(isUp){
				 meetData.add(meet);
				}else{
				 meetData.add(0, meet);
				}
			}
		}
		return list;
	}
	
	/**
	 * Fades in an image only the first time its URI finishes loading; the URI list is static and
	 * synchronized, so it is shared by all instances and threads for the life of the process.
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
					// 500 ms fade on the already-set bitmap; later loads of the same URI appear
					// without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**注册广播接收者**/
	private void initReceiver(){
		// The null check keeps a repeated onActivityCreated from registering a second receiver.
		if(refMsgReceiver!=null){
			return;
		}
		refMsgReceiver=new RefMsgReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.lanvotia.sameway.action.PASS_FRAGMEN_TREFMSGATION");
		filter.addAction("com.lanvotia.sameway.action.UPDATE_DESTINATION_ATION");
		getActivity().registerReceiver(refMsgReceiver, filter);
	}
	
	/**
	 * Handles the two actions registered in initReceiver. The refresh action always clears and
	 * reloads; the destination action reloads only when the stored target area really changed.
	 */
	class RefMsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
		 if("com.lanvotia.sameway.action.PASS_FRAGMEN_TREFMSGATION".equals(intent.getAction())){
			// The refresh path leaves isSearchEnd as it is, so after a fallback the reload still
			// sends an empty destination.
			meetData.clear();
		    upPageNum=1;
			loadMeetDB();
		 }
		 /**目的地发生变化**/
		 else if("com.lanvotia.sameway.action.UPDATE_DESTINATION_ATION".equals(intent.getAction())){
			String temp=destination;
			destination=UserConfig.getInstance(getActivity()).getTargetArea();
			// destination has already been overwritten here, so an empty new area is kept for
			// later loads but starts no reload now.
			if(TextUtils.isEmpty(destination)) return;
			if(!destination.equals(temp)){
			 // A new destination restarts the search: the fallback flag is cleared, the stack
			 // emptied and the first page loaded again.
			 isSearchEnd=false;
			 meetData.clear();
		     upPageNum=1;
			 loadMeetDB();
			}
		 }
		}	
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Balances the register in initReceiver on the same activity.
    	getActivity().unregisterReceiver(refMsgReceiver);
    };
    
    /**
     * Asks the server whether the account has a bound phone and opens the matching dialog: 20011
     * opens the join confirmation and 20012 opens the bind-phone prompt, while 9998 and 9999 show
     * error toasts.
     */
    private void checkIsBindPhone(){
    	HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("accountId", userId);
		String url = "http://api.service.example:5006/tutong/app/userAccount/checkIsBindPhone";
		http.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBackChild() {
			
			@Override
			public void onFailure(HttpException exception, String message) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getActivity());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "判断手机是否绑定json="+json);
					String resultCode=json.getString("resultCode");
					if("9998".equals(resultCode)){
						Utils.getInstance().showTextToast("参数错误!", getActivity());
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast("服务器异常!", getActivity());
					}else if("20011".equals(resultCode)){
						showDialog(2);
					}else if("20012".equals(resultCode)){
						showDialog(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }
    
    /**
	 * 报名确认（type 2）或绑定手机提示（type 3）对话框
	 */
	private void showDialog(final int type) {
		// The dialog uses the customdialog layout. Its message depends on type, and any type other
		// than 2 or 3 keeps the layout's own text.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.customdialog, null);
		TextView message=(TextView) view.findViewById(R.id.message);
		if(type==2){
		 message.setText("如果被选为邀约对象，您的手机号码将显示给对方？");
		}else if(type==3){
		 message.setText("需绑定手机号码后才可进行此操作，确定绑定手机号码？");
		}
		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		Button query = (Button) view.findViewById(R.id.confirm_btn);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Type 2 joins the top card's activity as the current user; type 3 opens phone
				// binding. Either way the dialog then closes.
				if(type==2){
				getJoin(meetData.get(0).getId(), userId, meetData.get(0).getUserId(), meetData.get(0).getNiceName());
				}else if(type==3){
				 Intent intent=new Intent(getActivity(),BandPhoneActivity.class);
				 startActivity(intent);
				}
				dialog.cancel();
			}
		});
		dialog.setView(view);
		// The dialog is new on every call, so this check passes each time and it is always shown.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	// Detail results carry either isDelete or the updated like and comment counts for the card
    	// at the returned position.
    	switch (requestCode) {
		case SUPPER_COMMENT_ResponCode:
			if(intent!=null){
				int position=intent.getIntExtra("position", -1);
				String suppernum=intent.getStringExtra("suppernum");
				String commentnum=intent.getStringExtra("commentnum");
				boolean isDelete=intent.getBooleanExtra("isDelete", false);
				if(isDelete){
					// A deletion always removes the top card, whatever position came back.
					meetData.remove(0);
					meetAdapter.notifyDataSetChanged();
				}else{
				// The buttons show the returned counts, and the card at the returned position
				// stores them as strings. Removing and re-adding it at the same index keeps the
				// stack order.
				meetSupper.setText("赞("+suppernum+")");
				meetComment.setText("评论("+commentnum+")");
				final MeetDB meet=meetData.get(position);
				meet.setSupperNum(suppernum+"");
				meet.setCommentNum(commentnum+"");
				meetData.remove(position);
				meetData.add(position,meet);
				}
			}
			break;
		case Public_ResponCode://发布活动返回码
			LogUtil.i("sameway", "发布回调函数");
			if(intent!=null){
				// Publishing only refreshes the adapter from the current meetData, with no new
				// request, and only when a result intent came back.
				meetAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
    	
    }
}
