/*
 * Shows a paged feed of friends' activity invitations in a swipe-to-refresh list that loads more
 * rows at its end, and lets the user open, comment on, join, collect, share or delete each
 * invitation. The first time the fragment becomes visible it fills the list from a per-user JSON
 * cache stored with LitePal, then asks the server for fresh data. Every page fetch is followed by
 * a second request that merges live counts and states into the rows and drops deleted ones. The
 * shared data list backs the adapter, while the isLoad flag, the isLastRow marker and the
 * dycPostion index carry state between the asynchronous xUtils callbacks. Broadcasts from other
 * screens clear, filter or patch the list, and the detail screen reports row changes back through
 * onActivityResult.
 */
package com.lanvotia.sameway.activity.friendsCircle.friend;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.friendsCircle.Fragment1;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.message.conversation.ApplyManagerActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.BandPhoneActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.PersonalHomePageMainActivity;
import com.lanvotia.sameway.activity.square.invite.InviteInfoActivity;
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
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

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
 * Fragment that serves as refresh listener, load-more listener and scroll-to-top target for its
 * host; onCreateView runs before onActivityCreated, so the list and swipe container already exist
 * when initData attaches the adapter and listeners to them.
 */
public class InviteFriendFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.LoadMoreListener,Fragment1.FragmentScrollTop {
	private LoadMoreListView messageList;
	/**
	 * Rows shown by the adapter; network callbacks, broadcasts and the result handler all edit
	 * this one list in place and then notify the adapter, so any new code that changes it must
	 * also notify.
	 */
	private ArrayList<Dynamic_info> data = new ArrayList<Dynamic_info>();
	CommonAdapter<Dynamic_info> adapter;
	int index = -1;
	private RefMsgReceiver refMsgReceiver;
	int operateType;
	private Handler mHandler;
	
	private String destination;
	private DisplayMetrics dm; // 屏幕分辨
	private DisplayImageOptions options;
	protected final int SUPPER_COMMENT_TAG_FRI = 9998;
	
	String userName;
	String headIcon;
	private String myId; 
	private String myName; 
 	/**
 	 * Public filters; an empty value means the parameter is left out of the list queries.
 	 */
 	public String selectSender = "";
	TextView commemtNum;
	private ArrayList<String> GridData = new ArrayList<String>();
	CommonAdapter<String> GridAdapter;
	/**
	 * One shared listener instance, so fade-in tracking spans every row and image.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private Date curDate = new Date();
	/**
	 * Page number sent with both list queries; it stays at 1 here, and older rows are reached
	 * through the currentTime cursor instead.
	 */
	private int downPageNum = 1;
	private final int pageCount = 10;
	/**
	 * Set once the first visible pass has loaded the cache and fired the initial fetch, so later
	 * visibility changes do not reload.
	 */
	protected boolean isInit = false;
	
	/**
	 * Busy flag: while true, downLoadMoreDynamic returns at once; during the first visible pass it
	 * also makes upLoadMoreDynamic omit the time cursor and replace the list instead of appending.
	 */
	private boolean isLoad = false;
	
	/**
	 * Request code for the detail screen; onActivityResult matches it before reading the returned
	 * row changes.
	 */
	private final int SUPPER_COMMENT_ResponCode = 10000;
	
	protected PopupWindow popupWindow;
	/**
	 * Left-hand icons for the popup button; initData gives them bounds because
	 * setCompoundDrawables draws with the drawable's own bounds and shows nothing without them.
	 */
	protected Drawable mDrawableFavourite = null;
	protected Drawable mDrawableShare = null;
	protected Drawable mDrawableDelete = null;
	protected Drawable mDrawableFavouriteTrue = null;
	private RelativeLayout.LayoutParams itemParams = null;
	
	private ImageView icon;
	/**
	 * Written from the server's expand field in handleRefData, or set to "0" when a load-more page
	 * comes back empty.
	 */
	private String isLastRow = "1";//最后一行标识	"1" 尚未加载所有数据 "0" 所有数据加载完成
	
	protected SwipeRefreshLayout invite_swipe_container;
	/**
	 * Bound to the thread that constructed the fragment; onRefresh messages it after its delay so
	 * the reload and the spinner stop run here and not on the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			downLoadMoreDynamic();
			invite_swipe_container.setRefreshing(false);
		};
	};
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			myId = UserConfig.getInstance(getActivity()).getUserId();
			if (!isInit) {
				// The cached string is the raw result array that handleData stored, so
				// getArrayData parses it the same way as a fresh reply; an unparsable cache is
				// only logged.
				List<CacheDB> cacheList = DataSupport.where("userId = ?", myId).find(CacheDB.class);
				if(cacheList!=null&&cacheList.size()>0){
					CacheDB cache = cacheList.get(0);
					if(cache.getFriendMeetJson()!=null){
						try {
							JSONArray array = new JSONArray((cache.getFriendMeetJson()));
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
				// Besides blocking pulls, this makes upLoadMoreDynamic skip the time cursor and
				// replace the cached rows with the fresh page.
				isLoad = true;//防止调多次上下拉
				upLoadMoreDynamic();
		        isInit = true;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_dynamic_info1, container, false);
		initView(view);
		return view;
	}

	/**
	 * Finds the list, swipe container and scroll-top button; the button is shown once the list
	 * reports a scroll value above 3 and hidden otherwise, and a tap jumps to the first row.
	 */
	protected void initView(View view) {
		messageList = (LoadMoreListView) view.findViewById(R.id.message_list1);
		icon = (ImageView)view.findViewById(R.id.iv);
		invite_swipe_container =  (SwipeRefreshLayout) view.findViewById(R.id.invite_swipe_container);
		invite_swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		final ImageView imgScrollTop = (ImageView) view.findViewById(R.id.id_img_invite_scroll_top);
		if (messageList != null) {
			messageList.setHandleScrollTop(new LoadMoreListView.HandleScrollTop() {
				
				@Override
				public void handleScrollTop(int top) {
					// Example: a reported value of 4 shows the button, 3 or less hides it as
					// INVISIBLE, which keeps its layout space; the visibility checks avoid
					// redundant calls on every scroll callback.
					if (top > 3) {
						if (imgScrollTop.getVisibility() != View.VISIBLE) {
							imgScrollTop.setVisibility(View.VISIBLE);
						}
					} else {
						if (imgScrollTop.getVisibility() != View.INVISIBLE) {
							imgScrollTop.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
		}
		imgScrollTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (messageList != null) {
					messageList.setSelection(0);
				}
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver registered here is paired with the unregister in onDestroyView, which tears
		// it down with the view.
		initReceiver();
		initData();
	}
	
	@Override
	public void onDestroyView() {
		// The null check and reset make a repeated call harmless and keep registration and
		// unregistration one to one.
		if (refMsgReceiver != null) {
			getActivity().unregisterReceiver(refMsgReceiver);
			refMsgReceiver = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Loads drawables and user settings, builds the image options and the row adapter, and wires
	 * paging and refresh callbacks; it depends on initView having found the views first.
	 */
	protected void initData() {
		dm = getResources().getDisplayMetrics();
		mDrawableFavourite = getResources().getDrawable(R.drawable.icon24);
		mDrawableFavourite.setBounds(0, 0, mDrawableFavourite.getMinimumWidth(), mDrawableFavourite.getMinimumHeight());
		mDrawableShare = getResources().getDrawable(R.drawable.icon25);
		mDrawableShare.setBounds(0, 0, mDrawableShare.getMinimumWidth(), mDrawableShare.getMinimumHeight());
		mDrawableDelete = getActivity().getResources().getDrawable(R.drawable.ico_del);
		mDrawableDelete.setBounds(0, 0, mDrawableDelete.getMinimumWidth(), mDrawableDelete.getMinimumHeight());
		mDrawableFavouriteTrue = getActivity().getResources().getDrawable(R.drawable.icon34_2);
		mDrawableFavouriteTrue.setBounds(0, 0, mDrawableFavouriteTrue.getMinimumWidth(), mDrawableFavouriteTrue.getMinimumHeight());
		mHandler = new Handler();
		
		myId = UserConfig.getInstance(getActivity()).getUserId();
		myName = UserConfig.getInstance(getActivity()).getNickName();
		destination = UserConfig.getInstance(getActivity()).getTargetArea();
		
		// Every image shows the ic_error drawable while loading, for an empty URI and on failure;
		// images are cached on disk and rotated per their EXIF data.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_error)
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		
		// Binds one invitation row per call. Rows are recycled by the list, so values are set on
		// every bind rather than once; userName and headIcon are fields reused as scratch for the
		// row being bound.
		adapter = new CommonAdapter<Dynamic_info>(getActivity(), data, R.layout.item_inv_info) {
			
			@Override
			public void convert(ViewHolder helper, final Dynamic_info item,
					final int position) {
				RelativeLayout rlmain = helper.getView(R.id.rlmain);
				RoundImageView headphoto = helper.getView(R.id.inv_photo);
				TextView nicName = helper.getView(R.id.inv_nickname);
				TextView level = helper.getView(R.id.inv_level);
				final TextView model = helper.getView(R.id.inv_model);
				final TextView view = helper.getView(R.id.tv_order);
				final ImageView picter = helper.getView(R.id.iv_picter);
				final ImageView usersex = helper.getView(R.id.inv_sex);
				RelativeLayout rl_picter = helper.getView(R.id.rl_picter);
				gridview = helper.getView(R.id.gridview);
				TextView title = helper.getView(R.id.inv_title);
				final TextView address = helper.getView(R.id.inv_address);
				TextView time = helper.getView(R.id.inv_time);
				TextView invitesex = helper.getView(R.id.inv_invitesex);
				TextView pay = helper.getView(R.id.inv_pay);
				TextView joinNum = helper.getView(R.id.inv_joinNum);
				final LinearLayout ll_join = helper.getView(R.id.ll_join);
				final ImageView iv_join = helper.getView(R.id.iv_join);
				final TextView join = helper.getView(R.id.inv_join);
				LinearLayout ll_comment = helper.getView(R.id.ll_comment);
				final ImageView view1 = helper.getView(R.id.inv_comment);
				TextView commemtNum = helper.getView(R.id.inv_commentrnum);
				ImageView save = helper.getView(R.id.inv_icon);
				
				// Any sex value other than "M", including an empty one, shows the female icon.
				if ("M".equals(item.getSex())) {
					usersex.setImageResource(R.drawable.boy_icon28);
				} else {
					usersex.setImageResource(R.drawable.girl_icon29);
				}
				
				// Own invitations take the current profile name and photo from UserConfig and show
				// the apply-management label and icon; other rows use the poster's data and an
				// icon picked by applyState.
				if(item.getUserId().equals(myId)){
					userName = UserConfig.getInstance(getActivity()).getNickName();
					headIcon = UserConfig.getInstance(getActivity()).getUserPhotoUrl();
					join.setText("报名管理");
					iv_join.setBackgroundResource(R.drawable.icon_apply_manage);
				}else{
					userName = item.getNickname();
					headIcon = item.getHeadphoto();
					join.setText("报名");
					if("1".equals(item.getApplyState())){
						//尚未报名
						iv_join.setBackgroundResource(R.drawable.icon38);
					} else if ("0".equals(item.getApplyState())) {
						//已经报名
						iv_join.setBackgroundResource(R.drawable.icon38_red);
					}
				}
				
				// A full http URL loads as is; a bare file name is prefixed with the resource
				// host's narrow-image path; an empty value shows the dabai placeholder.
				if(!TextUtils.isEmpty(headIcon)){
					if (headIcon.startsWith("http")) {
						ImageLoader.getInstance().displayImage(headIcon, headphoto, options,
								animateFirstListener);
					}else {
						ImageLoader.getInstance().displayImage("http://res.tripapp.example:5007/tt/img/narrow_"+headIcon, headphoto, options,
								animateFirstListener);
					}
				}else{
					headphoto.setImageResource(R.drawable.dabai);
				}
				
				headphoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), PersonalHomePageMainActivity.class);
						intent.putExtra("friendId", item.getUserId());
						startActivity(intent);
					}
				});
				
				nicName.setText(userName);
				level.setText("Lv."+item.getLevel());
				title.setText(item.getTitle());
				time.setText(DataUtil.formatTime1(item.getDate()));
				address.setText(item.getTargetArea()+item.getAddrss());
				
				// Only the first name in the comma-separated list is shown, e.g. "a.jpg,b.jpg"
				// displays a.jpg, and bare names get the full-size image path, not the narrow one;
				// the picture block is hidden when the field is empty.
				String imageCollection = item.getPicter();
				GridData.clear();
				if (!TextUtils.isEmpty(imageCollection)) {
					rl_picter.setVisibility(View.VISIBLE);
					String  []img = imageCollection.split(",");
				    if (img[0].startsWith("http")) {
						ImageLoader.getInstance().displayImage(img[0], picter, options,
								animateFirstListener);
					}else {
						ImageLoader.getInstance().displayImage("http://res.tripapp.example:5007/tt/img/"+img[0], picter, options,
								animateFirstListener);
					}
				} else {
					rl_picter.setVisibility(View.GONE);
				}
				
				String medal = item.getMedal();
				// Medal "0" or empty hides the badge; codes 1 to 4 each select one of four title
				// labels.
				if(!"0".equals(medal)&&!"".equals(medal)){
					model.setVisibility(View.VISIBLE);
					if("1".equals(medal)){
						model.setText("空姐");
					}else if("2".equals(medal)){
						model.setText("空少");
					}else if("3".equals(medal)){
						model.setText("机长");
					}else if("4".equals(medal)){
						model.setText("副机长");
					}
				}else{
					model.setVisibility(View.GONE);
				}
				
				// "M" and "F" give the men-only and women-only labels; any other value reads as
				// unrestricted.
				String inviteSex = item.getInviterSex();
				if("M".equals(inviteSex)){
					invitesex.setText("限男生");
				}else if("F".equals(inviteSex)){
					invitesex.setText("限女生");
				}else{
					invitesex.setText("不限");
				}
				
				// Pay type "1" is split bill and "2" host pays, the same codes as selectTreat.
				String payType = item.getPayType();
				if("1".equals(payType)){
					pay.setText("费用AA");
				}else if("2".equals(payType)){
					pay.setText("主人付款");
				}
				
				// Counts are server strings concatenated as is, so an empty count shows only the
				// suffix.
				joinNum.setText(item.getJoinNum()+"人已预约");
				commemtNum.setText(item.getCommentNum()+"");
				
				// Opening details needs a logged-in user: with no user id the login screen starts
				// and the host activity finishes. The row position is sent so onActivityResult can
				// update the same row later.
				rlmain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(TextUtils.isEmpty(myId)){
							startActivity(new Intent(getActivity(),LoginActivity.class));
							Utils.getInstance().showTextToast("您还未登录，请登录!", getActivity());
							getActivity().finish();
						}else{
							Intent intent = new Intent(getActivity(),
									InviteInfoActivity.class);
							intent.putExtra("position", position);
							intent.putExtra("id", item.getId());
							intent.putExtra("userId", item.getUserId());
							intent.putExtra("dynamicInfo", item);
							intent.putExtra("isComment", false);// 不弹键盘输入
							startActivityForResult(intent, SUPPER_COMMENT_ResponCode);
						}
					}
				});
				
				// Same launch as the row click but with isComment true; this path has no login
				// check.
				ll_comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(),
								InviteInfoActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("id", item.getId());
						intent.putExtra("userId", item.getUserId());
						intent.putExtra("dynamicInfo", item);
						intent.putExtra("isComment", true);// 弹出键盘输入
						startActivityForResult(intent, SUPPER_COMMENT_ResponCode);
					}
				});
				
				// The row index is stored in dycPostion before the popup opens, because the delete
				// and collect callbacks later read that field to find the row to change.
				save.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dycPostion = position;
						showPopUp(v,item.getId(),item.getTitle(),"http://res.tripapp.example:5007/tt/img/"+item.getHeadphoto(),item.getUserId(),item.getIsCollect());	
					}
				});
				
				//报名
				ll_join.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						// Owners go to the applicant manager for this invitation; others are
						// blocked when applyState is "0", and otherwise need a bound phone number
						// before getJoin is sent, else showDialog asks them to bind one.
						if(item.getUserId().equals(myId)){
							//管理报名
							Intent intent = new Intent(getActivity(),ApplyManagerActivity.class);
							intent.putExtra("themeId", item.getId());
							startActivity(intent);
						}else{
							if("0".equals(item.getApplyState())){
								Utils.getInstance().showTextToast("不可重复报名!", getActivity());
							}else{
								
								String phone = UserConfig.getInstance(getActivity()).getUserPhone();
								if(!TextUtils.isEmpty(phone)){
									getJoin(item.getId(), item.getUserId(), item.getNickname(), item.getHeadphoto(), position,ll_join);
								}else {
									showDialog();
								}
							}
						}
					}
				});
				
			}
		};
		
		// The value 10 matches the pageSize parameter sent by both list queries.
		messageList.setPageSize(10);
		messageList.setLoadMoreAdapter(adapter);
		// Refresh and load-more listeners are attached only after the adapter is set on the list.
		invite_swipe_container.setOnRefreshListener(this);
		messageList.setLoadMoreListener(this);
	}
	
	/**
	 * Builds an AlertDialog from the customdialog layout asking the user to bind a phone number;
	 * confirm opens BandPhoneActivity, and both buttons close the dialog.
	 */
	private void showDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.customdialog, null);
		TextView textView = (TextView) view.findViewById(R.id.message);
		textView.setText("需绑定手机号码后才可进行此操作，确定绑定手机号码？");
		Button cancle = (Button) view.findViewById(R.id.cancel_btn);
		Button part = (Button) view.findViewById(R.id.confirm_btn);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		part.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),BandPhoneActivity.class);
				startActivity(intent);
				dialog.cancel();
			}
		});
		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	
	/**
	 * Builds a small popup at runtime: a left button that deletes the invitation for its owner or
	 * toggles collection for others, a 1-pixel black divider, and a share button. collectState "0"
	 * means already collected, so that state shows the filled icon and the cancel label.
	 */
	protected void showPopUp(View v,final String dycid,final String shareContent,final String imageUrl,final String userId,final String collectState) {
		int padding = Utils.getInstance().dp2px(10, getActivity());
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setBackgroundResource(R.drawable.corner_pop_dkgray);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(0, padding, 0, padding);
		
		TextView favourite = new TextView(getActivity());
		favourite.setGravity(Gravity.CENTER);
		if(userId.equals(UserConfig.getInstance(getActivity()).getUserId())){
			favourite.setCompoundDrawables(mDrawableDelete, null, null, null);
			favourite.setText("删除");
		}else{
			if("0".equals(collectState)){
				favourite.setCompoundDrawables(mDrawableFavouriteTrue, null, null, null);
				favourite.setText("取消");
			}else{
				favourite.setCompoundDrawables(mDrawableFavourite, null, null, null);
				favourite.setText("收藏");
			}
		}

		favourite.setLayoutParams(new ViewGroup.LayoutParams(Utils.getInstance().dp2px(75, getActivity()), Utils.getInstance().dp2px(45, getActivity())));
		favourite.setPadding(padding, 0, padding, 0);
		favourite.setTextColor(Color.WHITE);
		favourite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Owners confirm deletion in a CustomDialog before dynamicDelete runs; for other
				// users invCollect runs in both states and its result code decides whether the row
				// becomes collected or uncollected. The popup closes at once while any request is
				// pending.
				if(userId.equals(UserConfig.getInstance(getActivity()).getUserId())){
					CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
					builder.setTitle("提示");
					builder.setMessage("确定要删除该动态吗？");
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dynamicDelete(dycid);
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("放弃",new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}else{
					if("0".equals(collectState)){
						invCollect(dycid);
					}else{
						invCollect(dycid);
					}
				}
				popupWindow.dismiss();
			}
		});
		layout.addView(favourite);
		View view = new View(getActivity());
		view.setBackgroundColor(Color.BLACK);
		view.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(view);
		
		TextView share = new TextView(getActivity());
		share.setGravity(Gravity.CENTER);
		share.setCompoundDrawables(mDrawableShare, null, null, null);
		share.setLayoutParams(new ViewGroup.LayoutParams(Utils.getInstance().dp2px(75, getActivity()), Utils.getInstance().dp2px(45, getActivity())));
		share.setPadding(padding, 0, padding, 0);
		share.setText("分享");
		share.setTextColor(Color.WHITE);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares as type "2", the invitation share page, with the title as text and the
				// poster's photo path as image.
				invShare(dycid,"2",shareContent,imageUrl);
				popupWindow.dismiss();
			}
		});
		layout.addView(share);
		
		// The popup is 160 by 40 dp; being focusable and outside-touchable with a background
		// drawable lets a tap outside it dismiss it.
		popupWindow = new PopupWindow(layout, Utils.getInstance().dp2px(160, getActivity()), Utils.getInstance().dp2px(40, getActivity()));
		popupWindow.setAnimationStyle(R.style.MyPopupAnimation);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		ViewGroup parent = (ViewGroup) v.getParent();
		// The x position ignores the anchor's screen x and uses two thirds of the grandparent's
		// width, divided first. Example: width 900 gives 600; with a 60 px anchor and a 320 px
		// popup the left edge is 600 + 30 - 160 = 470, and y is the anchor's top minus the popup
		// height, so the popup sits just above it.
		location[0] = ((ViewGroup)parent.getParent()).getWidth()/3*2;
		int x = location[0];
		int y = location[1];
		int popupWidth = popupWindow.getWidth();
		int popupHeight = popupWindow.getHeight();
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x + v.getWidth()/2 - popupWidth/2, y - popupHeight);
	}
	/**
	 * Index of the row whose popup was opened last; set by the row's save click and read by
	 * dynamicDelete and invCollect when their replies arrive.
	 */
	private int dycPostion;
	/**
	 * Posts the invitation id for deletion; code 10000 removes the row at dycPostion and redraws,
	 * 9998 and 9999 show their toasts, and an unparsable reply is only logged.
	 */
	private void dynamicDelete(final String dycId){
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", dycId);
		String url = "http://api.tripapp.example:5006/tripapp/app/activity/deleteActivityInfo?";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getActivity());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "json=" + json);
					String resultCode = json.getString("resultCode");
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("删除成功!", getActivity());
						// Removal goes by dycPostion, so that index must still point at this row
						// when the reply arrives.
						data.remove(dycPostion);
						adapter.notifyDataSetChanged();
					} else if ("9998".equals(resultCode)) {

						Utils.getInstance().showTextToast("参数错误!", getActivity());
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast("服务器异常!", getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private int upPageNum = 1;
	/**
	 * Full reload: clears the rows first, then runs the pull-down query, which does nothing while
	 * another load holds isLoad.
	 */
	public void refDynamic(){
		data.clear();
		downLoadMoreDynamic();
	} 
	
	/**
	 * Pull-down reload of the newest page, skipped while isLoad is set. It sends the user id and
	 * the set filters, with selectCity as destination. A non-empty successful page replaces data
	 * and reopens load-more when isLastRow is "0"; afterwards, and also on network failure, the
	 * flag is cleared and refDynamicData refreshes the counts of all rows.
	 */
	private synchronized void downLoadMoreDynamic() {
		if(!isLoad){
			curDate = new Date();
			isLoad = true;
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			params.addBodyParameter("currentUserId", myId);
			if (!TextUtils.isEmpty(selectCity)) {
				params.addBodyParameter("destination", selectCity);
			}
			params.addBodyParameter("currentPageNum", downPageNum+"");
			params.addBodyParameter("pageSize", "10");
			if(!TextUtils.isEmpty(selectTreat)){
				params.addBodyParameter("payType", selectTreat);
			}
			if(!TextUtils.isEmpty(selectSender)){
				params.addBodyParameter("sex", selectSender);	
			}
			if(!TextUtils.isEmpty(selectImage)){
				params.addBodyParameter("imageCollection", selectImage);	
			}
			String url = "http://api.tripapp.example:5006/tripapp/app/activity/queryAllActivityDownOfFriend";
			http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBackChild() {

				@Override
				public void onFailure(HttpException error, String msg) {
					isLoad = false;
					// Even when the list query fails, the current rows still get fresh counts and
					// states.
					refDynamicData(data,true);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo,
						String content) {
					JSONObject json;
					try {
						json = new JSONObject(responseInfo.result);
						String resultCode = json.getString("resultCode");
						LogUtil.i("sameway", "resultCode=" + resultCode);
						LogUtil.i("sameway", "好友邀约下拉：json=" + json);
						if ("10000".equals(resultCode)) {
							// With isUp false, handleData also writes this page into the cache
							// whenever it is non-empty.
							ArrayList<Dynamic_info> dnclist = handleData(json,false);
							LogUtil.i("sameway", "好友邀约下拉：dnclist=" + dnclist);
							if(dnclist!=null&&dnclist.size()>0){
								data.clear();
								// Inserting at index 0 into the just-cleared list is the same as
								// appending the page.
								data.addAll(0,dnclist);
								if (isLastRow.equals("0")) {
									messageList.loadMoreStart();//设置还可以上拉
								}
							}
							
							adapter.notifyDataSetChanged();
						} else if ("9999".equals(resultCode)) {
							Utils.getInstance().showTextToast(
									getString(R.string.tip_server_fail),
									getActivity());
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
					isLoad = false;
					refDynamicData(data,true);
				}
			});
		}
	}
	
	/**
	 * Loads older rows for the list's load-more callback and also serves the first visible pass. A
	 * non-empty page goes through refDynamicData, an empty one sets isLastRow to "0" and ends
	 * load-more, and other result codes report a failure to the list; isLoad is reset in finally
	 * even when parsing fails.
	 */
	private void upLoadMoreDynamic() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentUserId", myId);
		if (!TextUtils.isEmpty(destination)) {
			params.addBodyParameter("destination", destination);
		}
		if(data.size()>0){
			if (!isLoad) {
				// The last row's createTime becomes the currentTime cursor only when rows exist
				// and no load is marked busy; e.g. an empty list or the first visible pass sends
				// no cursor.
				params.addBodyParameter("currentTime", data.get(data.size()-1).getTime());
			}
		}
		params.addBodyParameter("currentPageNum", downPageNum+"");
		params.addBodyParameter("pageSize", "10");
		if (!TextUtils.isEmpty(selectCity)) {
			// Here selectCity goes in address, while the user's target area is sent as
			// destination.
			params.addBodyParameter("address", selectCity);
		}
		if(!TextUtils.isEmpty(selectTreat)){
			params.addBodyParameter("payType", selectTreat);
		}
		if(!TextUtils.isEmpty(selectSender)){
			params.addBodyParameter("sex", selectSender);	
		}
		if(!TextUtils.isEmpty(selectImage)){
			params.addBodyParameter("imageCollection", selectImage);	
		}
		String url = "http://api.tripapp.example:5006/tripapp/app/activity/queryAllActivityOfFriend";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String msg) {
				isLoad = false;
				messageList.loadMoreFail();//加载失败
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String content) {
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "上拉：json=" + json);
					if ("10000".equals(resultCode)) {
						ArrayList<Dynamic_info> dnclist = handleData(json,true);
						if(dnclist!=null&&dnclist.size()>0){
							// isLoad true, as set by the first visible pass or by a pull-down in
							// flight, makes this page replace all rows; otherwise it is appended.
							if(isLoad){
								refDynamicData(dnclist,true);
							} else {
								refDynamicData(dnclist,false);
							}
							isLoad = false;
						} else {
							isLastRow = "0";
							messageList.loadMoreEnd();//没有更多
						}
					}  else if ("9999".equals(resultCode)) {
						messageList.loadMoreFail();//加载失败
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),
								getActivity());
					} else {
						messageList.loadMoreFail();//加载失败
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					isLoad = false;
				}
			}
		});
	}
	
	/**
	 * Second step of every load: sends the ids of list with the user id, lets handleRefData copy
	 * the returned counts and states into those same objects and drop deleted ones. isAll true
	 * replaces data with the result; false appends it and sets load-more from isLastRow, which
	 * handleRefData has just updated. With isAll true, failures only show toasts and leave the
	 * load-more state alone.
	 */
	private synchronized void refDynamicData(final ArrayList<Dynamic_info> list,final boolean isAll){
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// An empty list gives an empty string, and the activityId parameter is then left out.
		String actIds = getDycActivityIds(list);
		System.out.println("actIds="+actIds);
		if (actIds.length() > 0) {
			params.addBodyParameter("activityId", actIds);
		}
		if (!TextUtils.isEmpty(myId)) {
			params.addBodyParameter("userId", myId);
		}
		String url = "http://api.tripapp.example:5006/tripapp/app/dynamic/queryGreatAndCommentByDynamicId";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getActivity());
				if (!isAll) {
					messageList.loadMoreFail();//加载失败
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String content) {
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCodeR=" + json);
					if ("10000".equals(resultCode)) {
						ArrayList<Dynamic_info> dnclist = handleRefData(json,list);
						if(dnclist!=null&&dnclist.size()>0){
							if (isAll) {
								// The list returned by handleRefData is new, so clearing data here
								// does not empty it even when data itself was passed in as list.
								data.clear();
								data.addAll(dnclist);
								adapter.notifyDataSetChanged();
							}else {
								data.addAll(dnclist);
								adapter.notifyDataSetChanged();
								if (isLastRow.equals("1")) {
									messageList.loadMoreStart();//设置还可以上拉
								} else {
									messageList.loadMoreEnd();//没有更多
								}
							}
						} else {
							// Also reached when every row was filtered out as deleted, which ends
							// load-more even after a full reload.
							messageList.loadMoreEnd();//没有更多
						}
						
					}else if ("9999".equals(resultCode)) {
						if (!isAll) {
							messageList.loadMoreFail();//加载失败
						}
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),
								getActivity());
					} else {
						if (!isAll) {
							messageList.loadMoreFail();//加载失败
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Reads result.activityList, where a missing key yields an empty object or no list, stores
	 * expand in isLastRow, and builds partial rows keyed by dynamicId. Each row of listData with a
	 * matching id gets its comment, great and join counts, delete state, great state and apply
	 * state copied in place; unmatched rows stay unchanged, and rows whose state is "Y" are left
	 * out of the returned list.
	 */
	private ArrayList<Dynamic_info> handleRefData(JSONObject json,ArrayList<Dynamic_info> listData) throws JSONException {
		ArrayList<Dynamic_info> list = new ArrayList<Dynamic_info>();
		Dynamic_info dyc;
		
		JSONObject result;
		if(json.has("result")){
			
			result = json.getJSONObject("result");
		}else{
			result = new JSONObject();
		}
		
		JSONArray resultActivity;
		if(result!=null){
			resultActivity = result.has("activityList")?result.getJSONArray("activityList"):null;
		}else{
			resultActivity = null;
		}

		// A missing expand makes isLastRow empty, which equals neither "0" nor "1".
		isLastRow = json.has("expand")?json.getString("expand"):"";
		
		if(resultActivity!=null){
			for (int i = 0; i < resultActivity.length(); i++) {
				JSONObject obj = resultActivity.getJSONObject(i);
				dyc = new Dynamic_info();
				dyc.setId(obj.has("dynamicId")?obj.getString("dynamicId"):"");
				dyc.setGreateNum(obj.has("greatNumber")?obj.getString("greatNumber"):"");
				dyc.setCommentNum(obj.has("commentsNumber")?obj.getString("commentsNumber"):"");
				dyc.setJoinNum(obj.has("joinNumber")?obj.getString("joinNumber"):"");
				dyc.setIsDelete(obj.has("state")?obj.getString("state"):"");//动态的状态，Y为删除
				dyc.setIsgreate(obj.has("greateState")?obj.getString("greateState"):"");
				dyc.setIsCollect(obj.has("collectState")?obj.getString("collectState"):"");
				dyc.setApplyState(obj.has("applyState")?obj.getString("applyState"):"");
				list.add(dyc);
			}
		}
		
		ArrayList<Dynamic_info> list2 = new ArrayList<Dynamic_info>();
		for (int k = 0; k < listData.size(); k++) {
			Dynamic_info dd = listData.get(k);
			for (int j = 0; j < list.size(); j++) {
				Dynamic_info temp = list.get(j);
				if(dd.getId().equals(temp.getId())){
					dd.setCommentNum(temp.getCommentNum());
					dd.setGreateNum(temp.getGreateNum());
					dd.setJoinNum(temp.getJoinNum());
					dd.setIsDelete(temp.getIsDelete());
					dd.setIsgreate(temp.getIsgreate());
					dd.setApplyState(temp.getApplyState());
					// The first update with a matching id wins.
					break;
				}
			}
			if (!"Y".equals(dd.getIsDelete())) {
				list2.add(dd);
			}
		}
		return list2;
	}
	
	
	/**
	 * Parses the list query's result array into rows and saves it as this user's cache, unless it
	 * is empty or is a load-more page added to existing rows. The cache holds the raw JSON of the
	 * latest stored page in one CacheDB row per user: an existing row is updated, otherwise a new
	 * one is saved.
	 */
	private ArrayList<Dynamic_info> handleData(JSONObject json,boolean isUp) throws JSONException {
		JSONArray result = json.getJSONArray("result");
		LogUtil.i("sameway", "上拉：result=" + result);
		if (result.length() > 0) {
			if(isUp&&data.size()>0){
				
			}else{
				List<CacheDB> cacheList = DataSupport.where("userId = ?", myId).limit(1).find(CacheDB.class);
				if(cacheList!=null&&cacheList.size()>0){
					CacheDB cache = cacheList.get(0);
					cache.setFriendMeetJson(result.toString());
					cache.updateAll("userId = ?", myId);
				}else{
					CacheDB cache = new CacheDB();
					cache.setUserId(myId);
					cache.setFriendMeetJson(result.toString());
					cache.save();
				}
			}
		}
		return getArrayData(result);
	}
	/**
	 * Joins ids by prefixing each with a comma and then dropping the first character; e.g. ids 4,
	 * 7 and 9 give ",4,7,9" and then "4,7,9".
	 */
	private String getDycActivityIds(ArrayList<Dynamic_info> list){
		String str = "";
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				str += ","+list.get(i).getId();
			}
			if(str.length()>0){
				str = str.substring(1);
			}
			return str;
		}
		return str;
	}
	
	/**
	 * Maps each server object to a Dynamic_info; a missing key becomes an empty string and the
	 * nickname is trimmed. createTime goes to time, which serves as the load-more cursor, while
	 * beginTime goes to date, which the row shows. A null or empty array gives an empty list.
	 */
	private ArrayList<Dynamic_info> getArrayData(JSONArray result) throws JSONException {
		ArrayList<Dynamic_info> list = new ArrayList<Dynamic_info>();
		Dynamic_info dyc;
		if (result!=null&&result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				dyc = new Dynamic_info();
				dyc.setId(obj.has("id")?obj.getString("id"):"");
				dyc.setUserId(obj.has("userId")?obj.getString("userId"):"");
				dyc.setNickname(obj.has("nickName")?obj.getString("nickName").trim():"");
				dyc.setSex(obj.has("sex")?obj.getString("sex"):"");
				dyc.setAge(obj.has("birthday")?obj.getString("birthday"):"");
				dyc.setHeadphoto(obj.has("headIcon")?obj.getString("headIcon"):"");
				dyc.setTitle(obj.has("topic")?obj.getString("topic"):"");
				dyc.setTargetArea(obj.has("targetArea")?obj.getString("targetArea"):"");
				dyc.setAddrss(obj.has("address")?obj.getString("address"):"");//活动地点
				dyc.setDescription(obj.has("description")?obj.getString("description"):"");
				dyc.setTime(obj.has("createTime")?obj.getString("createTime"):"");
				dyc.setDate(obj.has("beginTime")?obj.getString("beginTime"):"");
				dyc.setInviterSex(obj.has("inviterSex")?obj.getString("inviterSex"):"");
				dyc.setPayType(obj.has("payType")?obj.getString("payType"):"");
				dyc.setJoinNum(obj.has("joinNumber")?obj.getString("joinNumber"):"");
				dyc.setGreateNum(obj.has("greateNumber")?obj.getString("greateNumber"):"");
				dyc.setCommentNum(obj.has("commentNumber")?obj.getString("commentNumber"):"");
				dyc.setLevel(obj.has("lev")?obj.getString("lev"):"");
				dyc.setPicter(obj.has("imageCollection")?obj.getString("imageCollection"):"");
				dyc.setApplyState(obj.has("applyState")?obj.getString("applyState"):"");
				dyc.setIsgreate(obj.has("isgreate")?obj.getString("isgreate"):"");
				dyc.setMedal(obj.has("medal")?obj.getString("medal"):"");
				dyc.setIsCollect(obj.has("collectState")?obj.getString("collectState"):"");
				
				list.add(dyc);
			}
		}
		return list;
	}
	public String selectImage = "";
	public String selectTreat = "";//招待方式  1,AA   2,主人付款  
	public String selectCity = "";
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == SUPPER_COMMENT_ResponCode) {
			if(intent!=null){
				int position = intent.getIntExtra("position", -1);
				String commentnum = intent.getStringExtra("commentnum");
				String joinnum = intent.getStringExtra("joinnum");
				boolean delete =intent.getBooleanExtra("delete", false);
				String collect = intent.getStringExtra("collect");
				String isJoin = intent.getStringExtra("isjoin");
				LogUtil.i("sameway", "commentnum1=" + commentnum);
				LogUtil.i("sameway", "joinnum1=" + joinnum);
				Dynamic_info dyc = data.get(position);
				dyc.setCommentNum(commentnum);
				dyc.setJoinNum(joinnum);
				dyc.setIsCollect(collect);
				dyc.setApplyState(isJoin);
				data.remove(position);
				data.add(position, dyc);
				adapter.notifyDataSetChanged();
				if (delete) {
					data.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Sends the collect request with type "2" and lets the result code choose the new state: 10000
	 * marks the row at dycPostion collected ("0"), 10001 marks it uncollected ("1"), and the popup
	 * reads that state the next time it opens. Other codes and unparsable replies show the
	 * server-failure toast.
	 */
	private void invCollect(final String activityId){
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("userId", myId);
		params.addBodyParameter("activityId", activityId);
		params.addBodyParameter("type", "2");
		String url = "http://api.tripapp.example:5006/tripapp/app/collect/insertCollect";
		
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail), getActivity());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("已收藏", getActivity());
						Dynamic_info dyc = data.get(dycPostion);
						dyc.setIsCollect("0");
						data.set(dycPostion, dyc);
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),
								getActivity());
					}else if("10001".equals(resultCode)){
						Dynamic_info dyc = data.get(dycPostion);
						dyc.setIsCollect("1");
						data.set(dycPostion, dyc);
						Utils.getInstance().showTextToast(
								"已取消",
								getActivity());
					}
					else{
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),
								getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.getInstance().showTextToast(
							getString(R.string.tip_server_fail),
							getActivity());
				}
			}
		});
	}
	
	/**
	 * Chooses the share page by type: "1" builds the page addressed by dynamicId and "2" the one
	 * addressed by activityId; any other type leaves the URL empty. UMengUtil gets its text, URL
	 * and image before the platform list is set and the share board opens, and MSnsPostListener
	 * receives the id, type and URL.
	 */
	private void invShare(String activityId,String type,String shareContent,String imageUrl){
		String shareUrl = "";
		if("1".equals(type)){
			shareUrl = "http://api.tripapp.example:5006/tripapp/app/share/imageTextSharePage?dynamicId="+activityId;
		}else if("2".equals(type)){
			shareUrl = "http://api.tripapp.example:5006/tripapp/app/share/invSharePage?activityId="+activityId;
		}
		UMengUtil.initData(getActivity(), shareContent, shareUrl, imageUrl, UMengUtil.title);
		UMengUtil.mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT);
        UMengUtil.mController.openShare(getActivity(), new MSnsPostListener(getActivity(),activityId,type,shareUrl));
	}
	
	/**
	 * Disables the join area until the reply so repeated taps send no second request; network
	 * failure and each listed result code re-enable it. On 10000 the join count goes up by one,
	 * e.g. "3" becomes "4" and an empty count becomes "1", applyState becomes "0" so the row shows
	 * the applied icon, and the row is redrawn; other listed codes show their reason as a toast.
	 */
	public void getJoin(String themeId, final String createUserId,String nickName,String headPhoto,final int position,final LinearLayout ll_join) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("activityId", themeId);
		params.addBodyParameter("applyUserId", myId);
		params.addBodyParameter("createUserId", createUserId);
		ll_join.setClickable(false);
		String url = "http://api.tripapp.example:5006/tripapp/app/applyActivity/applyJoinActivity";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getActivity());
				ll_join.setClickable(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				JSONObject json ;
				try {
					json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("报名成功!", getActivity());
						Dynamic_info dyc = data.get(position);
						int joinnum = (TextUtils.isEmpty(dyc.getJoinNum()) ? 0 : Integer.parseInt(dyc.getJoinNum()))+1;
						dyc.setJoinNum(joinnum+"");
						dyc.setApplyState("0");
						// Removing and re-adding at the same index keeps the order; the row object
						// itself was already changed in place.
						data.remove(position);
						data.add(position,dyc);
						adapter.notifyDataSetChanged();
						ll_join.setClickable(true);
					}else if("9989".equals(resultCode)){
						ll_join.setClickable(true);
						Utils.getInstance().showTextToast("您不能报名该邀约!", getActivity());
					} else if("9998".equals(resultCode)){
						ll_join.setClickable(true);
						Utils.getInstance().showTextToast("参数错误!", getActivity());
					} else if("9999".equals(resultCode)){
						ll_join.setClickable(true);
						Utils.getInstance().showTextToast("服务器异常!", getActivity());
					} else if("20008".equals(resultCode)){
						ll_join.setClickable(true);
						Utils.getInstance().showTextToast("性别不符!", getActivity());
					} else if("20009".equals(resultCode)){
						ll_join.setClickable(true);
						Utils.getInstance().showTextToast("活动已过期，请选择其他邀约!", getActivity());
					} else if("20010".equals(resultCode)){
						ll_join.setClickable(true);
						Utils.getInstance().showTextToast("重复报名!", getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void dynamicSupper(String themId,String userid,final int type,final int position){
		if(data.size() >0){
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			params.addBodyParameter("activityId", themId);
			params.addBodyParameter("greatePeople", myId);
			params.addBodyParameter("activityUserId", userid);
			params.addBodyParameter("greateNickName", myName);
			params.addBodyParameter("operateType", type+"");
			String url = "http://api.tripapp.example:5006/tripapp/app/greate/insertActivityGreateInfo";
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getActivity());
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo,
						String content) {
					JSONObject json;
					try {
						json = new JSONObject(responseInfo.result);
						String resultCode = json.getString("resultCode");
						LogUtil.i("sameway", "resultCode=" + resultCode);
						if ("10000".equals(resultCode)) {
							if (type == 0) {
								Utils.getInstance().showTextToast("点赞成功!", getActivity());
								operateType = 1;
								Dynamic_info dyc = data.get(position);
								int supperNum = (TextUtils.isEmpty(dyc.getGreateNum()) ? 0 : Integer.parseInt(dyc.getGreateNum()))+1;
								dyc.setGreateNum(supperNum+"");
								dyc.setIsgreate("0");
								data.remove(position);
								data.add(position, dyc);
								adapter.notifyDataSetChanged();
							} else if(type==1){
								Utils.getInstance().showTextToast("取消成功!", getActivity());
								operateType = 0;
								Dynamic_info dyc = data.get(position);
								int supperNum = Integer.parseInt(dyc.getGreateNum())-1;
								dyc.setGreateNum(supperNum+"");
								dyc.setIsgreate("1");
								data.remove(position);
								data.add(position, dyc);
								adapter.notifyDataSetChanged();
							}
						}else if ("9999".equals(resultCode)){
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
	
private void setGridView(int size,final int dex){
		
		int length = 80;
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gridview.setLayoutParams(params);
		gridview.setColumnWidth(itemWidth);
		gridview.setHorizontalSpacing(5);
		gridview.setStretchMode(GridView.NO_STRETCH);
		gridview.setNumColumns(size);
		GridAdapter =new CommonAdapter<String>(getActivity(), GridData, R.layout.gridview_item) {
			
			@Override
			public void convert(final ViewHolder helper, final String item, final int position) {
				final ArrayList<String> imgData = new ArrayList<String>();
				ImageView iv = helper.getView(R.id.choose_image);
				String img = GridData.get(position);
				if (img.startsWith("http")) {
					ImageLoader.getInstance().displayImage(img, iv, options,
							animateFirstListener);
				}else {
					ImageLoader.getInstance().displayImage("http://res.tripapp.example:5007/tt/img/narrow_"+img, iv, options,
							animateFirstListener);
				}
				String[] imageStr =data.get(dex).getPicter().split(",");
				for (int i = 0; i < imageStr.length; i++) {
					imgData.add(imageStr[i]);
				}
				if (iv != null) {
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String urls[] = new String[imgData.size()];
							for (int j = 0; j < imgData.size(); j++) {
								if (!"add".equals(imgData.get(j))) {
									urls[j] = imgData.get(j);
								}
							}
							imageBrower(position, urls);
						}
					});
					ImageLoader.getInstance().displayImage("http://res.tripapp.example:5007/tt/img/"+img, iv, options,animateFirstListener);
				}
			}
		};
		gridview.setAdapter(GridAdapter);
	}
	
	private GridView gridview;
	/**
	 * 打开图片查看器
	 * 
	 * @param position
	 * @param urls
	 */
	private void imageBrower(int position, String urls[]) {
		// Opens the image pager with all URLs and the tapped index, started from the host
		// activity.
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		getActivity().startActivity(intent);
	}

	@Override
	public void loadMore() {
		upLoadMoreDynamic();
	}

	@Override
	public void onRefresh() {
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//在hanlder中执行刷新动作
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Listens on the host activity for five actions: full reload, destination change, two
	 * friend-removal actions handled alike, and a single-row refresh.
	 */
	private void initReceiver() {
		refMsgReceiver = new RefMsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanvotia.sameway.action.PASS_FRAGMEN_TREFMSGATION");
		filter.addAction("com.lanvotia.sameway.action.UPDATE_DESTINATION_ATION");
		filter.addAction("INVITE_BLACK");
		filter.addAction("INVITE_SHIELD");
		filter.addAction("REFRESH_INVITE_ACTION");
		getActivity().registerReceiver(refMsgReceiver, filter);
	}
	
	class RefMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.lanvotia.sameway.action.PASS_FRAGMEN_TREFMSGATION".equals(intent
					.getAction())) {
				// Full reload: clears the rows and runs the pull-down query.
				data.clear();
				upPageNum = 1;
				downLoadMoreDynamic();
			} else if ("com.lanvotia.sameway.action.UPDATE_DESTINATION_ATION"
					.equals(intent.getAction())) {
				// Reloads only when the stored target area is non-empty and differs from the
				// previous value; e.g. A to B reloads, while A to A or A to empty does not, though
				// destination is overwritten either way.
				String temp = destination;
				 
				destination = UserConfig.getInstance(context).getTargetArea();
				if (!TextUtils.isEmpty(destination)) {
					if (!destination.equals(temp)) {
						data.clear();
						downLoadMoreDynamic();
					}
				}
			} else if("INVITE_BLACK".equals(intent.getAction())){
					String friendid = intent.getStringExtra("friendId");
					// Matching rows are gathered first and removed afterwards, since removing from
					// data inside its own for-each would throw ConcurrentModificationException; an
					// empty friendId removes nothing.
					if (!data.isEmpty()) {
						ArrayList<Dynamic_info> tmp = new ArrayList<Dynamic_info>();
						for (Dynamic_info dyn : data)
							if (!TextUtils.isEmpty(friendid) && dyn.getUserId().equals(friendid)) {
								tmp.add(dyn);
							}
						for (Dynamic_info t : tmp)
							data.remove(t);
						tmp.clear();
					}
					adapter.notifyDataSetChanged();
			} else if("INVITE_SHIELD".equals(intent.getAction())){
				String friendid = intent.getStringExtra("friendId");
				// Same removal as the previous action: every row posted by friendId is gathered,
				// then removed, then the list is redrawn.
				if (!data.isEmpty()) {
					ArrayList<Dynamic_info> tmp = new ArrayList<Dynamic_info>();
					for (Dynamic_info dyn : data)
						if (!TextUtils.isEmpty(friendid) && dyn.getUserId().equals(friendid)) {
							tmp.add(dyn);
						}
					for (Dynamic_info t : tmp)
						data.remove(t);
					tmp.clear();
				}
				adapter.notifyDataSetChanged();
			} else if ("REFRESH_INVITE_ACTION".equals(intent
					.getAction())) {
				// Copies apply state, comment count and collect state from the broadcast row into
				// the row with the same id, then redraws only that row if it is on screen; the
				// extra is read without a null check.
				Dynamic_info dyc = (Dynamic_info) intent.getSerializableExtra("invite");
				for (int i = 0; i < data.size(); i++) {
					if(dyc.getId().equals(data.get(i).getId())){
						Dynamic_info tempDyc = data.get(i);
						tempDyc.setApplyState(dyc.getApplyState());
						tempDyc.setCommentNum(dyc.getCommentNum());
						tempDyc.setIsCollect(dyc.getIsCollect());
						data.set(i, tempDyc);
						updateSingleRow(messageList, dyc.getId(), adapter);
						break;
					}
				}
				
			}
		}
	}
	/**
	 * Re-binds one visible row without notifying the whole adapter: it scans the visible positions
	 * and hands the matching item's existing child view back to getView so the adapter refills it.
	 * The child index is the position minus the first visible one, e.g. first visible 5 and a
	 * match at 7 use child 2; off-screen items are skipped.
	 */
	public void updateSingleRow(ListView listView, String id, BaseAdapter adapter) {
		if (listView != null) {
			int start = listView.getFirstVisiblePosition();
			for (int i = start, j = listView.getLastVisiblePosition(); i <= j; i++){
				if (id.equals(((Dynamic_info) listView.getItemAtPosition(i)).getId())) {
					View view = listView.getChildAt(i - start);
					adapter.getView(i, view, listView);
					break;
				}
			}
		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; the URI list is
	 * static and synchronized, so all instances share it and it grows for the life of the process.
	 */
	protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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
	
	@Override
	public void scrollTop() {
		if (messageList != null) {
			messageList.setSelection(0);
		}
	}
	
	
}
