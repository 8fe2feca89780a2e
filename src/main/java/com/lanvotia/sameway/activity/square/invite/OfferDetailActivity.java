/*
 * Shows one invitation's details and comment thread, and lets the user like it, comment on it,
 * apply to join it, or delete it if they created it. onCreate binds the views, then initData reads
 * the invitation id and the signed-in user's profile, builds the comment adapter and calls
 * getMeetDetail. Its POST response fills the shared DetailDb and comment list through handleData.
 * Like, join, comment and delete requests each post to the server. On success they update det and
 * write the fresh counters into the launching Intent, which is returned with setResult so the
 * caller can refresh its row.
 */
package com.lanvotia.sameway.activity.square.invite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.activity.message.conversation.ApplyManagerActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.BandPhoneActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.FriendPageActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.PersonalHomePageMainActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.DetailDb;
import com.lanvotia.sameway.model.OfferDetailCommentDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.ListForScrollView;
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
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view init, data init and event wiring must run in onCreate's order: initEvent's listeners
 * and initData's adapter both use views that initView looks up.
 */
public class OfferDetailActivity extends BaseActivity
{
	private TextView backText;
	private Context context;
	/**
	 * Holds the launching Intent. The success callbacks add counter extras to this same object and
	 * pass it to setResult, so the caller gets back its own extras plus joinnum, suppernum,
	 * commentnum, isgreate and isDelete.
	 */
	private Intent intent;
	String friendId;
	String themeId;
	/**
	 * Only read from the extras and logged; the comment count shown on screen comes from the
	 * server response instead.
	 */
	private String commentNum;
	private ListForScrollView listview;
	private ImageView headicon;
	private TextView nameText;
	private TextView ageText;
	private TextView titleText;
	private TextView areaText;
	private TextView addressText;
	private TextView timeText;
	private TextView spendText;
	private TextView generText;
	private TextView descriptionText;
	/**
	 * The ll_joinmanager row and the ll_delete row are shown only to the invitation's creator, and
	 * ll_apply only to other users. handleData sets this after the detail loads.
	 */
	private LinearLayout delete,greate,commemt,info,apply,chat,manager;
	private ImageView greateico;
	private TextView greateNumberText; 
	private TextView joinNumberText;
	private TextView commentNumberText;
	private EditText infoText;
	private TextView sendText;
	/** 用户的信息*/
	String myId,myName,myAge,mySex,myPhoto;
	/**
	 * Renders odcData. It is created once in initData, and every later change to the list is
	 * followed by notifyDataSetChanged.
	 */
	private CommonAdapter<OfferDetailCommentDB> adapter;
	/**
	 * Single shared record of the loaded invitation. handleData fills it, and the like, join and
	 * comment callbacks bump its string counters before echoing them into the result Intent.
	 */
	private DetailDb det = new DetailDb();
	/**
	 * The backing list of adapter. handleData clears and refills it from the server, and
	 * sendComite appends the user's new comment locally without reloading.
	 */
	private ArrayList<OfferDetailCommentDB> odcData = new ArrayList<OfferDetailCommentDB>();
	private View v;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * option uses a 10-pixel corner radius for comment avatars, and options uses 90 for the header
     * avatar. Both fall back to the dabai drawable and cache on disk.
     */
    DisplayImageOptions options,option;
    /**
     * Stays 1, so getMeetDetail always asks for the first page.
     */
    private int pageNum = 1;
    /**
     * The reply target. ByCommentId, fatherId and comNickName are set when a comment row is tapped
     * and cleared to null by the chat button, and sendComite reads them to choose between a
     * top-level comment and a reply.
     */
    String ByCommentId;
    String fatherId;
    String comNickName;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_details);
		context = this;
		intent = getIntent();
		initView();
		initData();
		initEvent();
	}
	
	public void initView()
	{
		setTitleText("邀约详情");
		backText =(TextView) findViewById(R.id.title_back);
		listview = (ListForScrollView) findViewById(R.id.listview);
		headicon = (ImageView) findViewById(R.id.invite_head);
		nameText = (TextView) findViewById(R.id.tv_name);
		ageText = (TextView) findViewById(R.id.tv_age);
		titleText = (TextView) findViewById(R.id.tv_title);
		areaText = (TextView) findViewById(R.id.tv_area);
		addressText = (TextView) findViewById(R.id.tv_address);
		timeText = (TextView) findViewById(R.id.tv_time);
		spendText = (TextView) findViewById(R.id.tv_spend);
		generText = (TextView) findViewById(R.id.tv_gener);
		descriptionText = (TextView) findViewById(R.id.tv_description);
		delete = (LinearLayout) findViewById(R.id.ll_delete);
		greate =(LinearLayout) findViewById(R.id.ll_parise); 
		greateico = (ImageView) findViewById(R.id.iv_greate);
		greateNumberText = (TextView) findViewById(R.id.tv_parisenum);
		joinNumberText = (TextView) findViewById(R.id.tv_joinnum);
		commemt = (LinearLayout) findViewById(R.id.ll_comment);
		commentNumberText = (TextView) findViewById(R.id.tv_commentnum);
		v = findViewById(R.id.view);
		info = (LinearLayout) findViewById(R.id.ll_info);
		infoText = (EditText) findViewById(R.id.dyc_info_send_edit);
		sendText =(TextView) findViewById(R.id.dyc_info_send_comite);
		manager = (LinearLayout) findViewById(R.id.ll_joinmanager);
		apply = (LinearLayout) findViewById(R.id.ll_apply);
		chat = (LinearLayout) findViewById(R.id.ll_chat);
		// Parking focus on the header image keeps it away from infoText when the screen first
		// opens.
		headicon.setFocusable(true);
		headicon.setFocusableInTouchMode(true);
		headicon.requestFocus();

	}
	
	public void initEvent()
	{
		backText.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		headicon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the creator's page using det's userId. Before handleData runs this is
				// det's default value.
				Intent intent = new Intent(context, FriendPageActivity.class);
				intent.putExtra("friendId",det.getUserId());
				startActivity(intent);
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// type must be set before showDialog, because the dialog's text and its confirm
				// action both read this shared field.
				type = 1;
				
				showDialog();
			}
		});
		
		greate.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Likes are sent with the creator's id and the current user's nickname. The server
				// response decides whether a repeat like is refused.
				String userId = det.getUserId();
				dynamicSupper(themeId, myId,userId,myName);
			}
		});
		
		
		commemt.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// This button only hides the input row and keyboard; composing starts from the
				// chat button or a row tap.
				info.setVisibility(View.GONE);
				Utils.getInstance().hideSoftKeyboard(commemt,OfferDetailActivity.this);
			}
		});
		
		manager.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ApplyManagerActivity.class);
				startActivity(intent);
			}
		});
		
		apply.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				// Joining is gated: checkIsBindPhone runs first, and only its bound-phone answer
				// opens the confirmation dialog that calls getJoin.
				checkIsBindPhone();
			}
		});
		
		chat.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				info.setVisibility(View.VISIBLE);
				// Clearing the reply target makes sendComite post a top-level comment addressed to
				// the invitation's creator rather than a reply.
				fatherId = null;
				ByCommentId = null;
				comNickName = null;
				infoText.setHint("输入评论内容");
				infoText.setFocusable(true);
				infoText.setFocusableInTouchMode(true);
				infoText.requestFocus();
				Utils.getInstance().showSoftKeyboard(infoText,OfferDetailActivity.this);
			}
		});
		
		sendText.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				// Content is trimmed before the checks. For example, a reply of only spaces counts
				// as empty, and more than 140 characters after trimming is refused locally before
				// any request.
				String content = infoText.getText().toString().trim();
				if (TextUtils.isEmpty(content))
				{
					Utils.getInstance().showTextToast("评论的内容不能为空!", context);
				}else if(content.length()>140){
					Utils.getInstance().showTextToast("输入的字数过长!", context);
				}else{
					sendComite(content);
				}
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) 
			{			
				info.setVisibility(View.VISIBLE);
				// The reply inherits the tapped comment's fatherId, not its own id, and targets
				// the tapped comment's commentId and nickname. The hint then shows that nickname.
				fatherId = odcData.get(position).getFatherId();
				ByCommentId = odcData.get(position).getCommentId();
				comNickName = odcData.get(position).getNickName();
				infoText.setHint("回复  "+comNickName+":");
				Utils.getInstance().showSoftKeyboard(infoText, OfferDetailActivity.this);
			}
			
		});
	}
	
	public void initData()
	{
	
		// The id extra is required: every request on this screen sends it as the activity id.
		themeId = getIntent().getStringExtra("id");
		LogUtil.i("sameway","--themeId="+themeId);
		commentNum = getIntent().getStringExtra("commentNum");
		LogUtil.i("sameway","--commentNum="+commentNum);
		friendId = getIntent().getStringExtra("friendId");
		myId = UserConfig.getInstance(context).getUserId();
		myName = UserConfig.getInstance(context).getNickName();
		myAge = UserConfig.getInstance(context).getAge();
		mySex = UserConfig.getInstance(context).getSex();
		myPhoto = UserConfig.getInstance(context).getUserPhotoUrl();
		LogUtil.i("sameway","myPhoto="+myPhoto);
		// The Chinese inline comments give the loading, empty-URI and failure placeholders. All
		// three are the same drawable.
		option = new DisplayImageOptions.Builder()
		  .showImageOnLoading(R.drawable.dabai) // 设置图片下载期间显示的图片
		  .showImageForEmptyUri(R.drawable.dabai) // 设置图片Uri为空或是错误的时候显示的图片
		  .showImageOnFail(R.drawable.dabai) // 设置图片加载或解码过程中发生错误显示的图片
		 .cacheOnDisk(true)
		 .considerExifParams(true)
		 .displayer(new RoundedBitmapDisplayer(10))
		 .build();
		options = new DisplayImageOptions.Builder()
		  .showImageOnLoading(R.drawable.dabai) // 设置图片下载期间显示的图片
		  .showImageForEmptyUri(R.drawable.dabai) // 设置图片Uri为空或是错误的时候显示的图片
		  .showImageOnFail(R.drawable.dabai) // 设置图片加载或解码过程中发生错误显示的图片
		 .cacheOnDisk(true)
		 .considerExifParams(true)
		 .displayer(new RoundedBitmapDisplayer(90))
		 .build();
		
		adapter = new CommonAdapter<OfferDetailCommentDB>(context, odcData, R.layout.offer_details_listview_item) 
			{
				@Override
				public void convert(ViewHolder helper, final OfferDetailCommentDB odc,int position)
				{
					ImageView iv = (ImageView) helper.getView(R.id.reply_icon);
					TextView nickname = (TextView) helper.getView(R.id.reply_nickname);
					TextView time = (TextView) helper.getView(R.id.reply_time);
					TextView content = (TextView) helper.getView(R.id.reply_content);
					nickname.setText(odc.getNickName());
					time.setText(DataUtil.formatTimeString(context, odc.getCommentTime()));
					// A row with a comNickName is a reply, so it is shown with a reply prefix and
					// that name before the content; otherwise the plain content is shown.
					if(TextUtils.isEmpty(odc.getComNickName())){
						content.setText(odc.getContent());
					}else{
						content.setText("回复"+odc.getComNickName()+":"+odc.getContent());
					}
					
					if (!TextUtils.isEmpty(odc.getHeadIcon()))
					{					
						// Icons that already start with http are used as they are. Any other value
						// is treated as a file name under the image host with a narrow_ prefix, so
						// "a.jpg" loads as narrow_a.jpg there.
						if (odc.getHeadIcon().startsWith("http"))
						{
							ImageLoader.getInstance().displayImage(odc.getHeadIcon(), iv,
									option, animateFirstListener);
						}else{
							ImageLoader.getInstance().displayImage(
									"http://res.invite-service.example:5007/tt/img/narrow_" + odc.getHeadIcon(),
									iv, option,
									animateFirstListener);
						}
					}else{
						iv.setImageResource(R.drawable.dabai);
					}
					
					iv.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							Intent intent=new Intent(context,PersonalHomePageMainActivity.class);
							// Passes the comment's commentId as friendId. sendComite fills
							// commentId with the commenter's user id.
							intent.putExtra("friendId", odc.getCommentId());
							startActivity(intent);					
						}
					});
				}				
			};
			
			listview.setAdapter(adapter);
			
			// Loading is asynchronous; the header and list stay empty until handleData runs on
			// success.
			getMeetDetail();
	}
	
	public void getMeetDetail()
	{ /**根据邀约的id和pageNum获取详情*/

		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("activityId",themeId);
		params.addBodyParameter("currentUserId", myId); 
		params.addBodyParameter("currentPageNum", ""+pageNum);
		// Integer.MAX_VALUE as the page size, so the whole comment list arrives in the single page
		// requested.
		params.addBodyParameter("pageSize", "2147483647");
		String url = "http://api.invite-service.example:5006/tutong/app/activity/queryActivityInfoById";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild()
		{

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
						getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,String body)
			{
				try
				{
					// A body that is not JSON, or that lacks resultCode, throws JSONException.
					// This is only printed, so the screen stays unfilled with no toast.
					JSONObject json = new JSONObject(responseInfo.result);
					String code = json.getString("resultCode");
					LogUtil.i("sameway","resultCode="+json.toString());
					if ("10000".equals(code))
					{
						// Only the success code fills the screen. Unknown codes are ignored
						// silently.
						handleData(json);
					}else if("9998".equals(code)){
						Utils.getInstance().showTextToast("该邀约不存在!", getApplicationContext());
					}else if("9999".equals(code)){
						Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
					}else if("10001".equals(code)){
						Utils.getInstance().showTextToast("无此用户!", getApplicationContext());
					}else if("9998".equals(code)){
						Utils.getInstance().showTextToast("该邀约不存在!", getApplicationContext());
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});

	}
	
	public void DeleteMeet()
	{ /**根据邀约的id删除这条邀约*/

		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// Only the invitation id is sent; the server's result code decides whether deletion is
		// allowed.
		params.addBodyParameter("id",themeId);
		String url = "http://api.invite-service.example:5006/tutong/app/activity/deleteActivityInfo?";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild()
		{

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
						getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,String body)
			{
				try
				{
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway","json="+json);
					String code = json.getString("resultCode");
					if ("10000".equals(code))
					{
						Utils.getInstance().showTextToast("删除成功!", getApplicationContext());	
						// On success the result carries isDelete true together with the last known
						// counters. The screen then finishes, so the caller can drop the row.
						if(intent!=null){
							intent.putExtra("joinnum",det.getJoinNumber());
							intent.putExtra("suppernum", det.getGreateNumber());
							intent.putExtra("commentnum", det.getCommentNumber());
							intent.putExtra("isDelete",true);
							intent.putExtra("isgreate", det.getIsGreate());
							setResult(RESULT_OK,intent);
						  }
						finish();
					}else if("9998".equals(code)){
						Utils.getInstance().showTextToast("参数错误!", getApplicationContext());	
					}
					else if("9999".equals(code)){
						Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
					}					
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});

	}
	
	private void dynamicSupper(String id,String myid,String userid,String nicename)
	{/* 给动态点赞*/
		
		HttpUtilsSign http =new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("activityId",id+"");
		params.addBodyParameter("greatePeople",myid);
		params.addBodyParameter("activityUserId", userid);
		params.addBodyParameter("greateNickName", nicename);
		String url ="http://api.invite-service.example:5006/tutong/app/greate/insertActivityGreateInfo?";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBackChild()
		{				
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),context);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,String body)
			{
				try
				{
					JSONObject json = new JSONObject(responseInfo.result);
					String code = json.getString("resultCode");
					LogUtil.i("sameway","resultCode="+code);
					if("10000".equals(code))
					{
					   Utils.getInstance().showTextToast("点赞成功",context);
					  // Parses the string counter from det. For example, "5" becomes 6, which is
					  // shown, stored back as "6" and returned as suppernum. greateState "0" is
					  // the liked state that handleData paints red.
					  int supperNum = Integer.parseInt(det.getGreateNumber())+1;												
					  greateNumberText.setText(supperNum+"");					 
					  greateico.setBackgroundResource(R.drawable.ico_lik_red);				  
					  det.setIsGreate("0");
					  det.setGreateNumber(supperNum+"");
					  if(intent!=null){															
						intent.putExtra("joinnum",det.getJoinNumber());
						intent.putExtra("suppernum", supperNum+"");
						intent.putExtra("commentnum", det.getCommentNumber());
						intent.putExtra("isgreate", "0");
						intent.putExtra("isDelete",false);
						setResult(RESULT_OK,intent);
					  }
					}else if("9999".equals(code)){
					  Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),context);
					}else if("11999".equals(code)){
					 Utils.getInstance().showTextToast("不可重复点赞!",context);
				    }			
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});

	}
	
	public void getJoin()
	{
		/**参与活动*/
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("activityId",themeId);
		params.addBodyParameter("applyUserId", myId);
		params.addBodyParameter("createUserId", det.getUserId());
		String url = "http://api.invite-service.example:5006/tutong/app/applyActivity/applyJoinActivity";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild()
		{

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
						getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,String body)
			{
				try
				{
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway","json="+json);
					String code = json.getString("resultCode");
					if ("10000".equals(code))
					{
						Utils.getInstance().showTextToast("报名成功!", getApplicationContext());	
						// The joined count is bumped only in det and the result Intent. The screen
						// closes right after, so joinNumberText is not refreshed.
						int joinNum = Integer.parseInt(det.getJoinNumber())+1;
						det.setJoinNumber(joinNum+"");
						if(intent!=null){
							intent.putExtra("joinnum",joinNum+"");
							intent.putExtra("suppernum", det.getGreateNumber());
							intent.putExtra("commentnum", det.getCommentNumber());
							intent.putExtra("isDelete",false);
							intent.putExtra("isgreate", det.getIsGreate());
							setResult(RESULT_OK,intent);
						  }
						//////聊天
						Intent intent = new Intent(context, ChatActivity.class);
						// Opens a chat with the invitation's creator, using det's user id,
						// nickname and head icon, then closes this screen.
						intent.putExtra("friendjid", det.getUserId());
				        intent.putExtra("friendname", det.getNickName());
				        intent.putExtra("friendimg", det.getHeadIcon());
						startActivity(intent);
						finish();
					}else if("9998".equals(code)){
						Utils.getInstance().showTextToast("参数错误!", getApplicationContext());	
					}else if("9999".equals(code)){
						Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());	
					}
					else if("20008".equals(code)){
						Utils.getInstance().showTextToast("性别不符!", getApplicationContext());	
					}
					else if("20009".equals(code)){
						Utils.getInstance().showTextToast("活动已过期，请选择其他邀约!", getApplicationContext());	
					}
					else if("20010".equals(code)){
						Utils.getInstance().showTextToast("重复报名!", getApplicationContext());	
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});

	}
	
	
	private void checkIsBindPhone()
	{
		/** 判断是否绑定手机*/
		
		HttpUtilsSign http =new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("accountId",myId);
		String url ="http://api.invite-service.example:5006/tutong/app/userAccount/checkIsBindPhone";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBackChild()
		{				
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
						getApplicationContext());
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,String body)
			{
				try
				{
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway","判断手机是否绑定json="+json);
					String code = json.getString("resultCode");
					if ("9998".equals(code))
					{
						Utils.getInstance().showTextToast("参数错误!", getApplicationContext());	
					}else if("9999".equals(code)){
						Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
					}else if("20011".equals(code)){
						// This branch is the phone-bound case: it switches the dialog to the join
						// confirmation, and confirming calls getJoin.
						type = 2;
						showDialog();
					}else if("20012".equals(code)){
						Utils.getInstance().showTextToast("手机号码未绑定!", getApplicationContext());		
						// Sends users without a bound phone to bind one. They must tap apply again
						// afterwards.
						Intent intent = new Intent(context, BandPhoneActivity.class);
						startActivity(intent);
					}
					
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});

	}
	     /**
	      * Posts the comment with the current user as author. With no ByCommentId it addresses the
	      * invitation's creator via activityUserId; otherwise it sends commentOnId and
	      * activityOnNickName for the reply target. On success it appends a local copy instead of
	      * reloading the thread.
	      */
	     public void sendComite(String content)
	     {
		
		       HttpUtilsSign http = new HttpUtilsSign();
		       RequestParams params = new RequestParams();
		       params.addBodyParameter("fatherId", fatherId);
	           params.addBodyParameter("activityId", themeId);
		       params.addBodyParameter("commentContent", content);
		       params.addBodyParameter("commentId", myId);
	           params.addBodyParameter("type", "0");
	           params.addBodyParameter("activityNickName", myName);
	           if(TextUtils.isEmpty(ByCommentId)){
	        	    params.addBodyParameter("activityUserId", det.getUserId());
	           }else{
	        	    params.addBodyParameter("commentOnId", ByCommentId);
	        	    params.addBodyParameter("activityOnNickName", comNickName);
	           }
		       String url = "http://api.invite-service.example:5006/tutong/app/comments/insertActivityComments";
		       LogUtil.i("sameway","activityId="+themeId);
		       LogUtil.i("sameway","commentContent="+content);
		       LogUtil.i("sameway","commentId="+myId);
		       LogUtil.i("sameway","activityUserId="+det.getUserId());
		       LogUtil.i("sameway","activityNickName="+det.getNickName());
		       
		       http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild()
		   		{

			       @Override
			       public void onFailure(HttpException arg0, String arg1)
			       {
				    Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
						getApplicationContext());
			       }

			    @Override
			       public void onSuccess(ResponseInfo<String> responseInfo,String body)
			       {  
				    try
				      {
					   JSONObject json = new JSONObject(responseInfo.result);
					   LogUtil.i("sameway","json="+json);
					   String code = json.getString("resultCode");
					if ("10000".equals(code))
						{
						Utils.getInstance().showTextToast("评论成功!", getApplicationContext());	
						if(intent!=null){
							// The comment counter increment sits inside the Intent check. The
							// label below then shows whatever det now holds.
							int commentNum = Integer.parseInt(det.getCommentNumber())+1;
							det.setCommentNumber(commentNum+"");
							intent.putExtra("joinnum", det.getJoinNumber());
							intent.putExtra("suppernum", det.getGreateNumber());
							intent.putExtra("commentnum", commentNum+"");
							intent.putExtra("isgreate", det.getIsGreate());
							intent.putExtra("isDelete",false);
							setResult(RESULT_OK,intent);
						  }
						commentNumberText.setText(det.getCommentNumber());
						
						// Builds the local row from the same reply target that was sent, so a
						// reply shows with its reply prefix at once. The row is appended at the
						// end of the list.
						OfferDetailCommentDB odc = new OfferDetailCommentDB();
						odc.setFatherId(fatherId);
						odc.setActivityId(themeId);
						odc.setCommentId(myId);
						odc.setNickName(myName);
						odc.setByCommentId(ByCommentId);
						odc.setComNickName(comNickName);
						odc.setCommentTime(DataUtil.sdf.format(new Date()));
						// The text is read from infoText before it is cleared further down;
						// swapping those steps would add an empty comment row.
						odc.setContent(infoText.getText().toString());
						odc.setHeadIcon(myPhoto);
						odcData.add(odc);
						
						LogUtil.i("sameway","myName="+myName);
						LogUtil.i("sameway","myPhoto="+myPhoto);
						adapter.notifyDataSetChanged();
						info.setVisibility(View.GONE);
						infoText.setText("");
						Utils.getInstance().hideSoftKeyboard(sendText, OfferDetailActivity.this);
					}else if("9998".equals(code)){
						LogUtil.i("sameway","9998");
						Utils.getInstance().showTextToast("用户发表评论的内容太长!", getApplicationContext());
					}else if("9999".equals(code)){
						Utils.getInstance().showTextToast("评论失败!", getApplicationContext());
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});

	}
	     

	
	private void handleData(JSONObject json) throws JSONException
	{
		
		// totalNum and pageSize must exist in the response, since getInt throws otherwise, but
		// they are only logged.
		int totalNum = json.getInt("totalNum");
		LogUtil.i("sameway","totalNum="+totalNum);
		int pagesize = json.getInt("pageSize");
		LogUtil.i("sameway","pagesize="+pagesize);

		JSONObject obj = json.getJSONObject("result");
		LogUtil.i("sameway","obj="+obj);
		// Missing fields default to the empty string, so the later equals checks on userId,
		// greateState, sex, payType and inviterSex never see null.
		det.setUserId(obj.has("userId")? obj.getString("userId") : "");
		det.setJoinNumber(obj.has("joinNumber") ? obj.getString("joinNumber") : "");
		det.setTopic(obj.has("topic") ? obj.getString("topic") : "");
		det.setAge(obj.has("birthday")? obj.getString("birthday") : "");
		det.setSex(obj.has("sex")? obj.getString("sex") : "");
		det.setGreateNumber(obj.has("greateNumber") ? obj.getString("greateNumber") : "");
		det.setBeginTime(obj.has("beginTime") ? obj.getString("beginTime") : "");
		det.setTargetArea(obj.has("targetArea") ? obj.getString("targetArea") : "");
		det.setAddress(obj.has("address") ? obj.getString("address") : "");
		det.setDescription(obj.has("description") ? obj.getString("description") : "");
		det.setInviterSex(obj.has("inviterSex") ? obj.getString("inviterSex") : "");
		det.setPayType(obj.has("payType") ? obj.getString("payType") : "");
		det.setNickName(obj.has("nickName") ? obj.getString("nickName") : "");	
		det.setHeadIcon(obj.has("headIcon")? obj.getString("headIcon") : "");
		det.setCommentNumber(obj.has("commentNumber") ? obj.getString("commentNumber") : "");
		det.setIsGreate(obj.has("greateState")? obj.getString("greateState") : "");
		
		// Ownership is decided by comparing the creator id with the stored user id. A match shows
		// delete, its divider view and the manager row, and hides apply.
		if(det.getUserId().equals(myId)){
			delete.setVisibility(View.VISIBLE);	
			v.setVisibility(View.VISIBLE);
			manager.setVisibility(View.VISIBLE);
			apply.setVisibility(View.GONE);
		}else{
			delete.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			manager.setVisibility(View.GONE);
			apply.setVisibility(View.VISIBLE);
		}
		if(det.getIsGreate().equals("0")){
			greateico.setBackgroundResource(R.drawable.ico_lik_red);
		}else{
			greateico.setBackgroundResource(R.drawable.ico_lik);
		}
		nameText.setText(det.getNickName());
		LogUtil.i("sameway","det.getSex().toUpperCase()="+det.getSex().toUpperCase());
		// Sex is upper-cased before comparing, so "f" also gets the female badge. Any value other
		// than F or M leaves the layout's default badge.
		if(det.getSex().toUpperCase().equals("F")){
			ageText.setBackgroundResource(R.drawable.corner_theme_sex_woman);
			ageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won,0,0, 0);
		}else if(det.getSex().toUpperCase().equals("M")){
			ageText.setBackgroundResource(R.drawable.corner_theme_sex_man);
			ageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man,0,0, 0);
		}
		ageText.setText(det.getAge());
		titleText.setText(det.getTopic());
		areaText.setText(det.getTargetArea());
		addressText.setText(det.getAddress());
		timeText.setText(DataUtil.formatTime(det.getBeginTime()));
		// payType "1" shows AA and "2" shows the host-pays label. Other values leave the text
		// untouched; inviterSex is compared case-sensitively in the same way.
		if(det.getPayType().equals("1")){
			spendText.setText("AA");
		}else if(det.getPayType().equals("2")){
			spendText.setText("主人付款");
		}
		
		if(det.getInviterSex().equals("F")){
			generText.setText("限女生");
		}else if(det.getInviterSex().equals("M")){
			generText.setText("限男生");
		}else if(det.getInviterSex().equals("N")){
			generText.setText("不限");
		}
		descriptionText.setText(det.getDescription());
		greateNumberText.setText(det.getGreateNumber());
		joinNumberText.setText(det.getJoinNumber());
		commentNumberText.setText(det.getCommentNumber());
		
		String strhead = det.getHeadIcon();
		if (!TextUtils.isEmpty(strhead))
		{					
			if (strhead.startsWith("http"))
			{
				ImageLoader.getInstance().displayImage(strhead, headicon,
						options, animateFirstListener);
			}else{
				ImageLoader.getInstance().displayImage(
						"http://res.invite-service.example:5007/tt/img/narrow_" + strhead,
								headicon, options,
								animateFirstListener);
			}
			
		}else{
			headicon.setImageResource(R.drawable.dabai);
		}
		
		// activityCommentsList is required. If it is missing, the exception escapes after the
		// header has already been filled, and the old comment list remains.
		JSONArray array = obj.getJSONArray("activityCommentsList");
		LogUtil.i("sameway","array="+array);
		// Clearing first makes a reload replace the thread rather than append to it.
		odcData.clear();
		for(int i =0;i<array.length();i++)
		{
			JSONObject ob = array.getJSONObject(i);
			OfferDetailCommentDB odc = new OfferDetailCommentDB();
			odc.setActivityId(ob.has("activityId") ? ob.getString("activityId") : "");
			odc.setContent(ob.has("commentContent") ? ob.getString("commentContent") : "");
			odc.setBirthday(ob.has("birthday") ? ob.getString("birthday") : "");
			odc.setCommentId(ob.has("commentId") ? ob.getString("commentId") : "");
			odc.setByCommentId(ob.has("commentOnId") ? ob.getString("commentOnId") : "");
			odc.setCommentTime(ob.has("createTime") ? ob.getString("createTime") : "");
			odc.setFatherId(ob.has("fatherId") ? ob.getString("fatherId") : "");
			odc.setRepplyId(ob.has("id") ? ob.getString("id") : "");
			odc.setComNickName(ob.has("comNickName") ? ob.getString("comNickName") : "");
			// A comment without a nickName falls back to the literal "aaa", unlike every other
			// field, which defaults to empty.
			odc.setNickName(ob.has("nickName") ? ob.getString("nickName") : "aaa");
			odc.setSex(ob.has("sex") ? ob.getString("sex") : "");
			odc.setHeadIcon(ob.has("headIcon") ? ob.getString("headIcon") : "");
			odcData.add(odc);
			LogUtil.i("sameway","odc="+odc);
		}
		
		adapter.notifyDataSetChanged();
		
	}
	/** 1: 删除邀约, 2: 报名参与 */
	int type =1;
	/**
	 * Builds a confirm dialog whose message and action depend on type: 1 asks about deletion and
	 * calls DeleteMeet, and 2 warns that the phone number may be shown and calls getJoin. Both
	 * buttons close the dialog. Its local v shadows the divider field.
	 */
	private void showDialog()
	{
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		View v = LayoutInflater.from(context).inflate(R.layout.customdialog,
				null);
		final AlertDialog mDialog = dialog;
		TextView message = (TextView) v.findViewById(R.id.message);
		if(type ==1){
			message.setText("非常抱歉，你确定删除这条邀约吗？");
		}else if(type ==2){
			message.setText("如果被选为邀约对象，您的手机号码将显示给对方？");
		}
		
		Button cancel = (Button) v.findViewById(R.id.cancel_btn);
		Button query = (Button) v.findViewById(R.id.confirm_btn);

		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.cancel();
			}
		});

		query.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(type==1){   		
					DeleteMeet();
				}else if(type==2){
					getJoin();
				}
				mDialog.cancel();
			}
		});

		dialog.setView(v);
		if (!dialog.isShowing())
		{
			dialog.show();
		}

	}
	/**
	 * Fades each image in over 500 ms only the first time its URI finishes loading. The set of
	 * seen URIs is a static synchronized list shared by every instance in the process, so
	 * reopening the screen shows cached avatars without the fade.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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
}
