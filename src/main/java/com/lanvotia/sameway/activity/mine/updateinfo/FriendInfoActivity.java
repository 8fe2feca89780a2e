/*
 * Shows another user's profile. onCreate binds the views, reads the current user id from
 * UserConfig and "friendId" from the launching intent, and builds the image options. It then calls
 * getInfo, which POSTs both ids and fills the views from the JSON reply in the network callback.
 * initView must run before initData, because that callback writes into the bound views. The avatar
 * is loaded through ImageLoader with a shared listener that fades each image URI in only the first
 * time it is shown.
 */
package com.lanvotia.sameway.activity.mine.updateinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友资料
 * @ClassName: FriendInfoActivity
 */
public class FriendInfoActivity extends BaseActivity {
	
	private Context context;
	private TextView backText;
	private ImageView headphoto;
	private TextView number;
	private TextView sexText;
	private TextView nickname;
	private TextView birthdayText;
	private TextView city;
	private TextView signature;
	
	private DisplayImageOptions options;
	/**
	 * One listener instance is passed to every displayImage call from this activity.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
	String myId;
	/**
	 * Stays null when the intent has no "friendId" extra, and is sent as the "id" parameter as it
	 * stands.
	 */
	String friendId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		setTitleText("修改资料");
		
		context = this;
		
		initView();
		initData();
		initEvent();
	
	}

	public void initView() {
		backText=(TextView) findViewById(R.id.title_back);
		headphoto=(ImageView) findViewById(R.id.headphoto);
		number=(TextView) findViewById(R.id.tv_number);
		sexText=(TextView) findViewById(R.id.tv_sex);
		nickname=(TextView) findViewById(R.id.nickname);
		birthdayText=(TextView) findViewById(R.id.birthday);
		city=(TextView) findViewById(R.id.city);
		signature=(TextView) findViewById(R.id.signature);
	}
	
	public void initEvent() {
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void initData() {
		myId = UserConfig.getInstance(context).getUserId();
		if (getIntent() !=null && getIntent().hasExtra("friendId")) {
			friendId = getIntent().getStringExtra("friendId");
		}
		// Loading, empty-URI and failure states all show the same placeholder drawable. Images are
		// cached on disk, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_error) //图片下载中...
		.showImageForEmptyUri(R.drawable.ic_error) //图片地址为空...
		.showImageOnFail(R.drawable.ic_error) //图片加载失败...
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		// Runs last, so that options and both ids are set before the request is built.
		getInfo();
	}
	
	//好友信息
		public void getInfo() {
			HttpUtilsSign http=new HttpUtilsSign();
			RequestParams params=new RequestParams();	
			params.addBodyParameter("id", friendId);
			params.addBodyParameter("loginId", myId);
			String url="http://api.travelapp.example:5006/tutong/app/userInfo/queryUserInfo";
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {	
				@Override
				public void onFailure(HttpException error, String msg) {
					Utils.getInstance().showTextToast(getString(R.string.tip_network_fail) ,context);							
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo, String str) {
					try {
						JSONObject json=new JSONObject(responseInfo.result);						
						// getString throws JSONException when the key is missing; the catch below
						// then swallows it and no view is updated.
						String resultCode=json.getString("resultCode");
						LogUtil.i("sameway", "resultCode="+resultCode);
						LogUtil.i("sameway", "好友：json="+json);
						//正确返回数据
						if ("10000".equals(resultCode)) {
							// Every field is read before any view is touched. A single missing key
							// aborts the whole fill-in and leaves the layout's defaults showing.
							JSONObject obj=json.getJSONObject("result");
							String systemAccount=obj.getString("systemAccount");
							String name=obj.getString("nickName");
							String headIcon=obj.getString("headIcon");
							String sign=obj.getString("sign");
							String targetArea=obj.getString("targetArea");
							String sex = obj.getString("sex");
							
							//头像
							if (!TextUtils.isEmpty(headIcon)) {
								// Absolute URLs are loaded as given. A bare file name such as
								// "a.jpg" is appended after the resource server's "narrow_"
								// prefix.
								if(headIcon.startsWith("http"))
								{
									ImageLoader.getInstance().displayImage(headIcon, headphoto, options, animateFirstListener);
								}else
								{
									ImageLoader.getInstance().displayImage("http://res.travelapp.example:5007/tt/img/narrow_"+headIcon, headphoto, options, animateFirstListener);
								}
							}else
							{
								// An empty headIcon shows the bundled default drawable instead of
								// loading anything.
								headphoto.setImageResource(R.drawable.dabai);
							}
							number.setText("途同号:"+systemAccount);
							// Any sex value other than "M" or "F" leaves the sex text as the
							// layout set it.
							if ("M".equals(sex)) {
								sexText.setText("性别:男");
							}else if ("F".equals(sex)) {
								sexText.setText("性别:女");
							}
							nickname.setText(name);
							city.setText(targetArea);
							signature.setText(sign);

						}else if ("9998".equals(resultCode)) {
							Utils.getInstance().showTextToast("参数错误！" ,context);							
						}else if ("9999".equals(resultCode)) {
							Utils.getInstance().showTextToast(getString(R.string.tip_server_fail) ,context);														
						}										
					} catch (JSONException e) {
						e.printStackTrace();
					}			
				}
			});
		}
		/**
		 * The class is static, so it holds no reference to the activity. displayedImages is static
		 * too: it outlives each activity and only grows. Opening the same friend a second time
		 * therefore shows the avatar without a fade.
		 */
		private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A null bitmap does nothing and is not recorded, so a later successful load still
				// fades in.
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						// The fade lasts 500 ms, and the URI is recorded only after the first
						// successful display.
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}
}
