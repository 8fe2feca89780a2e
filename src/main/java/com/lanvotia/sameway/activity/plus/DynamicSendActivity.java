/*
 * Composes and publishes a picture post. The user writes text with an optional leading #topic#
 * tag, attaches up to six images, picks a destination, a visibility level and friends to remind.
 * The send button packs all of this into a DynamicInfoDB, hands it to SendDycService and closes
 * the screen. Images live in four lists kept at the same index (files, bitmaplist, taglist,
 * tagOnelist), with a null slot in the first two, and the gallery paths are tracked separately in
 * paths and temppaths. Child screens for place, photos, image editing, topics, reminders and
 * destination all report back through onActivityResult, while the AMap location callback fills the
 * place label and a small State machine keeps the emoji panel and the soft keyboard from showing
 * together.
 */
package com.lanvotia.sameway.activity.plus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.CoordinateConverter;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.mine.setting.NewsDestinationActivity;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.activity.sfCar.SFCarSendActivity;
import com.lanvotia.sameway.activity.square.interest.InterestSearchActivity;
import com.lanvotia.sameway.activity.square.interest.InterestWords;
import com.lanvotia.sameway.adapter.DynamicSendImageAdapter;
import com.lanvotia.sameway.adapter.FaceGVAdapter;
import com.lanvotia.sameway.adapter.FaceVPAdapter;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.SendDycService;
import com.lanvotia.sameway.tools.OnEmojiItemClickListener;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LocationUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.PhotoUtils;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.CustomScrollView;
import com.lanvotia.sameway.view.EmotionEditText;
import com.lanvotia.sameway.view.GridForScrollView;
import com.lanvotia.sameway.view.dialog.CityDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.bither.util.NativeUtil;

/**
 * Serves as the callback target for the city dialog, the image grid adapter, the emoji grid
 * listener (which reads the topic tag length through getLength) and LocationUtil, so all of them
 * act on this activity's fields.
 */
public class DynamicSendActivity extends BaseActivity implements CityDialog.OnConfirmListener,DynamicSendImageAdapter.imageClickListener,OnEmojiItemClickListener.InterestWordsLengthChagneListener,LocationUtil.LocationResultListener{
	public static final String SEND_DYNAMIC_AIR = "SEND_DYNAMIC_AIR";
	ListView listView;
	private Context context;
	private TextView titleBack,titleNext,limits1,selectResult,locationText,send_notice;
	private LinearLayout selectCity,send_notice_ll,rl_location;
    private EmotionEditText etcontent;
	private GridForScrollView dynamicImageSend;
	/**
	 * Request code for the place picker (GeoFenceActivity); its result is handled before the
	 * switch in onActivityResult.
	 */
	private final int REQUEST_CODE=2000;//返回的请求码
	/**
	 * Picked image files, at the same index as bitmaplist, taglist and tagOnelist. initData seeds
	 * it with one null entry, which handleImage keeps last and removes once six images are in.
	 */
	private ArrayList<File> files=new ArrayList<File>();
	private DynamicSendImageAdapter adapter;
	private ArrayList<Bitmap> bitmaplist=new ArrayList<Bitmap>();
	private String strdata,tagType;
	//tag集合
	private ArrayList<String> taglist=new ArrayList<String>();
	/**
	 * Per-image tag-type strings, each possibly comma separated. An empty entry is added with each
	 * image, and at send time they are flattened and de-duplicated into tagTypeCollection.
	 */
	private ArrayList<String> tagOnelist=new ArrayList<String>();
	/**
	 * Created on the main thread during field initialisation, so runnables posted from the
	 * handleImage worker thread run on the UI thread.
	 */
	private Handler handler=new Handler();
	/**
	 * Directory for compressed and saved copies of images; handleImage and initFile create it when
	 * it is missing.
	 */
	private final String fileUrl=Environment.getExternalStorageDirectory()+"/SameWay/Picture";
	private Bitmap bitMap;
	private File tempFile,imgFile;
	private Button imgSelect;
	private Button cameraSelect;
	private Button cancelBtn;
	private static ScrollView scrollview;
	private final int DestinationResponCode=10000;//目的地响应码
	private int dex=0;//1-表示相机 2--表示一图片
	private boolean isLoad=false;
	/**
	 * Values used are "1" public, "2" friends only and "3" only me. The value is copied onto the
	 * post and is checked before the reminder chooser opens.
	 */
	private String bowsePower = "1";//默认为公开
	/**
	 * Each emoji page is a 6 by 3 grid holding 17 faces plus a delete cell; see getPagerCount.
	 */
	private int columns = 6;
	private int rows    = 3;
	private List<View> views = new ArrayList<View>();		// 每组 GridView 的集合
	private LinearLayout mDotsLayout;						// 存放圆点的 LinearLayout
	private ViewPager mViewPager;					// 管理 GridView 的 ViewPager
	private List<String> staticFacesList;					// 显示图标的集合
	protected PopupWindow popupWindow;
	private String dynamicType="0";
	public static final int REQUEST_RESULT_IMAGEEDIT = 5;//编辑结果
	/**
	 * Comma-joined, de-duplicated tag types gathered from tagOnelist when the post is sent.
	 */
	private String tagTypeCollection="";//标签兴趣与详情集合
	/** 常量 **/
	public static final int REQUEST_CODE_PHOTO_GALLERY = 10002;
	public static final int REQUEST_CODE_NOTICE = 10003;
	//美化前的集合
	private ArrayList<String> paths =new ArrayList<String>();
	private ArrayList<String> temppaths =new ArrayList<String>();
	private LinearLayout chat_bottom_more;//更多
	private boolean isIncludeInterestWords=false;//记录评论中是否包含兴趣词组
	/**
	 * Counts both # marks, e.g. 4 for "#旅行#". The delete key handler, the selection listener and
	 * getLength all treat this many leading characters as the protected tag.
	 */
	private int interestWordsLength=0;//记录兴趣词组的大小   有兴趣词组时，光标不能动，且要设置新的listener
	private String interestwords="";//记录文字编辑框要显示的兴趣字
	private String wordsName="";//记录兴趣词名称
	private String tagId="";//记录兴趣词id
	private int wordState=0;//记录兴趣词组属于那个小类，用于解析
	private ImageButton dynamic_send_iv_face;
	private LinearLayout dynamic_send_ll_face;
	private ImageButton dynamic_send_iv_interest;
	private CheckBox dynamic_send_cb_share_wechat;
	private CheckBox dynamic_send_cb_share_qzone;
	private CheckBox dynamic_send_cb_share_sina;
	public static final int ERROR = 1002;
	/**兴趣选择之后的Activity返回标识*/
	public static final int REQUEST_CODE_GET_INTEREST = 10010;
	public static final int REOCODER_RESULT=3000;
    /**
     * Read from the canDel extra and true when the extra is absent. When false, the tag cannot be
     * deleted, the topic button is hidden whenever the face bar shows, and the send intent is
     * marked INTEREST_SEND.
     */
    private boolean canDel = true;
	OnEmojiItemClickListener emojiListener;
	/**
	 * When set, the tag is kept out of the editor and is put in front of the content at send time;
	 * the #分享图片# default is then not applied.
	 */
	private boolean isHideInterestWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dynamic_send);
		//定位
		LocationUtil.getInstance(this).start(this);
		context=this;
		//表情集合
		initStaticFaces();
		//初始化控件
		initView();
		//初始化数据
		initData();
		//初始化事件
		initEvent();

	}

	@Override
	public boolean shouldDispathEvent() {
		return false;
	}

	// 初始化静态表情数据
	private void initStaticFaces() {
		staticFacesList = new ArrayList<String>();
		String str="\\[微笑\\]|\\[憋嘴\\]|\\[色\\]|\\[发呆\\]|\\[得意\\]|\\[大哭\\]|\\[脸红\\]|\\[闭嘴\\]|\\[睡\\]|\\[难过\\]|\\[又哭又笑\\]|\\[发怒\\]|\\[生气\\]|\\[鬼脸\\]|\\[亲亲\\]|\\[龇牙\\]|\\[质疑\\]|\\[惊讶\\]|\\[汗\\]|\\[抓狂\\]|\\[吐\\]|\\[偷笑\\]|\\[傻笑\\]|\\[可爱\\]|\\[鄙视\\]|\\[风化\\]|\\[坏笑\\]|\\[惊恐\\]|\\[大笑\\]|\\[虚\\]|\\[问号\\]|\\[晕\\]|\\[安慰\\]|\\[衰\\]|\\[害怕\\]|\\[敲打\\]|\\[拜拜\\]|\\[抠鼻\\]|\\[鼓掌\\]|\\[糗\\]|\\[阴险\\]|\\[可怜\\]|\\[无聊\\]|\\[尴尬\\]|\\[抱抱\\]|\\[如花\\]|\\[真棒\\]|\\[好的\\]|\\[胜利\\]|\\[握手\\]|\\[抱拳\\]|\\[勾引\\]|\\[心\\]|\\[心碎\\]|\\[玫瑰\\]|\\[凋谢\\]|\\[啤酒\\]|\\[礼物\\]|\\[篮球\\]|\\[足球\\]|\\[钻戒\\]|\\[钞票\\]|\\[小礼花\\]|\\[红包\\]|\\[飞机\\]|\\[小汽车\\]|\\[高铁\\]";
		// The pattern matches a single backslash either way, so every backslash is removed.
		// Splitting on | then gives 67 entries such as "[微笑]", and their order fixes where each
		// face sits in the pages.
		String[] faces = str.replaceAll("\\\\|\\\\", "").split("\\|");
		
		for (String face : faces) {
			staticFacesList.add(face);
		}

	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that no view has handled.
		return true;
	}
	private void initView(){
		setTitleText("动态");
		setTitleRight(R.string.publishsell_publish);
		titleBack=(TextView)findViewById(R.id.title_back);
		titleNext=(TextView)findViewById(R.id.title_next);
		etcontent=(EmotionEditText)findViewById(R.id.et_content);
       
		dynamicImageSend=(GridForScrollView)findViewById(R.id.dynamic_image_send);
		locationText=(TextView)findViewById(R.id.tv_location);
		selectCity=(LinearLayout)findViewById(R.id.dynamic_select_city);
		send_notice_ll=(LinearLayout)findViewById(R.id.send_notice_ll);
		selectResult=(TextView)findViewById(R.id.tv_city);
		send_notice= (TextView) findViewById(R.id.send_notice);
		rl_location = (LinearLayout) findViewById(R.id.rl_location);
		// "显示位置" works as a marker for "no place yet": the send button refuses to publish while
		// the label shows it.
		if(TextUtils.isEmpty(locationText.getText().toString().trim())){
			locationText.setText("显示位置");
		}
		limits1=(TextView)findViewById(R.id.tv_limits1);
		scrollview=(ScrollView)findViewById(R.id.scroll);

		mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
		mViewPager.setOnPageChangeListener(new PageChange());
		mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
		chat_bottom_more = (LinearLayout) findViewById(R.id.chat_bottom_more);
		dynamic_send_iv_face = (ImageButton) findViewById(R.id.dynamic_send_iv_face);
		dynamic_send_iv_interest = (ImageButton) findViewById(R.id.dynamic_send_iv_interest);
		dynamic_send_ll_face = (LinearLayout) findViewById(R.id.dynamic_send_ll_face);
		dynamic_send_cb_share_wechat = (CheckBox) findViewById(R.id.dynamic_send_cb_share_wechat);
		dynamic_send_cb_share_qzone = (CheckBox) findViewById(R.id.dynamic_send_cb_share_qzone);
		dynamic_send_cb_share_sina = (CheckBox) findViewById(R.id.dynamic_send_cb_share_sina);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 动态选择上传图片个数为5个
		SameWayApplication.IMAGE_SELECT_LIMIT = 5;
	}
	
	private void initData() {
		EventBus.getDefault().register(this);
		Intent intent = getIntent();
		/** 动态类型 */
		dynamicType = intent.getStringExtra("dynamicType");
		// A missing dynamicType extra falls back to "0".
		dynamicType = dynamicType == null ? "0" : dynamicType;
		// 标签类型
		tagType = intent.getStringExtra("tagType");

		/** 【不同状态表示不同兴趣词的小类】 */
		wordState = intent.hasExtra("state") ? intent.getIntExtra("state", 0)
				: 0;
		/** 动态生成兴趣词的ID */
		tagId = intent.hasExtra("tagId") ? intent.getStringExtra("tagId") : "";
		/** 【兴趣词】 */
		interestwords = intent.hasExtra("interestwords") ? intent
				.getStringExtra("interestwords") : "";
		isHideInterestWord = intent.hasExtra("hideInterestWord")
				&& intent.getBooleanExtra("hideInterestWord", false);
		// Absent extra means deletable; otherwise the extra's value decides.
		canDel = !intent.hasExtra("canDel") || intent.getBooleanExtra("canDel", true);
		// For example, extra "旅行" gives wordsName "旅行", interestwords "#旅行#" and length 4. tagId
		// must then hold an integer, because it is parsed for the InterestWords object.
		if (!TextUtils.isEmpty(interestwords)) {
			/** 【兴趣词name】 */
			wordsName = interestwords;
			/** 【兴趣词】拼接前后# */
			interestwords = "#" + interestwords + "#";
			/** 【兴趣词】长度 */
			interestWordsLength = interestwords.length();
			InterestWords word = new InterestWords();
			word.setId(Integer.parseInt(tagId));
			word.setName(interestwords);
			word.setState(wordState);

			// Shows the tag as a span at the start of the editor, installs the selection clamp and
			// places the cursor right after the tag.
			if (!isHideInterestWord) {
				etcontent.setEmojText(interestwords, 30,
						interestWordsLength, word);
				isIncludeInterestWords = true;
				etcontent.setListener(listener);

				etcontent.setSelection(interestWordsLength);
			}
		}
		String destination = UserConfig.getInstance(getApplicationContext())
				.getTargetArea();
		// Drops a trailing 市, e.g. "杭州市" becomes "杭州".
		if (destination.endsWith("市"))
			destination = destination.substring(0, destination.length() - 1);

		if (destination != null) {
			selectResult.setText(destination);
		}
		/** 图片选择Adapter相关  开始 */
		bitmaplist.add(null);
		files.add(null);
		adapter=new DynamicSendImageAdapter(this, bitmaplist, files,R.layout.item_image_dynsend,this);
		dynamicImageSend.setAdapter(adapter);
		/** 图片选择Adapter相关 结束 */
		// 加载表情viewPager
		initViewPager();

	}
	private void initEvent() {
		titleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = etcontent.getText().toString().trim();
				// Leaves at once only when there is no text and files is empty; otherwise it asks
				// for confirmation.
				if (TextUtils.isEmpty(content) && files.size() <= 0) {
					finish();
				} else {
					showExitDialog();
				}
			}
		});

		rl_location.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When a fix exists and lies outside AMap coverage, the picker is refused; with no
				// fix yet it opens anyway.
				CoordinateConverter converter = new CoordinateConverter(mContext);
				if (currentLocation != null && 
						!converter.isAMapDataAvailable(currentLocation.getLatitude(),currentLocation.getLongitude())) {
					Utils.getInstance().showTextToast("国外不支持选择地点", mContext);
				}else {
					Intent intent = new Intent(DynamicSendActivity.this,GeoFenceActivity.class);
					startActivityForResult(intent, REQUEST_CODE);
				}
			}
		});
		// Publishes the post. It checks place, length, images and destination, then compresses the
		// images, builds a DynamicInfoDB and starts SendDycService; any failed check shows a
		// message and keeps the screen open.
		titleNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String content = etcontent.getText().toString().trim();
				String city=selectResult.getText().toString().trim();
				String releasePlace=locationText.getText().toString().trim();//在页面中显示的位置名字，比如名胜园地点
				Object cityTag = locationText.getTag();//标注该动态的城市
				// The placeholder means no place was resolved. With GPS or network on, the user is
				// told of a network problem; otherwise the user is asked to turn on GPS.
				if ("显示位置".equals(releasePlace)) {
					//没有获取到地址。可能没有网络。也可能权限限制导致没有获取到
					if (Utils.isOPenGPS(DynamicSendActivity.this) 
							|| Utils.getInstance().isNetworkAvailable(getApplicationContext())) {
						CustomDialog.Builder builder = new CustomDialog.Builder(DynamicSendActivity.this);
		                builder.setMessage("网络异常，无法获取当前位置，请稍后再试~");
		                builder.setPositiveButton("确定", 
		                		new android.content.DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        dialog.dismiss();
		                    }
		                });
		                builder.create().show();
					}else{
						Utils.getInstance().showOpenGpsDialog(DynamicSendActivity.this);
					}
					
				}else{
					// The tag holds the city from the place picker. For example, city "杭州" with
					// place "西湖" gives "杭州·西湖", while a place equal to the city stays "杭州".
					if (cityTag!=null) {
						if (releasePlace.equals(cityTag)) 
							releasePlace=cityTag.toString().trim();
						else
							releasePlace=cityTag.toString().trim()+"·"+releasePlace;
					}
					List<File> listFile = new ArrayList<File>();
					// A copy with the first null removed, so its size counts real images only.
					listFile.addAll(files);
					listFile.remove(null);

					if(!isHideInterestWord && TextUtils.isEmpty(content)){//分享图片文字内容为空时，系统自动显示“#分享图片#”
						content="#分享图片#";
					}

					// With a hidden tag the limit covers tag plus text; for example "#旅行#" (4)
					// plus 997 characters makes 1001 and is rejected.
					if ((isHideInterestWord?interestwords.length()+content.length():content.length())>1000) {
						Toast.makeText(context, "输入的字数过长!", Toast.LENGTH_SHORT).show();
					} else if(listFile.size() < 1){
						Toast.makeText(context, "请上传图片!", Toast.LENGTH_SHORT).show();
					}else if (TextUtils.isEmpty(city)) {
						Toast.makeText(context, "目的地不能为空!", Toast.LENGTH_SHORT).show();
					}else{
						/** 总共图片的大小 单位B */
						long imageSize = 0;
						/** 用户上传的图片字符串,多张图片用 "," 隔开 */
						String imgStr = "";
						String tagStr = "";
						// Relies on listFile and bitmaplist sharing indices for real images, which
						// holds while the null slot sits after them. Each file is rewritten from
						// its bitmap before its size is added.
						for (int i=0;i < listFile.size();i++) {
							Bitmap bitmap=bitmaplist.get(i);
							if(bitmap!=null)
								NativeUtil.compressBitmap(bitmap,50, 300,listFile.get(i).getPath(),true,1);//图片压缩处理
							if (listFile.get(i) != null) {
								imageSize += listFile.get(i).length();
								imgStr += listFile.get(i).getPath() + ",";
								// Tags are joined with ";" while paths use ",", so a tag string
								// may itself contain commas.
								tagStr += taglist.get(i) + ";";
							}
						}
						// The limit is on total bytes after compression; for example six files of
						// 1 MiB each give 6.0, which is above 5.5 and blocks sending.
						if(imageSize/(1024.0*1024)>5.5){
							Utils.getInstance().showTextToast("图片太大,请重新挑选图片！", context);
						}else{
							if (imgStr.trim().length() > 0) {
								imgStr = imgStr.substring(0, imgStr.length() - 1);
							}
							if (tagStr.trim().length() > 0) {
								tagStr = tagStr.substring(0, tagStr.length() - 1);
							}
							if(releasePlace.equals("显示位置")){
								Utils.getInstance().showTextToast("没有获取到当前位置，无法发布动态！", context);
							}else {
								//把tagonelist中的标签类型提出来封装为string
								String tempOneStr="";
								for (int i = 0; i < tagOnelist.size(); i++) {
									tempOneStr+=tagOnelist.get(i)+",";
								}
								// Flattens all tag types. For example ["a,b", "b"] becomes
								// "a,b,b," and splits into a, b, b. A value is appended only when
								// the collection does not already contain it as a substring, which
								// leaves "a,b" once the trailing comma is cut.
								String[] allStrTag=tempOneStr.split(",");
								for (int i = 0; i < allStrTag.length; i++) {
									String str=allStrTag[i];
									if (!TextUtils.isEmpty(str)&&!tagTypeCollection.contains(str)) {
										tagTypeCollection+=str+",";

									}
								}
								if (tagTypeCollection.length()>0) {
									tagTypeCollection=tagTypeCollection.substring(0, tagTypeCollection.length() - 1);
								}
								if (TextUtils.isEmpty(tagTypeCollection)) {
									tagTypeCollection="";

								}
								DynamicInfoDB info = new DynamicInfoDB();
								info.setTagCollection(tagStr);
								info.setImageCollection(imgStr);
								info.setUserId(UserConfig.getInstance(getApplicationContext()).getUserId());
								info.setNickName(UserConfig.getInstance(getApplicationContext()).getNickName().trim());
								info.setSex(UserConfig.getInstance(getApplicationContext()).getSex());
								info.setHeadIcon(UserConfig.getInstance(getApplicationContext()).getUserPhotoUrl());
								info.setLev(UserConfig.getInstance(getApplicationContext()).getLev());
								info.setMedalName(UserConfig.getInstance(getApplicationContext()).getMedalName());
								// The post gets a locally generated id from Utils before the
								// service sends it.
								info.setId(Utils.getInstance().getOnlyId());
								info.setDynamicType(dynamicType);
								info.setReleasePlace(releasePlace);
								/** 隐藏兴趣词时，把兴趣词拼在内容前面 */
								info.setContent(isHideInterestWord ?interestwords + content:content);
								info.setGreatNumber(0);
								info.setCreateTime(DataUtil.sdf.format(new Date()));
								info.setCommentsNumber(0);
								info.setDestination(city);
								info.setGreateState(1);
								info.setCelebrityMedal(Utils.getInstance().getDycMedal(getApplicationContext()));
								info.dycSendState = 1;
								info.bowsePower = bowsePower;
								info.isWechatShare = dynamic_send_cb_share_wechat.isChecked();
								info.isQzoneShare = dynamic_send_cb_share_qzone.isChecked();
								info.isSinaShare = dynamic_send_cb_share_sina.isChecked();
								info.tagType = tagType;
								info.tagTypeCollection = tagTypeCollection;
								// Each location field is copied only when the application holds a
								// non-empty value, so empty ones stay unset on the post.
								if (!TextUtils.isEmpty(SameWayApplication.getCurrentLatitude(context)))
									info.setCurrentLatitude(SameWayApplication.getCurrentLatitude(context));
								if (!TextUtils.isEmpty(SameWayApplication.getCurrentLongitude(context)))
									info.setCurrentLongitude(SameWayApplication.getCurrentLongitude(context));
								if (!TextUtils.isEmpty(SameWayApplication.currentCityPostCode))
									info.setCurrentPostCode(SameWayApplication.currentCityPostCode);// 当前城市邮编
								if (!TextUtils.isEmpty(SameWayApplication.currentAddress))
									info.setCurrentAddress(SameWayApplication.currentAddress);// 当前村镇全称
								if (!TextUtils.isEmpty(SameWayApplication.province))
									info.setProvince(SameWayApplication.province);
								if (!TextUtils.isEmpty(SameWayApplication.currentCity))
									info.setCity(SameWayApplication.currentCity);
								if (!TextUtils.isEmpty(SameWayApplication.area))
									info.setArea(SameWayApplication.area);
								/***【兴趣标签】 兴趣标签Id】****/
								if (!TextUtils.isEmpty(tagId)) {
									// Requires tagId to be numeric; it is set from an extra or
									// from the topic search result.
									info.setTagsId(Integer.parseInt(tagId));
									/***【兴趣标签】 兴趣标签名字】****/
									info.setTagsName(wordsName);
									/***【兴趣标签】 兴趣标签状态】****/
									info.setTagsState(wordState);
								}
								// Joins the reminded user ids with commas and no trailing comma,
								// e.g. ["11","12"] becomes "11,12".
								if(noticeUserIds.size()>0){
									String ids="";
									for (int i = 0; i < noticeUserIds.size(); i++) {
										if(i==noticeUserIds.size()-1){
											ids += noticeUserIds.get(i);
										}else{
											ids += noticeUserIds.get(i)+",";
										}
									}
									info.setRemindUserId(ids);
								}

								// 单张图片时记录图片宽高
								if (!TextUtils.isEmpty(imgStr)&&imgStr.split(",").length==1) {
									Bitmap bm = BitmapFactory.decodeFile(imgStr.split(",")[0]);
									info.setImageWidthAndHeight("[{\"height\":" + bm.getHeight() + ",\"width\":" + bm.getWidth() + "}]");
								}

								Intent intent = new Intent(getApplicationContext(), SendDycService.class);
								intent.putExtra("dycInfo", info);
								if(canDel == false){
							        intent.putExtra("where", "INTEREST_SEND");
								}
								// Passes the paths of the edited image copies along with the post.
								intent.putExtra("modifydFilePath", modifydFilePath);
								startService(intent);
								// The screen closes right after handing off; sending continues in
								// SendDycService.
								finish();
							}
						}
					}
				}
			}
		});

		dynamicImageSend.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touching the image grid closes the emoji panel and the keyboard and calls
				// scrollable() on the outer CustomScrollView. Returning false lets the grid still
				// handle the touch.
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					chat_bottom_more.setVisibility(View.GONE);
					hideSoftInputView();
					((CustomScrollView) scrollview).scrollable();
					break;
				}
				return false;
			}

		});

		send_notice_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reminders need a visibility other than only-me; in that mode a dialog first
				// offers to switch to public.
				if(bowsePower.equals("3")){
					showAtDialog(1);
				}else{
					Intent intent = new Intent(DynamicSendActivity.this,ChooseNoticeFriendActivity.class);
					// Passes the current ids; the chooser's result replaces them in
					// onActivityResult.
					intent.putExtra("notice_userid",noticeUserIds);
					startActivityForResult(intent, REQUEST_CODE_NOTICE);
				}
			}
		});
		selectCity.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 城市选择
				// 声明Intent，跳转至NewsDestinationActivity  
				Intent intent = new Intent(DynamicSendActivity.this,NewsDestinationActivity.class);
				// 返回目的地响应码 DestinationResponCode
				startActivityForResult(intent, DestinationResponCode);

			}

		});
		/**
		 * 仅好友，公开，仅自己点击事件
		 */
		limits1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup's x is two-thirds of the grandparent's width and its y is 160dp above
				// the tapped view's top; for example a 1080px row puts its left edge at 720.
				if (!getRightPop().isShowing()) {
					//获取点击的位置的左边坐标
					int location[] = new int[2];
					v.getLocationOnScreen(location);
					//获取父元素的坐标
					ViewGroup vg = (ViewGroup) v.getParent();//父元素limlayout
					ViewGroup vg1 = (ViewGroup) vg.getParent();//父元素rightVerticalLayout
					//获取父元素所占宽度的1/3*2
					int right = vg1.getWidth()/3*2 ;
					location[0] = right;
					getRightPop().showAtLocation(v, 0, location[0], location[1]-Utils.dip2px(context, 160));
				}else{
					getRightPop().dismiss();
				}
			}
		});
		/**
		 * 兴趣按钮响应事件
		 */
		dynamic_send_iv_interest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores a capture of this screen with setInterestSearchBg, then opens topic
				// search, whose choice returns through REQUEST_CODE_GET_INTEREST.
				Bitmap bitmap = ImageUtil.getCurActBitmap(DynamicSendActivity.this);
				SameWayApplication.setInterestSearchBg(bitmap);
				Intent intent =new Intent(DynamicSendActivity.this,InterestSearchActivity.class);
				intent.putExtra("where",1);
				startActivityForResult(intent, REQUEST_CODE_GET_INTEREST);
			}
		});
		dynamic_send_iv_face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.i("LY","执行点击事件 state="+state);
				// From NONE or KEYBOARD it switches to PANEL: the keyboard is hidden now and the
				// panel is shown 200ms later. From PANEL it switches to KEYBOARD: the panel hides
				// and the keyboard opens.
				switch (state) {
				case NONE:
				case KEYBOARD:
					state = State.PANEL;
					dynamic_send_ll_face.setVisibility(View.VISIBLE);
					if(canDel == false){
						dynamic_send_iv_interest.setVisibility(View.GONE);//关闭兴趣按钮
					}
					hideSoftInputView();
					getWindow().getDecorView().postDelayed(new Runnable() {//注意：隐藏键盘和显示面板不能同时进行
						public void run() {
							dynamic_send_ll_face.setVisibility(View.VISIBLE);
							if(canDel == false){
								dynamic_send_iv_interest.setVisibility(View.GONE);//关闭兴趣按钮
							}
							chat_bottom_more.setVisibility(View.VISIBLE);
							LogUtil.i("LY","点击事件中显示表情和开关");
						}
					}, 200);
					break;
				case PANEL:
					state = State.KEYBOARD;
					chat_bottom_more.setVisibility(View.GONE);
					dynamic_send_ll_face.setVisibility(View.VISIBLE);
					if(canDel == false){
						dynamic_send_iv_interest.setVisibility(View.GONE);//关闭兴趣按钮
					}
					showKeyboard(etcontent);
					LogUtil.i("LY","点击事件中隐藏表情，显示表情开关");
					break;
				}
			}
		});
		etcontent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the editor means typing, so the state becomes KEYBOARD and the emoji
				// panel is hidden.
				state = State.KEYBOARD;
				chat_bottom_more.setVisibility(View.GONE);//隐藏表情
			}
		});

		etcontent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					((CustomScrollView) scrollview).discrollable();
					break;
				}
				return false;
			}
		});
	
		// Sends the image's path, position and both tag strings to the editor; the result at
		// REQUEST_RESULT_IMAGEEDIT uses the returned position to replace the entries.
		adapter.setOnItemImageEditListenter(new DynamicSendImageAdapter.OnItemImageEditListenter() {

			@Override
			public void onItemImageEdit(View view, int itemPosition) {
				//编辑图片点击事件
				Intent intent = new Intent(DynamicSendActivity.this, ImageEditActivity.class);
				intent.putExtra("filepath", files.get(itemPosition).getPath());
				intent.putExtra("position", itemPosition);
				intent.putExtra("tagstr",taglist.get(itemPosition));
				intent.putExtra("tagOneStr", tagOnelist.get(itemPosition));
				startActivityForResult(intent, REQUEST_RESULT_IMAGEEDIT);
			}
		});
		SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
			@Override
			public void keyBoardShow(int height) {
				// The keyboard height is kept here but is only logged.
				face_layout_height = height;
				state = State.KEYBOARD;
				// 隐藏面板
				chat_bottom_more.setVisibility(View.GONE);
				// 显示表情和开关
				handler.post(new Runnable() {
					@Override
					public void run() {
						dynamic_send_ll_face.setVisibility(View.VISIBLE);
						if(canDel == false){
							dynamic_send_iv_interest.setVisibility(View.GONE);//关闭兴趣按钮
						}
						chat_bottom_more.setVisibility(View.GONE);//隐藏表情
						LogUtil.i("LY","显示键盘，表情隐藏，显示表情开关");
					}
				});
			}
			@Override
			public void keyBoardHide(int height) {
				// 保存键盘的高度
				chat_bottom_more.getLayoutParams().height = height;
				// 若是处于面板界面使面板显示
				if (state == State.PANEL) {
					dynamic_send_ll_face.setVisibility(View.VISIBLE);
					if(canDel == false){
						dynamic_send_iv_interest.setVisibility(View.GONE);//关闭兴趣按钮
					}
					chat_bottom_more.setVisibility(View.VISIBLE);
				}
				// Posted so it runs after the visibility changes above. A hidden panel also hides
				// the face bar, while a visible panel keeps the bar and sets the state to PANEL.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (chat_bottom_more.getVisibility() == View.GONE) {
							LogUtil.i("LY","键盘隐藏，表情隐藏，隐藏开关");
							dynamic_send_ll_face.setVisibility(View.GONE);
						}else{
							LogUtil.i("LY","键盘隐藏，表情打开，显示开关"+"  face_layout_height=="+face_layout_height);
							dynamic_send_ll_face.setVisibility(View.VISIBLE);
							if(canDel == false){
								dynamic_send_iv_interest.setVisibility(View.GONE);//关闭兴趣按钮
							}
							state = State.PANEL;
						}
					}
				});
			}
		});
		
		// Before any keyboard height is known, the panel gets half the visible window height and
		// starts hidden.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		chat_bottom_more.getLayoutParams().height = rect.height() / 2;
		chat_bottom_more.setVisibility(LinearLayout.GONE);
	}
	private Rect rect = new Rect();
	int face_layout_height = 0;
	// 表情和键盘状态
	enum State {
		NONE, KEYBOARD, PANEL
	}
	private State state = State.NONE;

	/***
	 * 删除键删除兴趣字
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Protects the tag. When delete is pressed and the text before the cursor is exactly the
		// tag, the key is consumed instead of removing one character.
		if(event.getKeyCode()==KeyEvent.KEYCODE_DEL&&event.getAction()==KeyEvent.ACTION_DOWN){
			// For example, with text "#旅行#hello" and the cursor at 4, currentString is "#旅行#" and
			// newString is "hello".
			String currentString = etcontent.getText().toString().substring(0, etcontent.getSelectionStart());
			int availableStrLength = etcontent.getText().toString().length();
			String newString = "";
			if(availableStrLength > interestWordsLength)
				newString = etcontent.getText().toString().substring(interestWordsLength, availableStrLength);
			if(interestwords.equals(currentString)){
				// With canDel the whole tag goes and the text after it stays; without canDel
				// nothing changes, but the key is still swallowed.
				if(canDel == true){
					etcontent.setListener(null);
					interestwords = "";
					isIncludeInterestWords = false;
					interestWordsLength = 0;
					tagId = "";
					if (!TextUtils.isEmpty(newString)) {
						etcontent.setEmojText(newString, 30);
					}else {
						etcontent.setText("");
					}
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	// 初始化 表情 viewpager
	private void initViewPager() {
		for (int i = 0; i < getPagerCount(); i++) {
			views.add(viewPagerItem(i));
			// Dots are 16px squares with a 6dp right margin, one per page.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
			params.rightMargin = Utils.Dp2Px(6);
			mDotsLayout.addView(dotsItem(i), params);
		}

		FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
		mViewPager.setAdapter(mVpAdapter);
		// 初始状态把第一个小圆点设置为true
		mDotsLayout.getChildAt(0).setSelected(true);
	}

	// 表情页切换时，底部小圆点
	private ImageView dotsItem(int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dot_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
		// The dot's id is its page index.
		iv.setId(position);
		return iv;
	}

	class PageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int scrollState) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Clears every dot, then selects the one for the page now shown.
			for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
				mDotsLayout.getChildAt(i).setSelected(false);
			}
			mDotsLayout.getChildAt(position).setSelected(true);
		}

	}
	// 获取 表情 总页数
	private int getPagerCount() {
		int count = staticFacesList.size();
		// Each page holds 17 faces. For example, 67 faces give 67 % 17 = 16, so 67 / 17 + 1 = 4
		// pages.
		return count % (columns * rows - 1) == 0 ? count
				/ (columns * rows - 1) : count / (columns * rows - 1) + 1;
	}
	protected View viewPagerItem(int position) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.face_gridview, null);// 表情布局
		GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
		/** 逐个按位添加 表情 */
		List<String> subList = new ArrayList<String>();
		// The range is clamped to the list end; for example page 3 takes indexes 51 to 66, which
		// are 16 faces.
		subList.addAll(staticFacesList.subList(
				position * (columns * rows - 1),
				(columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList
						.size() : (columns * rows - 1) * (position + 1)));
		/**
		 * 末尾添加删除图标
		 */
		subList.add("emoji_del.png");
		// Each page ends with the delete icon entry, so a page has at most 18 cells, filling 3
		// rows of 6.
		FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
		gridview.setAdapter(mGvAdapter);
		gridview.setNumColumns(columns);
		// 单击表情执行的操作
		emojiListener = new OnEmojiItemClickListener(etcontent,this);
		gridview.setOnItemClickListener(emojiListener);
		return gridview;
	}
	/**
	 * Returns val_png as a spannable whose whole text is drawn as the asset image png; if the
	 * asset cannot be read, the plain text is returned.
	 */
	protected SpannableStringBuilder getFace(String png,String val_png) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		try {
			String tempText = val_png;
			sb.append(tempText);
			sb.setSpan(
					new ImageSpan(this, BitmapFactory
							.decodeStream(getAssets().open(png))), sb.length()
							- tempText.length(), sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}
	/**
	 * 关闭软件盘
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Hides only when the window's soft input mode is not the hidden state and some view has
		// focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * 显示软件盘
	 */
	public void showSoftInputView(View view) {
		// Acts only when the window's soft input mode is the hidden state and a view has focus.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
		}
	}
	/**
	 * 显示系统键盘
	 */
	public void showKeyboard(View view) {
		// Focus comes first so the input method attaches to this view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}
	private PopupWindow rightPopWindow;
	/**
	 * Built on first use and then reused, so the click handlers below refer to the cached window.
	 */
	private PopupWindow getRightPop() {
        if (rightPopWindow != null){
			return rightPopWindow;
		}
		//可见范围选择弹窗
		View layout = View.inflate(this, R.layout.item_dycsend_pop, null);
		TextView bowsepower1 = (TextView) layout.findViewById(R.id.id_bowsepower1);
		TextView bowsepower2 = (TextView) layout.findViewById(R.id.id_bowsepower2);
		TextView bowsepower3 = (TextView) layout.findViewById(R.id.id_bowsepower3);
		bowsepower1.setOnClickListener(new OnClickListener() {    //公开
			@Override
			public void onClick(View v) {
				bowsePower = "1";
				limits1.setText("公开");
				limits1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_public_gray, 0, 0, 0);
				rightPopWindow.dismiss();
			}
		});
		bowsepower2.setOnClickListener(new OnClickListener() {   //仅好友
			@Override
			public void onClick(View v) {
				bowsePower = "2";
				limits1.setText("仅好友");
				limits1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_friends_gray, 0, 0, 0);
				rightPopWindow.dismiss();
			}
		});
		bowsepower3.setOnClickListener(new OnClickListener() {  //仅自己
			@Override
			public void onClick(View v) {
				// Only-me and reminders exclude each other; with reminders pending, the choice
				// goes through a dialog that clears them.
				if(noticeUserIds.size() > 0){
					showAtDialog(0);
				}else{
					bowsePower = "3";
					limits1.setText("仅自己");
					limits1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_personal_gray, 0, 0, 0);
				}
				rightPopWindow.dismiss();
			}
		});
		rightPopWindow = Utils.getInstance().getPopWindow2(layout,this);
		return rightPopWindow;
	}
	/**
	 * what 0 switches to only-me and clears reminders; what 1 switches to public and opens the
	 * reminder chooser.
	 */
	private void showAtDialog(final int what) {
		String s="";
		if(what==0){
			s = "设为\"仅自己\"时,@提醒功能不可使用,确定吗？";
		}else{
			s = "@提醒功能，可见范围需设为\"公开\",确定吗？";
		}
		CustomDialog.Builder cd =  new CustomDialog.Builder(this);
		cd.setTitle("提示");
		cd.setMessage(s);
		cd.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		cd.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if(what==0){ //设为仅自己
					bowsePower = "3";
					limits1.setText("仅自己");
					limits1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_personal_gray, 0, 0, 0);
					noticeUserIds.clear();
					send_notice.setText("");
				}else if(what==1){ //设为公开
					bowsePower = "1";
					limits1.setText("公开");
					limits1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_public_gray, 0, 0, 0);
					Intent intent = new Intent(DynamicSendActivity.this,ChooseNoticeFriendActivity.class);
					intent.putExtra("notice_userid",noticeUserIds);
					startActivityForResult(intent, REQUEST_CODE_NOTICE);
				}
			}
		});
		cd.create().show();
	}
	//点击谁可以看的选择灰色弹窗事件
	protected void showPopUp(View v) {
		View layout = View.inflate(this, R.layout.item_dycsend_pop, null);
		final TextView bowsepower3 = (TextView) layout.findViewById(R.id.id_bowsepower3);
		bowsepower3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bowsePower.equals("1")) {
					bowsePower="3";
					limits1.setText("仅自己");
					bowsepower3.setText("公开");
				}else if (bowsePower.equals("3")) {
					bowsePower="1";
					limits1.setText("公开");
					bowsepower3.setText("仅自己");
				}
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(layout,260, 135);
		// 动画效果
		popupWindow.setAnimationStyle(R.style.MyPopupAnimation);
		popupWindow.setFocusable(true);//可以获取焦点
		popupWindow.setOutsideTouchable(true);
		//获取点击的位置的左边坐标
		int location[] = new int[2];
		v.getLocationOnScreen(location);
		//获取父元素的坐标
		ViewGroup vg = (ViewGroup) v.getParent();//父元素limlayout
		ViewGroup vg1 = (ViewGroup) vg.getParent();//父元素rightVerticalLayout
		//获取父元素所占宽度的1/3*2
		int right = vg1.getWidth()/3*2 ;
		location[0] = right;
		//获取每个子元素的宽高
		int itemWidth = popupWindow.getWidth();
		int itemHeight = popupWindow.getHeight();
		//添加居中效果
		popupWindow.showAtLocation(v, 0, location[0]+v.getWidth()/2-itemWidth/2, location[1]-itemHeight);
	}
	/**
	 * Ids of friends to remind; cleared when visibility becomes only-me and joined into the post
	 * at send time.
	 */
	private ArrayList<String> noticeUserIds = new ArrayList<String>();
	/**返回数据的解析方法*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageData) {
		super.onActivityResult(requestCode, resultCode, imageData);

		// Place picker result, handled apart from the switch below. An empty address resets the
		// label to the placeholder; otherwise the city goes in the label's tag for the send step.
		if (requestCode == REQUEST_CODE && (resultCode == GeoFenceActivity.RESULT_OK_GEO || resultCode==GeoFenceActivity.RESULT_OK_POI) && imageData != null) {
			String location = imageData.getStringExtra("addr");
			String city = imageData.getStringExtra("city");
			if (TextUtils.isEmpty(location)) {
				location = "";
			}
			if (TextUtils.isEmpty(city)) {
				city = "";
			}
			if(location.endsWith("市"))
        		location=location.substring(0,location.length()-1);
        	if(city.endsWith("市"))
        		city=city.substring(0,city.length()-1);
			if (TextUtils.isEmpty(location)) {
				locationText.setText("显示位置");
			} else {
				locationText.setText(location);
				// A non-empty strdata stops locationResult from overwriting the place the user
				// picked.
				strdata = location;
				if(city!=null)
					locationText.setTag(city);
			}
		}
	
		switch (requestCode) {
		case REQUEST_CODE_PHOTO_GALLERY:
			if (imageData != null) {
				int code = imageData.getIntExtra("code", -1);
				if (code == 100) {
					ArrayList<String> list = imageData.getStringArrayListExtra("paths");
					// For example, with temppaths [a,b] and paths [a,b] from clickImage, a
					// returned list [a,b,c] leaves paths as [c] and temppaths as [a,b,c], so only
					// c is decoded.
					paths.removeAll(temppaths);
					paths.addAll(list);
					temppaths.addAll(paths);
					dynamicImageSend.setFocusable(false);
					scrollview.smoothScrollTo(0, 20);
					handleImage(paths);
				} else {
					return;
				}
			}
			break;
		// Camera capture written to tempFile (see showDialog).
		case 1:
			setFileToView(requestCode, imageData);
			break;
		// Gallery pick: setFileToView resolves the content URI to a file path.
		case 4:
			if (imageData != null
					&& imageData.getData() != null) {
				setFileToView(requestCode, imageData);
			}
			break;
		// Crop result from startPhotoZoom, carrying the bitmap in the extras.
		case 3:
			if (imageData != null) {
				setPicToView(imageData);
			}
			break;
		case DestinationResponCode: //动态区--目的地返回响应
			if (imageData != null) {
				String result = imageData.getStringExtra("result");
				// Strips a trailing 市 and stores the result as the user's target area as well as
				// the label.
				if(result.endsWith("市"))
					result=result.substring(0,result.length()-1);
				selectResult.setText(result); //动态目的地
				UserConfig.getInstance().setTargetArea(result);
				UserConfig.getInstance().save(context);
			}
			break;
		case REQUEST_RESULT_IMAGEEDIT:
			if (imageData!=null) {
				
				//处理美化结果集
				int position=0;
				if (imageData.hasExtra("position")) 
					position=imageData.getIntExtra("position", 0);
				String tagResult = "";
				if (imageData.hasExtra("tagResult")) 
					tagResult=imageData.getStringExtra("tagResult");
				String s="";
				if (imageData.hasExtra("tagcode"))
					s=imageData.getStringExtra("tagcode");
				
				// Reads the edited image from the current file and saves a new copy into the
				// folder of the original source path.
				Bitmap b = BitmapFactory.decodeFile(files.get(position).getPath());
				String oldimgpath = temppaths.get(position);
				String[] paths = oldimgpath.split("/");
				String path = paths[paths.length - 1];
				// Keeps the parent folder, e.g. "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM".
				path = oldimgpath.substring(0, oldimgpath.length() - path.length() - 1);
				LogUtil.e("LY","美化后保存路径"+path);
				File file = ImageUtil.saveFile(b, this , false,path);
				// The new copy replaces the entry at the same index in all five lists, so they
				// stay aligned.
				modifydFilePath.add(file.getAbsolutePath());
				files.set(position, file);
				temppaths.set(position, file.getPath());
				bitmaplist.set(position,b);
				taglist.set(position, tagResult);
				tagOnelist.set(position, s);
				adapter.notifyDataSetChanged();
				
				
			}
			break;
		case REQUEST_CODE_NOTICE:
			if(RESULT_OK == resultCode && imageData != null
					){
				// A result without the extra keeps the current list.
				noticeUserIds = imageData.hasExtra("notice_userid") ? imageData.getStringArrayListExtra("notice_userid") : noticeUserIds;
				if(noticeUserIds.size() > 0){
					// The count shows in the label, e.g. three ids read "提醒3位途友".
					send_notice.setText("提醒"+noticeUserIds.size()+"位途友");
				}else{
					send_notice.setText("");
				}
			}
			break;
		case REQUEST_CODE_GET_INTEREST:
			if(imageData != null && RESULT_OK == resultCode){
				/**兴趣词条拼接前后缀*/
				if(isIncludeInterestWords){
					String disPlayString = etcontent.getText().toString().trim();
					disPlayString = disPlayString.substring(interestWordsLength);
					etcontent.setText(disPlayString);
				}
				// The # marks make this non-empty even if the extra is missing, so the block below
				// always runs.
				interestwords = "#"+imageData.getStringExtra("interestwords")+"#";
				/** 兴趣词条大类Id*/
				tagId = imageData.getStringExtra("tagId");
				/** 【兴趣词条】小类*/
				wordState = imageData.getIntExtra("state",0);
				if (!TextUtils.isEmpty(interestwords)) {

					interestWordsLength = interestwords.length();//获取兴趣词长度
					// For example, a new tag "#美食#" before "hello" gives "#美食#hello", with the
					// span over the first 4 characters and the cursor at the end.
					String token = interestwords+ etcontent.getText().toString().trim();
					etcontent.setListener(listener);
					isIncludeInterestWords = true;
					InterestWords word = new InterestWords();
					word.setId(Integer.parseInt(tagId));
					word.setName(interestwords);
					word.setState(wordState);
					etcontent.setEmojText(token, 30,interestWordsLength,word);
					etcontent.setSelection(token.length());
				}
			}
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, imageData);
	}
	/**
	 * Keeps the cursor out of the tag: a selection at or before its length moves to just after it,
	 * or to the end of the trimmed text when that is shorter.
	 */
	EmotionEditText.EditTextSelectionListener listener = new EmotionEditText.EditTextSelectionListener(){

		@Override
		public void selectionIndex(int index) {
			//设置光标可移动位置
			if(isIncludeInterestWords && index<=interestWordsLength){
				if(etcontent.getText().toString().trim().length() >= interestWordsLength){
					etcontent.setSelection(interestWordsLength);
				}else{
					etcontent.setSelection(etcontent.getText().toString().trim().length());
				}
			}
		} 
	};
	/**
	 * Paths of edited copies written by the image-edit result; sent to SendDycService with the
	 * post.
	 */
	ArrayList<String> modifydFilePath = new ArrayList<String>();

	@Override
	public void clickImage(int size) {
		Intent intent = new Intent(DynamicSendActivity.this, ChoosePhotoActivity.class);
		if (paths != null) {
			paths.clear();
			paths.addAll(temppaths);
			intent.putExtra("paths", paths);
			// The chooser may add up to 6 minus the images already chosen, e.g. 4 when two are
			// picked.
			intent.putExtra("maxcount", 6 - paths.size());
		}
		startActivityForResult(intent, REQUEST_CODE_PHOTO_GALLERY);
	}
	
	@Override
	public void clickDel(int position) {
		// Only the path list is changed here; the grid lists are handled by the adapter or by the
		// delete event below.
		temppaths.remove(position);
	}

	
	@Override
	public void clickImageForLook(int position) {
		Intent intent = new Intent(DynamicSendActivity.this,
				ImagePagerActivity.class);
		String strUrl = "";
		for (int i = 0; i < temppaths.size(); i++) {
			if (temppaths.get(i) != null)
				strUrl += "file://" + temppaths.get(i) + ",";
		}
		if (strUrl.length() > 0)
			strUrl = strUrl.substring(0, strUrl.length() - 1);
		intent.putExtra("image_urls", strUrl.split(","));
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
	/**
	 * Decodes and compresses images on a worker thread and posts each result to the UI thread, so
	 * the grid lists are changed only on the main thread.
	 */
	private void handleImage(final ArrayList<String> paths) {
		new Thread(){
			public void run() {
				Looper.prepare();
				for (int i = 0; i < paths.size(); i++) {
					String path = paths.get(i);
					File filePicture = new File(fileUrl);
					if (!filePicture.isDirectory()) {
						filePicture.mkdirs();
					}
					final File file = new File(Environment.getExternalStorageDirectory()
							+ "/SameWay/Picture/" + Utils.getInstance().getUUID()
							+ ".jpg");

					// Reads the photo's rotation, downsamples the image and turns it upright
					// before compressing.
					int degree = PhotoUtils.getBitmapDegree(path);
					Bitmap bitmap = ImageUtil.getSmallBitmap(path);
					bitmap = PhotoUtils.rotateBitmapByDegree(bitmap,
							degree);
					// A failed decode stops the whole loop, so later paths in the batch are not
					// added.
					if (bitmap == null) {
						return;
					}
					NativeUtil.compressBitmap(bitmap, 50, file.getPath(), true, 1);
					final Bitmap smallBitmap = ImageUtil.getSmallBitmap(file.getPath());
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Inserts before the last entry, the null slot, so the slot stays at
							// the end.
							files.add(files.size() - 1, file);
							bitmaplist.add(bitmaplist.size() - 1, smallBitmap);
							taglist.add("");
							tagOnelist.add("");
							// Once six images are in, the null slot goes: for example five images
							// plus the slot make 6, and one more makes 7, so the slot is removed.
							if (bitmaplist.size() > 6) {
								files.remove(null);
								bitmaplist.remove(null);
							}
							adapter.notifyDataSetChanged();
						}
					});

				}
				Looper.myLooper().quit();
				Looper.loop();
			};
		}.start();

	}

	@SuppressWarnings("unused")
	public void onEventMainThread(SFCarSendActivity.SFCarDeleteEvent event) {
		if (bitmaplist.size() > event.deleteIndex) {
			// A non-null last bitmap means the slot was dropped when the grid filled, so it is
			// added back before removing.
			if (bitmaplist.get(bitmaplist.size() - 1) != null) {
				bitmaplist.add(null);
				files.add(null);
			}
			bitmaplist.remove(event.deleteIndex);
			files.remove(event.deleteIndex);
			taglist.remove(event.deleteIndex);
			tagOnelist.remove(event.deleteIndex);
			adapter.notifyDataSetChanged();
			if (temppaths.contains(event.path.substring(7, event.path.length())))
				temppaths.remove(event.path.substring(7, event.path.length()));
			if (paths.contains(event.path.substring(7, event.path.length())))
				paths.remove(event.path.substring(7, event.path.length()));
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initData.
		EventBus.getDefault().unregister(this);
	}
	/***修改 图片来源方式 功能
	 * @param requestCode
	 * @param imageData
	 */
	private void setFileToView(int requestCode, Intent imageData) {
		String picPath = "";
		/** 1 相机 4 相册 */
		if (requestCode == 4) {

			if (imageData == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}

			Uri photoUri = imageData.getData();

			if (photoUri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}

			// Resolves the content URI to a file path through the MediaStore DATA column.
			String[] pojo = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(photoUri, pojo, null,
					null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
				cursor.moveToFirst();
				picPath = cursor.getString(columnIndex);
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			}

		} else if (requestCode == 1 && tempFile != null) {
			picPath = tempFile.getPath();
		}

		// Accepts only .png, .jpg and .jpeg names (lower or upper case); anything else shows an
		// error toast.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg")
						|| picPath.endsWith(".jpeg")
						|| picPath.endsWith(".JPEG") || picPath
							.endsWith(".JPG")
				)
				) {
			initFile();
			Bitmap bitmap = ImageUtil.getSmallBitmap(picPath);
			if (bitmap != null) {
				bitmap = ImageUtil.imageZoom(bitmap);
                try {
					imgFile = saveBitmapToFile(bitmap, tempFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Appended to the end of the four lists with empty tags.
				files.add(files.size(), imgFile);

				bitmaplist.add(bitmaplist.size(), bitmap);
				taglist.add("");
				tagOnelist.add("");
				adapter.notifyDataSetChanged();

			}
		} else {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}

	}
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a 1:1, 150 by 150 image returned as data, handled at request
		// code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("crop", "true");
		// 图片描述单位宽
		intent.putExtra("aspectX", 1);
		// 图片描述单位高
		intent.putExtra("aspectY", 1);
		// 图片输出宽
		intent.putExtra("outputX", 150);
		// 图片输出高
		intent.putExtra("outputY", 150);
		// 返回图片数据
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Saves the bitmap from the "data" extra to a new temp file and appends it like any other
	 * image.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			bitMap = extras.getParcelable("data");
			if (bitMap != null) {
				try {
					initFile();
					imgFile = saveBitmapToFile(bitMap, tempFile);
					files.add(files.size(), imgFile);
					bitmaplist.add(bitmaplist.size(), bitMap);
					taglist.add("");
					tagOnelist.add("");
					adapter.notifyDataSetChanged();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Makes sure the picture folder exists and points tempFile at a new file with a unique name.
	 */
	private void initFile() {
		File filePicture = new File(fileUrl);
		if (!filePicture.isDirectory()) {
			filePicture.mkdirs();
		}
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/SameWay/Picture/" + Utils.getInstance().getUUID() + ".jpg");
		tempFile = file;
	}

	/**
	 * Replaces any existing file and writes the bitmap as JPEG at quality 100, returning the same
	 * File.
	 */
	public File saveBitmapToFile(Bitmap bitmap, File file)
			throws IOException {
		if (file.exists())
			file.delete();
		file.createNewFile();
		BufferedOutputStream os = new BufferedOutputStream(
				new FileOutputStream(file));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		os.flush();
		os.close();
		return file;
	}

	/**
	 * Bottom sheet whose mode follows dex: 1 offers gallery or camera, 2 turns the camera button
	 * into delete.
	 */
	private void showDialog(final Bitmap item, final int position) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.photo_choose_dialog, null);
		imgSelect = (Button) view.findViewById(R.id.img_btn);
		cameraSelect = (Button) view.findViewById(R.id.camera_btn);
		cancelBtn = (Button) view.findViewById(R.id.cancle_btn);
		if (dex == 2) {
			imgSelect.setVisibility(View.GONE);
			cameraSelect.setText("删除");
			cameraSelect.setBackgroundResource(R.drawable.photo_cancel_selector);
		}
		final android.app.Dialog dialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 设置显示动画
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Using the screen height as y places the dialog at the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		imgSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 4);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cameraSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (dex == 1) {
					if (!Utils.getInstance().hasCameraPermission(context)) {
						Utils.getInstance().showCameraPersimission(context);
						return;
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					initFile();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent, 1);
				} else if (dex == 2) {
					// The bitmap is removed by value, the other lists by position.
					bitmaplist.remove(item);
					files.remove(position);
					taglist.remove(position);
					tagOnelist.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public void OnConfirm(String dateStr) {
		// City dialog choice with a trailing 市 removed, shown as the destination.
		if (dateStr.endsWith("市"))
			dateStr=dateStr.substring(0, dateStr.length()-1);
		selectResult.setText(dateStr); // 动态目的地

	}
	
	//提示退出
	private void showExitDialog() {
		CustomDialog.Builder cd = new CustomDialog.Builder(DynamicSendActivity.this);
	      	   cd.setTitle("提示");
	      	   cd.setMessage("信息尚未发布，确定离开吗？");
	      	   cd.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	      		       @Override
	      		       public void onClick(DialogInterface dialog,int which) {
	      		          dialog.cancel();
	      		       }
	      	   });
	      	   cd.setPositiveButton("确定", new DialogInterface.OnClickListener() {
   			       @Override
   			       public void onClick(DialogInterface dialog,int which) {
   			            dialog.cancel();
   			            DynamicSendActivity.this.finish();
   			       }
	      	   });
 	  cd.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emoji panel; otherwise it leaves or asks to confirm. Every
		// back press is consumed here.
		boolean ret = true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(chat_bottom_more.getVisibility() == View.VISIBLE){
				state = State.NONE;
				chat_bottom_more.setVisibility(View.GONE);
				dynamic_send_ll_face.setVisibility(View.GONE);
			}else{
				String content = etcontent.getText().toString().trim();
				if (TextUtils.isEmpty(content) && files.size() <= 0) {
					finish();
				} else {
					showExitDialog();
				}
			}
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public int getLength() {
		return interestWordsLength;
	}

	@Override
	public void delInterestWords() {
		interestwords = "";
    	interestWordsLength = 0;
    	isIncludeInterestWords = false;
    	tagId = "";
	}

	@Override
	public InterestWords getWords() {
		return null;
	}
	/**
	 * Latest fix, used by the place button to check coverage.
	 */
	AMapLocation currentLocation  = null;
	@Override
	public void locationResult(AMapLocation location) {
    	if (location != null) {
    		currentLocation = location;
			String geoLat = String.valueOf(location.getLatitude());
			String geoLng = String.valueOf(location.getLongitude());

			// Stores the fix and address in UserConfig on every result.
			UserConfig.getInstance(context).setLongitude(
					String.valueOf(geoLng));
			UserConfig.getInstance(context).setLatitude(
					String.valueOf(geoLat));
    		UserConfig.getInstance(context).setCurrentAddress(location.getAddress() == null ? "" : location.getAddress());
			UserConfig.getInstance(context).save(context);
			LogUtil.i("LY", "发布动态定位成功");

			if (!TextUtils.isEmpty(geoLat) && !TextUtils.isEmpty(geoLng)) {
				CoordinateConverter converter = new CoordinateConverter(context);

				boolean isAMapDataAvailable = converter.isAMapDataAvailable(location.getLatitude(),
						location.getLongitude());
				// Inside coverage, the label shows the city without 市, or the placeholder when
				// there is no city.
				if (isAMapDataAvailable) {
					String city = "显示位置";
					if (location.getCity() != null) {
						city = location.getCity();
					}
					
					if (city.endsWith("市")) {
						city = city.substring(0, city.length() - 1);
					}
					// Only while the user has not picked a place.
					if (strdata==null||strdata.equals("")) {
						locationText.setText(city);
					}
					if(!TextUtils.isEmpty(location.getCity()) ){
						SameWayApplication.currentCity = location.getCity();
					}
				} else {
					// For error code -1000 the raw coordinates are shown instead of a name.
					if (location.getErrorCode() == -1000) {
						locationText.setText(location.getLatitude()+","+location.getLongitude());
					}else{
						String city = location.getCity();
						if (city != null && city.endsWith("市")) {
							city = city.substring(0, city.length() - 1);
						}
						// Falls back from city to province to country to coordinates, e.g. no city
						// but a province shows the province.
						if (TextUtils.isEmpty(city)) {
							if (TextUtils.isEmpty(location.getProvince())) {
								city = location.getCountry();
							}else{
								city = location.getProvince();
							}
						}
						if (TextUtils.isEmpty(city)) {
							city = location.getLatitude()+","+location.getLongitude();
						}
						locationText.setText(city);
					}
				}
			} else {
				locationText.setText("显示位置");
			}
		}
		
	}

	@Override
	public void locationFilared() {
	}
}
