/*
 * Shows one post ("dynamic") with its author, images, likes and comments, and lets the viewer like
 * it, comment or reply, and delete it when it is their own. onCreate binds views, reads the
 * viewer's profile and the intent extras in initData, builds three adapters, then calls
 * loadDynamicInfo, whose handleData fills the shared dyc, user, data, supperDataList and imageData
 * and only then attaches the like and comment click handlers. The like, comment and delete
 * requests all read dyc, so they depend on that load having succeeded first. Like and comment
 * results go back to the caller through setResult on the launching intent, and a deletion is
 * announced by a DYNAMIC_DELETE broadcast.
 */
package com.lanvotia.sameway.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.CommentDB;
import com.lanvotia.sameway.model.DynamicDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.CustomDialog;
import com.lanvotia.sameway.view.GrapeGridview;
import com.lanvotia.sameway.view.ListForScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicInfoActivity extends BaseActivity{
	private	ImageView	photo;
	private	TextView	username;
	private	TextView	userage;
	private	TextView	time;
	private	TextView	destination;
	private	TextView	message;
	private	GridView	image;
	private TextView	location;
	private	TextView	delete;
	private	TextView	supper;
	private	TextView	comment;
	private	TextView	titleBack;
	
	private	ListForScrollView	listview;
	private TextView			comite;
	private EditText			sendContent;
	
	private LinearLayout	comment_layout;
	private LinearLayout	supper_layout;
	
	/**
	 * Grid of liker avatars, filled from supperDataList by supperAdapter.
	 */
	private GrapeGridview	supperGrid; //赞
	private TextView		supperPeople; //某某人
	private TextView		supperNum2;  //等多少人点赞
	/**
	 * Comments shown in listview; handleData replaces its contents and comment() appends the
	 * viewer's new comment locally.
	 */
	private ArrayList<CommentDB>			data	= new ArrayList<>();
	private CommonAdapter<CommentDB>		adapter;
	/**
	 * Page counter sent as currentPageNum; handleData bumps it whenever the server returns at
	 * least one comment.
	 */
	private int								pageNum = 1;
	/**
	 * Comment count passed in by the caller and sent as pageSize, so a single request is meant to
	 * return all the comments at once.
	 */
	private	String							commentNum;
	private	String							dynamicId;
	/**
	 * Holds the loaded post; its id, type, counts and author are empty until handleData runs after
	 * a successful load.
	 */
	private DynamicDB						dyc = new DynamicDB();
	/**
	 * One shared listener, so every image loaded by this screen goes through the fade-in check.
	 */
	private	ImageLoadingListener			animateFirstListener = new AnimateFirstDisplayListener();
	private	DisplayImageOptions				options;
	private	DisplayImageOptions				optionRounded;
	/**
	 * Viewer's own id, photo, name, sex and age from UserConfig, used to build local comment and
	 * like entries and as request parameters.
	 */
	private	String							userid = "";
	private	String							userPhotoId = "";
	private	String							userName = "";
	private	String							userSex;
	private	String							userAge;
	/**
	 * Caller's like state: "1" shows the plain heart and "0" the red one.
	 */
	private	String							isSupper;
	
	/**
	 * Reply target set by tapping a comment; empty means the next comment goes to the post itself,
	 * and comment() and the comment button reset it to empty.
	 */
	private	String							commentid = "";
	private	String							commentName = "";
	
	/**
	 * Author of the post; the delete button is shown only when it equals the viewer's userid.
	 */
	private String friendId;
	/**
	 * The launching intent, reused as the result intent so the caller receives updated like and
	 * comment counts.
	 */
	private Intent intent;

	/**
	 * Author of the post, filled by handleData and shown in the header.
	 */
	private UserDB user = new UserDB();
	private ArrayList<UserDB> supperDataList = new ArrayList<UserDB>();
	private CommonAdapter<UserDB>	supperAdapter;
	/**
	 * Image names parsed from the post's comma-separated imageCollection string.
	 */
	private List<String> imageData = new ArrayList<String>();
	private CommonAdapter<String>	imageAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置软键盘模式
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
		//显示View并获取数据
		
		setContentView(R.layout.activity_dynamic_info);
		// initView must run before initData, because initData sets visibility on delete and
		// attaches adapters to views found here.
		initView();
		initData();
		initEvent();

	}
	
	
	/**
	 * Broadcast action sent after a successful delete, carrying the deleted post's id as the
	 * "dynamicId" extra.
	 */
	public static	final String	DYNAMIC_DELETE = "DYNAMIC_DELETE";
	private void initView() {
		photo = (ImageView) findViewById(R.id.dyc_photo);
		username = (TextView) findViewById(R.id.dyc_username);
		userage = (TextView) findViewById(R.id.dyc_userage);
		time = (TextView) findViewById(R.id.dyc_time);
		destination = (TextView) findViewById(R.id.dyc_destination);
		message = (TextView) findViewById(R.id.dyc_message);
		image = (GridView) findViewById(R.id.dyc_image);
		location = (TextView) findViewById(R.id.dyc_location);
		delete = (TextView) findViewById(R.id.dyc_delete);
		supper = (TextView) findViewById(R.id.dyc_supper);
		comment = (TextView) findViewById(R.id.dyc_comment);
		titleBack = (TextView) findViewById(R.id.title_back);
		listview = (ListForScrollView) findViewById(R.id.dyc_info_list);
		comite = (TextView) findViewById(R.id.dyc_info_send_comite);
		sendContent = (EditText) findViewById(R.id.dyc_info_send_edit);
		supperGrid = (GrapeGridview) findViewById(R.id.dyc_supper_info);
		supperPeople = (TextView) findViewById(R.id.supper_people);
		supperNum2 = (TextView) findViewById(R.id.supper_num2);
		comment_layout = (LinearLayout) findViewById(R.id.comment_layout);
		supper_layout = (LinearLayout) findViewById(R.id.supper_layout);
		// Gives focus to the like button at startup so the comment field does not take it, which
		// fits the always-hidden soft input mode set in onCreate.
		supper.setFocusable(true);
		supper.setFocusableInTouchMode(true);
		supper.requestFocus();
	}
	
	
	private void initData() {
		// Each getter reads the current UserConfig instance; userid is later compared with
		// friendId, so a null id here would fail at that equals call.
		userid = UserConfig.getInstance(getApplicationContext()).getUserId();
		userPhotoId = UserConfig.getInstance(getApplicationContext()).getUserPhotoUrl();
		userName = UserConfig.getInstance(getApplicationContext()).getNickName();
		userSex = UserConfig.getInstance(getApplicationContext()).getSex();
		userAge = UserConfig.getInstance(getApplicationContext()).getAge();
		if(getIntent()!=null){
			intent = getIntent();
			// Only when "dynamicId" is present are dynamicId and commentNum set; otherwise both
			// stay null and are sent that way by loadDynamicInfo.
			if(intent.hasExtra("dynamicId")){
				dynamicId = intent.getStringExtra("dynamicId");
				commentNum = intent.getStringExtra("commentNum");
				LogUtil.i("APP", "动态ID"+dynamicId);
			}
			if(intent.hasExtra("friendId")){
				friendId = intent.getStringExtra("friendId");
				LogUtil.i("APP", "好友ID"+friendId);
				// The delete option appears only for the viewer's own post; without a friendId
				// extra it stays hidden.
				if(userid.equals(friendId)){
					delete.setVisibility(View.VISIBLE);
				}else{
					delete.setVisibility(View.GONE);
				}
			}else{
				delete.setVisibility(View.GONE);
			}
			if(intent.hasExtra("isSupper")){
				isSupper = intent.getStringExtra("isSupper");
				if("1".equals(isSupper)){
					//没有点赞过
					supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_lik, 0, 0, 0);
				}else if("0".equals(isSupper)){
					//已经点赞过
					supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_lik_red, 0, 0, 0);
				}
			}
			// Options for post images: placeholder on load, empty URI or failure, cached in memory
			// and on disk, and EXIF orientation applied.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pic)
			.showImageForEmptyUri(R.drawable.pic)
			.showImageOnFail(R.drawable.pic)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
			
			// Same caching as options, but for avatars, with a 10-pixel rounded-corner displayer.
			optionRounded = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.me_ico_jz)
			.showImageForEmptyUri(R.drawable.me_ico_jz)
			.showImageOnFail(R.drawable.me_ico_jz)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(10))
			.build();
			
			setTitleText(getResources().getString(R.string.dyc_info_title));
			// Comment row: name, formatted time, age badge with sex styling, avatar, and content
			// prefixed with the reply target's name when there is one.
			adapter = new CommonAdapter<CommentDB>(this, data,R.layout.item_dynamic_comment) {
				@Override
				public void convert(ViewHolder helper, final CommentDB item, int position) {
					ImageView userPhoto = helper.getView(R.id.com_user_photo);
					TextView userName = helper.getView(R.id.com_user_name);
					TextView userTime = helper.getView(R.id.com_user_time);
					TextView userContent = helper.getView(R.id.com_user_content);
					TextView userAge = helper.getView(R.id.com_user_age);
					
					userName.setText(item.getUserComment().getUserName());
					userTime.setText(DataUtil.formatTimeString(DynamicInfoActivity.this,item.getCommentTime()));
					// With a reply target the text reads "回复" + target name + ":" + content; for
					// example a reply to "Li" saying "ok" shows "回复Li:ok".
					if(item.getUserByComment()==null){
						userContent.setText(item.getContent());
					}else{
						userContent.setText("回复"+item.getUserByComment().getUserName()+":"+item.getContent());
					}
					userAge.setText(item.getUserComment().getUserAge());
					// A photo id that starts with "http" is used as a full URL; any other
					// non-empty id is appended to the image host's narrow_ path; an empty id shows
					// the default avatar.
					if(!TextUtils.isEmpty(item.getUserComment().getUserPhotoId())){ 
						if(item.getUserComment().getUserPhotoId().startsWith("http")){
							ImageLoader.getInstance().displayImage(item.getUserComment().getUserPhotoId(), userPhoto, optionRounded, animateFirstListener);
						}else{
							ImageLoader.getInstance().displayImage("http://res.photohost.example:5007/tt/img/narrow_"+item.getUserComment().getUserPhotoId(), userPhoto, optionRounded, animateFirstListener);
						}
					}else{
						userPhoto.setImageResource(R.drawable.me_ico_jz);
					}
					
					// Tapping a commenter's avatar opens FriendPageActivity for that commenter.
					userPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent	intent = new Intent(getApplicationContext(), FriendPageActivity.class);
							intent.putExtra("friendId", item.getUserComment().getUserId());
							startActivity(intent);
						}
					});
					
					// Only "F" gets the female style; any other value, including an empty sex,
					// gets the male style.
					if ("F".equals(item.getUserComment().getUserSex())) {
						userAge.setBackgroundResource(R.drawable.corner_theme_sex_woman);
						userAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won,0, 0, 0);
					} else {
						userAge.setBackgroundResource(R.drawable.corner_theme_sex_man);
						userAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man,0, 0, 0);
					}
				}
			}; 
			listview.setAdapter(adapter);
			
			// Liker avatars use the same http-or-prefix rule; there is no empty check here, so an
			// empty photo id from handleData still goes through the prefix branch.
			supperAdapter = new CommonAdapter<UserDB>(this, supperDataList,R.layout.item_supper) {
				@Override
				public void convert(ViewHolder helper, UserDB item, int position) {
					ImageView image = helper.getView(R.id.supper_image);
					if (item.getUserPhotoId().startsWith("http")) {
						ImageLoader.getInstance().displayImage(
								item.getUserPhotoId(), image, optionRounded,
								animateFirstListener);
					} else {
						ImageLoader.getInstance().displayImage(
								"http://res.photohost.example:5007/tt/img/narrow_" + item.getUserPhotoId(), image,
								optionRounded, animateFirstListener);
					}
				}
			};
			supperGrid.setAdapter(supperAdapter);
			
			// Each post image is loaded from the narrow_ path with the plain options, and a tap
			// opens the full-size browser at that position.
			imageAdapter = new CommonAdapter<String>(this, imageData, R.layout.item_dynamic_image) {
				@Override
				public void convert(ViewHolder helper, String item, final int position) {
					ImageView choose = helper.getView(R.id.choose_image);
					ImageLoader.getInstance().displayImage("http://res.photohost.example:5007/tt/img/narrow_"+item, choose, options, animateFirstListener);
					choose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The array matches imageData in size; entries equal to "add" are left
							// null, so indexes stay aligned with position.
							String[] urls = new String[imageData.size()];
							for(int i=0;i<imageData.size();i++){
								if(!"add".equals(imageData.get(i))){
									urls[i] = imageData.get(i);
								}
							}
							imageBrower(position, urls);
						}
					});
				}
			};
			
			image.setAdapter(imageAdapter);
			// Loading starts only after all three adapters exist, because handleData notifies each
			// of them.
			loadDynamicInfo();
		}
	}
	
	/**
	 * Posts the delete request for the given post id; a "10000" result closes the screen and
	 * broadcasts DYNAMIC_DELETE, and any other code or a parse error shows the server-failure
	 * toast.
	 */
	private	void dynamicDelete(final DynamicDB dyc){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("dynamicId", dyc.getId());
		LogUtil.i("sameway","动态ID"+dyc.getId());
		String url = "http://api.apphost.example:5003/tutong/app/dynamic/deleteDynamicById";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail),
						getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway","resultCode="+resultCode);
					if ("10000".equals(resultCode)) {
						data.remove(dyc);
						adapter.notifyDataSetChanged();
						Utils.getInstance().showTextToast("删除成功", getApplicationContext());
						// finish() only schedules the close, so the broadcast below still goes out
						// from this callback.
						finish();
						Intent	intent = new Intent(DYNAMIC_DELETE);
						intent.putExtra("dynamicId", dyc.getId());
						sendBroadcast(intent);
						return;
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),getApplicationContext());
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
	 * Opens ImagePagerActivity with the URL array and the index of the tapped image.
	 */
	private	void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
		}
	
	
	/**
	 * Shared by both buttons of the delete dialog: positive runs dynamicDelete on the loaded post
	 * and negative only closes the dialog.
	 */
	private DialogInterface.OnClickListener	dialogButtonClickListener
	= new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:// 确定删除
				dynamicDelete(dyc);
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:// 取消
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Wires the handlers that do not need loaded data; the like and comment buttons are wired in
	 * handleData instead, because they read dyc.
	 */
	private void initEvent() {
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent	intent = new Intent(getApplicationContext(),FriendPageActivity.class);
				// Opens the author page using friendId from the intent, not the author id loaded
				// from the server.
				intent.putExtra("friendId", friendId);
				startActivity(intent);
			}
		});
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Tapping a comment makes its author the reply target; sendComment then sends
				// commentOnId and commentOnNickName in place of dynamicUserId.
				UserDB user = data.get(position).getUserComment();
				commentid = user.getUserId();
				commentName = user.getUserName();
				String username = user.getUserName();
				sendContent.setHint("回复："+username);
				Utils.getInstance().showSoftKeyboard(sendContent, DynamicInfoActivity.this);
			}
		});
		comite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = sendContent.getText().toString().trim();
				// The check runs on trimmed text, so whitespace-only input is rejected and the
				// limit is 1 to 140 characters; sendComment reads the field again without
				// trimming.
				if (TextUtils.isEmpty(content)) {
					Utils.getInstance().showTextToast("不能为空",DynamicInfoActivity.this);
				} else if (content.length() > 140) {
					Utils.getInstance().showTextToast("输入的字数过长!",DynamicInfoActivity.this);
				}else{
					Utils.getInstance().hideSoftKeyboard(sendContent,getApplicationContext());
					sendComment();
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion asks for confirmation first; the actual request runs in
				// dialogButtonClickListener.
				CustomDialog.Builder builder = new CustomDialog.Builder(DynamicInfoActivity.this);
				builder.setTitle("提示");
				builder.setMessage("确定要删除该动态吗？");
				builder.setPositiveButton("确定", dialogButtonClickListener);
				builder.setNegativeButton("取消", dialogButtonClickListener);
				builder.create().show();
			}
		});
	}
	
	
	/**
	 * Adds the viewer's comment to the list right away, before the server answers, and raises the
	 * shown count by one from dyc's stored count; for example a stored "5" shows "评论(6)". dyc
	 * itself is updated only when sendComment succeeds. The count must be numeric text for
	 * parseInt.
	 */
	private void comment(){
		int commentNum = Integer.parseInt(dyc.getDycCommentNum());
		commentNum++;
		comment.setText("评论("+commentNum+")");
		CommentDB	comment = new CommentDB();
		UserDB comuser = new UserDB();
		comuser.setUserId(userid);
		comuser.setUserName(userName);
		comuser.setUserAge(userAge);
		comuser.setUserSex(userSex);
		comuser.setUserPhotoId(userPhotoId);
		comment.setUserComment(comuser);
		// A reply carries the target's id and name so the row renders with the "回复" prefix like a
		// loaded reply.
		if(!TextUtils.isEmpty(commentid)){
			UserDB relyuser = new UserDB();
			relyuser.setUserId(commentid);
			relyuser.setUserName(commentName);
			comment.setUserByComment(relyuser);
		}
		comment.setCommentTime(DataUtil.sdf.format(new Date()));
		comment.setContent(sendContent.getText().toString());
		data.add(comment);
		adapter.notifyDataSetChanged();
		// Clearing the field and the reply target here is why sendComment has to build its
		// parameters before calling comment().
		sendContent.setText("");
		commentid = "";
		commentName = "";
		sendContent.setHint("");
		// The comment section may have been hidden when the list was empty, so it is shown once
		// the first local comment is added.
		if(data.size()>0){
			comment_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds and posts the comment request. The field is read into params before comment() clears
	 * it, and the list entry appears before the response comes back. On "10000" the stored count
	 * is raised by one and both counts are put on the result intent.
	 */
	private	void sendComment(){
		// getUserInfo stays null until handleData has run, so comments are ignored while the post
		// has not loaded.
		if(dyc.getUserInfo()==null){
			return;
		}
		HttpUtils	http = new HttpUtils();
		RequestParams	params = new RequestParams();
		params.addBodyParameter("dynamicId", dyc.getId());
		params.addBodyParameter("commentContent", sendContent.getText().toString());
		params.addBodyParameter("commentId",userid);
		params.addBodyParameter("type",dyc.getDycType());
		// A top-level comment is addressed to the post's author; a reply is addressed to the
		// selected commenter instead.
		if(TextUtils.isEmpty(commentid)){
			params.addBodyParameter("dynamicUserId", dyc.getUserInfo().getUserId());
		}else{
			params.addBodyParameter("commentOnId", commentid);
			params.addBodyParameter("commentOnNickName", commentName);
		}
		params.addBodyParameter("commentNickName",userName);
		
		comment();
		
		String	url = "http://api.apphost.example:5003/tutong/app/comments/addComments";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), DynamicInfoActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway","resultCodejson="+json);
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("评论成功", DynamicInfoActivity.this);
						if(intent!=null){
							// Raises dyc's count, for example "5" to 6, and returns it as
							// "commentnum" with the current like count as "suppernum", both as
							// strings.
							int commentNum = Integer.parseInt(dyc.getDycCommentNum())+1;
							intent.putExtra("suppernum", dyc.getDycSupperNum());
							dyc.setDycCommentNum(commentNum+"");
							intent.putExtra("commentnum", commentNum+"");
							setResult(RESULT_OK, intent);
						}
						return;
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),DynamicInfoActivity.this);
						return;
					} else if ("9998".equals(resultCode)) {
						LogUtil.i("sameway","9998");
						Utils.getInstance().showTextToast("用户发表评论的内容太长!", getApplicationContext());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),DynamicInfoActivity.this);
			}
		});
	}
	
	/**
	 * Fetches the post with all of its comments and likes in one request; "10000" goes to
	 * handleData and then reveals the like and comment sections if they have entries.
	 */
	private	void loadDynamicInfo(){
		HttpUtils	http = new HttpUtils();
		RequestParams	params = new RequestParams();
		params.addBodyParameter("currentPageNum", pageNum+"");
		params.addBodyParameter("pageSize", commentNum);
		params.addBodyParameter("dynamicId", dynamicId);
		// type is always sent as "0" on this request, whatever the post's own type is.
		params.addBodyParameter("type","0");
		String	url = "http://api.apphost.example:5003/tutong/app/dynamic/queryDynamicById";
		http.send(HttpRequest.HttpMethod.POST,url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), DynamicInfoActivity.this);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway","resultCode="+resultCode);
					if("10000".equals(resultCode)){
						handleData(json);
						if(supperDataList.size()>0){
							supper_layout.setVisibility(View.VISIBLE);
						}
						if(data.size()>0){
							comment_layout.setVisibility(View.VISIBLE);
						}
						return;
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), DynamicInfoActivity.this);
						return;
					}else if("9998".equals(resultCode)){
						Utils.getInstance().showTextToast("该动态不存在!", DynamicInfoActivity.this);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), DynamicInfoActivity.this);
			}
		});
	}
	
	/**
	 * Turns the "result" object into dyc, user and the three lists, then fills the views. Every
	 * missing field becomes an empty string rather than null; a missing clist or glist is treated
	 * as an empty array.
	 */
	private	void handleData(JSONObject json) throws JSONException{
		JSONObject obj = json.getJSONObject("result");
	
		user.setUserName(obj.has("nickName")?obj.getString("nickName"):"");
		user.setUserAge(obj.has("birthday")?obj.getString("birthday"):"");
		user.setUserSex(obj.has("sex")?obj.getString("sex"):"");
		user.setUserId(obj.has("userId")?obj.getString("userId"):"");
		user.setUserPhotoId(obj.has("headIcon")?obj.getString("headIcon"):"");
		dyc.setUserInfo(user);
		dyc.setId(obj.has("id")?obj.getString("id"):"");
		dyc.setDycType(obj.has("type")?obj.getString("type"):"");
		dyc.setDycDestination(obj.has("destination")?obj.getString("destination"):"");
		dyc.setDycLocation(obj.has("releasePlace")?obj.getString("releasePlace"):"");
		dyc.setDycMessage(obj.has("content")?obj.getString("content"):"");
		dyc.setDycSupperNum(obj.has("greatNumber")?obj.getString("greatNumber"):"");
		dyc.setDycTime(obj.has("createTime")?obj.getString("createTime"):"");
		dyc.setDycCommentNum(obj.has("commentsNumber")?obj.getString("commentsNumber"):"");
		dyc.setDycImageStr(obj.has("imageCollection")?obj.getString("imageCollection"):"");
		
	
		//处理评论列表
		JSONArray	array;
		if(obj.has("clist")){
			array = obj.getJSONArray("clist");
		}else{
			array = new JSONArray();
		}
		if(array.length()>0){
			pageNum++;
		}
		// The comment list is cleared before refilling, so a repeated load replaces it instead of
		// appending.
		data.clear();
		for(int i=0;i<array.length();i++){
			JSONObject	jot = array.getJSONObject(i);
			CommentDB	comment = new CommentDB();
			UserDB		comuser = new UserDB();
			comuser.setUserId(jot.has("commentId")?jot.getString("commentId"):"");
			comuser.setUserName(jot.has("nickName")?jot.getString("nickName"):"");
			comuser.setUserAge(jot.has("birthday")?jot.getString("birthday"):"");
			comuser.setUserSex(jot.has("sex")?jot.getString("sex"):"");
			comuser.setUserPhotoId(jot.has("headIcon")?jot.getString("headIcon"):"");
			comment.setUserComment(comuser);
			// A reply is recognised by the presence of commentOnId; the target name comes from
			// relyNickName.
			if(jot.has("commentOnId")){
				UserDB		relyuser = new UserDB();
				relyuser.setUserId(jot.has("commentOnId")?jot.getString("commentOnId"):"");
				relyuser.setUserName(jot.has("relyNickName")?jot.getString("relyNickName"):"");
				comment.setUserByComment(relyuser);
			}
			comment.setCommentTime(jot.has("createTime")?jot.getString("createTime"):"");
			comment.setContent(jot.has("commentContent")?jot.getString("commentContent"):"");
			data.add(comment);
		}
		adapter.notifyDataSetChanged();
		
		//处理点赞列表
		supperDataList.clear();
		JSONArray	garray;
		if(obj.has("glist")){
			garray = obj.getJSONArray("glist");
		}else{
			garray = new JSONArray();
		}
		for(int i=0;i<garray.length();i++){
			JSONObject	gjson = garray.getJSONObject(i);
			String	name = "";
			if(gjson.has("greateNickName")){
				name = gjson.getString("greateNickName");
			}
			UserDB user = new UserDB();
			user.setUserId(gjson.has("greatePeople")?gjson.getString("greatePeople"):"");
			user.setUserPhotoId(gjson.has("greateImage")?gjson.getString("greateImage"):"");
			user.setUserName(name);
			supperDataList.add(user);
		}
		// The liker text counts the entries in glist; for example three entries show "等3人点赞".
		supperNum2.setText("等"+supperDataList.size()+"人点赞");
		supperAdapter.notifyDataSetChanged();
		
		//设置用户头像
		if(!TextUtils.isEmpty(this.user.getUserPhotoId())){
			if(this.user.getUserPhotoId().startsWith("http")){
				ImageLoader.getInstance().displayImage(this.user.getUserPhotoId(), photo, optionRounded, animateFirstListener);
			}else{
				ImageLoader.getInstance().displayImage("http://res.photohost.example:5007/tt/img/narrow_"+this.user.getUserPhotoId(), photo, optionRounded, animateFirstListener);
			}
		}
		
		//显示动态图片
		imageData.clear();
		if(!TextUtils.isEmpty(dyc.getDycImageStr())){
			// The images are a comma-separated string; for example "a.jpg,b.jpg" becomes two
			// entries. An empty string leaves the grid empty.
			String[] imageStr = dyc.getDycImageStr().split(",");
			for(int i=0;i<imageStr.length;i++){
				imageData.add(imageStr[i]);
			}
		}
		imageAdapter.notifyDataSetChanged();
		
		//显示动态首页
		//设置显示
		username.setText(this.user.getUserName());
		userage.setText(this.user.getUserAge());
		time.setText(DataUtil.formatTimeString(this,dyc.getDycTime()));
		destination.setText("目的地："+dyc.getDycDestination());
		message.setText(dyc.getDycMessage());
		location.setText(dyc.getDycLocation());
		
		// Counts are shown as the server sent them, so a missing count shows as empty brackets.
		supper.setText("赞("+dyc.getDycSupperNum()+")");
		comment.setText("评论("+dyc.getDycCommentNum()+")");

		//根据性别设置样式
		if ("F".equals(this.user.getUserSex())) {
			userage.setBackgroundResource(R.drawable.corner_theme_sex_woman);
			userage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won,0, 0, 0);
		} else {
			userage.setBackgroundResource(R.drawable.corner_theme_sex_man);
			userage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man,0, 0, 0);
		}
		// The like and comment buttons are wired only here, after dyc has been filled, because
		// dynamicSupper and sendComment read its id, type and author.
		supper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dynamicSupper(dyc);
			}
		});
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment button always starts a comment on the post itself by clearing any
				// reply target picked from the list.
				commentid = "";
				commentName = "";
				sendContent.setHint("");
				Utils.getInstance().showSoftKeyboard(sendContent, DynamicInfoActivity.this);
			}
		});
	}
	
	/**
	 * Posts a like with operateType "0". On "10000" it raises the count by one, for example "3" to
	 * 4, shows the red heart, adds the viewer's avatar to the likers grid and returns the new
	 * count through the result intent. "11999" reports a repeated like.
	 */
	private	void dynamicSupper(final DynamicDB dyc){
		HttpUtils	http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("dynamicId",dyc.getId());
		params.addBodyParameter("greatePeople", userid);
		params.addBodyParameter("type",dyc.getDycType());
		params.addBodyParameter("operateType","0");
		params.addBodyParameter("greateNickName", userName);
		params.addBodyParameter("dynamicUserId", dyc.getUserInfo().getUserId());
		String	url = "http://api.apphost.example:5003/tutong/app/greate/insertGreateInfo";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), DynamicInfoActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway","resultCode="+resultCode);
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("点赞成功", DynamicInfoActivity.this);
						// The new count comes from dyc's stored number, which must be numeric
						// text, and dyc is updated only when intent is non-null.
						int	supperNum = Integer.parseInt(dyc.getDycSupperNum())+1;
						supper.setText("赞("+supperNum+")");
						if(intent!=null){
							dyc.setDycSupperNum(supperNum+"");
							intent.putExtra("suppernum", supperNum+"");
							intent.putExtra("commentnum", dyc.getDycCommentNum());
							intent.putExtra("isSupper", "0");
							setResult(RESULT_OK, intent);
						}
						
						UserDB user = new UserDB();
						user.setUserId(userid);
						user.setUserPhotoId(userPhotoId);
						user.setUserName(userName);
						supperDataList.add(user);
						supperAdapter.notifyDataSetChanged();
						// This text uses the server count plus one, while handleData uses the size
						// of the likers list, so the two can show different totals.
						supperNum2.setText("等"+supperNum+"人点赞");
						supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_lik_red, 0, 0, 0);
						if(supperDataList.size()>0){
							supper_layout.setVisibility(View.VISIBLE);
						}
						return;
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),DynamicInfoActivity.this);
						return;
					} else if ("11999".equals(resultCode)) {
						Utils.getInstance().showTextToast("不可重复点赞", getApplicationContext());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),DynamicInfoActivity.this);
			}
		});
	}
	
	
	
	
		// 图片首次显示时淡入
		private static class AnimateFirstDisplayListener extends
		SimpleImageLoadingListener {

			/**
			 * Static and synchronized, so the record of shown URIs is shared by every listener
			 * instance and every screen for the life of the process.
			 */
			static final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					// Only a URI's first completed load fades in over 500 ms; later loads of the
					// same URI are shown without animation.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}

}
