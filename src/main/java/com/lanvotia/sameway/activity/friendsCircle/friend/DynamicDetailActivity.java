/*
 * Shows one post passed in the launching Intent as a serialized DynamicInfoDB. It paints first
 * from that cached object, then refreshes from the server. onCreate starts four independent POST
 * requests (post detail, like and comment counts, first comment page, follow relation), and each
 * callback updates its own views and the shared lists imageData, supperData and commentData.
 * Likes, comments, collects and deletes each send a request; on success they change dyninfoDB,
 * write the new counts into the launching Intent as the result and broadcast the object so other
 * screens can sync. delState, greateType and isEnd are flags read by both the callbacks and the
 * click handlers.
 */
package com.lanvotia.sameway.activity.friendsCircle.friend;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.friendsCircle.ReportActivity;
import com.lanvotia.sameway.activity.friendsCircle.SupperActivity;
import com.lanvotia.sameway.activity.friendsCircle.friend.event.SupperNum;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.square.interest.InterestMainActivity;
import com.lanvotia.sameway.activity.square.interest.InterestWords;
import com.lanvotia.sameway.adapter.CommentAdapter;
import com.lanvotia.sameway.adapter.FaceGVAdapter;
import com.lanvotia.sameway.adapter.FaceVPAdapter;
import com.lanvotia.sameway.adapter.SupperAdapter;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImageDisplayOption;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.CommentInfoDB;
import com.lanvotia.sameway.model.DynamicDetailDB;
import com.lanvotia.sameway.model.DynamicDetailModel;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.RelationModel;
import com.lanvotia.sameway.model.Supper;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.tools.OnEmojiItemClickListener;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.UMengShareUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.EmotionEditText;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.FlightImageView;
import com.lanvotia.sameway.view.GrapeGridview;
import com.lanvotia.sameway.view.ImageCollectionView;
import com.lanvotia.sameway.view.ListForScrollView;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.BottomChooseDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.myScrollVIew;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态详情
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DynamicDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		LoadMoreListView.LoadMoreListener {
	private TextView titleBack;// 标题 --返回
	private ImageView titleRightImg;// 右上角区域图片

	private LinearLayout empty;// 动态为空
	private LinearLayout noempty;// 动态不为空
	private TextView tvdelete;// 删除
	private SwipeRefreshLayout mSwipeLayout;
	private RoundImageView headphoto;
	private ImageView medal;
	private TextView name;
	private LinearLayout llsex;
	private TextView sex;
	private TextView level;
	private TextView detial_address;// 详细地址
	private TextView airmedal;
	private TextView time;
	private TextView address;
	private FlightImageView image;
	private ImageCollectionView image_collection_view;
	private EmotionTextView content;
	private EmotionTextView content_interest;
	private TextView collipse;
	private LinearLayout allsupper;
	private GrapeGridview supperimage;
	private TextView supper_num;
	private LinearLayout nocomment;
	private LinearLayout showcomment;
	private TextView commentnum;
	private ListForScrollView commentlist;
	private ImageView face;
	private EmotionEditText commentedit;// 评论edittext
	private TextView commentsend;
	private LinearLayout commentedit_layout;
	private LinearLayout facemore_layout;
	private ViewPager face_viewpager;
	private LinearLayout face_dots_container;
	private RelativeLayout showlayout;// 点赞评论layou
	private ImageButton supper_img;// 点赞按钮
	private EditText etcomment;// 评论内容
	private TextView share_follow, share_favorite;// 关注，收藏
	private LinearLayout share_action_container;// 他人动态的操作
	private LinearLayout share_delete_container;// 删除
	private myScrollVIew sc;// scrollview
	private LinearLayout ll_layout;

	// 回复的人名字，ID，回复的评论ID
	private String commentid = "";
	/**
	 * Reply target: commentid is the user id being replied to and commentName its nickname. An
	 * empty commentid means the next comment is top level. Both are set by a comment tap or by the
	 * launch extras, and comment() clears them after a successful post.
	 */
	private String commentName = "";
	/**
	 * Server-assigned id of the comment just posted. comment() stores it on the locally inserted
	 * row so that row can be deleted later without a reload.
	 */
	private String discussId = "";

	/**
	 * Read only by comment(): after a local insert, fewer than this many rows marks the list as
	 * complete (isEnd).
	 */
	private int pageCount = 10;// 每页请求评论数10
	/**
	 * The Intent that started this screen. Success handlers add fresh state extras to it and pass
	 * it to setResult, so the caller receives the latest counts. It stays null only if getIntent()
	 * returned null.
	 */
	private Intent intent;// 启动本页的Intent

	private TextView notice_users;

	private CommonAdapter<CommentInfoDB> commentAdapter;// 评论适配器
	private CommonAdapter<String> imageAdapter;
	private SupperAdapter supperAdapter;

	// 表情
	private int columns = 6;// 表情列数
	/**
	 * With columns, this sets face-page capacity: each page shows columns*rows-1 = 17 faces plus
	 * one delete cell, filling a 6x3 grid.
	 */
	private int rows = 3;// 行数
	private List<String> staticFacesList;
	/**
	 * One GridView per face page, built once in initViewPager and handed to FaceVPAdapter.
	 */
	private List<View> views = new ArrayList<View>();
	DisplayImageOptions options = ImageDisplayOption.defaultOptions;
	// 动态数据
	private DynamicInfoDB dyninfoDB;
	/**
	 * Image ids from the comma-separated imageCollection. initData and handleData both clear it
	 * before refilling so a reload never duplicates entries. It backs both imageAdapter and the
	 * browser URL arrays.
	 */
	private ArrayList<String> imageData = new ArrayList<String>();// 大图图片数据
	// 点赞数据，评论数据
	private ArrayList<Supper> supperData = new ArrayList<Supper>();
	/**
	 * Comments in display order. A newly posted comment is inserted at index 0 and pages are
	 * appended, so the last element's createTime serves as the paging cursor.
	 */
	private ArrayList<CommentInfoDB> commentData = new ArrayList<CommentInfoDB>();
	private String userId;
	/**
	 * Read from the detail response and forwarded unchanged to ImagePagerActivity.
	 */
	private String systemAccount;// 系统账号
	private String userName;
	private String userPhotoId;
	private Context context;
	/**
	 * Null until queryIsOrNoFriendS succeeds. The follow button does nothing while it is null, and
	 * attention/cancellAttention update its state in place after success.
	 */
	private RelationModel relationModel;
	RelativeLayout shareContainer;
	/**
	 * Becomes false when the server reports the post deleted, either via code 9998 or delState
	 * "Y". Like, comment, collect and delete actions check it and show a toast instead of sending
	 * a request.
	 */
	private boolean delState = true;// 是动态存在与否标志
	/**
	 * The operateType sent by the next like tap: 0 means like and 1 means unlike. It is always the
	 * inverse of greateState (0 liked, 1 not liked), so it flips after every successful toggle.
	 */
	private int greateType = 0;// 0未点赞，1已点赞(传参数）
	private int curImgPosition;
	
	/**
	 * Height in dp given to the route image once it has loaded in initData.
	 */
	private int imageMaxLength = 180;// 图片最大高度
	/**
	 * Gate for loading comments on scroll-to-bottom. It is true when the last page was short, or
	 * while a bottom-triggered request is in flight. A full page of 10 resets it to false.
	 */
	private boolean isEnd = false;

	private LinearLayout ll_plan;
	private TextView text1;
	private TextView text2;
	private TextView text3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden. initData may switch the window to always-visible when the
		// screen is opened straight into comment mode.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_dynamicdetail);
		context = DynamicDetailActivity.this;
		userId = UserConfig.getInstance(this).getUserId();
		userName = UserConfig.getInstance(this).getNickName();
		userPhotoId = UserConfig.getInstance(this).getUserPhotoUrl();
		// Order matters: initData calls initViewPager, which reads staticFacesList and the views
		// found by initView. initData also loads dyninfoDB, which every later request reads for
		// the post id.
		initStaticFaces();
		initView();
		initData();
		getDynamicInfo();
		loadDynamicInfo();
		upLoadCommentInfo();
		queryIsOrNoFriendS();
		initEvent();

		// Used when the caller already knows the post is gone: it replaces the deleted-message
		// text according to the post type. A type other than 0, 6, 7 or 8 leaves the text null.
		if (getIntent().getBooleanExtra("isDelete", false)) {
			TextView tvdelete = (TextView) findViewById(R.id.tv_delete);

			String text = null;
			switch (Integer.parseInt(dyninfoDB.getDynamicType())) {
			case 0:
				text = "动态该不存在!";
				break;
			case 6:
				text = "该行程不存在!";
				break;
			case 7:
				text = "该出行计划不存在!";
				break;
			case 8:
				text = "该出行快拍不存在!";
				break;
			}
			tvdelete.setText(text);

		}
	}

	private void initStaticFaces() {
		staticFacesList = new ArrayList<String>();
		// Each bracket in the literal is escaped with a backslash. The regex passed to replaceAll
		// matches a single backslash on either side of the alternation, so it strips every
		// backslash and leaves bracketed tokens joined by "|".
		String faces = "\\[\u5fae\u7b11\\]|\\[\u618b\u5634\\]|\\[\u8272\\]|\\[\u53d1\u5446\\]|\\[\u5f97\u610f\\]|\\[\u5927\u54ed\\]|\\[\u8138\u7ea2\\]|\\[\u95ed\u5634\\]|\\[\u7761\\]|\\[\u96be\u8fc7\\]|\\[\u53c8\u54ed\u53c8\u7b11\\]|\\[\u53d1\u6012\\]|\\[\u751f\u6c14\\]|\\[\u9b3c\u8138\\]|\\[\u4eb2\u4eb2\\]|\\[\u9f87\u7259\\]|\\[\u8d28\u7591\\]|\\[\u60ca\u8bb6\\]|\\[\u6c57\\]|\\[\u6293\u72c2\\]|\\[\u5410\\]|\\[\u5077\u7b11\\]|\\[\u50bb\u7b11\\]|\\[\u53ef\u7231\\]|\\[\u9119\u89c6\\]|\\[\u98ce\u5316\\]|\\[\u574f\u7b11\\]|\\[\u60ca\u6050\\]|\\[\u5927\u7b11\\]|\\[\u865a\\]|\\[\u95ee\u53f7\\]|\\[\u6655\\]|\\[\u5b89\u6170\\]|\\[\u8870\\]|\\[\u5bb3\u6015\\]|\\[\u6572\u6253\\]|\\[\u62dc\u62dc\\]|\\[\u62a0\u9f3b\\]|\\[\u9f13\u638c\\]|\\[\u7cd7\\]|\\[\u9634\u9669\\]|\\[\u53ef\u601c\\]|\\[\u65e0\u804a\\]|\\[\u5c34\u5c2c\\]|\\[\u62b1\u62b1\\]|\\[\u5982\u82b1\\]|\\[\u771f\u68d2\\]|\\[\u597d\u7684\\]|\\[\u80dc\u5229\\]|\\[\u63e1\u624b\\]|\\[\u62b1\u62f3\\]|\\[\u52fe\u5f15\\]|\\[\u5fc3\\]|\\[\u5fc3\u788e\\]|\\[\u73ab\u7470\\]|\\[\u51cb\u8c22\\]|\\[\u5564\u9152\\]|\\[\u793c\u7269\\]|\\[\u7bee\u7403\\]|\\[\u8db3\u7403\\]|\\[\u94bb\u6212\\]|\\[\u949e\u7968\\]|\\[\u5c0f\u793c\u82b1\\]|\\[\u7ea2\u5305\\]|\\[\u98de\u673a\\]|\\[\u5c0f\u6c7d\u8f66\\]|\\[\u9ad8\u94c1\\]"
				.replaceAll("\\\\|\\\\", "");
		// The pipe must be escaped because split takes a regex, where a bare | means alternation.
		// The resulting order is the order faces appear in the grid pages.
		String[] ss = faces.split("\\|");
		for (String str : ss) {
			staticFacesList.add(str);
		}
	}

	/**
	 * 控件初始化
	 */
	public void initView() {
		shareContainer = (RelativeLayout) findViewById(R.id.share_root);
		titleBack = (TextView) findViewById(R.id.title_back);
		titleRightImg = (ImageView) findViewById(R.id.tv_sure);
		empty = (LinearLayout) findViewById(R.id.ll_empty);
		noempty = (LinearLayout) findViewById(R.id.ll_noempty);
		tvdelete = (TextView) findViewById(R.id.tv_delete);
		collipse = (TextView) findViewById(R.id.collipse);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.dynamicdetail_swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		sc = (myScrollVIew) findViewById(R.id.dynamicdetail_sc);

		headphoto = (RoundImageView) findViewById(R.id.dynamicdetail_headphoto);
		medal = (ImageView) findViewById(R.id.dynamicdetail_medal);
		name = (TextView) findViewById(R.id.dynamicdetail_name);
		llsex = (LinearLayout) findViewById(R.id.dynamicdetail_llsex);
		sex = (TextView) findViewById(R.id.dynamicdetail_sex);
		level = (TextView) findViewById(R.id.dynamicdetail_level);
		detial_address = (TextView) findViewById(R.id.detial_address);
		airmedal = (TextView) findViewById(R.id.dynamicdetail_airmedal);
		time = (TextView) findViewById(R.id.dynamicdetail_time);
		address = (TextView) findViewById(R.id.dynamicdetail_address);
		image = (FlightImageView) findViewById(R.id.dynamicdetail_image);
		content = (EmotionTextView) findViewById(R.id.dynamicdetail_content);
		content_interest = (EmotionTextView) findViewById(R.id.dynamicdetail_content_interest);
		allsupper = (LinearLayout) findViewById(R.id.dynamicdetail_allsupper);
		supperimage = (GrapeGridview) findViewById(R.id.dynamicdetail_supperimage);
		supper_num = (TextView) findViewById(R.id.dynamicdetail_supper_num);
		nocomment = (LinearLayout) findViewById(R.id.dynamicdetail_nocomment);
		showcomment = (LinearLayout) findViewById(R.id.dynamicdetail_showcomment);
		commentnum = (TextView) findViewById(R.id.dynamicdetail_commentnum);
		commentlist = (ListForScrollView) findViewById(R.id.dynamicdetail_commentlist);

		commentedit_layout = (LinearLayout) findViewById(R.id.dynamicdetail_commentedit_layout);
		face = (ImageView) findViewById(R.id.dynamicdetail_face);
		commentedit = (EmotionEditText) findViewById(R.id.dynamicdetail_commentedit);
		commentsend = (TextView) findViewById(R.id.dynamicdetail_commentsend);
		facemore_layout = (LinearLayout) findViewById(R.id.dynamicdetail_facemore_layout);
		face_viewpager = (ViewPager) findViewById(R.id.face_viewpager);
		face_dots_container = (LinearLayout) findViewById(R.id.face_dots_container);

		ll_layout = (LinearLayout) findViewById(R.id.dynamicdetail_ll_layout);

		showlayout = (RelativeLayout) findViewById(R.id.dynamicdetail_showlayout);
		supper_img = (ImageButton) findViewById(R.id.dynamicdetail_supper_img);
		etcomment = (EditText) findViewById(R.id.dynamicdetail_etcomment);

		share_follow = (TextView) findViewById(R.id.share_follow);
		share_favorite = (TextView) findViewById(R.id.share_favorite);

		share_action_container = (LinearLayout) findViewById(R.id.share_action_container);
		share_delete_container = (LinearLayout) findViewById(R.id.share_delete_container);

		notice_users = (TextView) findViewById(R.id.notice_users);

		image_collection_view = (ImageCollectionView) findViewById(R.id.image_collection_view);

		ll_plan = (LinearLayout) findViewById(R.id.ll_plan);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);

	}

	/**
	 * @名称：addAtUsers
	 * @描述：动态内容中的@人 添加
	 * @参数：@param IDS
	 * @参数：@param NAMES
	 * @返回：void
	 */
	private void addAtUsers(String IDS, String NAMES) {
		// IDS and NAMES are parallel comma lists: the i-th id opens the profile for the i-th name.
		// Only the names decide how many spans are built.
		String[] arrIds = IDS.split(",");
		String[] arrNames = NAMES.split(",");
		if (arrNames.length > 0) {
			// The prefix is 4 characters long, which is why index() starts counting at 4.
			String users = "@提醒：";

			for (int j = 0; j < arrNames.length; j++) {
				if (j == arrNames.length - 1) {
					users = users + arrNames[j];
				} else {
					// The separator is 3 characters (space, mark, space), matching the space
					// argument of 3 passed to index(). For names "Ann","Bo" the text becomes
					// prefix+"Ann 、 Bo".
					users = users + arrNames[j] + " 、 ";
				}
			}

			SpannableString sb = new SpannableString(users);
			// Each name becomes a ClickAtPerson span over exactly its own characters. In the
			// example above, Ann covers 4..7 and Bo covers 10..12.
			for (int i = 0; i < arrNames.length; i++) {
				String userId = arrIds[i];
				ClickAtPerson nameSpan = new ClickAtPerson(userId);
				sb.setSpan(nameSpan, index(i, arrNames, 3), index(i, arrNames, 3) + arrNames[i].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			notice_users.setVisibility(View.VISIBLE);
			notice_users.setText(sb);
			/* 没有此行代码用户的名称可能出现点击不到的状况 */
			notice_users.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			notice_users.setVisibility(View.GONE);
		}

	}

	private int index(int i, String[] nameList, int space) {
		// Offset of name i within the built text: 4 for the prefix, plus each earlier name's
		// length plus the 3-character separator. For i=1 after "Ann": 4+3+3 = 10.
		int index = 4;
		if (i > 0) {
			for (int j = 0; j < i; j++) {

				index = (index + (nameList[j].length() + space));
			}
		}
		return index;
	}

	/**
	 * 数据处理
	 */
	public void initData() {
		titleText.setText("动态详情");
		if (getIntent() != null) {
			intent = getIntent();
			// Every later method dereferences dyninfoDB without a null check, so the launching
			// Intent must carry a "dynamic" extra.
			dyninfoDB = (DynamicInfoDB) intent.getSerializableExtra("dynamic");
		}
		if (!TextUtils.isEmpty(dyninfoDB.getUserId())) {
			// Posts owned by user id "1" never show the top-right share/more button.
			if (dyninfoDB.getUserId().equals("1")) {
				titleRightImg.setVisibility(View.GONE);
			} else {
				titleRightImg.setVisibility(View.VISIBLE);
			}

			// For someone else's post, show the local remark name when one exists, plus the
			// follow/collect/report actions. For the viewer's own post, show their own nickname
			// and the delete action.
			if (!dyninfoDB.getUserId().equals(userId)) {

				String remarkName = CommonUtils.handlRemark(dyninfoDB.getUserId());
				if (!TextUtils.isEmpty(remarkName)) {
					name.setText(remarkName);
				} else {
					name.setText(dyninfoDB.getNickName());
				}
				share_action_container.setVisibility(View.VISIBLE);
				share_delete_container.setVisibility(View.GONE);
			} else {
				name.setText(userName);
				share_action_container.setVisibility(View.GONE);
				share_delete_container.setVisibility(View.VISIBLE);
			}
		}

		if (TextUtils.isEmpty(dyninfoDB.getMedalName())) {
			airmedal.setVisibility(View.GONE);
		} else {
			airmedal.setVisibility(View.VISIBLE);
			airmedal.setText(dyninfoDB.getMedalName());
		}
		// Cleared first so that opening from a cached object and the later handleData refill never
		// stack duplicate ids.
		imageData.clear();
		if (dyninfoDB.getImageCollection() != null) {
			String imageStr[] = dyninfoDB.getImageCollection().split(",");
			for (int i = 0; i < imageStr.length; i++) {
				imageData.add(imageStr[i]);
			}

			// Route posts (type 6) use the single FlightImageView built from the first image id in
			// place of the grid. Its size and route overlay are applied only after the bitmap
			// loads.
			if ("6".equals(dyninfoDB.getDynamicType())) {// 行程
				image.setVisibility(View.VISIBLE);
				image_collection_view.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						"http://res.app.example:5007/tt/img/middle_" + imageData.get(0) + "_540x0", image, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								FlightImageView.FlightObject fo = new FlightImageView.FlightObject(
										dyninfoDB.getFromPlace(), dyninfoDB.getToPlace(), dyninfoDB.getPlaceDistance());
								// A fixed height of imageMaxLength dp, converted to pixels, so the
								// route overlay has a predictable canvas. handleData's loader
								// skips this resize step.
								image.setLayoutParams(new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT, Utils.Dp2Px(imageMaxLength)));
								image.setImageData(fo, 1);
							}
						});

			} else {
				image.setVisibility(View.GONE);
				image_collection_view.setVisibility(View.VISIBLE);
			}
		}

		// Travel-plan posts (type 7) carry their fields as a JSON string in ext. Each row prefers
		// the "…New" key when present, so updated values override the originals. A parse failure
		// leaves the plan rows hidden.
		if ("7".equals(dyninfoDB.getDynamicType())) {
			try {

				JSONObject ob = new JSONObject(dyninfoDB.getExt());
				ll_plan.setVisibility(View.VISIBLE);
				text1.setText(ob.has("setoutPlanCityNew") ? ob.optString("setoutPlanCityNew") : ob
						.optString("setoutPlanCity"));
				text2.setText(ob.has("departureDateNew") ? ob.optString("departureDateNew") : ob
						.optString("departureDate"));
				text3.setText(ob.has("tripPurposeNew") ? ob.optString("tripPurposeNew") : ob.optString("tripPurpose"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// The cached greateState uses 0 for liked. The button image is set from it, and greateType
		// is set to the opposite operation for the next tap.
		int greateState = dyninfoDB.getGreateState();
		// 0已点赞，1未点赞
		if (greateState == 0) {
			supper_img.setImageResource(R.drawable.icon_dianzan_pre);
			greateType = 1;
		} else {
			supper_img.setImageResource(R.drawable.icon_dianzan_nor);
			greateType = 0;
		}
		// The label offers the inverse action: 0 (already collected) shows cancel, anything else
		// shows collect.
		int collectState = dyninfoDB.getCollectState();// 动态收藏状态 1 可收藏 0已收藏
		if (collectState == 0) {
			share_favorite.setText("取消收藏");
		} else {
			share_favorite.setText("收藏");
		}

		// 图片适配器
		imageAdapter = new CommonAdapter<String>(DynamicDetailActivity.this, imageData, R.layout.item__image) {
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				ImageView imageview = (ImageView) helper.getView(R.id.item_image);
				ImgLoader.display(imageview, true, item);
			}
		};
		// 点赞数据适配器
		supperAdapter = new SupperAdapter(context, supperData, R.layout.item_supper, "" + dyninfoDB.getId());
		supperimage.setAdapter(supperAdapter);
		// 评论数据的适配器,添加分页
		commentAdapter = new CommentAdapter(context, commentData, R.layout.item_dynamic_comment);
		// The list pages through this screen's loadMore(). The page size of 10 matches the
		// full-page threshold checked in upLoadCommentInfo.
		commentlist.setLoadMoreAdapter(commentAdapter);
		commentlist.setLoadMoreListener(this);
		commentlist.setPageSize(10);
		initViewPager();

		Intent intent = getIntent();
		// The isComment extra opens the screen directly in comment mode. The like/comment bar is
		// swapped for the input bar.
		boolean isComment = intent.getBooleanExtra("isComment", false);
		if (isComment) {
			showlayout.setVisibility(View.GONE);
			commentedit_layout.setVisibility(View.VISIBLE);
			// With both reply extras present, the hint names the reply target, preferring a remark
			// name. This branch hides the keyboard, while the plain-comment branch below forces it
			// open.
			if (intent.hasExtra("replyname") && intent.hasExtra("replyid")) {
				commentName = intent.getStringExtra("replyname");
				commentid = intent.getStringExtra("replyid");
				String remarkName = CommonUtils.handlRemark(commentid);
				if (!TextUtils.isEmpty(remarkName)) {
					commentedit.setHint("回复：" + remarkName);
				} else {
					commentedit.setHint("回复：" + commentName);
				}
				Utils.getInstance().hideSoftKeyboard(commentedit, this);
			} else {
				// Top-level comment: clear any reply target, focus the editor, and allow the input
				// method on this window again so the keyboard can appear.
				commentid = "";
				commentName = "";
				commentedit.setHint("");
				commentedit.setFocusable(true);
				commentedit.setFocusableInTouchMode(true);
				commentedit.requestFocus();
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				Utils.getInstance().showSoftKeyboard(commentedit, this);
			}
		}
	}

	/**
	 * 事件初始化
	 */
	public void initEvent() {
		// Tapping a grid image opens the browser at that image's index.
		image_collection_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toBrower(position);
			}
		});
		// The share sheet sits on a full-screen container, so a tap anywhere outside its buttons
		// dismisses it.
		shareContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareContainer.setVisibility(View.GONE);
			}
		});

		sc.setOnBorderListener(new myScrollVIew.OnBorderListener() {

			@Override
			public void onTop() {
			}

			// 滑倒底部目前只针对评论列表
			@Override
			public void onBottom() {
				// The first page comes from onCreate, so scroll-to-bottom only fetches further
				// pages, and only when earlier rows exist. Setting isEnd right away blocks
				// repeated bottom events from firing duplicate requests until the response decides
				// whether more remain.
				if (!isEnd && commentData.size() != 0) {
					upLoadCommentInfo();
					isEnd = true;
				}
			}
		});
		titleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Hides the keyboard before showing the share sheet so the two do not overlap.
		titleRightImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.getInstance().hideSoftKeyboard(v, context);
				shareContainer.setVisibility(View.VISIBLE);
			}
		});

		// 跳转个人主页
		headphoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProfileActivity.class);
				intent.putExtra("friendId", dyninfoDB.getUserId());
				context.startActivity(intent);
			}
		});
		// 大图
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The array has the same length as imageData. Entries equal to "add" are skipped
				// and leave null slots at their indexes, so the other images keep their positions.
				String[] urls = new String[imageData.size()];
				for (int i = 0; i < imageData.size(); i++) {
					if (!"add".equals(imageData.get(i))) {
						urls[i] = imageData.get(i);
					}
				}
				imageBrower(curImgPosition, urls, dyninfoDB.getTagCollection(), 0);
			}
		});
		// 文本内容长按复制
		content.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Copies the rendered text of the post, with emoji tokens as displayed text.
				DataUtil.showCopyDialog(context, content.getText().toString());
				// Returning false leaves the long-press unconsumed, so the view's default handling
				// still runs after the dialog is shown.
				return false;
			}
		});
		// 点赞界面
		allsupper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SupperActivity.class);
				intent.putExtra("type", "dynamicId");
				intent.putExtra("id", "" + dyninfoDB.getId());
				startActivity(intent);
			}
		});
		commentlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bound check skips rows past the data, such as a load-more footer, which
				// would otherwise throw on get().
				if (position < commentData.size()) {
					CommentInfoDB comment = commentData.get(position);
					// getCommentId holds the commenter's user id. Tapping one's own comment offers
					// delete/copy; tapping anyone else's turns the input bar into a reply to that
					// person.
					if (comment.getCommentId().equals(userId)) {
						bottomDialog(comment.getId(), position, comment.getCommentContent());

					} else {
						commentedit_layout.setVisibility(View.VISIBLE);
						showlayout.setVisibility(View.GONE);
						commentid = comment.getCommentId();
						commentName = comment.getNickName();
						String username = comment.getNickName();
						String remarkName = CommonUtils.handlRemark(commentid);
						if (!TextUtils.isEmpty(remarkName)) {
							commentedit.setHint("回复：" + remarkName);
						} else {
							commentedit.setHint("回复：" + username);
						}
						commentedit.setFocusable(true);
						commentedit.setFocusableInTouchMode(true);
						commentedit.requestFocus();
						Utils.getInstance().showSoftKeyboard(commentedit, DynamicDetailActivity.this);
					}

				}
			}
		});

		commentlist.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Delete is offered for one's own comment, or for any comment when the viewer owns
				// the post. Everyone else can only copy.
				final CommentInfoDB item = commentData.get(position);
				if (item.getCommentId().equals(userId)) {
					showDialog(item.getId(), item.getCommentContent(), position, true);
				} else {
					if (userId.equals(dyninfoDB.getUserId())) {
						showDialog(item.getId(), item.getCommentContent(), position, true);
					} else {
						DataUtil.showCopyDialog(context, item.getCommentContent());
					}

				}
				return true;
			}
		});

		face.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles between the emoji panel and the soft keyboard, so only one occupies the
				// bottom of the screen at a time.
				if (facemore_layout.getVisibility() == View.VISIBLE) {
					facemore_layout.setVisibility(View.GONE);
					imm.showSoftInput(commentedit, InputMethodManager.SHOW_FORCED);
				} else {
					facemore_layout.setVisibility(View.VISIBLE);
					// 隐藏软键盘
					imm.hideSoftInputFromWindow(commentedit.getWindowToken(), 0);
				}
			}
		});
		ll_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the surrounding layout cancels input: hide the keyboard and the emoji
				// panel, and restore the like/comment bar.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(commentedit.getWindowToken(), 0);
				showlayout.setVisibility(View.VISIBLE);
				commentedit_layout.setVisibility(View.GONE);
				facemore_layout.setVisibility(View.GONE);
			}
		});
		commentedit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (facemore_layout.getVisibility() == View.VISIBLE) {
					facemore_layout.setVisibility(View.GONE);
				}
			}
		});
		commentsend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validates the trimmed text: empty input and more than 140 characters are
				// rejected locally. sendComment then reads the editor again and sends the
				// untrimmed text.
				String content = commentedit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Utils.getInstance().showTextToast("不能为空", DynamicDetailActivity.this);
				} else if (content.length() > 140) {
					Utils.getInstance().showTextToast("输入的字数过长!", DynamicDetailActivity.this);
				} else {
					Utils.getInstance().hideSoftKeyboard(commentedit, DynamicDetailActivity.this);
					sendComment();
					showlayout.setVisibility(View.VISIBLE);// 点赞评论layou
					commentedit_layout.setVisibility(View.GONE);
					facemore_layout.setVisibility(View.GONE);
				}
			}
		});
		supper_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!delState) {
					Utils.getInstance().showTextToast("该动态不存在!", context);
				} else {
					// The bounce animation and the request start together. dynamicSupper disables
					// the button until the response arrives, and the animation disables it until
					// the last stage ends.
					startAnimation(supper_img);
					dynamicSupper(greateType, supper_img);

				}
			}
		});
		etcomment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!delState) {
					Utils.getInstance().showTextToast("该动态不存在!", context);
				} else {
					showlayout.setVisibility(View.GONE);
					commentedit_layout.setVisibility(View.VISIBLE);
					commentedit.setFocusable(true);
					commentedit.setFocusableInTouchMode(true);
					commentedit.requestFocus();
					Utils.getInstance().showSoftKeyboard(commentedit, DynamicDetailActivity.this);
				}
			}
		});

	}

	// 正文展开/收起
	public void onClickCollipse(View v) {
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// The post text toggles between 3 lines and unlimited. Any max above 3 counts as
			// expanded, and the tapped TextView's label switches with it.
			if (content.getMaxLines() > 3) {
				content.setMaxLines(3);
				tv.setText("全文");
			} else {
				tv.setText("收起");
				content.setMaxLines(Integer.MAX_VALUE);
			}

		}

	}

	@Override
	public void onBackPressed() {
		// Back closes an open share sheet instead of leaving the screen.
		if (shareContainer.getVisibility() == View.VISIBLE) {
			shareContainer.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	public void onShareClick(View view) {

		// Thumbnail built from the first image id. With no images the suffix is empty.
		String imgUrl = "http://res.app.example:5007/tt/img/narrow_" + (imageData.size() > 0 ? imageData.get(0) : "");

		String shareContent = content.getText().toString();
		String titleUrl = "";
		// The shared page depends on the post type: route (6), travel plan (7), or the generic
		// image-text page. Only the first two include the owner id.
		if (dyninfoDB.getDynamicType().equals("6")) {
			titleUrl = "http://admin.app.example:5009/svc/app/share/changeCityPage?dynamicId="
					+ dyninfoDB.getId() + "&userId=" + dyninfoDB.getUserId();
		} else if (dyninfoDB.getDynamicType().equals("7")) {
			titleUrl = "http://admin.app.example:5009/svc/app/share/setoutPlanPage?dynamicId="
					+ dyninfoDB.getId() + "&userId=" + dyninfoDB.getUserId();
		} else {
			titleUrl = "http://admin.app.example:5009/svc/app/share/imageTextSharePage?dynamicId="
					+ dyninfoDB.getId();
		}

		SHARE_MEDIA media = null;
		// One handler serves every button on the share sheet. Platform buttons only choose media.
		// Action buttons do their work and leave media null, so the shared tail below closes the
		// sheet without sharing.
		switch (view.getId()) {
		case R.id.share_wechat:
			 media = SHARE_MEDIA.WEIXIN;
			break;
		case R.id.share_qzone:
			 media = SHARE_MEDIA.QZONE;
			break;
		case R.id.share_sina:
			 media = SHARE_MEDIA.SINA;
			break;
		case R.id.share_wechat_circle:
			 media = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case R.id.share_qq:
			 media = SHARE_MEDIA.QQ;
			break;
		case R.id.share_follow:
			// The follow button is inert until the relation query has returned. A state of 1
			// (following) cancels; 0 follows.
			if (relationModel == null) {
				break;
			}
			if (relationModel.getResult().getState() == 1) {
				cancellAttention();
			} else if (relationModel.getResult().getState() == 0) {
				attention();
			}
			break;
		case R.id.share_favorite:
			// Collecting a deleted post only shows the type-specific missing message, as in
			// onCreate.
			if (!delState) {
				String s = null;
				switch (Integer.parseInt(dyninfoDB.getDynamicType())) {
				case 0:
					s = "动态该不存在!";
					break;
				case 6:
					s = "该行程不存在!";
					break;
				case 7:
					s = "该出行计划不存在!";
					break;
				case 8:
					s = "该出行快拍不存在!";
					break;
				}

				Utils.getInstance().showTextToast(s, context);
			} else {
				invCollect("" + dyninfoDB.getId());
			}
			break;
		case R.id.share_delete:
			if (!delState) {
				Utils.getInstance().showTextToast("该动态不存在!", context);
			} else {
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("确定要删除该动态吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dynamicDelete("" + dyninfoDB.getId());
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			break;
		// The report check ends with break rather than return, so the sheet is still closed by the
		// shared tail.
		case R.id.share_report:
			if (dyninfoDB.getUserId().equals(userId)) {
				Toast.makeText(DynamicDetailActivity.this, "不能举报自己", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(DynamicDetailActivity.this, ReportActivity.class);
			intent.putExtra("activityType", "1");
			intent.putExtra("activityId", "" + dyninfoDB.getId());
			startActivity(intent);
			break;
		case R.id.share_cancel:
			shareContainer.setVisibility(View.GONE);
			break;
		// An unknown view id returns early and leaves the sheet open.
		default:
			return;
		}

		// Default title, replaced below when the type is numeric and one of the listed cases.
		String title = "来自途同分享";
		
		try {
			switch (Integer.parseInt(dyninfoDB.getDynamicType())) {
			case 0:
				title = "分享一条动态给你";
				break;
			case 6:
				title = "分享个行程给你";
				break;
			case 7:
				// Travel-plan shares replace the post text with five ext fields joined by ";".
				// getString throws on any missing key, in which case shareContent keeps the post
				// text.
				title = "分享一个出行计划给你";

				JSONObject ob;
				try {
					ob = new JSONObject(dyninfoDB.getExt());

					StringBuffer sb = new StringBuffer();
					sb.append(ob.getString("setoutPlanCity"));
					sb.append(";");
					sb.append(ob.getString("tripPurpose"));
					sb.append(";");
					sb.append(ob.getString("departureDate"));
					sb.append(";");
					sb.append(ob.getString("travelDays"));
					sb.append(";");
					sb.append(ob.getString("makingFriends"));
					shareContent = sb.toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 8:
				title = "分享一张快拍给你";
				// Quick-shot shares (type 8) use a fixed slogan in place of the post text.
				shareContent = "途同 – 高端真实出行交友";
				break;
			case 9:
				title = "分享一篇途记给你";
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		
		// Only platform buttons set media, so actions such as follow or delete never trigger a
		// share.
		if (media != null) {
			UMengShareUtil.share(DynamicDetailActivity.this, title, shareContent, titleUrl, imgUrl, media);
		}

		shareContainer.setVisibility(View.GONE);
	}
	/**
	 * Span for one @-mentioned user. It draws without an underline and opens that user's profile
	 * when tapped.
	 */
	class ClickAtPerson extends ClickableSpan {
		String userId = "";

		public ClickAtPerson(String userId) {
			super();
			this.userId = userId;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);// 去掉下划线
		}

		/*
		 * 点击被@的人，跳转个人主页
		 */
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(context, ProfileActivity.class);
			intent.putExtra("friendId", userId);
			context.startActivity(intent);
		}
	}

	/**
	 * @名称：toBrower
	 * @描述：指定大图处理
	 * @参数：@param position
	 * @返回：void
	 */

	private void toBrower(int position) {
		// Same URL array as the single-image click: length follows imageData, and "add" entries
		// stay null.
		String[] urls = new String[imageData.size()];
		for (int i = 0; i < imageData.size(); i++) {
			if (!"add".equals(imageData.get(i))) {
				urls[i] = imageData.get(i);
			}
		}

		imageBrower(position, urls, dyninfoDB.getTagCollection(), 0);
	}

	/**
	 * 图片浏览
	 * 
	 * @param position
	 * @param urls2
	 * @param tagcollect
	 * @param type
	 */
	private void imageBrower(int position, String[] urls2, String tagcollect, int type) {
		// An empty array means nothing to show, so the browser is not opened.
		if (urls2 == null || urls2.length <= 0) {
			return;
		} else {
			Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
			intent.putExtra("image_urls", urls2);
			intent.putExtra("image_index", position);
			intent.putExtra("image_tags", tagcollect);
			intent.putExtra("sendState", type);
			intent.putExtra("systemAccount", systemAccount);
			 // Route data is attached only when origin, destination and distance are all present,
			 // so the browser can redraw the route overlay.
			 if (!TextUtils.isEmpty(dyninfoDB.getFromPlace()) && !TextUtils.isEmpty(dyninfoDB.getToPlace())
						&& !TextUtils.isEmpty(dyninfoDB.getPlaceDistance())) {
					intent.putExtra("fromPlace", dyninfoDB.getFromPlace());
					intent.putExtra("toPlace", dyninfoDB.getToPlace());
					intent.putExtra("distance", dyninfoDB.getPlaceDistance());
					intent.putExtra("itemType", dyninfoDB.getDynamicType());
				}

			// Quick-shot posts (type 8) pass the whole post object to the browser.
			if ("8".equals(dyninfoDB.getDynamicType())) {
				intent.putExtra("dynamic", dyninfoDB);
			}
			startActivity(intent);
		}
	}

	/**
	 * 获取动态信息
	 */
	private void getDynamicInfo() {
		LogUtil.timeStart();
		HttpUtilsSign http = new HttpUtilsSign();

		RequestParams params = new RequestParams();
		// type "0" plus the viewer's id is sent alongside the post id. The response carries
		// viewer-specific like and collect states.
		params.addBodyParameter("dynamicId", "" + dyninfoDB.getId());
		params.addBodyParameter("type", "0");
		params.addBodyParameter("userId", userId);
		String url = "http://api.app.example:5006/svc/app/dynamic/queryDynamicById";
		LogUtil.i("xpp", "动态详情请求dyninfoDB.getId()" + dyninfoDB.getId());
		LogUtil.i("xpp", "动态详情请求dyninfoDB.getUserId()" + dyninfoDB.getUserId());
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.error_network), context);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String message) {
				LogUtil.timeEnd("动态详情请求", false);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					LogUtil.i("xpp", "动态详情请求" + json.toString());
					// 10000 fills the screen through handleData. A JSONException from inside
					// handleData lands in the catch below, which stops the remaining view updates
					// at that point.
					if ("10000".equals(resultCode)) {
						LogUtil.timeStart();
						handleData(json);
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
					} else if ("9998".equals(resultCode)) {
						// 9998 means the post no longer exists: swap to the empty view, hide the
						// share button and clear delState, so later actions show a toast.
						empty.setVisibility(View.VISIBLE);
						titleRightImg.setVisibility(View.GONE);
						noempty.setVisibility(View.GONE);

						String type = dyninfoDB.getDynamicType();
						if (type.equals("0"))
							tvdelete.setText("该动态不存在");
						else if (type.equals("6"))
							tvdelete.setText("该行程不存在");
						else if (type.equals("7"))
							tvdelete.setText("该出行计划不存在");
						else if (type.equals("8"))
							tvdelete.setText("该出行快拍不存在");
						delState = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * @名称：handleData
	 * @描述：处理返回来的数据
	 * @参数：@param json
	 * @参数：@throws JSONException
	 * @返回：void
	 */
	private void handleData(JSONObject json) throws JSONException {
		// Every field is optional: absent keys fall back to "" or a stated default, so a sparse
		// response still renders.
		JSONObject obj = json.getJSONObject("result");
		// 获取用户ID、昵称、删除状态、动态类型
		String uid = obj.has("userId") ? obj.getString("userId") : "";
		String nickName = obj.has("nickName") ? obj.getString("nickName") : "";
		String del = obj.has("delState") ? obj.getString("delState") : "";
		String dynamicType = obj.has("dynamicType") ? obj.getString("dynamicType") : "";

		// ext is copied onto dyninfoDB so the type-7 display below and the share text built later
		// use the server's current plan data.
		if (obj.has("ext")) {
			if (dyninfoDB != null) {
				dyninfoDB.setExt(obj.getString("ext"));
			}
		}
		
		// The server may return the post with delState "Y". That is treated like code 9998, but
		// the rest of the response is still applied to the hidden view.
		if ("Y".equals(del)) {
			empty.setVisibility(View.VISIBLE);
			titleRightImg.setVisibility(View.GONE);
			noempty.setVisibility(View.GONE);

			if (dynamicType.equals("0"))
				tvdelete.setText("该动态不存在");
			else if (dynamicType.equals("6"))
				tvdelete.setText("该行程不存在");
			else if (dynamicType.equals("7"))
				tvdelete.setText("该出行计划不存在");
			else if (dynamicType.equals("8"))
				tvdelete.setText("该出行快拍不存在");
			delState = false;
		}
		// 判断删除按钮
		if (!TextUtils.isEmpty(uid)) {
			// Same owner/visitor split as initData, but keyed on the server's userId. Here one's
			// own post always shows the top-right button, while a visitor's post hides it for
			// owner id "1".
			if (!uid.equals(userId)) {
				String remarkName = CommonUtils.handlRemark(uid);
				if (!TextUtils.isEmpty(remarkName)) {
					name.setText(remarkName);
				} else {
					name.setText(nickName);
				}
				share_action_container.setVisibility(View.VISIBLE);
				share_delete_container.setVisibility(View.GONE);
				
				if (dyninfoDB.getUserId().equals("1")) {
					titleRightImg.setVisibility(View.GONE);
				} else {
					titleRightImg.setVisibility(View.VISIBLE);
				}
				
			} else {
				titleRightImg.setVisibility(View.VISIBLE);
				name.setText(userName);
				share_action_container.setVisibility(View.GONE);
				share_delete_container.setVisibility(View.VISIBLE);
			}
		}

		// optString returns "" rather than throwing when the key is absent.
		systemAccount = obj.optString("systemAccount");

		JSONArray imageWidthAndHeight = obj.optJSONArray("imageWidthAndHeight");

		// Only the first image's width and height are read; they size the whole collection view.
		if (imageWidthAndHeight != null && imageWidthAndHeight.length() > 0) {
			try {
				JSONObject whobj = imageWidthAndHeight.getJSONObject(0);
				int w = whobj.optInt("width");
				int h = whobj.optInt("height");
				image_collection_view.setImgWH(w, h);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// 动态中的 @人的
		final String remindUserId = obj.optString("remindUserId");
		// Mentions are shown only when both lists are non-empty. The text is built inside
		// runOnUiThread.
		final String remindUserName = obj.optString("remindUserName");
		if (!TextUtils.isEmpty(remindUserId) && !TextUtils.isEmpty(remindUserName)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addAtUsers(remindUserId, remindUserName);
				}
			});
		} else {
			notice_users.setVisibility(View.GONE);
		}

		// 用户头像
		String headIcon = obj.has("headIcon") ? obj.getString("headIcon") : "";
		ImgLoader.displayAvatar(headphoto, headIcon);
		// 勋章显示
		int CelebrityMedal = obj.has("celebrityMedal") ? obj.getInt("celebrityMedal") : 0;
		// Celebrity medal values 1 to 3 each select one of three symbol images; any other value
		// hides the medal.
		if (CelebrityMedal == 1) {
			medal.setVisibility(View.VISIBLE);
			medal.setImageResource(R.drawable.pic_symbol_1);
		} else if (CelebrityMedal == 2) {
			medal.setVisibility(View.VISIBLE);
			medal.setImageResource(R.drawable.pic_symbol_3);
		} else if (CelebrityMedal == 3) {
			medal.setVisibility(View.VISIBLE);
			medal.setImageResource(R.drawable.pic_symbol_2);
		} else {
			medal.setVisibility(View.GONE);
		}
		// 性别
		String usersex = obj.has("sex") ? obj.getString("sex") : "";
		// Only "M" and "F" change the sex badge; other values leave it as inflated.
		if ("M".equals(usersex)) {
			llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
			sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
		} else if ("F".equals(usersex)) {
			llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
			sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
		}
		// 等级
		String lev = obj.has("lev") ? obj.getString("lev") : "";
		level.setText("Lv." + lev);
		// 勋章名称
		String medalName = obj.has("medalName") ? obj.getString("medalName") : "";
		if (TextUtils.isEmpty(medalName)) {
			airmedal.setVisibility(View.GONE);
		} else {
			airmedal.setVisibility(View.VISIBLE);
			airmedal.setText(medalName);
		}
		// 获取图片数组
		String imageCollection = obj.has("imageCollection") ? obj.getString("imageCollection") : "";
		// Cleared even when imageCollection turns out empty, which leaves imageData empty for the
		// image browser.
		imageData.clear();

		// When the cached object had no route, it takes one from the response. A non-empty origin
		// forces the type to 6, so the route image is used below and route extras reach the
		// browser.
		if (TextUtils.isEmpty(dyninfoDB.getFromPlace())) {
			dyninfoDB.setFromPlace(obj.has("fromPlace") ? obj.getString("fromPlace") : "");
			dyninfoDB.setToPlace(obj.has("toPlace") ? obj.getString("toPlace") : "");
			dyninfoDB.setPlaceDistance(obj.has("placeDistance") ? obj.getString("placeDistance") : "");

			if(!TextUtils.isEmpty(dyninfoDB.getFromPlace())){
				dyninfoDB.setDynamicType("6");
			}
		}

		// The image views are touched only when the collection is non-empty; otherwise they keep
		// the state set by initData.
		if (!TextUtils.isEmpty(imageCollection)) {
			String imageStr[] = imageCollection.split(",");
			for (int i = 0; i < imageStr.length; i++) {
				imageData.add(imageStr[i]);
			}

			if ("6".equals(dyninfoDB.getDynamicType())) {
				LogUtil.e("LY", "加载大图handleData解析json");
				image_collection_view.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						"http://res.app.example:5007/tt/img/middle_" + imageData.get(0) + "_540x0", image, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

								FlightImageView.FlightObject fo = new FlightImageView.FlightObject(
										dyninfoDB.getFromPlace(), dyninfoDB.getToPlace(), dyninfoDB.getPlaceDistance());
								// Unlike initData's loader, this one does not resize the view
								// before drawing the route overlay.
								image.setImageData(fo, 1);
							}
						});

			} else {
				// The grid adapter is attached here, after imageData has been refilled from the
				// server.
				image_collection_view.setAdapter(imageAdapter);
				image.setVisibility(View.GONE);
				image_collection_view.setVisibility(View.VISIBLE);
			}

		}
		// 时间
		String createTime = obj.has("createTime") ? obj.getString("createTime") : "";
		// createTime is passed as a raw string to DataUtil's formatter.
		time.setText(DataUtil.formatTimeString1(this, createTime));
		// 目的地
		String des = obj.has("destination") ? obj.getString("destination") : "";// 目的地
		// A trailing city suffix character is dropped for display, so a name ending in it loses
		// only that last character.
		if (!TextUtils.isEmpty(des) && des.endsWith("市")) {
			des = des.substring(0, des.length() - 1);
		}
		// 现在位置
		String releasePlace = obj.has("releasePlace") ? obj.getString("releasePlace") : "";// 发布位置
		// 动态的类型，有动态0、行程 、出行快拍 、途记
		dynamicType = obj.has("dynamicType") ? obj.optString("dynamicType") : "";

		// For plain posts (type 0) a non-empty detailedLocation is shown. Otherwise the part of
		// releasePlace after "·" is used, so "A·B" shows B.
		String detialAddress = obj.has("detailedLocation") ? obj.optString("detailedLocation") : "";

		// 动态添加的详细地址的处理
		if (!TextUtils.isEmpty(dynamicType) && "0".equals(dynamicType) && !TextUtils.isEmpty(detialAddress)) {
			detial_address.setText(detialAddress);
			detial_address.setVisibility(View.VISIBLE);
		} else if (releasePlace.contains("·") && !TextUtils.isEmpty(releasePlace.split("·", -1)[1])) {
			// The test above splits with limit -1 so that "A·" yields ["A", ""] and index 1 exists
			// and is empty, which sends it to the hide branch. A default split would return ["A"],
			// and index 1 would throw.
			detial_address.setText(releasePlace.split("·")[1]);
			detial_address.setVisibility(View.VISIBLE);
		} else {
			detial_address.setVisibility(View.GONE);
		}

		String isStayLocation = obj.has("isStayLocation") ? obj.optString("isStayLocation") : "";
		// Keeps only the part before "·" for the place line, so "A·B" becomes "A". A string
		// without "·" is unchanged.
		releasePlace = releasePlace.split("·")[0];// 取地址部分,去掉详细地址

		if (!TextUtils.isEmpty(releasePlace) && releasePlace.endsWith("市")) {
			releasePlace = releasePlace.substring(0, releasePlace.length() - 1);
		}

		// isStayLocation "0" shows "release - destination", "1" shows only the destination, and an
		// empty value shows only the release place. Any other value leaves the address untouched.
		// Travel plans hide the divider instead.
		if (dyninfoDB != null && !"7".equals(dyninfoDB.getDynamicType())) {
			if (!TextUtils.isEmpty(isStayLocation)) {
				if ("0".equals(isStayLocation)) {
					address.setText(releasePlace + " - " + des);
				} else if ("1".equals(isStayLocation)) {
					address.setText(des);
				}
			} else {
				address.setText(releasePlace);
			}

		} else {
			findViewById(R.id.driver).setVisibility(View.GONE);
		}

		// 兴趣标签
		String tagsName = obj.has("tagsName") ? obj.optString("tagsName") : "";
		// Content is written back to dyninfoDB so the broadcast and result Intent carry the
		// server's text.
		String scontent = obj.has("content") ? obj.getString("content") : "";
		if (dyninfoDB != null) {
			dyninfoDB.setContent(scontent);
		}
		// Interest posts: when the text starts with "#tag#", that prefix is shown in its own
		// clickable view and its length is passed as the offset. For tag "run" the prefix "#run#"
		// gives offset 5.
		if (!TextUtils.isEmpty(tagsName)) {// 兴趣社交动态
			final int tagsId = obj.optInt("tagsId");
			int index=0;
			InterestWords word = new InterestWords();
			word.setId(obj.optInt("tagsId"));
			word.setName(tagsName);
			if (scontent.startsWith("#" + tagsName + "#")) {
				content_interest.setText("#" + tagsName + "#");
				content_interest.setVisibility(View.VISIBLE);
				index = ("#" + tagsName + "#").length();
			}

			// setEmojText receives the offset and the tag model, so the prefix already shown in
			// content_interest can be handled as part of the text rendering.
			content.setEmojText(scontent, 20, index, word);

			final String s = tagsName;
			content_interest.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, InterestMainActivity.class);
					intent.putExtra("title", s);
					intent.putExtra("extid", "" + tagsId);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				};
			});
		} else {
			content_interest.setVisibility(View.GONE);
			content.setEmojText(scontent, 20);
		}
		// 正文超过3行时显示全文按钮
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Line count is known only after layout, so the expand button's visibility is
				// decided here: more than 3 lines shows it. The listener then removes itself so it
				// runs once.
				collipse.setVisibility(content.getLineCount() > 3 ? View.VISIBLE : View.GONE);
				content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (content.getLineCount() > 0) {
					content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

		if ("7".equals(dyninfoDB.getDynamicType())) {
			// Unlike initData, this reads ext with getString, which throws when the key is absent.
			// The caller's catch then ends handleData before the like and collect states below are
			// applied.
			JSONObject ob = new JSONObject(obj.getString("ext"));
			ll_plan.setVisibility(View.VISIBLE);
			text1.setText(ob.has("setoutPlanCityNew") ? ob.optString("setoutPlanCityNew") : ob
					.optString("setoutPlanCity"));
			text2.setText(ob.has("departureDateNew") ? ob.optString("departureDateNew") : ob
					.optString("departureDate"));
			text3.setText(ob.has("tripPurposeNew") ? ob.optString("tripPurposeNew") : ob.optString("tripPurpose"));
		}

		// A missing greateState defaults to 1 (not liked). Only 0 and 1 update the button,
		// greateType and the cached state.
		int greateState = obj.has("greateState") ? obj.getInt("greateState") : 1;// 判断是否点赞，1未点赞，0已点赞
		if (greateState == 1) {
			supper_img.setImageResource(R.drawable.icon_dianzan_nor);
			greateType = 0;
			dyninfoDB.setGreateState(greateState);
		} else if (greateState == 0) {
			supper_img.setImageResource(R.drawable.icon_dianzan_pre);
			greateType = 1;
			dyninfoDB.setGreateState(greateState);
		}
		// A missing collectState defaults to 1 (not collected). The label shows the action that
		// the next tap performs.
		int collectState = obj.has("collectState") ? obj.getInt("collectState") : 1;// 收藏否1未收藏，0已收藏
		if (collectState == 1) {
			share_favorite.setText("收藏");
			dyninfoDB.setCollectState(collectState);
		} else if (collectState == 0) {
			share_favorite.setText("取消收藏");
			dyninfoDB.setCollectState(collectState);
		}
	}

	/**
	 * 加载点赞的和评论的信息
	 */
	private void loadDynamicInfo() {
		LogUtil.timeStart();
		HttpUtilsSign http = new HttpUtilsSign();

		RequestParams params = new RequestParams();
		// Only the post id is sent. The counts and the liker list come back as the first element
		// of result.data.
		params.addBodyParameter("dynamicId", "" + dyninfoDB.getId());
		String url = "http://api.app.example:5006/svc/app/dynamic/refreshPersonalDynamic";
		LogUtil.i("xpp", "动态详情请求dyninfoDB.getId()" + dyninfoDB.getId());
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.error_network), context);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String message) {
				try {
					// Parsed with fastjson into DynamicDetailModel. Any exception here, including
					// an empty data list on get(0), is caught broadly, and the views are left as
					// they were.
					DynamicDetailModel detail = JSON.parseObject(responseInfo.result, DynamicDetailModel.class);
					String resultCode = detail.getResultCode();
					LogUtil.i("xpp", "刷新点赞和评论列表" + responseInfo.result);
					if ("10000".equals(resultCode)) {

						List<DynamicDetailDB> saveData = detail.getResult().getData();

						// A positive like count shows the liker strip and label; zero shows an
						// invitation text instead.
						int gnum = saveData.get(0).getGreateTotalNumber();
						if (gnum > 0) {

							allsupper.setVisibility(View.VISIBLE);

							supperimage.setVisibility(View.VISIBLE);
							supper_num.setText(gnum + "人点赞");

							dyninfoDB.setGreatNumber(gnum);
							SupperNum s = new SupperNum();
							s.setDyn_id(dyninfoDB.getId());
							s.setSupper_num(gnum);
							// Posts the new count on the default EventBus together with the post
							// id, so subscribers elsewhere can update that post's like count.
							EventBus.getDefault().post(s);
						} else {

							allsupper.setVisibility(View.GONE);

							supperimage.setVisibility(View.GONE);
							supper_num.setText("给小伙伴点个赞吧");
						}
						// Sets the comment count label and caches it on dyninfoDB. comment() and
						// deleteCommet() adjust this cached value by one.
						int cnum = saveData.get(0).getCommentsTotalNumber();
						if (cnum > 0) {
							nocomment.setVisibility(View.GONE);
							showcomment.setVisibility(View.VISIBLE);
							commentnum.setText(cnum + "人评论");

							dyninfoDB.setCommentsNumber(cnum);
						} else {
							nocomment.setVisibility(View.VISIBLE);
							showcomment.setVisibility(View.GONE);
						}
						// 点赞列表
						List<Supper> glist = saveData.get(0).getGreateList();
						// The liker list is replaced wholesale with the server's list, so
						// pull-to-refresh never duplicates avatars.
						supperData.clear();
						if (glist.size() > 0) {
							supperData.addAll(glist);
							supperAdapter.notifyDataSetChanged();
						}
					} else {
						Utils.getInstance().showTextToast(detail.getResultMsg(), context);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 上拉加载获取评论信息
	 */
	private void upLoadCommentInfo() {
		LogUtil.timeStart();
		HttpUtilsSign http = new HttpUtilsSign();

		RequestParams params = new RequestParams();
		params.addBodyParameter("dynamicId", "" + dyninfoDB.getId());
		if (commentData.size() > 0) {
			// Paging cursor: the createTime of the last loaded comment. With an empty list no
			// cursor is sent, and the server returns the first page.
			params.addBodyParameter("currentTime", commentData.get(commentData.size() - 1).getCreateTime());
		}
		String url = "http://api.app.example:5006/svc/app/dynamic/queryAllCommentsByDynamicId";

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.error_network), context);
				commentlist.loadMoreFail();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String message) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("xpp", "加载评论列表：arg0.result=" + responseInfo.result);
					if ("10000".equals(resultCode)) {
						List<CommentInfoDB> list = getCommentData(json);
						// Appends the page and tells the list how many arrived. A full page of 10
						// or more clears isEnd and re-arms the footer; a shorter one sets isEnd.
						// For example, 7 results mean no further bottom-scroll requests.
						if (list.size() > 0) {
							commentData.addAll(list);
							commentAdapter.notifyDataSetChanged();
							commentlist.CommentloadMoreState(list.size());
							if (list.size() >= 10) {
								isEnd = false;
								commentlist.loadMoreStart();
							} else {
								isEnd = true;
							}
						} else {
							// An empty page marks the footer as finished; isEnd keeps its current
							// value.
							commentlist.CommentloadMoreEnd();
						}
						if (commentData.size() > 0) {
							nocomment.setVisibility(View.GONE);
							showcomment.setVisibility(View.VISIBLE);
						} else {
							nocomment.setVisibility(View.VISIBLE);
							showcomment.setVisibility(View.GONE);
						}
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
					} else if ("9998".equals(resultCode)) {
						Utils.getInstance().showTextToast("该动态不存在!", context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取评论数据
	 * 
	 * @param json
	 *            外层
	 * @return 数据
	 * @throws JSONException
	 */
	private List<CommentInfoDB> getCommentData(JSONObject json) throws JSONException {
		List<CommentInfoDB> list = new ArrayList<CommentInfoDB>();
		// getJSONArray throws if result is missing or not an array; upLoadCommentInfo's catch
		// absorbs that.
		JSONArray result = json.getJSONArray("result");
		if (null != result && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				CommentInfoDB comment = new CommentInfoDB();
				comment.setId(obj.has("id") ? obj.getString("id") : "");
				comment.setCommentContent(obj.has("commentContent") ? obj.getString("commentContent") : "");
				comment.setNickName(obj.has("nickName") ? obj.getString("nickName") : "");
				comment.setHeadIcon(obj.has("headIcon") ? obj.getString("headIcon") : "");
				comment.setCommentOnNickName(obj.has("commentOnNickName") ? obj.getString("commentOnNickName") : "");
				// commentId is the commenter's own user id, which the click handlers compare with
				// userId; commentOnId is the user being replied to.
				comment.setCommentId(obj.has("commentId") ? obj.getString("commentId") : "");
				comment.setCommentOnId(obj.has("commentOnId") ? obj.getString("commentOnId") : "");
				comment.setCreateTime(obj.has("createTime") ? obj.getString("createTime") : "");
				list.add(comment);
			}
		}

		return list;
	}

	/**
	 * @名称：deleteCommet
	 * @描述：删除评论
	 * @参数：@param commentId
	 * @参数：@param position
	 * @返回：void
	 */
	private void deleteCommet(String commentId, final int position) {
		HttpUtilsSign http = new HttpUtilsSign();

		RequestParams params = new RequestParams();
		// The post id is sent along with the comment id.
		params.addBodyParameter("dynamicId", "" + dyninfoDB.getId());
		params.addBodyParameter("commentId", commentId);

		String url = "http://api.app.example:5006/svc/app/comments/deleteDynamicCommentById";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.error_network), context);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String message) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", " 删除评论deleteCommet() resultCode=" + resultCode);
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("删除成功", DynamicDetailActivity.this);
						// position was captured when the dialog opened. The row at that index is
						// removed locally instead of reloading the list.
						commentData.remove(position);
						commentAdapter.notifyDataSetChanged();

						// The cached count is decremented locally instead of being refetched, and
						// the label is updated from it.
						dyninfoDB.setCommentsNumber(dyninfoDB.getCommentsNumber() - 1);
						commentnum.setText(dyninfoDB.getCommentsNumber() + "人评论");
						if (commentData.size() > 0) {
							nocomment.setVisibility(View.GONE);
							showcomment.setVisibility(View.VISIBLE);
						} else {
							nocomment.setVisibility(View.VISIBLE);
							showcomment.setVisibility(View.GONE);
						}

						// Returns the updated counts to the caller with delete=false, meaning the
						// post itself still exists.
						if (intent != null) {
							intent.putExtra("greateState", dyninfoDB.getGreateState());
							intent.putExtra("greateNumber", dyninfoDB.getGreatNumber());
							intent.putExtra("commentsNumber", dyninfoDB.getCommentsNumber());
							intent.putExtra("collectState", dyninfoDB.getCollectState());
							intent.putExtra("delete", false);
							setResult(Activity.RESULT_OK, intent);
						}
						// A broadcast carrying the updated post, for receivers that cache post
						// lists.
						Intent intent = new Intent("UPDATE_DYNAMIC_TABLE");
						intent.putExtra("dynamic", dyninfoDB);
						sendBroadcast(intent);
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 表情大按钮适配
	 */
	private void initViewPager() {
		// 表情分页显示
		for (int i = 0; i < getPagerCount(); i++) {
			// One grid page and one indicator dot per page. The dot uses 16x16 px layout params.
			views.add(viewPagerItem(i));

			final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
			face_dots_container.addView(dotsItem(i), params);
		}
		FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
		face_viewpager.setAdapter(mVpAdapter);
		face_viewpager.setOnPageChangeListener(new PageChange());

		// Marks the first dot selected. This needs at least one page, which holds while
		// staticFacesList is non-empty.
		face_dots_container.getChildAt(0).setSelected(true);
	}

	private ImageView dotsItem(int position) {
		View layout = View.inflate(this, R.layout.dot_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
		// The dot's id is its page index.
		iv.setId(position);
		return iv;
	}

	/**
	 * 表情小按钮自定义
	 */
	private View viewPagerItem(int position) {
		View layout = View.inflate(this, R.layout.face_gridview, null);
		GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
		List<String> subList = new ArrayList<String>();
		// Page p takes faces [17p, min(17(p+1), size)). With 40 faces, page 2 takes indexes 34 to
		// 39 and the last page is short.
		subList.addAll(staticFacesList.subList(position * (columns * rows - 1),
				(columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList.size()
						: (columns * rows - 1) * (position + 1)));
		/**
		 * 末尾添加删除图标
		 */
		subList.add("emoji_del.png");
		// The delete icon is always appended after the faces, so a full page has 18 cells, which
		// fills 3 rows of 6.
		FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
		gridview.setAdapter(mGvAdapter);
		// Taps on a face cell go to OnEmojiItemClickListener, which is handed commentedit.
		gridview.setNumColumns(columns);
		// 单击表情执行的操作
		gridview.setOnItemClickListener(new OnEmojiItemClickListener(commentedit));
		return gridview;
	}

	private int getPagerCount() {
		int count = staticFacesList.size();
		// Ceiling of count/17. With 40 faces, 40 % 17 = 6, so 40 / 17 + 1 = 3 pages.
		return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1) : count / (columns * rows - 1) + 1;
	}

	class PageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Deselects every dot, then selects the one matching the new page.
			for (int i = 0; i < face_dots_container.getChildCount(); i++) {
				face_dots_container.getChildAt(i).setSelected(false);
			}
			face_dots_container.getChildAt(position).setSelected(true);
		}
	}

	protected SpannableStringBuilder getFace(String png, String val_png) {
		// sb starts empty, so the span runs from 0 to the token's length and the asset image
		// covers exactly val_png. If the asset fails to open, the text has already been appended
		// and is returned without an image.
		SpannableStringBuilder sb = new SpannableStringBuilder();
		String tempText = val_png;
		try {
			sb.append(tempText);
			sb.setSpan(new ImageSpan(this, BitmapFactory.decodeStream(getAssets().open(png))), sb.length()
					- tempText.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}

	public void showSoftInputView(View view) {
		// Shows the keyboard only when the window's soft-input mode is exactly HIDDEN and some
		// view has focus.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
			}
		}
	}

	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		// Hides the keyboard from the focused view's window unless the mode is HIDDEN; with
		// nothing focused, it does nothing.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 发送评论
	 */
	private void sendComment() {
		// With no logged-in user id, this opens login and closes the screen instead of sending.
		if (TextUtils.isEmpty(userId)) {
			DynamicDetailActivity.this.startActivity(new Intent(this, LoginActivity.class));
			Utils.getInstance().showTextToast("您还未登录，请登录!", this);
			finish();
		} else {
			HttpUtilsSign http = new HttpUtilsSign();

			RequestParams params = new RequestParams();
			params.addBodyParameter("dynamicId", "" + dyninfoDB.getId());
			params.addBodyParameter("commentContent", commentedit.getText().toString());
			// The commentId parameter carries the commenter's own user id, matching how
			// getCommentData reads commentId back.
			params.addBodyParameter("commentId", userId);
			params.addBodyParameter("type", "0");// 动态
			params.addBodyParameter("commentNickName", userName);
			// A top-level comment sends the post owner's id; a reply sends the target's id and
			// nickname instead.
			if (TextUtils.isEmpty(commentid)) {// 没有回复对象
				params.addBodyParameter("dynamicUserId", dyninfoDB.getUserId());// 动态表中的USERID
			} else {
				params.addBodyParameter("commentOnId", commentid);
				params.addBodyParameter("commentOnNickName", commentName);
			}
			String url = "http://api.app.example:5006/svc/app/comments/addComments";
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Utils.getInstance().showTextToast(getString(R.string.error_network), DynamicDetailActivity.this);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo, String message) {
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						String resultCode = json.getString("resultCode");
						if ("10000".equals(resultCode)) {
							JSONObject result = json.getJSONObject("result");
							// discussId must be set before comment(), which stamps it on the local
							// row.
							discussId = result.getString("commentId");
							comment();
							Utils.getInstance().showTextToast("评论成功!", DynamicDetailActivity.this);
							return;
						} else if ("9998".equals(resultCode)) {
							Utils.getInstance().showTextToast("用户发表的评论的内容太长或者为空!", getApplicationContext());
							return;
						} else if ("9999".equals(resultCode)) {
							Utils.getInstance().showTextToast("评论失败!", getApplicationContext());
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached for unrecognised result codes or unparsable JSON; the recognised
					// branches return early.
					Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), DynamicDetailActivity.this);
				}
			});
		}

	}

	/**
	 * 评论发布完成
	 */
	private void comment() {
		// Builds the new comment locally from the viewer's profile and inserts it at the top,
		// instead of refetching the list.
		CommentInfoDB comment = new CommentInfoDB();
		comment.setCommentId(userId);
		comment.setNickName(userName);
		comment.setHeadIcon(UserConfig.getInstance(this).getUserPhotoUrl());
		if (!TextUtils.isEmpty(commentid)) {
			comment.setCommentOnId(commentid);
			comment.setCommentOnNickName(commentName);
		}

		comment.setCreateTime(DataUtil.sdf.format(new Date()));
		// Must run before the editor is cleared below; it reads the same text that sendComment
		// posted.
		comment.setCommentContent(commentedit.getText().toString());

		comment.setId(discussId);
		// Index 0 keeps the last element unchanged, so the paging cursor in upLoadCommentInfo is
		// not disturbed.
		commentData.add(0, comment);
		commentAdapter.notifyDataSetChanged();
		commentedit.setText("");
		commentedit.setHint("");
		// Clearing the reply target means the next send is a top-level comment unless a new target
		// is chosen.
		commentid = "";
		commentName = "";
		if (commentData.size() > 0) {
			nocomment.setVisibility(View.GONE);
			showcomment.setVisibility(View.VISIBLE);

			// Increments the cached count, which came from loadDynamicInfo, and shows it.
			dyninfoDB.setCommentsNumber(dyninfoDB.getCommentsNumber() + 1);
			commentnum.setText(dyninfoDB.getCommentsNumber() + "人评论");
		}
		// With fewer rows than a page, there cannot be another page yet, so bottom-scroll loading
		// stays off.
		if (commentData.size() < pageCount) {
			isEnd = true;
		}
		showlayout.setVisibility(View.VISIBLE);// 点赞评论layou
		commentedit_layout.setVisibility(View.GONE);
		facemore_layout.setVisibility(View.GONE);

		// Same result and broadcast pattern as the other successful actions, so the caller sees
		// the new comment count.
		if (intent != null) {
			intent.putExtra("greateState", dyninfoDB.getGreateState());
			intent.putExtra("greateNumber", dyninfoDB.getGreatNumber());
			intent.putExtra("commentsNumber", dyninfoDB.getCommentsNumber());
			intent.putExtra("collectState", dyninfoDB.getCollectState());
			intent.putExtra("delete", false);
			setResult(Activity.RESULT_OK, intent);
		}
		Intent intent = new Intent("UPDATE_DYNAMIC_TABLE");
		intent.putExtra("dynamic", dyninfoDB);
		sendBroadcast(intent);
	}

	/**
	 * 动态点赞
	 */
	private void dynamicSupper(final int dyntype, final ImageButton supper) {
		// dyntype is the operation (0 like, 1 unlike). supper is disabled before sending and
		// re-enabled in both callbacks, so a second tap cannot send a duplicate request while one
		// is pending.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("dynamicId", "" + dyninfoDB.getId());
		params.addBodyParameter("greatePeople", userId);
		params.addBodyParameter("type", "0");// 动态
		// The value comes from greateType at tap time.
		params.addBodyParameter("operateType", "" + dyntype);// 0点赞，1取消点赞
		params.addBodyParameter("greateNickName", UserConfig.getInstance(this).getNickName());
		params.addBodyParameter("dynamicUserId", dyninfoDB.getUserId());
		// 设置不可点击
		supper.setClickable(false);
		String url = "http://api.app.example:5006/svc/app/greate/insertGreateInfo";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.error_network), context);
				supper.setClickable(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String message) {
				// Re-enabled before parsing, so the button works again even if the body is not
				// valid JSON.
				supper.setClickable(true);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					if ("10000".equals(resultCode)) {
						// Liking flips the cached state to liked (0), bumps the count, makes the
						// next tap an unlike, and prepends the viewer's avatar.
						if (dyntype == 0) {
							Utils.getInstance().showTextToast("点赞成功!", context);

							supper_img.setImageResource(R.drawable.icon_dianzan_pre);

							dyninfoDB.setGreateState(0);
							dyninfoDB.setGreatNumber(dyninfoDB.getGreatNumber() + 1);
							greateType = 1;

							// 点赞列表添加头像
							Supper supper = new Supper();
							supper.setId(userId);
							supper.setHeadIcon(userPhotoId);
							supper.setNickName(userName);
							supperData.add(0, supper);
							supperAdapter.notifyDataSetChanged();

						} else if (dyntype == 1) {
							// Unlike reverses each of those steps: state 1, count minus one, next
							// tap likes.
							Utils.getInstance().showTextToast("取消成功!", context);
							supper_img.setImageResource(R.drawable.icon_dianzan_nor);
							dyninfoDB.setGreateState(1);
							dyninfoDB.setGreatNumber(dyninfoDB.getGreatNumber() - 1);
							greateType = 0;

							// 遍历比较点赞列表，删除点赞信息
							for (int i = 0; i < supperData.size(); i++) {
								// Removes liker entries whose id equals the viewer's id; entries
								// with an empty id are never matched.
								Supper supper = supperData.get(i);
								if (!TextUtils.isEmpty(supper.getId()) && supper.getId().equals(userId)) {
									supperData.remove(i);
									supperAdapter.notifyDataSetChanged();
								}
							}
						}
						// 根据点赞列表是否为空显示
						if (supperData.size() > 0) {
							// The strip's visibility follows the liker list, while the label shows
							// the cached total count.
							allsupper.setVisibility(View.VISIBLE);
							supperimage.setVisibility(View.VISIBLE);
							supper_num.setText(dyninfoDB.getGreatNumber() + "人点赞");
						} else {
							allsupper.setVisibility(View.GONE);
							supperimage.setVisibility(View.GONE);
							supper_num.setText("给小伙伴点个赞吧");
						}

						if (intent != null) {
							intent.putExtra("greateState", dyninfoDB.getGreateState());
							intent.putExtra("greateNumber", dyninfoDB.getGreatNumber());
							intent.putExtra("commentsNumber", dyninfoDB.getCommentsNumber());
							intent.putExtra("collectState", dyninfoDB.getCollectState());
							intent.putExtra("delete", false);
							setResult(Activity.RESULT_OK, intent);
						}
						// The same result and broadcast pattern as the other actions, so lists
						// elsewhere reflect the new like state.
						Intent intent = new Intent("UPDATE_DYNAMIC_TABLE");
						intent.putExtra("dynamic", dyninfoDB);
						sendBroadcast(intent);
					} else if ("9989".equals(resultCode)) {
						// Other codes only show a message; the state, count and icon are left
						// unchanged.
						Utils.getInstance().showTextToast("您不能对该用户进行点赞!", context);
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
					} else if ("11999".equals(resultCode)) {
						Utils.getInstance().showTextToast("不可重复点赞", context);
					} else if ("30010".equals(resultCode)) {
						Utils.getInstance().showTextToast("您操作的频率过快,请稍后再试!", context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 动态点赞动画
	 */
	private void startAnimation(final View view) {
		// The first stage shrinks from 1.0 to 0.2 around the view's center in 144 ms. The three
		// stages total 144 + 234 + 90 = 468 ms.
		ScaleAnimation scale = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// fillAfter keeps each stage's end scale, so there is no snap back to full size between
		// stages.
		scale.setDuration(144);
		scale.setFillAfter(true);

		// 动画监听器
		scale.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The view stays disabled from the first stage until the last stage ends.
				view.setEnabled(false);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The second stage overshoots from 0.2 to 1.5 in 234 ms; it is chained from the
				// first stage's end callback.
				ScaleAnimation big = new ScaleAnimation(0.2f, 1.5f, 0.2f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				big.setFillAfter(true);
				big.setDuration(234);

				big.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The third stage settles from 1.5 back to 1.0 in 90 ms.
						ScaleAnimation small = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						small.setDuration(90);
						small.setFillAfter(true);

						view.setAnimation(small);

						small.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Re-enabled only here, at the end of the final stage.
								view.setEnabled(true);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});

						small.start();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				view.setAnimation(big);
				big.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		// Starts the chain; each later stage is created and started from the previous stage's end
		// callback.
		view.startAnimation(scale);
	}

	/**
	 * @名称：invCollect
	 * @描述：收藏或取消收藏
	 * @参数：@param dycid
	 * @返回：void
	 */
	protected void invCollect(String dycid) {
		// Like sendComment, this redirects to login and closes the screen when no user id is
		// stored.
		if (TextUtils.isEmpty(userId)) {
			DynamicDetailActivity.this.startActivity(new Intent(context, LoginActivity.class));
			Utils.getInstance().showTextToast("您还未登录，请登录!", context);
			finish();
		} else {
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("activityId", dycid);
			// One endpoint toggles the state: 10000 means the post is now collected and 10001
			// means it was removed. The label and cached state follow whichever code comes back.
			params.addBodyParameter("type", "1");
			String url = "http://api.app.example:5006/svc/app/collect/insertCollect";
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Utils.getInstance().showTextToast(getString(R.string.error_network), context);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo, String message) {
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						String resultCode = json.getString("resultCode");
						LogUtil.i("sameway", "resultCode=" + resultCode);
						// Collected: cache state 0 and offer cancel next, then report it like the
						// other actions.
						if ("10000".equals(resultCode)) {
							Utils.getInstance().showTextToast("已收藏", context);
							share_favorite.setText("取消收藏");
							dyninfoDB.setCollectState(0);
							if (intent != null) {
								intent.putExtra("greateState", dyninfoDB.getGreateState());
								intent.putExtra("greateNumber", dyninfoDB.getGreatNumber());
								intent.putExtra("commentsNumber", dyninfoDB.getCommentsNumber());
								intent.putExtra("collectState", dyninfoDB.getCollectState());
								intent.putExtra("delete", false);
								setResult(Activity.RESULT_OK, intent);
							}
							Intent intent = new Intent("UPDATE_DYNAMIC_TABLE");
							intent.putExtra("dynamic", dyninfoDB);
							sendBroadcast(intent);
							return;
						} else if ("9999".equals(resultCode)) {
							Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
							return;
						} else if ("10001".equals(resultCode)) {
							// Removed: cache state 1 and offer collect again.
							Utils.getInstance().showTextToast("已取消", context);
							share_favorite.setText("收藏");
							dyninfoDB.setCollectState(1);
							if (intent != null) {
								intent.putExtra("greateState", dyninfoDB.getGreateState());
								intent.putExtra("greateNumber", dyninfoDB.getGreatNumber());
								intent.putExtra("commentsNumber", dyninfoDB.getCommentsNumber());
								intent.putExtra("collectState", dyninfoDB.getCollectState());
								intent.putExtra("delete", false);
								setResult(Activity.RESULT_OK, intent);
							}
							Intent intent = new Intent("UPDATE_DYNAMIC_TABLE");
							intent.putExtra("dynamic", dyninfoDB);
							sendBroadcast(intent);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached only for codes other than the three handled, or a parse error.
					Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
				}

			});
		}
	}

	/**
	 * 动态删除
	 * 
	 * @param dynamicId
	 *            动态id
	 */
	private void dynamicDelete(String dynamicId) {
		// Sends only the post id.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("dynamicId", dynamicId);
		String url = "http://api.app.example:5006/svc/app/dynamic/deleteDynamicById";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.error_network), getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String message) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					if ("10000".equals(resultCode)) {// 删除成功
						Utils.getInstance().showTextToast("删除成功", getApplicationContext());
						if (intent != null) {
							intent.putExtra("greateState", dyninfoDB.getGreateState());
							intent.putExtra("greateNumber", dyninfoDB.getGreatNumber());
							intent.putExtra("commentsNumber", dyninfoDB.getCommentsNumber());
							intent.putExtra("collectState", dyninfoDB.getCollectState());
							// delete=true tells the caller to drop the post from its list.
							intent.putExtra("delete", true);
							setResult(Activity.RESULT_OK, intent);
						}
						// The post id is broadcast so other open lists can remove it too.
						Intent intent = new Intent("DYNAMIC_DELETE"); // 动态删除刷新
						intent.putExtra("dynamicId", "" + dyninfoDB.getId());
						sendBroadcast(intent);
						// The screen closes right after a successful delete.
						DynamicDetailActivity.this.finish();
					} else if ("9998".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.reset_fail_5), getApplicationContext());
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.reset_fail_6), getApplicationContext());
					} else if ("10001".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.name_nohaved), getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 判断是否是好友关系,是否好友关系显示
	 */
	public void queryIsOrNoFriendS() {
		// Runs from onCreate and again from every onResume, so the follow label reflects changes
		// made on other screens.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("friendId", dyninfoDB.getUserId());
		String url = "http://api.app.example:5006/svc/app/friendRelation/queryIsOrNoFriendS";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.error_network), DynamicDetailActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String message) {
				try {
					// The parsed model is kept in relationModel even when the code is not 10000,
					// which unblocks the follow button's null check.
					relationModel = JSON.parseObject(responseInfo.result, RelationModel.class);
					LogUtil.i("xpp", "判断是否关注：arg0.result=" + responseInfo.result);
					if ("10000".equals(relationModel.getResultCode())) {

						// setCompoundDrawables draws using each drawable's current bounds, so both
						// are given their intrinsic minimum size first.
						Drawable drawable = getResources().getDrawable(R.drawable.icon_follow_yes);
						Drawable drawable1 = getResources().getDrawable(R.drawable.icon_follow);

						// Bounds set from the drawables' minimum sizes.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
						if (relationModel.getResult().getState() == 1) {
							share_follow.setText("取消关注");
							share_follow.setCompoundDrawables(null, drawable, null, null);
						} else if (relationModel.getResult().getState() == 0) {
							share_follow.setText("关注Ta");
							share_follow.setCompoundDrawables(null, drawable1, null, null);
						}

					} else {
						Utils.getInstance().showTextToast(relationModel.getResultMsg(), DynamicDetailActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 关注
	 */
	public void attention() {
		// Follow: on success the cached relation state becomes 1, so the next tap on the same
		// button cancels instead.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("friendId", dyninfoDB.getUserId());// 被关注人ID
		params.addBodyParameter("userId", userId);// 关注人ID
		String url = "http://api.app.example:5006/svc/app/friendRelation/insertFriendRelation";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.optString("resultCode");
					String resultMsg = json.optString("resultMsg");

					LogUtil.i("APP", "关注返回信息" + json.toString());
					if (resultCode.equals("10000")) {
						// Changes the cached model in place, without a new query.
						relationModel.getResult().setState(1);
						Drawable drawable = getResources().getDrawable(R.drawable.icon_follow_yes);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

						share_follow.setText("取消关注");
						share_follow.setCompoundDrawables(null, drawable, null, null);
						Toast.makeText(getApplicationContext(), "关注成功", Toast.LENGTH_SHORT).show();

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
			}
		});
	}

	/**
	 * 取消关注
	 */
	public void cancellAttention() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("friendId", dyninfoDB.getUserId());
		params.addBodyParameter("userId", userId);
		String url = "http://api.app.example:5006/svc/app/friendRelation/cancelFriendRelation";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.optString("resultCode");
					String resultMsg = json.optString("resultMsg");
					LogUtil.i("APP", "取消关注返回信息" + json.toString());
					if (resultCode.equals("10000")) {
						Drawable drawable1 = getResources().getDrawable(R.drawable.icon_follow);

						drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
						// Sets the cached state back to 0, so the next tap follows again.
						relationModel.getResult().setState(0);
						share_follow.setText("关注Ta");
						share_follow.setCompoundDrawables(null, drawable1, null, null);
						Toast.makeText(getApplicationContext(), "取消关注成功", Toast.LENGTH_SHORT).show();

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
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i("sameway", "进入动态详情刷新");
		// Only the follow state is refreshed on resume; the post, like and comment data are not
		// reloaded.
		queryIsOrNoFriendS();
	}

	@Override
	public boolean shouldDispathEvent() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the emoji panel; otherwise it finishes. It always returns true, which
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (facemore_layout.getVisibility() == View.VISIBLE) {
				facemore_layout.setVisibility(View.GONE);
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Created on the activity's thread, so handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 清空数据，重新加载
			supperData.clear();
			// Both lists are emptied first, so upLoadCommentInfo sends no cursor and fetches the
			// first page again, and the liker list is replaced.
			commentData.clear();
			loadDynamicInfo();
			commentData.clear();
			upLoadCommentInfo();
			// The spinner stops as soon as the requests are sent, not when their responses arrive.
			mSwipeLayout.setRefreshing(false);
		}
	};

	@Override
	public void onRefresh() {
		
		// A worker thread waits one second and then messages the handler, so the refresh spinner
		// stays up for at least that long and the reload runs back on the UI thread.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Message 0 is sent; handleMessage ignores the message contents.
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	/**
	 * @名称：showDialog
	 * @描述：长按复制
	 * @返回：void
	 */
	private void showDialog(final String commentid, final String content, final int position, boolean isDel) {
		// Dialog with copy and delete actions for a comment. Delete goes through the confirmation
		// in onDelClick.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(R.layout.pop_dialog, null);
		TextView coppy = (TextView) view.findViewById(R.id.coppy);
		View line = view.findViewById(R.id.view);
		TextView del = (TextView) view.findViewById(R.id.del);
		dialog.setCanceledOnTouchOutside(true);

		line.setVisibility(View.VISIBLE);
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
			public void onClick(View v) {
				dialog.cancel();
				// The dialog closes before the confirmation opens, so only one dialog is on screen
				// at a time.
				onDelClick(commentid, position);
			}
		});
		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * @名称：onDelClick
	 * @描述：删除评论
	 * @返回：void
	 */
	public void onDelClick(final String CommentId, final int position) {

		// Confirmation step; deleteCommet runs only after the positive button.
		CustomDialog.Builder builder = new CustomDialog.Builder(DynamicDetailActivity.this);
		builder.setTitle("提示");
		builder.setMessage("确定要删除该评论吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteCommet(CommentId, position);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void bottomDialog(final String CommentId, final int position, final String content) {

		// Bottom sheet for one's own comment, with the same delete-confirmation and copy actions
		// as showDialog.
		BottomChooseDialog.Builder bcd = new BottomChooseDialog.Builder(context);

		// The negative slot carries delete and the positive slot carries copy.
		bcd.setNegativeButton("删除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onDelClick(CommentId, position);
				dialog.cancel();
			}
		});

		bcd.setPositiveButton("复制", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(content);
				dialog.cancel();
				Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
			}
		});
		bcd.create().show();
	}

	@Override
	public void loadMore() {
		// Callback from the comment list's load-more footer. It shares upLoadCommentInfo with
		// scroll-to-bottom, which uses the last row's time as the cursor.
		upLoadCommentInfo();
	}
}
