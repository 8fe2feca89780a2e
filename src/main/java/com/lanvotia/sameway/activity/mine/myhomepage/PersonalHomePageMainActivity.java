/*
 * Shows one user's profile page, either the signed-in user's own page or another user's, and lets
 * the viewer follow, block, mute, report, chat with or rename that user, or change their own
 * avatar and background. onCreate works out which user is shown, then builds the views, the
 * two-tab pager and the popup menu, the refresh receiver and the click handlers. onResume calls
 * getUserInfo every time, which fills the shared state later actions depend on: friendStata,
 * followCount, isBlack, isBlockUser, nickName and headIcon. Each server action posts through
 * HttpUtilsSign and changes that state and the labels only when resultCode is "10000". Image
 * changes go from picker or camera through an optional crop into the single file at photoFilePath,
 * which is then uploaded.
 */
package com.lanvotia.sameway.activity.mine.myhomepage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.ReportActivity;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.activity.message.fans.AttentionActivity;
import com.lanvotia.sameway.activity.message.fans.FansActivity;
import com.lanvotia.sameway.activity.mine.updateinfo.InfoActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserInfoChange;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.FansUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.StatusBarUtils;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LinearGradientView;
import com.lanvotia.sameway.view.PagerSlidingTabStrip;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.StickyNavLayout;
import com.lanvotia.sameway.view.TitlePopup;
import com.lanvotia.sameway.view.dialog.BlackDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.imagestretch.StretchImageActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页
 *         主界面
 */
public class PersonalHomePageMainActivity extends BaseActivity {
	/**
	 * Root of the popup menu layout, assigned in initView; getUserInfo, addBlack, attention and
	 * cancellAttention look up the remark item through it, so initView must run before any of
	 * them.
	 */
	private View view;
	private RoundImageView user_profile_photo;
	private ImageView userprofile_bg;
	private PsersonHomePagePagerAdapter homePageAdapter;
	private DisplayMetrics dm;
	private TextView back_txt,more_txt,my_signer,user_name, logintime_tv,distence_tv,user_name_top;
	private StickyNavLayout personal_homepage_snl_stickynav;
	private LinearLayout personal_homepage_ll_topview,bootem_xiaotong_layout,destation, distance_time;
	private RelativeLayout chat_layout,fans_gaunzhu_layout;
	private LinearLayout bootem_layout,guanzhu_Lyout,fans_Lyout;
	private RelativeLayout attention_layout;
	private TextView gaunzhu_Txt,attention_Txt;
	private TextView fans_txt;
	private ImageView person_Medal,attention_Image;
	private LinearLayout llsex;
	private TextView personal_home_sex, personal_home_lv,destnation_txt;
	/**
	 * One fixed path on external storage serves several steps: the camera writes its capture
	 * there, saveBitmapToFile overwrites it, and the upload callbacks delete it.
	 */
	private final String photoFilePath = Environment.getExternalStorageDirectory() + "/sameway.jpg";
	private File file = new File(photoFilePath);
	/**
	 * Set only by saveBitmapToFile and sent as the "file" part by updateUserPhoto and
	 * updateUserBackground, so it has to be saved before either update call.
	 */
	private File imgFile;
	private Button cameraSelect;
	private Button imgSelect;
	private Button cancelBtn;
	private Bitmap bitMap;
	private Context context;
	private RefMsgReceiver refMsgReceiver;
	/**
	 * The raw "friendId" extra, or null when the page was opened without one; getUserInfo and the
	 * chat and result intents read it, while userId is the resolved user actually shown.
	 */
	private String friendId;
	/**
	 * 1 means the avatar and 2 means the background; set by the click handlers before an image
	 * flow starts, then read by showDialog, onActivityResult and setPicToView to choose a branch.
	 */
	private int flag;
	private TextView imgType;
	/**
	 * Placeholder text, replaced by getUserInfo only when another user's page is shown.
	 */
	private String distence = "0.0km";
	private String time = "1分钟前";
	private String userId;// 当前主页的用户ID
	private String nickName;
	private String headIcon;
	private String followCount;
	private String attentionCount;
	/**
	 * Server string "0" or "1"; it stays null until the first successful getUserInfo, and until
	 * then the follow button matches neither value and does nothing.
	 */
	private String friendStata;    //是否关注
	private String chatPrivateState; //密聊标志位
	/**
	 * The launching intent, reused as the result data: follow, unfollow and block add "friendId"
	 * and "isFriend" to it before setResult.
	 */
	private Intent intent;
	/**
	 * Int field, so it reads 0 until getUserInfo overwrites it; menu item 2 uses it to pick
	 * between blocking and unblocking.
	 */
	int isBlack;//是否黑名单0不是/1是
	int black = 1;
	
	/**
	 * Same rule as isBlack, but for muting this user's posts through menu item 3.
	 */
	int isBlockUser;//是否屏蔽0不是/1是
	/**
	 * URL of the background last handed to ImgLoader, so the repeated getUserInfo calls from
	 * onResume reload the image only when the URL changes.
	 */
	private String bgImageStr;

	private ViewPager homenpage_pager;
	private PagerSlidingTabStrip homenpage_tabs;
	
	/**
	 * Kept as a field because dialogButtonClickListener reads the apply text from
	 * builder.getEditText() after the dialog closes.
	 */
	private CustomDialog.Builder builder;
	private TitlePopup titlePopup;
	/**
	 * Menu labels that getUserInfo and the block and mute callbacks rewrite to show the current
	 * state.
	 */
	private TextView item2,item3;
	//黑名单
	public static final int REQUEST_CODE_MORE = 1000; 
	
	//密聊是否屏蔽
	public static final int REQUEST_CODE_SHIELDCHAT = 1001; 
	/**
	 * Worked out in onCreate before initView, which uses it to show or hide the distance, time and
	 * destination rows.
	 */
	private boolean isSelf = true;//是否是自己
	
	/**
	 * Position in this list is the pager position: getItem, onActivityResult and the adapter
	 * titles all index it the same way, so the order here must match titles.
	 */
	private ArrayList<Fragment> listFragment = new ArrayList<Fragment>();
	public enum ImageTextType {
		personpage, footprint,invitation,label
	}
	/**
	 * Resolves userId: with a "friendId" extra it becomes that id, since an extra equal to the own
	 * id gives the same value. Without the extra it is the signed-in user, as when "7" opens their
	 * own page. initView needs isSelf and initData needs the views, so the call order below
	 * matters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is a local that hides the field view; the field is assigned to the
		// menu layout later, in initView.
		View view = View.inflate(this, R.layout.activity_personal_homepage214, null);
		setContentView(view);
		// Lays content under the status bar, which is why initData adds the status-bar padding to
		// the sticky layout's top height.
		StatusBarUtils.translucentStatusBar(this, true);
		context=this;
		intent = this.getIntent();
		if (getIntent() != null && getIntent().hasExtra("friendId")){
			friendId=getIntent().getStringExtra("friendId");
			if(friendId!= null && friendId.equals(UserConfig.getInstance(context).getUserId())){
				userId=UserConfig.getInstance(context).getUserId();
			}else{
				userId=friendId;
			}
		}else{
			userId=UserConfig.getInstance(context).getUserId();
		}
		// Must run before initView, which reads isSelf.
		if(userId.equals(UserConfig.getInstance().getUserId())){
			isSelf = true;
		}else{
			isSelf = false;
		}
		// getItem reads listFragment by index, so the list has to hold both fragments by the time
		// the pager asks for pages; initData fills it right after initView in this same onCreate.
		initView();
		initData();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		initReceiver();
		initEvent();
	}

	@Override
	public boolean hasActionBar() {
		return false;
	}
	
	/**
	 * Looks up every view, attaches the pager and tab strip, picks one of three bottom layouts
	 * from the "friendId" extra, and builds the popup menu whose click handler guards each action
	 * against targeting the viewer themself.
	 */
	private void initView() {
		fans_gaunzhu_layout=(RelativeLayout)findViewById(R.id.fans_guanzhu_layout);
		guanzhu_Lyout = (LinearLayout) findViewById(R.id.person_home_page_guanzhu_layout);
		fans_Lyout = (LinearLayout) findViewById(R.id.person_home_page_fans_layout);
		person_Medal = (ImageView) findViewById(R.id.personal_homepage_medal);
		gaunzhu_Txt = (TextView) findViewById(R.id.personal_home_gaunzhu);
		fans_txt = (TextView) findViewById(R.id.fans_txt);
		attention_Image=(ImageView)findViewById(R.id.person_home_attention_img);
		attention_Txt=	(TextView)findViewById(R.id.person_home_attention_txt);
		bootem_xiaotong_layout=(LinearLayout)findViewById(R.id.person_home_bootem_xiaotong_layout);
		attention_layout =(RelativeLayout) findViewById(R.id.persone_homepage_attention_layout);
		chat_layout = (RelativeLayout) findViewById(R.id.persone_homepage_chat_layout);
		bootem_layout = (LinearLayout) findViewById(R.id.person_home_bootem_layout);
		llsex = (LinearLayout) findViewById(R.id.personal_home_llsex);
		personal_home_sex = (TextView) findViewById(R.id.personal_home_sex);
		personal_home_lv  = (TextView) findViewById(R.id.personal_home_lv);
		back_txt = (TextView)findViewById(R.id.back_txt);
		more_txt = (TextView)findViewById(R.id.more_txt);
		destnation_txt = (TextView)findViewById(R.id.destnation_txt);
		homenpage_tabs = (PagerSlidingTabStrip) findViewById(R.id.id_stickynavlayout_indicator);
		homenpage_pager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		// setTabsValue converts dp and sp through dm, so dm has to be set before the call further
		// down.
		dm = getResources().getDisplayMetrics();
		homePageAdapter = new PsersonHomePagePagerAdapter(getSupportFragmentManager());
		homenpage_pager.setAdapter(homePageAdapter);
		homenpage_tabs.setViewPager(homenpage_pager);
		user_profile_photo = (RoundImageView) findViewById(R.id.user_profile_photo);
		user_name = (TextView) findViewById(R.id.user_name);
		my_signer = (TextView) findViewById(R.id.my_signer);
		userprofile_bg = (ImageView) findViewById(R.id.userprofile_bg);
		personal_homepage_snl_stickynav = (StickyNavLayout) findViewById(R.id.personal_homepage_snl_stickynav);
		user_name_top = (TextView) findViewById(R.id.user_name_top);
		personal_homepage_ll_topview = (LinearLayout) findViewById(R.id.personal_homepage_ll_topview);
		destation = (LinearLayout) findViewById(R.id.destation);
		distence_tv = (TextView) findViewById(R.id.distence);
		logintime_tv = (TextView) findViewById(R.id.login_time);
		distance_time = (LinearLayout) findViewById(R.id.distence_time);
		bottom_all = (LinearLayout) findViewById(R.id.bottom_all);
		// Own page hides distance, time and destination. Another user's page puts a gradient strip
		// 10 high at index 0 of bottom_all and shows those rows.
		if (isSelf) {
			distance_time.setVisibility(View.GONE);
			destation.setVisibility(View.GONE);
		} else {
			LinearGradientView v = new LinearGradientView(this);
			v.setHeight(10);
			bottom_all.addView(v, 0);
			distance_time.setVisibility(View.VISIBLE);
			destation.setVisibility(View.VISIBLE);
		}
		
		setTabsValue();
		titlePopup=new TitlePopup(this, -2, -2);
		final UserConfig user = UserConfig.getInstance();
		
		//我和小同的关系布局
		bootem_xiaotong_layout.setVisibility(View.GONE);
		bootem_layout.setVisibility(View.GONE);
		// Reserves 48dp under the pager for the bottom action bar; the own-page branches below set
		// it back to 0 because no bar is shown there.
		homenpage_pager.setPadding(0, 0, 0, Utils.getInstance().dp2px(48, context));// 设置View与底部的padding值
		// Three layouts: the own id gets the edit entry and no padding, the literal id "1" gets
		// bootem_xiaotong_layout with the fans and follow block hidden, and any other id gets the
		// follow and chat bar.
		if (getIntent() != null && getIntent().hasExtra("friendId")){
			friendId=getIntent().getStringExtra("friendId");
			// Turns a null extra into "" so the equals call in the next branch cannot throw.
			friendId=TextUtils.isEmpty(friendId)?"":friendId;
			if(friendId!= null && friendId.equals(UserConfig.getInstance(context).getUserId())){//自己的布局
				more_txt.setVisibility(View.VISIBLE);
				homenpage_pager.setPadding(0, 0, 0, 0);
			}else if(friendId.equals("1")){
				more_txt.setVisibility(View.INVISIBLE);
				bootem_xiaotong_layout.setVisibility(View.VISIBLE);
				fans_gaunzhu_layout.setVisibility(View.GONE);
			}else{
				fans_txt.setVisibility(View.VISIBLE);
				more_txt.setVisibility(View.VISIBLE);
				bootem_layout.setVisibility(View.VISIBLE);
			}
		}else{
			more_txt.setVisibility(View.VISIBLE);
			homenpage_pager.setPadding(0, 0, 0, 0);
		}
		// 更多事件
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every case first dismisses the popup, then refuses to act when userId is the
				// viewer's own id.
				switch(v.getId()) {
				case R.id.id_txt_personal_menu_item_add: //添加好友
					if(titlePopup!=null){
						titlePopup.dismiss();
					}
					if(userId.equals(user.getUserId())){
						Toast.makeText(context, "不能添加自己为好友", Toast.LENGTH_SHORT).show();
					}else{
						builder = new CustomDialog.Builder(PersonalHomePageMainActivity.this);
						builder.setTitle("提示");
						builder.setMessage("确定发送好友申请吗？");
						builder.setPositiveButton("确定",dialogButtonClickListener);
						builder.setNegativeButton("取消",dialogButtonClickListener);
						builder.setEditTextVisible(true);
						builder.create().show();
					}
					break;

				case R.id.id_txt_personal_menu_item_add_block:// 是否拉黑
					if(titlePopup!=null){
						titlePopup.dismiss();
					}
					if(userId.equals(user.getUserId())){
						Toast.makeText(context, "不能拉黑自己", Toast.LENGTH_SHORT).show();
					}else{
						// 0 opens a confirm dialog that leads to addBlack; 1 unblocks at once with
						// no dialog. Any other value does nothing.
						if (isBlack ==0 ) {
							//加入
							showBlackDialog();
						} else if (isBlack == 1) {
							// 解除
							getRelieveBlack();
						}
					}
					break; 
					
				case R.id.id_txt_personal_menu_item_block_dynamic://屏蔽此人动态
					if(titlePopup!=null){
						titlePopup.dismiss();
					}
					if(userId.equals(user.getUserId())){
						Toast.makeText(context, "不能屏蔽自己", Toast.LENGTH_SHORT).show();
					}else{
						// 0 mutes through shieldDyc and 1 unmutes through getRelieveShieldDyc,
						// both without a confirm step.
						if (isBlockUser ==0 ) {
							//屏蔽
							shieldDyc();
						} else if (isBlockUser == 1) {
							// 解除
							getRelieveShieldDyc();
						}
					}
					break; 
					
					
				case R.id.id_txt_personal_menu_item_report://举报
					if(titlePopup!=null){
						titlePopup.dismiss();
					}
					if(userId.equals(user.getUserId())){
						Toast.makeText(context, "不能举报自己", Toast.LENGTH_SHORT).show();
					}else{
						// Opens the report screen with activityType "3" and the shown user's id.
						Intent intent = new Intent(PersonalHomePageMainActivity.this, ReportActivity.class);
						intent.putExtra("activityType", "3");
						intent.putExtra("friendId", userId);
						startActivity(intent);
					}
					break; 
				case R.id.id_txt_personal_menu_item_add_remark://设置备注名
					if(titlePopup!=null){
						titlePopup.dismiss();
					}
					addRemark(userId);
					break;
				}
			}
		};
		
		// Assigns the field view that the remark item lookups and showBlackDialog use later.
		view = View.inflate(this, R.layout.item_layout_menu_personal, null);
		View item1=view.findViewById(R.id.id_txt_personal_menu_item_add);
		item1.setOnClickListener(listener);
		item2=(TextView)view.findViewById(R.id.id_txt_personal_menu_item_add_block);
		view.findViewById(R.id.id_txt_personal_menu_item_add_relation).setOnClickListener(listener);
		item2.setOnClickListener(listener);

		item3=(TextView)view.findViewById(R.id.id_txt_personal_menu_item_block_dynamic);
		item3.setOnClickListener(listener);

		View item4=view.findViewById(R.id.id_txt_personal_menu_item_report);
		item4.setOnClickListener(listener);
		View item5=view.findViewById(R.id.id_txt_personal_menu_item_add_remark);
		// getUserInfo runs only from onResume, so friendStata is still null at this point; the
		// remark item's real visibility is set from the server value in getUserInfo.
		if(!userId.equals(user.getUserId())&&"1".equals(friendStata)){// 不是自己，然后关注了好友
			item5.setVisibility(View.VISIBLE);
		}
		item5.setOnClickListener(listener);
		
		titlePopup.setContentView(view);
		titlePopup.setAnimationStyle(R.style.MyPopupAnimation);
	}

	private void initData() {
		// Top height is the 45dp bar plus the status-bar padding, because onCreate drew the
		// content under a translucent status bar.
		personal_homepage_snl_stickynav.addTopViewHeight(Utils.getInstance().dp2px(45, context)+(int) getResources().getDimension(R.dimen.padding_status_bar));
		listFragment.clear();
		// Index 0 is the info fragment and index 1 the footprint fragment, matching the adapter
		// titles.
		listFragment.add(HomePageFragment.newInstance(userId));
		listFragment.add(FootFragment.newInstance(userId));
		// Opens on the second tab, the footprints.
		homenpage_pager.setCurrentItem(1);
		if (userId.equals(UserConfig.getInstance().getUserId())) {
			more_txt.setText("编辑");
		}else{
			more_txt.setText("更多");
		}
		
	}

	private void initEvent() {
		
		// Each page selection logs one MobclickAgent event keyed by the page position.
		homenpage_tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					MobclickAgent.onEvent(context, "home_click");
					break;
				case 1:
					MobclickAgent.onEvent(context, "footprints_click");
					break;
				case 2:
					MobclickAgent.onEvent(context, "invite2_click");
					break;
				case 3:
					MobclickAgent.onEvent(context, "label_click");
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		guanzhu_Lyout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the following list for the signed-in user when there is no extra or the
				// extra is the own id, otherwise for friendId.
				if (getIntent() != null && getIntent().hasExtra("friendId")){
					if(getIntent().getStringExtra("friendId").equals(UserConfig.getInstance(context).getUserId())){
						Intent intent = new Intent(context, AttentionActivity.class);
						intent.putExtra("friendId", UserConfig.getInstance(context).getUserId());
						startActivity(intent);
					}else{
						Intent intent = new Intent(context, AttentionActivity.class);
						intent.putExtra("friendId", friendId);
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(context, AttentionActivity.class);
					intent.putExtra("friendId", UserConfig.getInstance(context).getUserId());
					startActivity(intent);
				}
			}
		});
		
		fans_Lyout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same id rule as the following list, but opens the fans list.
				if (getIntent() != null && getIntent().hasExtra("friendId")){
					if(getIntent().getStringExtra("friendId").equals(UserConfig.getInstance(context).getUserId())){
						Intent intent = new Intent(context, FansActivity.class);
						intent.putExtra("friendId", UserConfig.getInstance(context).getUserId());
						startActivity(intent);
					}else{
						Intent intent = new Intent(context, FansActivity.class);
						intent.putExtra("friendId", friendId);
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(context, FansActivity.class);
					intent.putExtra("friendId", UserConfig.getInstance(context).getUserId());
					startActivity(intent);
				}
			}
		});
		
		//头像事件
		user_profile_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only records flag 1; the tap itself opens the full-size viewer on headIcon, not
				// the picker.
				flag =1;
				Intent intent=new Intent(PersonalHomePageMainActivity.this,StretchImageActivity.class);
				intent.putExtra("imgUrl", headIcon);
				intent.putExtra("imgType", "head");
				startActivity(intent);
			}
		});
		chat_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PersonalHomePageMainActivity.this, "chatlabel_click");
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("friendjid", friendId);
				intent.putExtra("friendname", nickName);
				intent.putExtra("friendimg", headIcon);
				// Started for a result so that the chat's "isChecked" answer comes back to
				// onActivityResult under REQUEST_CODE_SHIELDCHAT and is passed on.
				startActivityForResult(intent,REQUEST_CODE_SHIELDCHAT);
			}
		});
		bootem_xiaotong_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PersonalHomePageMainActivity.this, "chatlabel_click");
				Intent intent = new Intent(context,ChatActivity.class);
				intent.putExtra("friendjid", friendId);
				intent.putExtra("friendname", nickName);
				intent.putExtra("friendimg", headIcon);
				// Same chat launch, but without a result.
				startActivity(intent);
			}
		});
		back_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		more_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the info screen for the shown user; the label reads "编辑" on the own page
				// and "更多" otherwise, as set in initData.
				Intent intent=new Intent(context,InfoActivity.class);
				intent.putExtra("friendId", userId);
				startActivity(intent);
			}
		});
		
		//背景事件
		userprofile_bg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The chooser opens only on the own page, with or without an extra. Returning
				// false leaves the long press unconsumed.
				flag =2;
				if (getIntent() != null && getIntent().hasExtra("friendId")){
					if(friendId!=null&&friendId.equals(UserConfig.getInstance(context).getUserId())){
						showDialog();
					}
				}else{
					showDialog();
				}
				return false;
			}
		});
		//底部关注
		attention_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "0" follows at once; "1" asks first. The dialog's positive button is labelled
				// "取消" and only closes, while the negative "确定" button runs cancellAttention.
				if ("0".equals(friendStata)) {  // 没有关注
					attention();
				}else if("1".equals(friendStata)){ 
					CustomDialog.Builder builder = new CustomDialog.Builder(PersonalHomePageMainActivity.this);
					builder.setMessage("确定您不再关注此人吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							cancellAttention();
						}
					});
					builder.setEditTextVisible(false);
					builder.create().show();	
				}
			}
		});
		
		personal_homepage_snl_stickynav.setOnStickyNacScrollYChange(new StickyNavLayout.OnStickyNacScrollYChangeListener() {
			@Override
			public void onChange(int y) {
				// Maps the scroll offset to an alpha over 185dp. With 555 px for 185dp, y = 111
				// gives 111*255/555 = 51; y of 555 or more is clamped to 255, a fully opaque title
				// and bar.
				int radius = Utils.getInstance().dp2px(185, getApplicationContext());
				user_name_top.setText(user_name.getText());
                int alpha = y * 255 / radius;
                if (alpha > 255) {
                    alpha = 255;
                }
				user_name_top.setTextColor(Color.argb(alpha, 0xfa, 0xfa, 0xfa));
                personal_homepage_ll_topview.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            }
        });
	}
	
	/**
	 * 显示弹出框
	 */
	private void showDialog() {
		// Shows the choose-photo sheet at the bottom of the screen: y is set to the screen height
		// and the width matches the parent.
		View view = View.inflate(context, R.layout.photo_choose_dialog, null);
		imgType = (TextView)view.findViewById(R.id.img_type);
		imgSelect = (Button) view.findViewById(R.id.img_btn);
		cameraSelect = (Button) view.findViewById(R.id.camera_btn);
		cancelBtn = (Button) view.findViewById(R.id.cancle_btn);
		imgType.setVisibility(View.VISIBLE);
		// Title depends on flag: 1 reads "修改头像", 2 reads "修改背景".
		if(flag == 1){
			imgType.setText("修改头像");
		}else if(flag == 2){
			imgType.setText("修改背景");
		}
		final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = Utils.getInstance().getScreenHeight(this);
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		//从图库选择
		imgSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 4 is the gallery branch in onActivityResult.
				startActivityForResult(intent, 4);
			}
		});
		
		//取消
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		//相机拍摄
		cameraSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Without camera permission, only the permission prompt is shown and nothing is
				// launched.
				if (!Utils.getInstance().hasCameraPermission(context)) {
					Utils.getInstance().showCameraPersimission(context);
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Capture goes to the same sameway.jpg on external storage that the file field
					// points at; request code 1 is the camera branch.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "sameway.jpg")));
					startActivityForResult(intent, 1);
				}
			}
		});
	}
	
	/**
	 * dp and sp values go through applyDimension with dm, so 14dp at density 2.0 becomes 28 px.
	 * setIndicatorPadding and setSelectedTextSize take raw numbers, interpreted in whatever unit
	 * PagerSlidingTabStrip uses.
	 */
	private void setTabsValue() {
		// 设置Tab是自动fill space的
		homenpage_tabs.setShouldExpand(true);
	    // 设置分割线的颜色
		homenpage_tabs.setDividerColorResource(R.color.transparent);

	    // 设置分割线的上下的padding
		homenpage_tabs.setDividerPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
	    // 底部游标高度
		homenpage_tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));

	    // 底部游标颜色
		homenpage_tabs.setUnderlineColorResource(R.color.actionbarline);
	    // 游标的高度
		homenpage_tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));

	    // tab字体的大小
		homenpage_tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
	    // 游标颜色
		homenpage_tabs.setIndicatorColorResource(R.color.main_left_text_checked);
	    // 游标padding
		homenpage_tabs.setIndicatorPadding(100);
	    // 选中颜色
		homenpage_tabs.setSelectedTextColorResource(R.color.main_left_text_checked);
	    // 选中字体大小
		homenpage_tabs.setSelectedTextSize(16);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, including the image and chat ones, first goes to the fragment on the
		// current page before this activity handles it.
		listFragment.get(homenpage_pager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		// Camera: a background (flag 2) skips cropping and goes straight to setFileToView; an
		// avatar goes to the 1:1 crop.
		case 1: //摄像头
			File temp = new File(Environment.getExternalStorageDirectory(), "sameway.jpg");
			if(flag == 2){
				setFileToView(requestCode,data);
			}else{
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		// Crop result: the bitmap arrives in the extras because startPhotoZoom asks for
		// return-data.
		case 3: //图片裁剪
			if (data != null) {
				setPicToView(data);
			}
			break;
		case 4: //图库
			// Gallery: same split as the camera case, but starts from the picked content Uri.
			if(data != null && data.getData() != null){
				if(flag == 2){
					setFileToView(requestCode,data);
				}else{
					startPhotoZoom(data.getData());
				}
			}
			break;
		case REQUEST_CODE_MORE: //黑名单
			if(data != null){
				// Missing extras default to 1, blocked and muted. The values and friendId are put
				// back and the intent becomes this page's result for its caller.
				int isBlack = data.getIntExtra("isBlack", 1);
				int isBlockUser = data.getIntExtra("isBlockUser", 1);
				data.putExtra("isBlack", isBlack);
				data.putExtra("isBlockUser", isBlockUser);
				data.putExtra("friendId", friendId);
				LogUtil.i("sameway", "个人主页："+"isBlack="+isBlack+" ,"+"isBlockUser="+isBlockUser);
				setResult(RESULT_OK, data);
			}
			
			break;
		case REQUEST_CODE_SHIELDCHAT:// 密聊是否屏蔽
			if(data != null){
				// Missing "isChecked" defaults to true; the chat's answer plus friendId is handed
				// on as this page's result.
				boolean isChecked = data.getBooleanExtra("isChecked", true);
				data.putExtra("isChecked", isChecked);
				data.putExtra("friendId", friendId);
				LogUtil.i("sameway", "个人主页聊天："+"isChecked="+isChecked);
				setResult(RESULT_OK, data);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 处理从相册或相机得到的图片，进行裁剪
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square (aspect 1:1) 150x150 image returned inline;
		// the result arrives as request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 图片裁剪
	 */
	private void setPicToView(Intent picdata){
		// Saves the cropped bitmap into file, setting imgFile, then shows it and uploads it to the
		// avatar or background endpoint according to flag. With no extras or no "data" bitmap,
		// nothing happens.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			bitMap = extras.getParcelable("data");
			try {
				if (bitMap != null) {
					imgFile = saveBitmapToFile(bitMap,file);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(bitMap != null ){
				if(flag ==1){
					user_profile_photo.setImageBitmap(bitMap);
					updateUserPhoto();
				}else if(flag ==2){
					userprofile_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
					userprofile_bg.setImageBitmap(bitMap);
					updateUserBackground();
				}
			}
		}
	}

	/**
	 * 把bitmap转换成file
	 */
	public File saveBitmapToFile(Bitmap bitmap,File file) throws IOException {
		// Replaces any earlier file, writes the bitmap as PNG through a buffered stream, and
		// returns the same File it was given. IO failures propagate to the caller.
		if(file.exists()){
			file.delete();
		}
		file.createNewFile();
		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.flush();
		os.close();
		return file;
	}

	/**
	 * 从相册或相机取得图片并设为背景
	 */
	private void setFileToView(int requestCode,Intent data) {
		// Finds a file path: for the gallery it reads the MediaStore DATA column of the picked
		// Uri, and for the camera it uses file's own path.
		String picPath = "";
		if (requestCode == 4) { //图库
			if (data == null) {
				Toast.makeText(context, "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}
			Uri photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(context, "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}
			String[] projection = {MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(photoUri,
					projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				picPath = cursor.getString(column_index);
				if (Build.VERSION.SDK_INT < 14) {
					cursor.close();
				}
			}
		} else if (requestCode == 1) { //摄像头
			picPath = file.getPath();
		}

		// Only these exact endings pass: "/DCIM/a.JPG" is accepted, while "/x/a.webp" or
		// "/x/a.Jpg" gets the "选择图片文件不正确" toast. A null path also ends there.
		if (picPath != null	&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")|| picPath.endsWith(".jpg") || picPath.endsWith(".jpeg")|| picPath.endsWith(".JPEG") || picPath.endsWith(".JPG"))) {
			bitMap = ImageUtil.getSmallBitmap(picPath);
			if (bitMap != null) {
				bitMap = ImageUtil.imageZoom(bitMap);
				try {
					// The upload file is written from the zoomed bitmap before the 480x480 scale
					// below, so the server gets the imageZoom output and only the on-screen copy
					// is scaled.
					imgFile = saveBitmapToFile(bitMap,file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(bitMap != null ){
					 if(flag ==2){
						bitMap = ImageUtil.scaleImage(bitMap, 480, 480);
						userprofile_bg.setImageBitmap(bitMap);
						updateUserBackground();
					}
				}
			}

		} else {
			Toast.makeText(context, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 *  获取个人信息
	 */
	private void getUserInfo() {

		// Loads the profile of userId and fills every view and the shared state. Every onResume
		// and each "action_remark" broadcast calls it again.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		// Adds the viewer's id as "friendId" unless it equals the friendId field. Viewer "7" on
		// user "42" sends userId=42 and friendId=7. Viewer "7" on their own page with no extra
		// also sends friendId=7, because null is not equal to "7".
		if (!UserConfig.getInstance(context).getUserId().equals(friendId)) {
			params.addBodyParameter("friendId", UserConfig.getInstance(context).getUserId());
		}
		String url = "http://api.app.example:5006/service/app/userInfo/queryIndividual";
		LogUtil.url(url, params);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "个人主页"+json.toString());
					int resultCode = json.getInt("resultCode");
					if (resultCode == 10000) {
						JSONObject resultJson = json.getJSONObject("result");
						// Optional keys fall back to "" or "0". isBlack and isBlockUser further
						// down use getInt, so if either is missing a JSONException skips
						// everything after that point.
						String sign = resultJson.has("sign")?resultJson.getString("sign"):"";
						String bg = resultJson.has("background")?resultJson.getString("background"):"";
						headIcon = resultJson.has("headIcon")?resultJson.getString("headIcon"):"";
						nickName = resultJson.has("nickName")?resultJson.getString("nickName"):"";
						chatPrivateState = resultJson.has("chatPrivateState") ? resultJson.getString("chatPrivateState") : "0";
						friendStata = resultJson.has("friendStata")?resultJson.getString("friendStata"):"0";
						attentionCount = resultJson.has("followInterestCount") ?resultJson.getString("followInterestCount"):"0";
						followCount = resultJson.has("fansCount")?resultJson.getString("fansCount"):"0";
						String sex = resultJson.has("sex")?resultJson.getString("sex"):"";
						String lev = resultJson.has("lev")?resultJson.getString("lev"):"";
						// 勋章
						String ifBoundVocational=resultJson.has("ifBoundVocational")?resultJson.getString("ifBoundVocational"):"0"; //职业认证
						String ifBoundIdentityCar=resultJson.has("ifBoundIdentityCar")?resultJson.getString("ifBoundIdentityCar"):"0"; //是否身份认证
						String ifBoundCelebrity=resultJson.has("ifBoundCelebrity")?resultJson.getString("ifBoundCelebrity"):"0"; //是否人气认证
						if(!isSelf){
							String longitude = resultJson.has("longitude") ? resultJson.optString("longitude"): "0";
							String latitude = resultJson.has("latitude")?resultJson.optString("latitude"): "0";
							String loginTime = resultJson.has("loginTime")?resultJson.optString("loginTime"): "0";
							// loginTime is treated as a long timestamp for
							// DataUtil.formatTimeString2; the result "刚刚" is shown as "1分钟前"
							// instead.
							time = DataUtil.formatTimeString2(context,Long.parseLong(loginTime));
							if("刚刚".equals(time)){
								time="1分钟前";
							}
							// A real distance needs both the app's current coordinates and the
							// user's coordinates. Otherwise a random value between 10 and 15 km
							// from getRandomDistence is shown.
							if(!TextUtils.isEmpty(SameWayApplication.getCurrentLatitude(context))&&
									!TextUtils.isEmpty(SameWayApplication.getCurrentLongitude(context))&&
									!TextUtils.isEmpty(longitude)&&
									!TextUtils.isEmpty(latitude)){
								distence=Utils.getInstance().getDistance(Double.parseDouble(longitude), Double.parseDouble(latitude), 
										Double.parseDouble(SameWayApplication.getCurrentLongitude(context)), Double.parseDouble(SameWayApplication.getCurrentLatitude(context)))+"km";
							}else{
								distence=getRandomDistence()+"km";
							}
							distence_tv.setText(distence);
							logintime_tv.setText(time);
							
							String targetArea = resultJson.has("targetArea") ? resultJson.optString("targetArea") : "未设置";
							if (TextUtils.isEmpty(targetArea)) {
								destnation_txt.setText("未设置");
							} else {
								destnation_txt.setText(targetArea);
							}
						}
						isBlack = resultJson.getInt("isBlack");
						if (isBlack == 0) {
							item2.setText("加入黑名单");
						} else if (isBlack == 1) {
							item2.setText("解除黑名单");
						}
						
						isBlockUser = resultJson.getInt("isBlockUser");
						if (isBlockUser == 0) {
							item3.setText("屏蔽Ta的动态");
						} else if (isBlockUser == 1){
							item3.setText("解除屏蔽Ta的动态");
						}
						
						// Only one medal is shown, in this order: celebrity, then vocational, then
						// identity; with none of them set to "1", the medal view is hidden.
						if("1".equals(ifBoundCelebrity)){ //人气认证
							person_Medal.setImageResource(R.drawable.pic_symbol_2);
						}else if("1".equals(ifBoundVocational)){ //职业认证
							person_Medal.setImageResource(R.drawable.pic_symbol_3);
						}else if("1".equals(ifBoundIdentityCar)){ //身份认证
							person_Medal.setImageResource(R.drawable.pic_symbol_1);
						}else{
							person_Medal.setVisibility(View.GONE);
						}
						//性别
						if("M".equals(sex)){
							llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
							personal_home_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man,0,0,0);
						}else if("F".equals(sex)){
							llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
							personal_home_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won,0,0,0);
						}
						
						//等级
						personal_home_lv.setText("Lv."+lev);
						gaunzhu_Txt.setText(attentionCount);
						fans_txt.setText(followCount);
						my_signer.setText(sign);
						
						//用户名 用户头像 背景
						if(!bg.equals(bgImageStr)){
							ImgLoader.displayBg(userprofile_bg,bg);
							bgImageStr=bg;
						}
						// With a friendId, the fresh avatar and name are posted as a
						// UserInfoChange with the id parsed to int, and a cached remark name is
						// shown instead of the nickname.
						if(!TextUtils.isEmpty(friendId)){
							EventBus.getDefault().post(new UserInfoChange(Integer.parseInt(friendId),headIcon,nickName));
							String remarkName = CommonUtils.handlRemark(friendId);
							if (!TextUtils.isEmpty(remarkName)) {
								user_name.setText(remarkName);
							} else {
								user_name.setText(nickName);
							}
						}else{
							user_name.setText(nickName);
						}
					
						View item5=view.findViewById(R.id.id_txt_personal_menu_item_add_remark);
						// Follow state drives both the remark menu item and the follow button: "0"
						// hides remark and offers "关注", "1" shows remark and offers "取消关注".
						if ("0".equals(friendStata)) {
							item5.setVisibility(View.GONE);
							attention_Image.setImageResource(R.drawable.persone_homepage_attention);
							attention_Txt.setText("关注");
						} else if ("1".equals(friendStata)) {
							item5.setVisibility(View.VISIBLE);
							attention_Image.setImageResource(R.drawable.persone_homepage_cancel);
							attention_Txt.setText("取消关注");
						}
						// On the own page the avatar comes from the URL stored in UserConfig,
						// which updateUserPhoto refreshes, rather than from the server's headIcon.
						if (getIntent() != null && getIntent().hasExtra("friendId")) {
							if(friendId!=null&&friendId.equals(UserConfig.getInstance(context).getUserId())){
								ImgLoader.displayAvatar(user_profile_photo,
										UserConfig.getInstance(PersonalHomePageMainActivity.this).getUserPhotoUrl());
							} else {
								ImgLoader.displayAvatar(user_profile_photo,headIcon);
							}
						}else{
							ImgLoader.displayAvatar(user_profile_photo,
									UserConfig.getInstance(PersonalHomePageMainActivity.this).getUserPhotoUrl());
						}
					} else if (resultCode == 9999) {
						Toast.makeText(context, R.string.regist_error1, Toast.LENGTH_SHORT).show();//服务器异常
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// On a network failure the page keeps whatever it showed before.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 *  修改用户头像
	 */
	private void updateUserPhoto() {

		// Uploads imgFile as the new avatar for userId. On success the temp file is deleted before
		// parsing, and the returned "result" URL is saved in UserConfig so the next getUserInfo
		// shows it.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", userId);
		params.addBodyParameter("file", imgFile);

		String url = "http://api.app.example:5006/service/app/userInfo/updateUserHeadIcon";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				if (file.exists()) {
					file.delete();
				}
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "修改用户头像返回的的数据" + json.toString());
					String result = json.getString("result");
					UserConfig.getInstance(context).setUserPhotoUrl(result);
					UserConfig.getInstance(context).save(context);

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

	/**
	 *  修改用户背景
	 */
	private void updateUserBackground() {

		// Uploads imgFile as the background; on success it only deletes the temp file and logs the
		// response, and getUserInfo picks up the new URL next time.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", userId);
		params.addBodyParameter("file", imgFile);

		String url = "http://api.app.example:5006/service/app/userInfo/updateUserBackground";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				if (file.exists()) {
					file.delete();
				}
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("APP", "修改用户背景返回的的数据" + json.toString());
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
	
	/**
	 * Handles the friend-request confirm dialog. Positive posts userId as friendId with the text
	 * typed into builder as applyContent, to the same endpoint attention uses, then closes the
	 * dialog without waiting for the reply.
	 */
	private DialogInterface.OnClickListener dialogButtonClickListener=new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case Dialog.BUTTON_POSITIVE:// "确定"按钮发送好友申请
					final UserConfig user = UserConfig.getInstance();
					HttpUtilsSign http = new HttpUtilsSign();
					RequestParams params = new RequestParams();
					params.addBodyParameter("friendId", userId);
					params.addBodyParameter("userId", user.getUserId());
					params.addBodyParameter("applyContent",builder.getEditText().getText().toString());

					String url = "http://api.app.example:5006/service/app/friendRelation/insertFriendRelation";
					http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo, String content) {
							try {
								JSONObject json = new JSONObject(responseInfo.result);
								String resultCode = json.optString("resultCode");
								String resultMsg = json.optString("resultMsg");
								LogUtil.i("APP", "申请好友返回信息" + json.toString());
								// Success also records the follow locally through FansUtil.follow.
								if (resultCode.equals("10000")) {
									FansUtil.follow(context, ""+userId);
									Toast.makeText(getApplicationContext(),R.string.apply_friend_success, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {

							Toast.makeText(context, R.string.error_network , Toast.LENGTH_SHORT).show();

						}
					});
					dialog.dismiss();

					break;
				case Dialog.BUTTON_NEGATIVE:// "取消"按钮取消操作
					dialog.dismiss();
					break;
			}
		}
	};
	

	/**
	 * 显示加入黑名单的提示框
	 */
	private void showBlackDialog() {
		// Confirm dialog for blocking: positive closes it and calls addBlack, negative only closes
		// it.
		BlackDialog.Builder builder = new BlackDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(R.string.activity_black);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				addBlack();
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setContentView(view);
		builder.create().show();
	}
	
	/**
	 * 加入黑名单
	 */
	public void addBlack() {
		// Blocks userId for the viewer. Nothing is sent when userId is empty.
		if (!TextUtils.isEmpty(userId)) {
			String myId = UserConfig.getInstance(context).getUserId();
				HttpUtilsSign http = new HttpUtilsSign();
				RequestParams params = new RequestParams();
				params.addBodyParameter("otherUserId", userId);
				params.addBodyParameter("currentUserId", myId);
				String url = "http://api.app.example:5006/service/app/byBlockOfUser/insertBlackUser";

				http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo, String content) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode="+json.toString());
							// Success sets isBlack to 1 and relabels menu item 2. If the viewer
							// was following, that is undone locally: friendStata "0", fan count
							// "12" becomes "11", the remark item is hidden, the cached remark is
							// dropped and the result intent gets isFriend=false.
							if ("10000".equals(resultCode)) {// 成功
								Utils.getInstance().showTextToast("新增黑名单成功!", getApplicationContext());
								isBlack = 1;
								item2.setText("解除黑名单");
								if (friendStata.equals("1")) {//取消关注
									friendStata = "0";
									attention_Image.setImageResource(R.drawable.persone_homepage_attention);
									attention_Txt.setText("关注");
									followCount = String.valueOf(Integer.parseInt(followCount) - 1);
									fans_txt.setText(followCount);
									View item5=view.findViewById(R.id.id_txt_personal_menu_item_add_remark);
									if ("0".equals(friendStata)) {
										item5.setVisibility(View.GONE);
									}
									SameWayApplication.staticUserRemarkMap.remove(friendId);
									user_name.setText(nickName);// 取消关注

									if (intent != null) {
										intent.putExtra("friendId", friendId);
										intent.putExtra("isFriend", false);
										setResult(RESULT_OK, intent);
									}
									
								}
								
								
							} else if ("9991".equals(resultCode)) {
								Utils.getInstance().showTextToast("此用户已被拉黑!", getApplicationContext());
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());// 服务器异常
							} else if ("9888".equals(resultCode)) {
								Utils.getInstance().showTextToast("不能将小同加入黑名单", getApplicationContext());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
					}
				});
		}
	}

	/**
	 *  关注
	 */
	public void attention() {
		// The button stays disabled until either callback fires, so a second tap cannot send a
		// duplicate follow.
		attention_layout.setEnabled(false);
		final UserConfig user = UserConfig.getInstance();
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("friendId", userId);
		params.addBodyParameter("userId", user.getUserId());
		String url = "http://api.app.example:5006/service/app/friendRelation/insertFriendRelation";

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				attention_layout.setEnabled(true);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.optString("resultCode");
					String resultMsg = json.optString("resultMsg");
					LogUtil.i("APP","关注返回信息"+json.toString());
					// On success the shown user's fan count goes up by one, "12" to "13". The
					// remark item appears, and the result intent gets isFriend=true.
					if (resultCode.equals("10000")) {
						FansUtil.follow(context, userId);
						MobclickAgent.onPageEnd("fans_click");
						friendStata = "1";
						attention_Image.setImageResource(R.drawable.persone_homepage_cancel);
						attention_Txt.setText("取消关注");
						followCount = String.valueOf(Integer.parseInt(followCount) + 1);
						fans_txt.setText(followCount);
						View item5 = view.findViewById(R.id.id_txt_personal_menu_item_add_remark);
						if ("1".equals(friendStata)) {
							item5.setVisibility(View.VISIBLE);
						}
						Toast.makeText(getApplicationContext(), "关注成功", Toast.LENGTH_SHORT).show();
						
						if (intent != null) {
							intent.putExtra("friendId", friendId);
							intent.putExtra("isFriend", true);
							setResult(RESULT_OK, intent);
						}
						
					} else {
						Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
				attention_layout.setEnabled(true);
			}
		});
	}

	/**
	 * 取消关注
	 */
	public void cancellAttention() {
		// Same disable-until-answer pattern as attention, but against cancelFriendRelation.
		attention_layout.setEnabled(false);
		final UserConfig user = UserConfig.getInstance();
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("friendId", userId);
		params.addBodyParameter("userId", user.getUserId());
		String url = "http://api.app.example:5006/service/app/friendRelation/cancelFriendRelation";

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				attention_layout.setEnabled(true);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.optString("resultCode");
					String resultMsg = json.optString("resultMsg");
					LogUtil.i("APP", "取消关注返回信息" + json.toString());
					// On success the fan count drops by one and the remark is removed from the
					// shared cache. Then "action_remark" is broadcast, which this activity's own
					// receiver also gets and so calls getUserInfo again.
					if (resultCode.equals("10000")) {
						FansUtil.cancelFollow(context, userId);
						friendStata = "0";
						attention_Image.setImageResource(R.drawable.persone_homepage_attention);
						attention_Txt.setText("关注");
						followCount = String.valueOf(Integer.parseInt(followCount) - 1);
						fans_txt.setText(followCount);
						View item5 = view.findViewById(R.id.id_txt_personal_menu_item_add_remark);
						if ("0".equals(friendStata)) {
							item5.setVisibility(View.GONE);
						}
						
						SameWayApplication.staticUserRemarkMap.remove(friendId);// 清除缓存备注
						sendBroadcast(new Intent("action_remark"));
						user_name.setText(nickName);//取消关注
						Toast.makeText(getApplicationContext(), "取消关注成功", Toast.LENGTH_SHORT).show();
						if (intent != null) {
							intent.putExtra("friendId", friendId);
							intent.putExtra("isFriend", false);
							setResult(RESULT_OK, intent);
						} 
					} else {
						Toast.makeText(getApplicationContext(),resultMsg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, R.string.error_network,Toast.LENGTH_SHORT).show();
				attention_layout.setEnabled(true);
			}
		});
	}

	/**
	 *  注册动态和备注广播
	 */
	private void initReceiver() {
		// "SENDSUCCESS_DYNAMIC_ACTION" closes this page, while "action_remark" reloads the profile
		// so a changed remark name shows.
		refMsgReceiver = new RefMsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SENDSUCCESS_DYNAMIC_ACTION"); // 广播动态
		filter.addAction("action_remark"); // 备注
		registerReceiver(refMsgReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before initReceiver ran.
		if(refMsgReceiver != null){
			unregisterReceiver(refMsgReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the app-wide active flag only when the whole app went to the background; onResume
		// uses it to run systemCheckLogin once on return.
		if (Utils.isBackground(getApplicationContext())) {
			SameWayApplication.isActive = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the profile on every resume, so changes made on screens opened from here show up
		// on return.
		getUserInfo();
		MobclickAgent.onResume(this);
		if (!SameWayApplication.isActive) {
			SameWayApplication.isActive = true;
			BaseActivity.systemCheckLogin();
		}
	}

	/**
	 * 广播接收者
	 */
	class RefMsgReceiver extends BroadcastReceiver {

		/**
		 * Runs on the main thread; each action either finishes the page or reloads it through
		 * getUserInfo.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("SENDSUCCESS_DYNAMIC_ACTION".equals(intent.getAction())) {
				finish();
			}else if("action_remark".equals(intent.getAction())){
				getUserInfo();
			}
		}
	}
	
	/**
	 * Page count comes from titles, and getItem indexes listFragment by the same position, so
	 * titles and the fragments added in initData have to stay the same length and order.
	 */
	public class PsersonHomePagePagerAdapter extends FragmentPagerAdapter {
		private final String[] titles = {"个人信息","足迹"};
		public PsersonHomePagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
		@Override
		public Fragment getItem(int position) {
			return listFragment.get(position);
		}
		@Override
		public int getCount() {
			return titles.length;
		}
	}
	/**
	 * Declared here but assigned in initView, where the gradient strip is added to it.
	 */
	private LinearLayout bottom_all;
	/**
	 * Remark dialog, prefilled with the currently shown name, the remark if there is one, with the
	 * cursor at its end.
	 */
	private void addRemark(final String userid) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.customdialog, null);
		TextView title = (TextView)view. findViewById(R.id.title);
		TextView desc = (TextView) view.findViewById(R.id.id_desc);
		title.setText("设置备注名");
		desc.setVisibility(View.VISIBLE);

		desc.setText("用户昵称:"+nickName);
		desc.setTextColor(Color.GRAY);
		TextView message = ((TextView) view.findViewById(R.id.message));
		message.setVisibility(View.GONE);
		final EditText et = (EditText) view.findViewById(R.id.edittext);
		
		et.setText(user_name.getText().toString());
		et.setSelection(et.getText().toString().length());
		et.setVisibility(View.VISIBLE);
		et.setHint("请输入您要修改的备注");
		et.setGravity(Gravity.CENTER_VERTICAL);
		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		final Button query = (Button) view.findViewById(R.id.confirm_btn);
		query.setText("确定");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = et.getText().toString().trim();
				// Length is taken after trim: "abcdefghi" has 9 characters and is rejected with a
				// toast, while 8 or fewer are sent. An empty string is allowed and clears the
				// remark.
				if (name.length() > 8) {
					Toast.makeText(context, R.string.remark_tolength, Toast.LENGTH_SHORT).show();
				} else {
					HttpUtilsSign http = new HttpUtilsSign();
					RequestParams params = new RequestParams();
					params.addBodyParameter("userId", UserConfig.getInstance(PersonalHomePageMainActivity.this).getUserId());
					params.addBodyParameter("friendId", userid);
					params.addBodyParameter("nickNameRemark", name);
					String url = "http://api.app.example:5006/service/app/friendRelation/updateNickNameRemark";
					http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo, String content) {
							
							try {
								JSONObject json = new JSONObject(responseInfo.result);
								int resultCode = json.optInt("resultCode", -1);
								LogUtil.i("remark", "result=" + json);
								if (resultCode == 10000) {//修改备注名成功
									// Empty input removes the cached remark and shows the
									// nickname; any other input is cached and shown. The dialog
									// closes only on this success path.
									if (name.trim().isEmpty()) {
										SameWayApplication.staticUserRemarkMap.remove(userid);
										user_name.setText(nickName);
									} else {
										SameWayApplication.staticUserRemarkMap.put(userid, name); //缓存
										user_name.setText(name);
									}
									// The check reads the field intent, the launching intent,
									// while the next line declares a new local for the broadcast.
									// When "cajian_position" was passed in, it is passed on with
									// the broadcast.
									if (intent.hasExtra("cajian_position")) {
										Intent intent = new Intent("action_remark");
										intent.putExtra("cajian_position",getIntent().getIntExtra("cajian_position", -1));
										sendBroadcast(intent);
									} else {
										sendBroadcast(new Intent("action_remark"));
									}
									
									dialog.cancel();
								}else if(resultCode == 10001){
									Toast.makeText(context, "不是好友", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
							}
						}
					});
				}
			}
		});
		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Removes userId from the viewer's block list; on success isBlack goes back to 0 and menu item
	 * 2 again offers blocking.
	 */
	public void getRelieveBlack() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("otherUserId", userId);
		params.addBodyParameter("currentUserId", UserConfig.getInstance(context).getUserId());
		String url = "http://api.app.example:5006/service/app/byBlockOfUser/deleteBlackUser";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "黑名单解除：resultCode="+json);
					if ("10000".equals(resultCode )) {//成功
						Utils.getInstance().showTextToast("解除黑名单成功！",
								PersonalHomePageMainActivity.this);
						isBlack = 0;
						item2.setText("加入黑名单");
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),
								PersonalHomePageMainActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),PersonalHomePageMainActivity.this);
			}
		});
	}

	/**
	 * 屏蔽此人动态
	 */
	public void shieldDyc() {
		// Mutes userId's posts for the viewer. On success it sets isBlockUser to 1 and broadcasts
		// "DYNAMIC_SHIELD" with the muted id under "friend", so other screens can react.
		if (!TextUtils.isEmpty(userId)) {
			HttpUtilsSign http = new HttpUtilsSign();
				RequestParams params = new RequestParams();
				params.addBodyParameter("otherUserId", userId);
				params.addBodyParameter("currentUserId", UserConfig.getInstance(context).getUserId());
				String url = "http://api.app.example:5006/service/app/byBlockOfUser/insertBlockUser";
				http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo, String content) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode="+json.toString());
							if ("10000".equals(resultCode )) {// 成功
								Utils.getInstance().showTextToast("屏蔽成功!", getApplicationContext());
								isBlockUser = 1;
								item3.setText("解除屏蔽Ta的动态");
								Intent broadcast = new Intent("DYNAMIC_SHIELD");
								broadcast.putExtra("friend", userId);
								sendBroadcast(broadcast);
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());// 服务器异常
							} else if ("10001".equals(resultCode)) {
								Utils.getInstance().showTextToast("无此用户!", getApplicationContext());// 无此用户
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
					}
				});
		}
	}
	
	/**
	 *  取消屏蔽动态
	 */
	public void getRelieveShieldDyc() {
		// Unmutes userId; on success isBlockUser goes back to 0 and menu item 3 again offers
		// muting.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("otherUserId", userId);
		params.addBodyParameter("currentUserId", UserConfig.getInstance(context).getUserId());
		String url = "http://api.app.example:5006/service/app/byBlockOfUser/deleteBlockUser";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode="+json);
					if ("10000".equals(resultCode )) {//成功
						Utils.getInstance().showTextToast("解除成功！",
								PersonalHomePageMainActivity.this);
						isBlockUser = 0;
						item3.setText("屏蔽Ta的动态");
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),
								PersonalHomePageMainActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),PersonalHomePageMainActivity.this);
			}
		});
	}
	
	/**
	 * Draws from 0 to 15 and calls itself again until the draw is above 10, so the result always
	 * lies between 10 and 15 with one decimal. A draw of 0.8 gives 12.0 and returns "12.0", while
	 * 0.5 gives 7.5 and draws again.
	 */
	private String getRandomDistence() {
		double distance = Math.random() * 15;
		if (distance > 10) {
			DecimalFormat df = new DecimalFormat("0.0");
			return df.format(distance);
		} else {
			return getRandomDistence();
		}
	}
	

}
