/*
 * Shows one friends-circle post in full and lets the signed-in user like, collect, share or
 * comment on it, reply to a comment, delete their own comments or the post, and block, report or
 * shield its author. onCreate wires the views, and initData then reads the post, counters and
 * flags passed in the starting Intent. It also sends two requests: loadDynamicInfo refreshes the
 * post header and like list, and loadMoreDynamicInfo pages comments in as the scroll view reaches
 * its bottom. Fields carry the shared state: dyc and user hold the post and its author, data backs
 * the comment list, and commentid/commentName mark the comment being replied to. Changes go back
 * to the caller through the reused starting Intent in setResult and out to other screens through
 * broadcasts.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.PersonalHomePageMainActivity;
import com.lanvotia.sameway.adapter.FaceGVAdapter;
import com.lanvotia.sameway.adapter.FaceVPAdapter;
import com.lanvotia.sameway.adapter.HorizontalScrollViewAdapter;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.CommentDB;
import com.lanvotia.sameway.model.DynamicDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.services.MSnsPostListener;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.UMengUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GrapeGridview;
import com.lanvotia.sameway.view.ListForScrollView;
import com.lanvotia.sameway.view.MyHorizontalScrollView;
import com.lanvotia.sameway.view.MyHorizontalScrollView.CurrentImageChangeListener;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.TitlePopup;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.myScrollVIew;
import com.lanvotia.sameway.view.myScrollVIew.OnBorderListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicInfoActivity extends BaseActivity {

	private ViewPager mViewPager;
	private LinearLayout mDotsLayout;

	/**
	 * Names of the assets under face/png, minus the delete icon, filled once by initStaticFaces;
	 * getPagerCount and viewPagerItem slice it into emoji pages.
	 */
	private List<String> staticFacesList;

	private TextView comment;

	private TextView face;

	private TextView titleBack;

	/**
	 * Author's level text, taken from the author passed in the Intent and shown as "Lv." plus this
	 * value, with "0" used when it is empty.
	 */
	protected String lev;

	private ImageView titleRightImg;

	private LinearLayout edit_layout;

	private EditText sendContent;

	private TextView comite;

	private myScrollVIew sc;

	private LinearLayout show_layout;

	private GrapeGridview supperGrid;

	// 性别图标
	private ImageView usersex;

	// 返回的评论集合
	private ArrayList<CommentDB> data = new ArrayList<CommentDB>();

	// 评论列表适配器
	private CommonAdapter<CommentDB> adapter;

	// 最新评论标题
	private LinearLayout new_coment_layout;
	private TextView new_comment_txt;

	// 接收上个页面传递过来的id
	private String dynamicId;

	private TextView supper;

	// 最新评论列表
	private ListForScrollView listview;

	// 表情面板
	private LinearLayout chat_bottom_more;

	private LinearLayout dynamic_info_layout;

	private int pageNum = 1;
	/**
	 * Page size of ten; comment() sets isEnd once the list holds fewer rows than this, and
	 * loadMoreDynamicInfo compares against the same number written out to decide whether another
	 * page may follow.
	 */
	private int pageCount = 10;

	/**
	 * Index of this post in the caller's list, read from the "position" extra (default 1) and sent
	 * back in the DYNAMIC_DELETE broadcast.
	 */
	private int dycPosition;

	/**
	 * The post being shown. It starts empty, may be replaced by the serialized "dynamicInfo"
	 * extra, and is then overwritten field by field by handleData; the delete, like, collect,
	 * share and comment requests all read its id and type from here.
	 */
	private DynamicDB dyc = new DynamicDB();

	/**
	 * The starting Intent, kept so result extras (counts, like and collect state, type) can be
	 * added to it and handed back through setResult.
	 */
	private Intent intent;

	private DisplayImageOptions options;
	private DisplayImageOptions optionRounded;
	private DisplayImageOptions optionCircle;

	/**
	 * Shared loader listener that fades in each image URI the first time it finishes loading.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Signed-in user's id, with "-1" substituted when none is stored so the equals() calls against
	 * author and commenter ids always have a non-null receiver. The name, photo, age and sex below
	 * come from the same config and are used to build local comment and like entries.
	 */
	private String userid = "";
	private String userPhotoId = "";
	private String userName = "";
	private String userAge;
	private String userSex;

	// 点击评论后弹出的回复谁的id
	private String commentid = "";
	// 点击评论后弹出的回复谁的名字
	private String commentName = "";

	// 动态类型
	private String type;

	// 新发表评论的id
	private String discussId;
	private String commentNum;

	// 评论是否已加载到底
	private boolean isEnd;
	// 是否是第一次加载数据标志,true为第一次加载数据
	boolean isFirst;

	private TextView destination;
	private TextView message;
	private GridView image;
	private TextView location;
	private TextView time;

	private TextView supperPeople;
	private TextView supperNum2;

	private RoundImageView photo;
	private TextView username;
	private TextView userage;
	private TextView dyc_info_lev;
	private ImageView delete;

	/**
	 * Popup menu behind the title's right-hand button, holding the block, shield and report
	 * entries; built in initView and shown from that button's click listener.
	 */
	private TitlePopup titlePopup;
	private ImageView dynamicinfo_like;
	private LinearLayout dyc_supper_layout;
	private LinearLayout dyc_comment_layout;
	private LinearLayout dyc_dele_layout;
	private LinearLayout dynamicinfo_like_layout;
	private LinearLayout comment_layout;
	private LinearLayout supper_layout;
	private TextView dyc_message_toogle;
	private ImageView dynamicinfo_share;
	private ImageView dyc_supper_img;
	private ImageView mImg;
	private MyHorizontalScrollView mHorizontalScrollView;
	private HorizontalScrollViewAdapter mAdapter;

	private Context context;
	/**
	 * Signed-in user's id exactly as stored, without the "-1" fallback that userid gets;
	 * invCollect uses its emptiness to send a visitor to login, and toggleSupper matches it when
	 * removing the user's like entry.
	 */
	protected String userId;

	// 动态发布人
	private UserDB user = new UserDB();

	/**
	 * Users who liked the post; rebuilt from glist by handleData and edited in place by
	 * toggleSupper, it backs the avatar grid.
	 */
	private ArrayList<UserDB> supperDataList = new ArrayList<UserDB>();
	private CommonAdapter<UserDB> supperAdapter;
	/**
	 * Like flag from the "isSupper" extra: "1" shows icon21 and "0" shows icon21_2, and it seeds
	 * dyc's like state when the passed post carried none.
	 */
	private String isSupper;

	/**
	 * Row index of the comment whose delete link was tapped last; the confirm dialog reads it to
	 * pick the comment and deleteCommet removes that row, so it must be set before the dialog
	 * opens.
	 */
	private int adapterPosition;

	/**
	 * Image names split from the post's comma-separated image string; backs the image grid, the
	 * horizontal strip and the viewer launch.
	 */
	private List<String> imageData = new ArrayList<String>();
	private CommonAdapter<String> imageAdapter;
	private List<View> views = new ArrayList<View>();
	/**
	 * The emoji grid is 6 columns by 3 rows, 18 cells, and the last cell of each page is the
	 * delete key, so 17 faces fit on a page.
	 */
	private int columns = 6;
	private int rows = 3;
	private int curImgPosition;
	private int supNum = 0;

	/**
	 * Broadcast actions sent after deleting the post and after shielding its author; receivers get
	 * "dynamicId" and "position", or "friend", as extras.
	 */
	public static final String DYNAMIC_DELETE = "DYNAMIC_DELETE";
	public static final String DYNAMIC_SHIELD = "DYNAMIC_SHIELD";

	/**
	 * The calls run in dependency order: initStaticFaces fills the face list that initData's
	 * initViewPager slices, initView binds the views that initData and initEvent touch, and
	 * findFoot binds the footer views that loadMoreDynamicInfo's callbacks toggle, so it must run
	 * before that first page request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed on entry; initData switches the mode to ALWAYS_VISIBLE when
		// the caller asked to open straight into the comment editor.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_dynamic_info);
		context = this;
		userId = UserConfig.getInstance(context).getUserId();
		initStaticFaces();
		initView();
		initData();
		// First header fill from whatever initData took from the Intent; any exception raised
		// while the post is still incomplete is swallowed so the screen still opens, and
		// handleData fills the header again when the server answers.
		try {
			initDycData();
		} catch (Exception e) {

		}
		initEvent();
		findFoot();
		// First comment page, sent without a currentTime cursor because data is still empty at
		// this point.
		loadMoreDynamicInfo();
	}

	/**
	 * Lists face/png in the assets and drops the delete icon from the face list, because
	 * viewPagerItem appends that icon to every page itself; an asset error is only logged and
	 * leaves the list empty or partial.
	 */
	private void initStaticFaces() {
		try {
			staticFacesList = new ArrayList<String>();
			String[] faces = getAssets().list("face/png");
			for (int i = 0; i < faces.length; i++) {
				staticFacesList.add(faces[i]);
			}
			staticFacesList.remove("emotion_del_normal.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		sc = (myScrollVIew) findViewById(R.id.sc);

		sc.setOnBorderListener(new OnBorderListener() {

			@Override
			public void onTop() {

			}

			@Override
			public void onBottom() {
				// Loads the next page only when the last response allowed more (isEnd false) and
				// at least one comment is shown; setting isEnd to true right after the request
				// starts stops further bottom events from sending the same page again until the
				// response sets it back.
				if (!isEnd && data.size() != 0) {
					loadMoreStart();
					loadMoreDynamicInfo();
					isEnd = true;
				}
			}
		});
		dynamic_info_layout = (LinearLayout) findViewById(R.id.dynamic_info_layout);
		new_comment_txt = (TextView) findViewById(R.id.new_comment_txt);
		new_coment_layout = (LinearLayout) findViewById(R.id.new_coment_layout);

		mImg = (ImageView) findViewById(R.id.id_content);
		mHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);

		// 表情按钮对应的Viewpage相关控件初始化
		mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
		mViewPager.setOnPageChangeListener(new PageChange());
		mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
		// 默认有弹出按钮
		titleRightImg = (ImageView) findViewById(R.id.tv_sure);
		titleRightImg.setVisibility(View.VISIBLE);
		// 创建弹出对象
		titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		photo = (RoundImageView) findViewById(R.id.dyc_photo);
		username = (TextView) findViewById(R.id.dyc_username);
		userage = (TextView) findViewById(R.id.dyc_userage);
		usersex = (ImageView) findViewById(R.id.dyc_sex);
		time = (TextView) findViewById(R.id.dyc_time);
		destination = (TextView) findViewById(R.id.dyc_destination);
		message = (TextView) findViewById(R.id.dyc_message);
		image = (GridView) findViewById(R.id.dyc_image);
		location = (TextView) findViewById(R.id.dyc_location);
		delete = (ImageView) findViewById(R.id.dyc_dele);

		supper = (TextView) findViewById(R.id.dyc_supper);
		comment = (TextView) findViewById(R.id.dyc_comment);
		face = (TextView) findViewById(R.id.face);
		titleBack = (TextView) findViewById(R.id.title_back);
		listview = (ListForScrollView) findViewById(R.id.dyc_info_list);
		comite = (TextView) findViewById(R.id.dyc_info_send_comite);
		sendContent = (EditText) findViewById(R.id.dyc_info_send_edit);
		supperGrid = (GrapeGridview) findViewById(R.id.dyc_supper_info);
		supperPeople = (TextView) findViewById(R.id.supper_people);
		supperNum2 = (TextView) findViewById(R.id.supper_num2);
		// 输入状态下的布局
		edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
		// 展示状态下布局
		show_layout = (LinearLayout) findViewById(R.id.show_layout);

		chat_bottom_more = (LinearLayout) findViewById(R.id.chat_bottom_more);

		comment_layout = (LinearLayout) findViewById(R.id.comment_layout);

		supper_layout = (LinearLayout) findViewById(R.id.supper_layout);

		dynamicinfo_like = (ImageView) findViewById(R.id.dynamicinfo_like);

		dynamicinfo_share = (ImageView) findViewById(R.id.dynamicinfo_share);

		dyc_supper_img = (ImageView) findViewById(R.id.dyc_supper_img);

		dyc_supper_layout = (LinearLayout) findViewById(R.id.dyc_supper_layout);
		dyc_comment_layout = (LinearLayout) findViewById(R.id.dyc_comment_layout);
		dyc_dele_layout = (LinearLayout) findViewById(R.id.dyc_dele_layout);
		dynamicinfo_like_layout = (LinearLayout) findViewById(R.id.dynamicinfo_like_layout);

		dyc_info_lev = (TextView) findViewById(R.id.dyc_info_lev);

		dyc_message_toogle = (TextView) findViewById(R.id.dyc_message_toogle);

		// Giving the like row focus keeps the EditText from taking first focus, which would raise
		// the keyboard on entry.
		dyc_supper_layout.setFocusable(true);
		dyc_supper_layout.setFocusableInTouchMode(true);
		dyc_supper_layout.requestFocus();// 隐藏软键盘，创建Activity后获取了Focus的为第一个获取Focus的View

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Each menu action refuses to act when the author is the signed-in user, comparing
				// the author's id with the stored id; every path ends at titlePopup.dismiss()
				// except the self-report case, which returns before it.
				case R.id.id_txt_personal_menu_item_add_block:
					if (user.getUserId().equals(
							UserConfig.getInstance(DynamicInfoActivity.this)
									.getUserId())) {
						Toast.makeText(DynamicInfoActivity.this, "不能拉黑自己",
								Toast.LENGTH_SHORT).show();
					} else {
						showBlackDialog();
					}
					break;
				case R.id.id_txt_personal_menu_item_report:

					if (user.getUserId().equals(
							UserConfig.getInstance(DynamicInfoActivity.this)
									.getUserId())) {
						Toast.makeText(DynamicInfoActivity.this, "不能举报自己",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						Intent intent = new Intent(DynamicInfoActivity.this,
								ReportActivity.class);
						/** 被评论者类型为动态 */
						intent.putExtra("activityType", "1");
						/** 动态或邀约id */
						intent.putExtra("activityId", dynamicId);
						DynamicInfoActivity.this.startActivity(intent);
					}
					break;
				case R.id.id_txt_personal_menu_item_block_dynamic:
					if (user.getUserId().equals(
							UserConfig.getInstance(DynamicInfoActivity.this)
									.getUserId())) {
						Toast.makeText(DynamicInfoActivity.this, "不能屏蔽自己",
								Toast.LENGTH_SHORT).show();
					} else {
						shieldDyc(user.getUserId());
					}
					break;

				default:
					break;
				}

				titlePopup.dismiss();
			}
		};
		// The menu layout also has an add entry, hidden here; all four entries share one listener
		// that switches on the view id.
		View view = View.inflate(this, R.layout.item_layout_menu_personal, null);
		View item1 = view.findViewById(R.id.id_txt_personal_menu_item_add);
		item1.setOnClickListener(listener);
		View item2 = view
				.findViewById(R.id.id_txt_personal_menu_item_add_block);
		item2.setOnClickListener(listener);
		View item3 = view
				.findViewById(R.id.id_txt_personal_menu_item_block_dynamic);
		item3.setOnClickListener(listener);
		View item4 = view.findViewById(R.id.id_txt_personal_menu_item_report);
		item4.setOnClickListener(listener);
		item1.setVisibility(View.GONE);

		titlePopup.setContentView(view);

		titlePopup.setAnimationStyle(R.style.MyPopupAnimation);

	}

	private void initData() {

		userid = UserConfig.getInstance(getApplicationContext()).getUserId();
		userid = userid == null ? "-1" : userid;
		userPhotoId = UserConfig.getInstance(getApplicationContext())
				.getUserPhotoUrl();
		userName = UserConfig.getInstance(getApplicationContext())
				.getNickName();
		userSex = UserConfig.getInstance(getApplicationContext()).getSex();
		userAge = UserConfig.getInstance(getApplicationContext()).getAge();

		// Extras are read in a fixed order: dynamicId with commentNum and type, then position,
		// then isSupper, then the serialized post, whose author also supplies lev and whose
		// collect state picks the collect icon ("0" shows icon34_2). A later extra overwrites what
		// an earlier one set.
		if (getIntent() != null) {
			intent = getIntent();
			if (intent.hasExtra("dynamicId")) {
				dynamicId = intent.getStringExtra("dynamicId");
				commentNum = intent.getStringExtra("commentNum");
				type = intent.hasExtra("type") ? intent.getStringExtra("type")
						: "";
			}
			if (intent.hasExtra("position")) {
				dycPosition = intent.getIntExtra("position", 1);
				commentNum = intent.getStringExtra("commentNum");
			}
			if (intent.hasExtra("isSupper")) {
				isSupper = intent.getStringExtra("isSupper");
				if ("1".equals(isSupper)) {
					dyc_supper_img.setImageResource(R.drawable.icon21);
				} else if ("0".equals(isSupper)) {
					dyc_supper_img.setImageResource(R.drawable.icon21_2);
				}
			}
			if (intent.hasExtra("dynamicInfo")) {
				dyc = (DynamicDB) intent.getSerializableExtra("dynamicInfo");
				user = dyc.getUserInfo();
				lev = user.getUserLevel();
				if ("0".equals(dyc.getCollectState())) {
					dynamicinfo_like.setImageResource(R.drawable.icon34_2);
				} else {
					dynamicinfo_like.setImageResource(R.drawable.icon34);
				}
			}
			// When the passed post has no like state, the isSupper extra stands in; toggleSupper
			// later calls equals("0") on this value.
			if (TextUtils.isEmpty(dyc.getGreateState())) {
				dyc.setGreateState(isSupper);
			}
			// isComment opens the screen in edit mode: the input takes focus, the alt-focus flag
			// is cleared, the keyboard is forced visible, and any reply target is cleared so the
			// first send comments on the post itself.
			boolean isComment = intent.getBooleanExtra("isComment", false);
			if (isComment) {
				show_layout.setVisibility(View.GONE);
				edit_layout.setVisibility(View.VISIBLE);
				sendContent.setFocusable(true);
				sendContent.setFocusableInTouchMode(true);
				sendContent.requestFocus();
				DynamicInfoActivity.this.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				commentid = "";
				commentName = "";
				sendContent.setHint("");
			}

			// options shows the error image while loading, for an empty URI and on failure;
			// optionRounded uses the default avatar instead and draws 10-pixel rounded corners.
			// Both cache on disk and honour EXIF orientation.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_error) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.ic_error) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 设置图片可以包含EXIF信息
					.build(); // 创建配置过得DisplayImageOption对象

			optionRounded = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.dabai) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.dabai) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.dabai) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 设置图片可以包含EXIF信息
					.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
					.build(); // 创建配置过得DisplayImageOption对象

			setTitleText(getResources().getString(R.string.dyc_info_title));

			// The menu button is hidden for an author whose id is "1"; the try swallows a missing
			// author id.
			try {
				if (user != null) {
					if (user.getUserId().equals("1")) {
						titleRightImg.setVisibility(View.GONE);
					} else {
						titleRightImg.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
			}

			// 适配最新评论
			adapter = new CommonAdapter<CommentDB>(this, data,
					R.layout.item_dynamic_comment) {

				// Fills one comment row. The delete link shows on the commenter's own rows and,
				// for the post's owner, on every row. A reply gets a "回复  name:" prefix ahead of
				// the content as parsed by CommonUtils.handler.
				@Override
				public void convert(ViewHolder helper, final CommentDB item,
						final int position) {
					// 评论人头像
					RoundImageView userPhoto = (RoundImageView) helper
							.getView(R.id.com_user_photo);
					// 评论人姓名
					TextView userName = (TextView) helper
							.getView(R.id.com_user_name);
					// 评论时间
					TextView userTime = (TextView) helper
							.getView(R.id.com_user_time);
					// 评论的内容
					TextView userContent = (TextView) helper
							.getView(R.id.com_user_content);
					// 用户年龄
					TextView userAge = (TextView) helper
							.getView(R.id.com_user_age);
					TextView delComent = (TextView) helper
							.getView(R.id.del_coment);

					userName.setText(item.getUserComment().getUserName());
					userTime.setText(DataUtil.formatTimeString(
							DynamicInfoActivity.this, item.getCommentTime()));
					delComent.setVisibility(View.GONE);
					SpannableStringBuilder sb1 = CommonUtils.handler(
							sendContent, item.getContent(), mContext, true);

					if (item.getUserComment().getUserId().equals(userid)) {
						delComent.setVisibility(View.VISIBLE);
					} else if (dyc.getUserInfo() != null
							&& userid.equals(dyc.getUserInfo().getUserId())) {
						delComent.setVisibility(View.VISIBLE);
					} else {
						delComent.setVisibility(View.GONE);
					}

					if (item.getUserByComment() == null) {
						userContent.setText(sb1);
					} else {
						SpannableStringBuilder sb2 = new SpannableStringBuilder(
								"回复  " + item.getUserByComment().getUserName()
										+ ":");

						sb2.append(sb1);
						userContent.setText(sb2);
					}
					// 动态年龄
					userAge.setText(item.getUserComment().getUserAge());
					// The photo id is kept in the view's tag, so a recycled row already showing
					// the same photo skips a reload; ids starting with "http" load as they are,
					// others get the image server prefix plus "narrow_", and an empty id shows the
					// default avatar.
					if (!item.getUserComment().getUserPhotoId()
							.equals(userPhoto.getTag())) {
						if (!TextUtils.isEmpty(item.getUserComment()
								.getUserPhotoId())) {
							if (item.getUserComment().getUserPhotoId()
									.startsWith("http")) {
								ImageLoader.getInstance().displayImage(
										item.getUserComment().getUserPhotoId(),
										userPhoto, options);
							} else {
								ImageLoader
										.getInstance()
										.displayImage(
												"http://files.sameway.example:5007/tt/img/"
														+ "narrow_"
														+ item.getUserComment()
																.getUserPhotoId(),
												userPhoto, options);
							}
						} else {
							userPhoto.setImageResource(R.drawable.dabai);
						}
						userPhoto.setTag(item.getUserComment().getUserPhotoId());
					}
					userPhoto.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),
									PersonalHomePageMainActivity.class);
							intent.putExtra("friendId", item.getUserComment()
									.getUserId());
							startActivity(intent);
						}
					});

					delComent.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The row is recorded before the dialog opens so
							// commentdialogButtonClickListener can find the comment; position is
							// an index into data because the adapter is built on that list.
							adapterPosition = position;
							CustomDialog.Builder builder = new CustomDialog.Builder(
									DynamicInfoActivity.this);
							builder.setTitle("提示");
							builder.setMessage("确定要删除该评论吗？");
							builder.setPositiveButton("确定",
									commentdialogButtonClickListener);
							builder.setNegativeButton("取消",
									commentdialogButtonClickListener);
							builder.create().show();
						}
					});

					// Sex "F" gets the female badge and icon; any other value, empty included,
					// gets the male ones.
					if ("F".equals(item.getUserComment().getUserSex())) {
						userAge.setBackgroundResource(R.drawable.corner_theme_sex_woman);
						userAge.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ico_won, 0, 0, 0);
					} else {
						userAge.setBackgroundResource(R.drawable.corner_theme_sex_man);
						userAge.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ico_man, 0, 0, 0);
					}

				}

			};
			listview.setAdapter(adapter);
			supperAdapter = new CommonAdapter<UserDB>(this, supperDataList,
					R.layout.item_supper) {

				@Override
				public void convert(ViewHolder helper, final UserDB item,
						final int position) {
					// Tapping any liker's avatar opens the full liker list for this post, not that
					// user's page.
					final ImageView image = (ImageView) helper
							.getView(R.id.supper_image);
					image.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),
									SupperActivity.class);
							intent.putExtra("type", "dynamicId");
							intent.putExtra("id", dyc.getId());
							startActivity(intent);
						}
					});
					// Same rule as comment avatars: an "http" id loads directly, anything else
					// gets the server prefix and "narrow_"; the fade-in listener applies.
					if (item.getUserPhotoId().startsWith("http")) {
						ImageLoader.getInstance().displayImage(
								item.getUserPhotoId(), image, options,
								animateFirstListener);
					} else {
						ImageLoader.getInstance().displayImage(
								"http://files.sameway.example:5007/tt/img/"
										+ "narrow_" + item.getUserPhotoId(),
								image, options, animateFirstListener);
					}
				}
			};
			supperGrid.setAdapter(supperAdapter);
			imageAdapter = new CommonAdapter<String>(this, imageData,
					R.layout.item_dynamic_image) {

				@Override
				public void convert(ViewHolder helper, String item,
						final int position) {
					final ImageView choose = (ImageView) helper
							.getView(R.id.choose_image);
					// Grid cells always load the prefixed "narrow_" name of the image.
					ImageLoader.getInstance().displayImage(
							"http://files.sameway.example:5007/tt/img/" + "narrow_"
									+ item, choose, options,
							animateFirstListener);

					choose.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Builds the array the viewer gets; entries equal to "add" stay null,
							// so each index still lines up with imageData.
							String[] urls = new String[imageData.size()];

							for (int i = 0; i < imageData.size(); i++) {
								if (!"add".equals(imageData.get(i))) {
									urls[i] = imageData.get(i);
								}
							}
							imageBrower(position, urls,
									dyc.getDycImageTags(), dyc.dycSendState);
						}
					});
				}
			};
			image.setAdapter(imageAdapter);
			SameWayApplication.runInBackground(new Runnable() {

				@Override
				public void run() {

				}
			});
			// Emoji pages are built now that staticFacesList is filled; loadDynamicInfo then asks
			// the server for the current post.
			initViewPager();

			loadDynamicInfo();

		}
	}

	/**
	 * Adds one grid page and one 16x16 dot per page; the first dot starts selected and PageChange
	 * moves the selection. Example: 40 faces give 3 pages and 3 dots.
	 */
	private void initViewPager() {
		for (int i = 0; i < getPagerCount(); i++) {
			views.add(viewPagerItem(i));
			LayoutParams params = new LayoutParams(16, 16);
			mDotsLayout.addView(dotsItem(i), params);
		}

		// 填充表情页
		FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
		mViewPager.setAdapter(mVpAdapter);
		mDotsLayout.getChildAt(0).setSelected(true);

	}

	/**
	 * Inflates one dot and gives it the page index as its view id.
	 */
	private ImageView dotsItem(int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dot_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
		iv.setId(position);
		return iv;
	}

	/**
	 * Pages needed at 17 faces each, rounded up. Example: 34 faces give 34 % 17 == 0, so 2 pages;
	 * 40 faces give 40 / 17 + 1 = 3 pages.
	 */
	private int getPagerCount() {
		int count = staticFacesList.size();
		return count % (columns * rows - 1) == 0 ? count
				/ (columns * rows - 1) : count / (columns * rows - 1) + 1;
	}

	/**
	 * Page position holds the faces from position*17 up to (position+1)*17, clipped to the list
	 * end, followed by the delete icon. Example with 40 faces: page 2 takes indices 34 to 39, six
	 * faces plus delete.
	 */
	private View viewPagerItem(int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.face_gridview, null);
		GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
		List<String> subList = new ArrayList<String>();
		subList.addAll(staticFacesList
				.subList(position * (columns * rows - 1),
						(columns * rows - 1) * (position + 1) > staticFacesList
								.size() ? staticFacesList.size()
								: (columns * rows - 1) * (position + 1)));

		subList.add("emotion_del_normal.png");
		FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
		gridview.setAdapter(mGvAdapter);
		gridview.setNumColumns(columns);
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {
					// The cell's second child holds the asset path that getFace opens; characters
					// 18 to 21 are the three digits after "face/png/f_static_", which id_face_map
					// turns into the text getFace wraps. The delete cell calls delete() instead,
					// and any failure is only logged.
					String png = ((TextView) ((LinearLayout) view).getChildAt(1))
							.getText().toString();
					String png_id = png.substring(18, 21);
					String png_val = SameWayApplication.id_face_map.get(png_id);
					if (!png.contains("emotion_del_normal")) {
						insert(getFace(png, png_val));
					} else {
						delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return gridview;
	}

	/**
	 * Backspace for the emoji panel. A selection is deleted as a whole; with a bare caret it
	 * removes a full 29-character face code when isDeletePng matches the text before the caret,
	 * otherwise one character. Empty text or a caret at 0 changes nothing.
	 */
	private void delete() {
		if (sendContent.getText().length() != 0) {
			int iCursorEnd = Selection.getSelectionEnd(sendContent.getText());
			int iCursorStart = Selection.getSelectionStart(sendContent
					.getText());
			if (iCursorEnd > 0) {
				if (iCursorEnd == iCursorStart) {
					if (isDeletePng(iCursorEnd)) {
						String st = "#[face/png/f_static_000.png]#";
						sendContent.getText().delete(
								iCursorEnd - st.length(), iCursorEnd);
					} else {
						sendContent.getText()
								.delete(iCursorEnd - 1, iCursorEnd);
					}
				} else {
					sendContent.getText().delete(iCursorStart, iCursorEnd);
				}
			}
		}
	}

	/**
	 * Replaces any selection with text, then inserts at the caret. Example: "abcd" with "bc"
	 * selected becomes "a" + text + "d".
	 */
	private void insert(CharSequence text) {
		int iCursorStart = 0;
		int iCursorEnd = 0;
		// 取得当前光标位置
		iCursorStart = Selection.getSelectionStart(sendContent.getText());

		iCursorEnd = Selection.getSelectionEnd(sendContent.getText());

		// 有选中文字时先删除选中部分
		if (iCursorStart != iCursorEnd) {
			sendContent.getText().replace(iCursorStart, iCursorEnd, "");
		}

		// 取得当前光标位置
		int iCursor = Selection.getSelectionEnd(sendContent.getText());

		sendContent.getText().insert(iCursor, text);
	}

	/**
	 * Checks whether the 29 characters ending at cursor match the face-code pattern,
	 * "#[face/png/f_static_" then three digits then the "png]#" ending; fewer than 29 characters
	 * before the caret never match.
	 */
	private boolean isDeletePng(int cursor) {
		String st = "#[face/png/f_static_000.png]#";
		String content = sendContent.getText().toString()
				.substring(0, cursor);
		if (content.length() >= st.length()) {
			String checkStr = content.substring(
					content.length() - st.length(), content.length());
			String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(checkStr);
			return m.matches();
		}
		return false;
	}

	/**
	 * Returns val_png as text with an ImageSpan of the asset png covering all of it, so the field
	 * shows the picture while its text stays val_png. If the asset cannot be opened, the error is
	 * only logged and whatever was appended is returned.
	 */
	protected SpannableStringBuilder getFace(String png, String val_png) {

		SpannableStringBuilder sb = new SpannableStringBuilder();
		try {
			String tempText = val_png;

			sb.append(tempText);

			sb.setSpan(
					new ImageSpan(this,
							BitmapFactory.decodeStream(getAssets().open(png))),
					sb.length() - tempText.length(), sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb;
	}

	/**
	 * Deletes the whole post. Across this class "10000" means success and "9999" a server error;
	 * here success broadcasts DYNAMIC_DELETE with the id and list position, sets RESULT_OK without
	 * data and closes the screen. Any other code or unreadable JSON ends in the server-failure
	 * toast.
	 */
	private void dynamicDelete(final DynamicDB dyc) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("dynamicId", dyc.getId());
		String url = "http://server.sameway.example:5006/tutong/app/dynamic/deleteDynamicById";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail),
						getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String message) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					if ("10000".equals(resultCode)) {
						data.remove(dyc);
						adapter.notifyDataSetChanged();
						Utils.getInstance().showTextToast("删除成功",
								getApplicationContext());
						Intent intent = new Intent(DYNAMIC_DELETE);
						intent.putExtra("dynamicId", dyc.getId());
						intent.putExtra("position", dycPosition);
						sendBroadcast(intent);
						setResult(Activity.RESULT_OK, null);
						finish();

						return;
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance()
								.showTextToast(
										getString(R.string.tip_server_fail),
										getApplicationContext());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.getInstance().showTextToast(
						getString(R.string.tip_server_fail),
						getApplicationContext());
			}
		});
	}

	/**
	 * Opens the image viewer with the URLs, start index, tags and send state; a null or empty
	 * array opens nothing.
	 */
	private void imageBrower(int position, String[] urls, String tags,
			int sendState) {
		if (urls != null && urls.length > 0) {
			Intent intent = new Intent(getApplicationContext(),
					ImagePagerActivityV2.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", position);
			intent.putExtra("image_tags", tags);
			intent.putExtra("sendState", sendState);
			startActivity(intent);
		}
	}

	/**
	 * Back while the editor is open returns to the show layout, hides the emoji panel and drops
	 * the draft instead of closing; only the first key-down is handled here, and repeats fall
	 * through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
            if (edit_layout.getVisibility() == View.VISIBLE) {
				show_layout.setVisibility(View.VISIBLE);
				edit_layout.setVisibility(View.GONE);
				chat_bottom_more.setVisibility(View.GONE);
                sendContent.setText("");
			} else {
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Listeners for everything except the popup menu entries and the list adapters' rows, which
	 * initView and initData wire.
	 */
	private void initEvent() {
		// Tapping the post body closes the keyboard, the editor and the emoji panel together.
		dynamic_info_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendContent.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(sendContent.getWindowToken(), 0);
				show_layout.setVisibility(View.VISIBLE);
				edit_layout.setVisibility(View.GONE);
				chat_bottom_more.setVisibility(View.GONE);
			}
		});

		// 点击输入框时收起表情面板
		sendContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chat_bottom_more.getVisibility() == View.VISIBLE) {
					chat_bottom_more.setVisibility(View.GONE);
				}
			}
		});

		// Toggles between the emoji panel and the keyboard, so opening one closes the other.
		face.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chat_bottom_more.getVisibility() == View.GONE) {
					chat_bottom_more.setVisibility(View.VISIBLE);
					Utils.getInstance().hideSoftKeyboard(sendContent,
							getApplicationContext());
				} else {
					chat_bottom_more.setVisibility(View.GONE);
					showSoftInputView(sendContent);
				}

			}
		});
		// Collect toggles on the server; the icon changes only once invCollect gets the response.
		dynamicinfo_like_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				invCollect(dyc.getId());
			}
		});
		dynamicinfo_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share picture is the first non-empty name in the comma list; with no image
				// the bare prefix is sent. Type "1" selects the image-and-text share page.
				ArrayList<String> dataGrid = new ArrayList<String>();
				String[] imageStr = dyc.getDycImageStr().split(","); // 解析
				for (int i = 0; i < imageStr.length; i++) { // 放入list中
					if (!TextUtils.isEmpty(imageStr[i])) {
						dataGrid.add(imageStr[i]);
					}
				}
				invShare(
						dyc.getId(),
						"1",
						dyc.getDycMessage(),
						"http://files.sameway.example:5007/tt/img/"
								+ (dataGrid.isEmpty() ? "" : dataGrid.get(0)));
			}
		});
		dyc_comment_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				show_layout.setVisibility(View.GONE);
				edit_layout.setVisibility(View.VISIBLE);
				sendContent.setFocusable(true);
				sendContent.setFocusableInTouchMode(true);
				sendContent.requestFocus();
				Utils.getInstance().showSoftKeyboard(sendContent,
						DynamicInfoActivity.this);
			}
		});

		dyc_supper_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isCanSupper stays false from the local toggle until the request answers, so taps
				// during the request are ignored.
				if (dyc.isCanSupper) {
					dynamicSupper(dyc);
				}
			}
		});

		mHorizontalScrollView
				.setCurrentImageChangeListener(new CurrentImageChangeListener() {
					@Override
					public void onCurrentImgChanged(int position,
							View viewIndicator) {
						// Both strip listeners show the chosen image large and mark the indicator
						// blue; only an item click records curImgPosition for the viewer.
						ImageLoader.getInstance().displayImage(
								"http://files.sameway.example:5007/tt/img/"
										+ imageData.get(position), mImg,
								options, animateFirstListener);
						viewIndicator.setBackgroundColor(Color
								.parseColor("#1e88e5"));
					}
				});
		mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

			@Override
			public void onClick(View view, int position) {
				curImgPosition = position;
				ImageLoader.getInstance().displayImage(
						"http://files.sameway.example:5007/tt/img/"
								+ imageData.get(position), mImg, options,
						animateFirstListener);
				view.setBackgroundColor(Color.parseColor("#1e88e5"));
			}

		});
		// Opens the viewer at curImgPosition, the last strip item clicked, which stays 0 until one
		// is clicked.
		mImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] urls = new String[imageData.size()];

				for (int i = 0; i < imageData.size(); i++) {
					if (!"add".equals(imageData.get(i))) {
						urls[i] = imageData.get(i);
					}
				}
				imageBrower(curImgPosition, urls, dyc.getDycImageTags(),
						dyc.dycSendState);
			}
		});
		titleRightImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示窗口
				titlePopup.show(v);

			}
		});

		// 点击用户头像事件
		photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The author's page opens only once an author is known.
				if (dyc != null && dyc.getUserInfo() != null) {
					Intent intent = new Intent(getApplicationContext(),
							PersonalHomePageMainActivity.class);
					intent.putExtra("friendId", dyc.getUserInfo().getUserId());
					startActivity(intent);
				}
			}
		});

		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendContent.setText("");
				finish();
			}
		});
		// Tapping a comment makes its writer the reply target: commentid and commentName are read
		// by sendComment and comment(), and the hint shows the name.
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				edit_layout.setVisibility(View.VISIBLE);
				show_layout.setVisibility(View.GONE);

				UserDB user = data.get(position).getUserComment();

				commentid = user.getUserId();
				commentName = user.getUserName();
				String username = user.getUserName();
				sendContent.setHint("回复：" + username);
				sendContent.setFocusable(true);
				sendContent.setFocusableInTouchMode(true);
				sendContent.requestFocus();
				Utils.getInstance().showSoftKeyboard(sendContent,
						DynamicInfoActivity.this);
			}
		});
		comite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or over-140-character input is refused with a toast; the check uses the
				// trimmed text, but sendComment sends the field's text as typed. The editor closes
				// at once, before the response.
				String content = sendContent.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Utils.getInstance()
							.showTextToast("不能为空", DynamicInfoActivity.this);
				} else if (content.length() > 140) {
					Utils.getInstance().showTextToast("输入的字数过长!",
							DynamicInfoActivity.this);
				} else {
					Utils.getInstance().hideSoftKeyboard(sendContent,
							getApplicationContext());
					sendComment();
					show_layout.setVisibility(View.VISIBLE);
					edit_layout.setVisibility(View.GONE);
				}
			}
		});
		// Post deletion goes through a confirm dialog whose positive button calls dynamicDelete.
		dyc_dele_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						DynamicInfoActivity.this);
				builder.setTitle("提示");
				builder.setMessage("确定要删除该动态吗？");
				builder.setPositiveButton("确定", dialogButtonClickListener);
				builder.setNegativeButton("取消", dialogButtonClickListener);

				builder.create().show();
			}
		});
		dyc_message_toogle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle shows only for messages over 140 characters. "全文" on it means the
				// text is cut, so a tap shows the whole message and switches the label to "收起";
				// otherwise it cuts back to 140 characters plus "...". Both paths re-run
				// CommonUtils.handler.
				String content = dyc.getDycMessage();
				if ("全文".equals(dyc_message_toogle.getText().toString())) {
					dyc_message_toogle.setText("收起");

				} else {
					content = content.substring(0, 140) + "...";
					dyc_message_toogle.setText("全文");
				}
				SpannableStringBuilder parseContent = CommonUtils.handler(null,
						content, DynamicInfoActivity.this, false);
				message.setText(parseContent);
			}
		});
	}

	/**
	 * Confirm handler for deleting the post; cancel only dismisses.
	 */
	private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:// 取消
				dialog.dismiss();
				break;

			case DialogInterface.BUTTON_POSITIVE:// 确认
				dynamicDelete(dyc);
				dialog.dismiss();
				break;
			}
		}
	};

	private DialogInterface.OnClickListener commentdialogButtonClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:// 取消
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:// 确认
				// Picks the comment id through adapterPosition, set by the row's delete click.
				deleteCommet(data.get(adapterPosition).getId());
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * 发表评论之后随时动态添加一条评论
	 */
	private void comment() {
		// Adds the just-sent comment to the top of the list without reloading. The shown count is
		// dyc's count plus one; sendComment then stores the same sum in dyc, so screen and model
		// agree. Example: "3" shows 4 here and dyc becomes "4" afterwards. Integer.parseInt needs
		// a numeric count in dyc.
		int commentNum = Integer.parseInt(dyc.getDycCommentNum()) + 1;
		comment.setText(commentNum + "");
		CommentDB comment = new CommentDB();
		UserDB comuser = new UserDB();
		comuser.setUserId(userid);
		comuser.setUserName(userName);
		comuser.setUserAge(userAge);
		comuser.setUserSex(userSex);
		comuser.setUserPhotoId(userPhotoId);
		comment.setUserComment(comuser);

		if (!TextUtils.isEmpty(commentid)) {
			UserDB relyuser = new UserDB();
			relyuser.setUserId(commentid);
			relyuser.setUserName(commentName);
			comment.setUserByComment(relyuser);
		}
		comment.setCommentTime(DataUtil.sdf.format(new Date()));
		comment.setContent(sendContent.getText().toString());
		// discussId is set from the response before this runs, so the local row carries the server
		// id that deleteCommet needs.
		comment.setId(discussId);
		data.add(0, comment);
		adapter.notifyDataSetChanged();
		// Clearing the draft and reply target here means the next send comments on the post unless
		// a row is tapped again.
		sendContent.setText("");
		commentid = "";
		commentName = "";
		sendContent.setHint("");
		if (data.size() > 0) {
			comment_layout.setVisibility(View.VISIBLE);
			edit_layout.setVisibility(View.GONE);
			show_layout.setVisibility(View.VISIBLE);
			new_coment_layout.setBackgroundResource(R.color.white);
			new_comment_txt.setVisibility(View.VISIBLE);
		}
		// Fewer rows than a page means nothing more to fetch, so bottom scrolling stops
		// requesting.
		if (data.size() < pageCount) {
			isEnd = true;
		}
	}

	/**
	 * 发送评论到服务器
	 */
	private void sendComment() {
		// Posts a comment. A reply sends commentOnId and commentOnNickName; a top-level comment
		// sends dynamicUserId, the author's id, instead. On "10000" the response's
		// result.commentId is kept, comment() inserts the row, counts go back through setResult
		// and REFRESH_DYNAMIC_ACTION carries the post; "9989" means commenting is refused and
		// "9998" that the content is too long.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("dynamicId", dyc.getId());
		params.addBodyParameter("commentContent", sendContent.getText()
				.toString());
		params.addBodyParameter("commentId", userid);
		params.addBodyParameter("type", dyc.getDycType());
		// 有id就是评论另一个人，没id就是评论动态
		if (TextUtils.isEmpty(commentid)) {
			params.addBodyParameter("dynamicUserId", dyc.getUserInfo()
					.getUserId());
		} else {
			params.addBodyParameter("commentOnId", commentid);
			params.addBodyParameter("commentOnNickName", commentName);
		}
		params.addBodyParameter("commentNickName", userName);

		String url = "http://server.sameway.example:5006/tutong/app/comments/addComments";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail),
						DynamicInfoActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String message) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCodejson=" + json);
					if ("10000".equals(resultCode)) {
						new_coment_layout
								.setBackgroundResource(R.color.white);
						new_comment_txt.setVisibility(View.VISIBLE);
						JSONObject result = json.getJSONObject("result");
						discussId = result.getString("commentId");
						comment();
						Utils.getInstance().showTextToast("评论成功",
								DynamicInfoActivity.this);
						// The count is computed again from dyc, which comment() only displayed,
						// and stored now; comment() must run first, or it would see the raised
						// count and show one more.
						if (intent != null) {
							int commentNum = Integer.parseInt(dyc
									.getDycCommentNum()) + 1;
							intent.putExtra("suppernum", dyc.getDycSupperNum());
							dyc.setDycCommentNum(commentNum + "");
							intent.putExtra("commentnum", commentNum + "");
							intent.putExtra("type", type);
							DynamicInfoActivity.this.setResult(
									Activity.RESULT_OK, intent);
						}
						show_layout.setVisibility(View.VISIBLE);
						edit_layout.setVisibility(View.GONE);
						chat_bottom_more.setVisibility(View.GONE);
						sendContent.setText("");
						// This local intent shadows the field; the field intent was already handed
						// to setResult above.
						Intent intent = new Intent("REFRESH_DYNAMIC_ACTION");
						intent.putExtra("dynamic", dyc);
						sendBroadcast(intent);
						return;
					} else if ("9989".equals(resultCode)) {
						Utils.getInstance().showTextToast("您不能对该用户进行评论!",
								DynamicInfoActivity.this);
						return;
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance()
								.showTextToast(
										getString(R.string.tip_server_fail),
										DynamicInfoActivity.this);
						return;
					} else if ("9998".equals(resultCode)) {
						LogUtil.i("sameway", "9998");
						Utils.getInstance().showTextToast("用户发表评论的内容太长!",
								getApplicationContext());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.getInstance().showTextToast(
						getString(R.string.tip_server_fail),
						DynamicInfoActivity.this);
			}
		});
	}

	/**
	 * Deletes one comment by id. On success the count drops by one in the view, dyc and the result
	 * Intent, the row at adapterPosition is removed, and the header hides when no comments remain.
	 * Of the other codes only "9999" shows a toast.
	 */
	private void deleteCommet(String id) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("dynamicId", dyc.getId());
		params.addBodyParameter("commentId", id);
		String url = "http://server.sameway.example:5006/tutong/app/comments/deleteDynamicCommentById";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail),
						DynamicInfoActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String message) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", " 删除评论deleteCommet() resultCode=" + resultCode);
					if ("10000".equals(resultCode)) {
						int commentNum = Integer.parseInt(dyc
								.getDycCommentNum()) - 1;
						comment.setText(commentNum + "");
						intent.putExtra("suppernum", dyc.getDycSupperNum());
						dyc.setDycCommentNum(commentNum + "");
						intent.putExtra("commentnum", commentNum + "");
						intent.putExtra("type", type);
						DynamicInfoActivity.this.setResult(Activity.RESULT_OK,
								intent);
						data.remove(adapterPosition);
						if (data.size() > 0) {
							new_coment_layout
									.setBackgroundResource(R.color.white);
							new_comment_txt
									.setVisibility(View.VISIBLE);
						}else{
							new_coment_layout
									.setBackgroundResource(R.color.transparent);
							new_comment_txt
									.setVisibility(View.GONE);
						}

						adapter.notifyDataSetChanged();
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance()
								.showTextToast(
										getString(R.string.tip_server_fail),
										DynamicInfoActivity.this);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 加载动态详细信息
	 */
	private void loadDynamicInfo() {
		// 第一次加载数据
		isFirst = true;
		// Fetches the post with type "0" and the viewer's stored id. On "10000" handleData
		// rewrites dyc, user and the like list and redraws the header; the like section is only
		// shown here, never hidden. "9998" means the post no longer exists.
		LogUtil.timeStart();
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("dynamicId", dynamicId);
		params.addBodyParameter("type", "0");
		params.addBodyParameter("userId",  UserConfig.getInstance(
				context).getUserId());
		String url = "http://server.sameway.example:5006/tutong/app/dynamic/queryDynamicById";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail),
						DynamicInfoActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String message) {
				LogUtil.timeEnd("动态详情请求", false);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					LogUtil.i("sameway", json.toString());
					if ("10000".equals(resultCode)) {
						LogUtil.timeStart();
						handleData(json);
						LogUtil.timeEnd("解释动态", false);
						if (supperDataList.size() > 0) {
							supper_layout.setVisibility(View.VISIBLE);
						}
						return;
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance()
								.showTextToast(
										getString(R.string.tip_server_fail),
										DynamicInfoActivity.this);
						return;
					} else if ("9998".equals(resultCode)) {
						Utils.getInstance().showTextToast("该动态不存在!",
								DynamicInfoActivity.this);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.getInstance().showTextToast(
						getString(R.string.tip_server_fail),
						DynamicInfoActivity.this);
			}
		});

	}

	/**
	 * Maps one comments page to CommentDB rows in server order. The "commentId" key supplies the
	 * commenter's user id, while "id" is the comment's own id used for deletion. A reply target is
	 * set only when both its id and name are non-empty. A missing key throws JSONException, which
	 * the caller treats as a failed page.
	 */
	private ArrayList<CommentDB> handleDataForLiuYan(JSONObject json)
			throws JSONException {
		ArrayList<CommentDB> newData = new ArrayList<CommentDB>();
		JSONArray array = json.getJSONArray("result");
		for (int i = 0; i < array.length(); i++) {
			JSONObject jot = array.getJSONObject(i);
			CommentDB comment = new CommentDB();
			UserDB comuser = new UserDB();
			comuser.setUserId(jot.getString("commentId"));
			comuser.setUserName(jot.getString("nickName"));
			comuser.setUserPhotoId(jot.getString("headIcon"));
			comment.setUserComment(comuser);
			UserDB relyuser = new UserDB();
			relyuser.setUserId(jot.getString("commentOnId"));
			relyuser.setUserName(jot.getString("commentOnNickName"));
			// 有回复对象时才设置被回复人
			if (!TextUtils.isEmpty(relyuser.getUserId())
					&& !TextUtils.isEmpty(relyuser.getUserName())) {
				comment.setUserByComment(relyuser);
			}
			comment.setCommentTime(jot.getString("createTime"));
			comment.setContent(jot.getString("commentContent"));
			comment.setId(jot.getString("id"));
			newData.add(comment);
		}
		return newData;
	}

	/**
	 * Copies the "result" object into the author and the post; a missing key becomes "". The
	 * author's "birthday" is stored as the age text, and an empty imageCollection keeps the images
	 * that came in the Intent.
	 */
	private void handleData(JSONObject json) throws JSONException {
		JSONObject obj = json.getJSONObject("result");
		// 发布人信息
		String nickName = obj.has("nickName") ? obj.getString("nickName") : "";
		user.setUserName(nickName);

		String birthday = obj.has("birthday") ? obj.getString("birthday") : "";
		user.setUserAge(birthday);

		String sex = obj.has("sex") ? obj.getString("sex") : "";
		user.setUserSex(sex);

		String linkUserId = obj.has("userId") ? obj.getString("userId") : "";
		user.setUserId(linkUserId);

		String headIcon = obj.has("headIcon") ? obj.getString("headIcon") : "";
		user.setUserPhotoId(headIcon);
		dyc.setUserInfo(user);

		// 动态id
		String linkId = obj.has("id") ? obj.getString("id") : "";
		dyc.setId(linkId);

		// 动态类型
		String type = obj.has("type") ? obj.getString("type") : "";
		dyc.setDycType(type);

		// 旅行目的地
		String dycDestination = obj.has("destination") ? obj
				.getString("destination") : "";
		dyc.setDycDestination(dycDestination);

		// 发布地点
		String dycLocation = obj.has("releasePlace") ? obj
				.getString("releasePlace") : "";
		dyc.setDycLocation(dycLocation);

		// 动态描述
		String message = obj.has("content") ? obj.getString("content") : "";
		dyc.setDycMessage(message);

		// 动态点赞数
		String dycSupperNum = obj.has("greatNumber") ? obj
				.getString("greatNumber") : "";
		dyc.setDycSupperNum(dycSupperNum);

		// 发布时间
		String createTime = obj.has("createTime") ? obj
				.getString("createTime") : "";
		dyc.setDycTime(createTime);

		// 评论数
		String dycCommentNum = obj.has("commentsNumber") ? obj
				.getString("commentsNumber") : "";
		dyc.setDycCommentNum(dycCommentNum);

		String imageStr = obj.has("imageCollection") ? obj
				.getString("imageCollection") : "";
		if (!TextUtils.isEmpty(imageStr)) {
			dyc.setDycImageStr(imageStr);
		}
		String collectState = obj.has("isCollect") ? obj.getString("isCollect")
				: "";
		dyc.setCollectState(collectState);

		// A post with images gets send state 0, which imageBrower passes to the viewer.
		if (!TextUtils.isEmpty(dyc.getDycImageStr())) {
			dyc.dycSendState = 0;
		}
		// 评论列表
		JSONArray array = obj.has("clist") ? obj.getJSONArray("clist")
				: new JSONArray();
		// The embedded clist entries are not shown, since comments come from loadMoreDynamicInfo;
		// a non-empty clist only increments pageNum.
		if (array.length() > 0) {
			pageNum++;
		}
		// 点赞列表
		supperDataList.clear();
		// The list was cleared just above, so each load replaces the likers; each entry keeps id,
		// picture and nickname with "" for missing keys, and the count label shows the list
		// length.
		JSONArray garray = obj.has("glist") ? obj.getJSONArray("glist")
				: new JSONArray();
		for (int i = 0; i < garray.length(); i++) {
			JSONObject gjson = garray.getJSONObject(i);
			String greateNickName = gjson.has("greateNickName") ? gjson
					.getString("greateNickName") : "";
			UserDB user = new UserDB();

			String greatePeople = gjson.has("greatePeople") ? gjson
					.getString("greatePeople") : "";
			user.setUserId(greatePeople);

			String greateImage = gjson.has("greateImage") ? gjson
					.getString("greateImage") : "";
			user.setUserPhotoId(greateImage);
			user.setUserName(greateNickName);
			supperDataList.add(user);
		}
		supperNum2.setText(supperDataList.size() + "");
		supperAdapter.notifyDataSetChanged();
		// Header redraw now that dyc and user hold server data; exceptions are swallowed as in
		// onCreate.
		try {
			initDycData();
		} catch (Exception e) {
		}
	}

	/**
	 * Redraws the header from dyc and user. The owner sees delete instead of collect, no menu
	 * button and their own level from the config; anyone else sees collect, the menu and lev or
	 * "0". Throws when the post has no author, and both callers catch it.
	 */
	private void initDycData() throws Exception {
		if (userid.equals(dyc.getUserInfo().getUserId())) {
			dyc_dele_layout.setVisibility(View.VISIBLE);
			dynamicinfo_like_layout.setVisibility(View.GONE);
			titleRightImg.setVisibility(View.GONE);
			dyc_info_lev.setText("Lv." + UserConfig.getInstance(getApplicationContext()).getLev());
		} else {
			dyc_dele_layout.setVisibility(View.GONE);
			dynamicinfo_like_layout.setVisibility(View.VISIBLE);
            titleRightImg.setVisibility(View.VISIBLE);
			lev = TextUtils.isEmpty(lev) ? "0" : lev;
			dyc_info_lev.setText("Lv." + lev);
		}
		if (!TextUtils.isEmpty(user.getUserPhotoId())) {
			if (user.getUserPhotoId().startsWith("http")) {
				ImageLoader.getInstance().displayImage(user.getUserPhotoId(),
						photo, options, animateFirstListener);
			} else {
				ImageLoader.getInstance().displayImage(
						"http://files.sameway.example:5007/tt/img/" + "narrow_"
								+ user.getUserPhotoId(), photo, options,
						animateFirstListener);
			}
		}
		// imageData is cleared first so a reload replaces the old list; the strip is rebuilt only
		// when images exist, while the grid is always notified.
		imageData.clear();
		if (!TextUtils.isEmpty(dyc.getDycImageStr())) {
			String[] imageStr = dyc.getDycImageStr().split(","); // 解析
			for (int i = 0; i < imageStr.length; i++) { // 放入list中
				imageData.add(imageStr[i]);

			}
			mAdapter = new HorizontalScrollViewAdapter(this, imageData);
			mHorizontalScrollView.initDatas(mAdapter);
		}
		imageAdapter.notifyDataSetChanged();
		username.setText(user.getUserName());
		userage.setText(user.getUserAge());
		time.setText(DataUtil.formatTimeString(this, dyc.getDycTime()));

		destination.setText(dyc.getDycDestination());
		String content = dyc.getDycMessage();
		// Messages over 140 characters are cut to 140 plus "..." and the toggle appears; exactly
		// 140 shows in full.
		if (content.length() > 140) {
			content = content.substring(0, 140) + "...";
			dyc_message_toogle.setVisibility(View.VISIBLE);
		} else {
			dyc_message_toogle.setVisibility(View.GONE);
		}
		SpannableStringBuilder parseContent = CommonUtils.handler(null,
				content, this, false);
		message.setText(parseContent);
		location.setText(dyc.getDycLocation());
		supper.setText(dyc.getDycSupperNum() + "");
		comment.setText(dyc.getDycCommentNum() + "");

		// 判断用户性别图标
		if ("M".equals(dyc.getUserInfo().getUserSex())) {
			// Author sex "M" gets the boy icon; every other value, empty included, gets the girl
			// icon.
			usersex.setImageResource(R.drawable.boy_icon28);
		} else {
			usersex.setImageResource(R.drawable.girl_icon29);
		}
		// Expects at least one image; with none, get(0) throws, the rest of this method is skipped
		// and the caller's catch absorbs it.
		ImageLoader.getInstance().displayImage(
				"http://files.sameway.example:5007/tt/img/" + imageData.get(0), mImg,
				options);
		try {
			if (user != null) {
				if (user.getUserId().equals("1")) {
					titleRightImg.setVisibility(View.GONE);
				} else {
					titleRightImg.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Flips the like state locally; a second call undoes the state, icon and count change, which
	 * dynamicSupper uses to roll back. State "0" means liked: unliking removes the first entry
	 * matching userId and broadcasts CANCELL_SUPPER_STATE, and liking puts a new entry at index 0
	 * and broadcasts IS_SUPPER_STATE.
	 */
	private void toggleSupper() {
		String operateType = "0";
		if (dyc.getGreateState().equals("0")) {
			operateType = "1";
			dyc_supper_img.setImageResource(R.drawable.icon21);
			for (int i = 0; i < supperDataList.size(); i++) {
				UserDB user = supperDataList.get(i);
				if (user.getUserId().equals(userId)) {
					supperDataList.remove(i);
					supperAdapter.notifyDataSetChanged();
					break;
				}
			}
			sendBroadcast(new Intent("CANCELL_SUPPER_STATE"));
		} else {
			dyc_supper_img.setImageResource(R.drawable.icon21_2);
			UserDB user = new UserDB();
			user.setUserId(userid);
			user.setUserPhotoId(userPhotoId);
			user.setUserName(userName);
			supperDataList.add(0, user);
			supperAdapter.notifyDataSetChanged();
			sendBroadcast(new Intent("IS_SUPPER_STATE"));
		}
		// The liker section hides when the list becomes empty and shows otherwise.
		if (supperDataList.size() > 0) {
			supper_layout.setVisibility(View.VISIBLE);
		} else {
			supper_layout.setVisibility(View.GONE);
		}
		dyc.setGreateState(operateType);
		// Blocks further taps until a dynamicSupper callback sets it back.
		dyc.isCanSupper = false;
		// A new state of "0" (liked) adds one and "1" subtracts one. Example: count "5" and state
		// "1" before the tap give state "0" and count "6". A missing count ("") counts as 0.
		int i = dyc.getGreateState().equals("0") ? 1 : -1;
		dyc.setDycSupperNum((TextUtils.isEmpty(dyc.getDycSupperNum()) ? 0 : Integer.parseInt(dyc.getDycSupperNum())) + i + "");
		supper.setText(dyc.getDycSupperNum());
		supperNum2.setText(supperDataList.size() + "");
	}

	/**
	 * 动态点赞及取消点赞：先直接更新界面再发请求，失败时恢复
	 */
	private void dynamicSupper(final DynamicDB dyc) {
		// Offline taps only toast and change nothing. Otherwise the view is toggled first and the
		// request carries the new state as operateType, "0" to like and "1" to unlike. The only
		// caller passes the field dyc, so this parameter and the object toggleSupper edits are the
		// same.
		if (!Utils.getInstance().isNetworkAvailable(context)) {
			Utils.getInstance().showTextToast(
					getString(R.string.tip_network_fail), context);
		} else {
			toggleSupper();
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			params.addBodyParameter("dynamicId", dyc.getId());
			params.addBodyParameter("greatePeople", userid);
			params.addBodyParameter("type", dyc.getDycType());
			params.addBodyParameter("operateType", dyc.getGreateState());
			params.addBodyParameter("greateNickName", userName); // 点赞人姓名
			params.addBodyParameter("dynamicUserId", dyc.getUserInfo()
					.getUserId()); // 动态发布人id
			String url = "http://server.sameway.example:5006/tutong/app/greate/insertGreateInfo";
			http.send(HttpMethod.POST, url, params,
					new RequestCallBackChild() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							// Network failure: undo, then re-enable; toggleSupper clears
							// isCanSupper, so setting it to true has to come after that call.
							toggleSupper();
							dyc.isCanSupper = true;
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo,
								String message) {
							dyc.isCanSupper = true;
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								String resultCode = json
										.getString("resultCode");
								LogUtil.i("sameway", "resultCode=" + resultCode);
								if ("10000".equals(resultCode)) {

									// On success the new counts and like state go back through the
									// result Intent, and REFRESH_DYNAMIC_ACTION carries the post
									// to other screens.
									if (intent != null) {
										intent.putExtra("suppernum",
												dyc.getDycSupperNum());
										intent.putExtra("commentnum",
												dyc.getDycCommentNum());
										intent.putExtra("isSupper", dyc.getGreateState());
										intent.putExtra("type", type);
										DynamicInfoActivity.this.setResult(
												Activity.RESULT_OK, intent);
										Intent intent = new Intent(
												"REFRESH_DYNAMIC_ACTION");
										intent.putExtra("dynamic", dyc);
										sendBroadcast(intent);
									}

									return;
								} else if ("9989".equals(resultCode)) {
									// "9989" returns without undoing the toggle; "9999", "11999",
									// other codes and unreadable JSON fall through to the undo
									// below.
									Utils.getInstance().showTextToast(
											"您不能对该用户进行点赞!",
											DynamicInfoActivity.this);
									return;
								} else if ("9999".equals(resultCode)) {
									Utils.getInstance()
											.showTextToast(
													getString(R.string.tip_server_fail),
													DynamicInfoActivity.this);
								} else if ("11999".equals(resultCode)) {
									Utils.getInstance()
											.showTextToast(
													"不可重复点赞",
													getApplicationContext());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							toggleSupper();
							dyc.isCanSupper = true;
						}
					});
		}
	}

	/**
	 * Shields the author's posts for the signed-in user; an empty id sends nothing. "9992" means
	 * already shielded, and success broadcasts DYNAMIC_SHIELD with the author id.
	 */
	private void shieldDyc(final String friendId) {

		if (!TextUtils.isEmpty(friendId)) {
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			params.addBodyParameter("currentUserId", userid);
			params.addBodyParameter("otherUserId", friendId);
			String url = "http://server.sameway.example:5006/tutong/app/byBlockOfUser/insertBlockUser";
			http.send(HttpMethod.POST, url, params,
					new RequestCallBackChild() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							Utils.getInstance().showTextToast(
									getString(R.string.tip_network_fail),
									DynamicInfoActivity.this);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo,
								String message) {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								String resultCode = json
										.getString("resultCode");
								LogUtil.i("sameway", "resultCode=" + resultCode);
								if ("10000".equals(resultCode)) {
									Utils.getInstance().showTextToast("已屏蔽",
											DynamicInfoActivity.this);
									Intent intent = new Intent(DYNAMIC_SHIELD);
									intent.putExtra("friend", friendId);
									sendBroadcast(intent);
									return;
								} else if ("9999".equals(resultCode)) {
									Utils.getInstance()
											.showTextToast(
													getString(R.string.tip_server_fail),
													DynamicInfoActivity.this);
									return;
								} else if ("9992".equals(resultCode)) {
									Utils.getInstance().showTextToast(
											"该用户已被屏蔽",
											DynamicInfoActivity.this);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Utils.getInstance()
									.showTextToast(
											getString(R.string.tip_server_fail),
											DynamicInfoActivity.this);
						}
					});
		}
	}

	/**
	 * Confirm dialog for blacklisting; the confirm button calls addBlackList with the author's id,
	 * and both buttons cancel the dialog.
	 */
	private void showBlackDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(
				R.layout.blackdialog, null);
		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		Button query = (Button) view.findViewById(R.id.confirm_btn);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		query.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addBlackList(user.getUserId());
				dialog.cancel();
			}
		});

		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Blacklists the author with the same request shape as shieldDyc but a different endpoint;
	 * "9991" means already blacklisted, and success only shows a toast.
	 */
	private void addBlackList(final String friendId) {

		if (!TextUtils.isEmpty(friendId)) {
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			params.addBodyParameter("currentUserId", userid);
			params.addBodyParameter("otherUserId", friendId);
			String url = "http://server.sameway.example:5006/tutong/app/byBlockOfUser/insertBlackUser";
			http.send(HttpMethod.POST, url, params,
					new RequestCallBackChild() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							Utils.getInstance().showTextToast(
									getString(R.string.tip_network_fail),
									DynamicInfoActivity.this);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo,
								String message) {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								String resultCode = json
										.getString("resultCode");
								LogUtil.i("sameway", "resultCode=" + resultCode);
								if ("10000".equals(resultCode)) {
									Utils.getInstance().showTextToast(
											"已添加到黑名单",
											DynamicInfoActivity.this);
									return;
								} else if ("9999".equals(resultCode)) {
									Utils.getInstance()
											.showTextToast(
													getString(R.string.tip_server_fail),
													DynamicInfoActivity.this);
									return;
								} else if ("9991".equals(resultCode)) {
									Utils.getInstance().showTextToast("该用户已被拉黑",
											DynamicInfoActivity.this);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Utils.getInstance()
									.showTextToast(
											getString(R.string.tip_server_fail),
											DynamicInfoActivity.this);
						}
					});
		}
	}

	/**
	 * Toggles collect on the server. A visitor with no stored id is sent to login and this screen
	 * closes. "10000" means now collected (state "0", icon34_2) and "10001" means collect removed
	 * (state "1", icon34); both put counts, like and collect state in the result Intent and
	 * broadcast the post.
	 */
	protected void invCollect(String dycid) {
		if (TextUtils.isEmpty(userId)) {
			startActivity(new Intent(context, LoginActivity.class));
			Utils.getInstance().showTextToast("您还未登录，请登录!", context);
			finish();
		} else {
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("activityId", dycid);
			params.addBodyParameter("type", "1");
			String url = "http://server.sameway.example:5006/tutong/app/collect/insertCollect";
			http.send(HttpMethod.POST, url, params,
					new RequestCallBackChild() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							Utils.getInstance().showTextToast(
									getString(R.string.tip_network_fail),
									context);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo,
								String message) {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								String resultCode = json
										.getString("resultCode");
								LogUtil.i("sameway", "resultCode=" + resultCode);
								if ("10000".equals(resultCode)) {
									dynamicinfo_like
											.setImageResource(R.drawable.icon34_2);
									intent.putExtra("suppernum",
											dyc.getDycSupperNum());
									intent.putExtra("commentnum",
											dyc.getDycCommentNum());
									intent.putExtra("isSupper", dyc.getGreateState());
									intent.putExtra("type", type);
									intent.putExtra("collectState", "0");
                                    setResult(Activity.RESULT_OK,
                                            intent);
									Intent intent = new Intent(
											"REFRESH_DYNAMIC_ACTION");
									dyc.setCollectState("0");
									intent.putExtra("dynamic", dyc);
									sendBroadcast(intent);
									return;
								} else if ("9999".equals(resultCode)) {
									Utils.getInstance()
											.showTextToast(
													getString(R.string.tip_server_fail),
													context);
									return;
								} else if ("10001".equals(resultCode)) {
									dynamicinfo_like
											.setImageResource(R.drawable.icon34);
									intent.putExtra("suppernum",
											dyc.getDycSupperNum());
									intent.putExtra("commentnum",
											dyc.getDycCommentNum());
									intent.putExtra("isSupper", dyc.getGreateState());
									intent.putExtra("type", type);
									intent.putExtra("collectState", "1");
                                    setResult(Activity.RESULT_OK,
                                            intent);
									Utils.getInstance().showTextToast("已取消",
											context);
									Intent intent = new Intent(
											"REFRESH_DYNAMIC_ACTION");
									dyc.setCollectState("1");
									intent.putExtra("dynamic", dyc);
									sendBroadcast(intent);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Utils.getInstance()
									.showTextToast(
											getString(R.string.tip_server_fail),
											context);
						}
					});

		}
	}

	/**
	 * Picks the shared page from type: "1" the image-text page for a post, "2" the invitation
	 * page, and any other type leaves it empty. The share controller is then limited to six
	 * platforms and opened, with MSnsPostListener given the id, type and page.
	 */
	protected void invShare(String dycid, String type, String shareContent,
			String imageUrl) {
		String shareUrl = "";
		if ("1".equals(type)) {
			shareUrl = "http://server.sameway.example:5006/tutong/app/share/imageTextSharePage?dynamicId="
					+ dycid;
		} else if ("2".equals(type)) {
			shareUrl = "http://server.sameway.example:5006/tutong/app/share/invSharePage?activityId="
					+ dycid;
		}

		// 初始化分享数据
		UMengUtil.initData(this, shareContent, shareUrl, imageUrl,
				UMengUtil.title);
		// 设置平台,显示一键分享框
		UMengUtil.mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		UMengUtil.mController.openShare(this, new MSnsPostListener(this,
				dycid, type, shareUrl));
	}

	/**
	 * Hides the keyboard from whichever view has focus, unless the window's mode is STATE_HIDDEN
	 * or nothing has focus.
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Shows the keyboard for view only when the window's mode is STATE_HIDDEN and some view has
	 * focus; otherwise nothing happens.
	 */
	public void showSoftInputView(View view) {
		if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				((InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(view, 0);
			}
		}
	}

	/**
	 * Keeps the dots in step with the emoji pager: all are cleared, then the dot at the new page
	 * index is selected.
	 */
	class PageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
				mDotsLayout.getChildAt(i).setSelected(false);
			}
			mDotsLayout.getChildAt(position).setSelected(true);
		}
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. The URI list is
	 * static and synchronized, so it lasts for the process and is shared by every instance and
	 * loader thread; failed loads with a null bitmap are not recorded.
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
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Loads the next comment page, using the createTime of the last loaded comment as the cursor
	 * and omitting it on the first request, then appends the results. A page of 10 or more clears
	 * isEnd so the next bottom event fetches again; a shorter or empty page shows the end footer.
	 * "9999" and "9998" show the retry footer, and other codes fall through to a toast.
	 */
	private void loadMoreDynamicInfo() {
		LogUtil.timeStart();
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("dynamicId", dynamicId);
		if(data.size()>0){
			params.addBodyParameter("currentTime", data.get(data.size()-1).getCommentTime());
		}

		String url = "http://server.sameway.example:5006/tutong/app/dynamic/queryAllCommentsByDynamicId";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail),
						DynamicInfoActivity.this);
				loadMoreFail();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String message) {
				LogUtil.timeEnd("动态详情请求", false);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					LogUtil.i("sameway", json.toString());
					if ("10000".equals(resultCode)) {
						LogUtil.timeStart();
						ArrayList<CommentDB> list = handleDataForLiuYan(json);
						LogUtil.timeEnd("解释动态", false);
						if (list.size() > 0) {
							new_coment_layout
									.setBackgroundResource(R.color.white);
							new_comment_txt
									.setVisibility(View.VISIBLE);
							comment_layout.setVisibility(View.VISIBLE);
							data.addAll(list);
							adapter.notifyDataSetChanged();
							if (list.size() >= 10) {
								isEnd = false;
							} else {
								loadMoreEnd();
								isEnd = true;
							}
						} else {
							loadMoreEnd();
						}
						return;
					} else if ("9999".equals(resultCode)) {
						loadMoreFail();
						return;
					} else if ("9998".equals(resultCode)) {
						loadMoreFail();
						return;
					}
				} catch (JSONException e) {
					// Unreadable JSON shows the retry footer and then also the server-failure
					// toast below.
					e.printStackTrace();
					loadMoreFail();
				}
				Utils.getInstance().showTextToast(
						getString(R.string.tip_server_fail),
						DynamicInfoActivity.this);
			}
		});
	}

	/**
	 * Footer views under the list; loadMoreStart, loadMoreFail and loadMoreEnd each leave exactly
	 * one visible, and HintAll hides all three.
	 */
	private LinearLayout loading;
	private TextView loadingfailure;
	private TextView loadend;

	private void findFoot() {
		loading = (LinearLayout) findViewById(R.id.loading);
		loadingfailure = (TextView) findViewById(R.id.loadingfailure);
		// Tapping the failure text retries the same page, since the cursor is still the last
		// loaded comment.
		loadingfailure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreDynamicInfo();
			}
		});
		loadend = (TextView) findViewById(R.id.loadend);

		// The end label ignores taps.
		loadend.setClickable(false);
	}

	public void HintAll() {
		loading.setVisibility(View.GONE);
		loadingfailure.setVisibility(View.GONE);
		loadend.setVisibility(View.GONE);
	}

	public void loadMoreStart() {
		loading.setVisibility(View.VISIBLE);
		loadingfailure.setVisibility(View.GONE);
		loadend.setVisibility(View.GONE);
	}

	public void loadMoreFail() {
		loading.setVisibility(View.GONE);
		loadingfailure.setVisibility(View.VISIBLE);
		loadend.setVisibility(View.GONE);
	}

	public void loadMoreEnd() {
		loading.setVisibility(View.GONE);
		loadingfailure.setVisibility(View.GONE);
		loadend.setVisibility(View.VISIBLE);
	}

}
