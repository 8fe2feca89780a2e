/*
 * Lets the user look up another user by an 8-digit account number, shows that user's profile, and
 * sends a friend request with an optional message. The title's right button checks the input and
 * posts it to the search endpoint. A result code of 10000 swaps the search panel for the profile
 * panel and stores the matched user's id and friend flag in fields. The add button reads those
 * fields, opens a confirmation dialog with an input box, and its positive button posts the id and
 * message to the request endpoint. Avatars load through Universal Image Loader, fading in the
 * first time each URI is shown.
 */
package com.lanvotia.sameway.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.view.CustomDialog;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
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

public class AddFriendActivity extends BaseActivity {

	private TextView titleBack, titleSearch;
	private EditText search_friend_edit;
	private RoundImageView userPhoto;
	private ImageView sexImg;
	private TextView ageText, friend_name, add_friend_btn;
	private Context context;
	private RelativeLayout friend_layout;
	private LinearLayout friend_search_layout, add_friend_sex_layout;
	/**
	 * Id of the user found by the last successful search; it is empty if the response had no id,
	 * and it stays null until a search succeeds.
	 */
	private String friendId;
	/**
	 * Friend flag from the last search; "Y" means the found user is already a friend, and any
	 * other value, including empty, allows a request.
	 */
	private String isFriend;
	/**
	 * Kept as a field so the dialog listener can read the message typed into this builder's input
	 * box.
	 */
	private CustomDialog.Builder builder;
	private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();// 动画

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		context = this;
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		setTitleText("添加好友");
		setTitleRight("搜索");
		titleBack = (TextView) findViewById(R.id.title_back);
		titleSearch = (TextView) findViewById(R.id.title_next);
		search_friend_edit = (EditText) findViewById(R.id.search_friend_edit);
		userPhoto = (RoundImageView) findViewById(R.id.add_friend_head);
		sexImg = (ImageView) findViewById(R.id.add_friend_sex);
		ageText = (TextView) findViewById(R.id.add_friend_age);
		friend_name = (TextView) findViewById(R.id.add_friend_name);
		friend_layout = (RelativeLayout) findViewById(R.id.friend_layout);
		friend_search_layout = (LinearLayout) findViewById(R.id.friend_search_layout);
		add_friend_btn = (TextView) findViewById(R.id.add_friend_btn);
		add_friend_sex_layout = (LinearLayout) findViewById(R.id.add_friend_sex_layout);
	}

	/**
	 * Shows a stub image while loading, one image for an empty URI and another on failure, and
	 * caches images in memory and on disk.
	 */
	public void initData() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub) // resource or drawable
				.showImageForEmptyUri(R.drawable.ic_empty) // resource or
															// drawable
				.showImageOnFail(R.drawable.ic_error) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	public void initEvent() {
		titleSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local shadows the field of the same name; the field is set only from the
				// search response.
				String friendId = search_friend_edit.getText().toString()
						.trim();
				if (TextUtils.isEmpty(friendId)) {
					Toast.makeText(context, "请输入途同号", Toast.LENGTH_SHORT)
							.show();
				} else if (!TextUtils.isDigitsOnly(friendId)
						|| friendId.length() != 8) {
					Toast.makeText(context, "输入非法途同账号", Toast.LENGTH_SHORT)
							.show();
				} else {
					searchFriendList(friendId);
				}
			}
		});
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add_friend_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This handler relies on friendId having been set by a completed search. It blocks
				// requests to yourself by comparing the found id with the logged-in user's id.
				if (friendId.equals(UserConfig.getInstance(context).getUserId())) {
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(context, R.string.add_friend_no_me, 0)
							.show();
				} else if ("Y".equals(isFriend)) {
					Toast.makeText(context, R.string.add_friend_havae, 0)
							.show();
				} else {
					builder = new CustomDialog.Builder(AddFriendActivity.this);
					builder.setTitle("提示");
					builder.setMessage("确定发送好友申请吗？");
					builder.setPositiveButton("确定", dialogButtonClickListener);
					builder.setNegativeButton("取消", dialogButtonClickListener);
					// Shows the input box whose text becomes the request message when the positive
					// button is pressed.
					builder.setEditTextVisible(true);
					builder.create().show();
				}
			}
		});
	}

	/**
	 * 监听Dialog里面的button点击事件
	 */
	private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The message comes from the builder field, which is the builder of the last dialog
			// created by the add button.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				addFriend(builder.getEditText().getText().toString());
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Sends the typed account number together with the current user's id, and fills in the profile
	 * panel from the response.
	 */
	private void searchFriendList(String signText) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("systemAccount", signText);
		params.addBodyParameter("applyUserId", UserConfig.getInstance(context)
				.getUserId());
		String url = "http://api.app.example:5003"
				+ "/tutong/app/userInfo/queryUserInfoBySystemAccount";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int resultCode = json.getInt("resultCode");
					LogUtil.i("APP", "搜索好友返回信息" + json.toString());
					// 10000 is the success code; any other code sends the UI back to the search
					// panel.
					if (resultCode == 10000) {
						JSONObject result = json.getJSONObject("result");
						friend_search_layout.setVisibility(View.GONE);
						friend_layout.setVisibility(View.VISIBLE);
						// These defaults cover missing keys, so a result without "sex" is shown
						// with the male icon and one without "age" shows 0.
						String age = "0", sex = "M", headIcon = "", nickName = "";
						if (result.has("age"))
							age = result.getString("age");
						if (result.has("sex"))
							sex = result.getString("sex");
						if (result.has("headIcon"))
							headIcon = result.getString("headIcon");
						if (result.has("nickName"))
							nickName = result.getString("nickName");
						friendId = result.has("id") ? result.getString("id") : "";
						isFriend = result.has("isFriend") ? result.getString("isFriend") : "";

						ageText.setText(age);
						friend_name.setText(nickName);
						// The avatar URI is the image base path plus "narrow_" plus headIcon, so
						// an empty headIcon still produces a non-empty URI that ends in "narrow_".
						ImageLoader.getInstance().displayImage("http://res.app.example:5007/tt/img/" + "narrow_"+ headIcon, userPhoto, options, animateFirstListener);
						// Any sex value other than "M", including lower-case "m", gets the female
						// icon and background.
						if (sex.equals("M")) {
							sexImg.setBackgroundResource(R.drawable.ico_man);
							add_friend_sex_layout
							.setBackgroundResource(R.drawable.corner_theme_sex_man);
						} else {
							sexImg.setBackgroundResource(R.drawable.ico_won);
							add_friend_sex_layout
							.setBackgroundResource(R.drawable.corner_theme_sex_woman);
						}
						
					} else {
						friend_search_layout.setVisibility(View.VISIBLE);
						friend_layout.setVisibility(View.GONE);
						Toast.makeText(context, R.string.search_friend_error, 0)
								.show();
					}
				} catch (JSONException e) {
					// Malformed JSON is only printed; the panels keep whatever state they had
					// before the call.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failure only shows a toast and leaves both panels as they are.
				Toast.makeText(context, R.string.error_network, 0).show();
			}
		});
	}

	/**
	 * Posts the stored friendId, the current user's id and the dialog message. The outcome is
	 * reported only by a toast, and the activity stays open.
	 */
	private void addFriend(String content) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("friendId", friendId);
		params.addBodyParameter("userId", UserConfig.getInstance(context)
				.getUserId());
		params.addBodyParameter("applyContent", content);
		String url = "http://api.app.example:5003"
				+ "/tutong/app/friendRelation/insertFriendRelation";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int resultCode = json.getInt("resultCode");
					LogUtil.i("APP", "申请好友返回信息" + json.toString());
					// 10000 means the request was sent, 10001 gets its own error string, and every
					// other code shows a generic failure message.
					if (resultCode == 10000) {
						Toast.makeText(context, R.string.apply_friend_success,
								0).show();
					} else if(resultCode == 10001){
						Toast.makeText(context, R.string.apply_friend_error, 0)
						.show();
					} else 
						Toast.makeText(context, "添加好友失败", 0).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, R.string.error_network, 0).show();
			}
		});
	}

	/**
	 * Fades in each avatar URI only the first time it finishes loading. Repeat loads of the same
	 * URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every instance and survives across launches of the activity.
		 * It is wrapped with Collections.synchronizedList for concurrent access. Entries are added
		 * but never removed in this code.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing was decoded, so the URI is not recorded and a later
			// successful load can still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades over 500 milliseconds; the URI is then recorded so later loads skip
					// the animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
