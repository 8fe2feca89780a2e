/*
 * Displays one matched user's profile, received in the launching Intent as a Parcelable under
 * "fingerinfo", and offers three actions. initData must run before initView, because initView
 * fills the nickname, level, distance, sex icon and images from mFingerObjectInfo. One
 * ClickListener dispatches on view id. The head icon opens PersonalHomePageMainActivity with
 * friendId, rematch logs an analytics event and finishes, and add friend opens a CustomDialog with
 * a text field. The dialog's positive button posts a friend request and maps the reply's
 * resultCode to a toast. Images fade in only the first time a given URI loads in the process.
 */
package com.lanvotia.sameway.activity.square.fingerprintpair;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.PersonalHomePageMainActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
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
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerScanResultActivity extends BaseActivity {

	/**
	 * A single listener instance is attached to three views and routes by v.getId().
	 */
	protected View.OnClickListener mClickListener = new ClickListener();
	protected Button mBtnRematch = null;
	protected Button mBtnAddFriend = null;
	protected TextView mTxtNickName = null;
	protected TextView mTxtDistance = null;
	protected TextView mTxtLevel = null;
	protected ImageView mBackGround = null;
	protected RoundImageView mHeadIcon = null;
	protected ImageView mSex = null;

	/**
	 * All three placeholders are main_background, and caching is off in memory and on disk, so
	 * every display fetches the image again.
	 */
	private DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Null when the Intent carries no "fingerinfo". initView then leaves the layout's defaults,
	 * and jumpToPersonPage does nothing.
	 */
	protected FingerScanActivity.FingerInfo mFingerObjectInfo = null;
	Dialog proDialog = null;
	protected CustomDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finger_result);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.main_background)
				.showImageForEmptyUri(R.drawable.main_background).showImageOnFail(R.drawable.main_background)
				.cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
		// Order matters: initView reads mFingerObjectInfo, which initData sets.
		initData();
		initView();
		initEvent();
	}

	private void initView() {
		setTitleText("指纹配对");
		proDialog = new ProgressDialog(this);
		mBtnRematch = (Button) findViewById(R.id.id_btn_finger_print_rematch);
		mBtnAddFriend = (Button) findViewById(R.id.id_btn_finger_print_add_friend);
		mTxtNickName = (TextView) findViewById(R.id.id_txt_finger_print_nick);
		mTxtDistance = (TextView) findViewById(R.id.id_txt_finger_print_distance_target);
		mTxtLevel = (TextView) findViewById(R.id.id_txt_finger_print_level);
		mBackGround = (ImageView) findViewById(R.id.id_img_finger_print_background);
		mHeadIcon = (RoundImageView) findViewById(R.id.id_img_finger_print_headicon);
		mSex = (ImageView) findViewById(R.id.id_img_finger_print_sex);

		if (mFingerObjectInfo != null) {
			mTxtNickName.setText(mFingerObjectInfo.mNickName);
			mTxtLevel.setText("Lv." + mFingerObjectInfo.mLevel);
			mTxtDistance.setText("距离" + mFingerObjectInfo.mDistance + "/目的地：" + mFingerObjectInfo.mTarget);
			// Only "M" selects the boy icon. Every other value, including an empty string, shows
			// the girl icon.
			if (mFingerObjectInfo.mSex.equals("M")) {
				mSex.setBackgroundResource(R.drawable.boy_icon28);
			} else {
				mSex.setBackgroundResource(R.drawable.girl_icon29);
			}

			String headUrl = mFingerObjectInfo.mHeadIcon;
			String backUrl = mFingerObjectInfo.mBackground;
			// A head value without the "http" prefix is treated as a file name and prefixed with
			// the fixed image-server path plus "narrow_". For example, "a.jpg" becomes that path
			// followed by "narrow_a.jpg". The background URL is used unchanged.
			if (!headUrl.startsWith("http")) {
				headUrl = "http://res.sameway.example:5007/tt/img/narrow_" + headUrl;
			}
			ImageLoader.getInstance().displayImage(backUrl, mBackGround, options, animateFirstListener);
			ImageLoader.getInstance().displayImage(headUrl, mHeadIcon, options, animateFirstListener);
		}

	}

	private void jumpToPersonPage() {
		// Without a user id there is no profile to open, so the tap is ignored.
		if (mFingerObjectInfo == null || mFingerObjectInfo.mUserId == null) {
			return;
		}
		Intent intent = new Intent(FingerScanResultActivity.this, PersonalHomePageMainActivity.class);
		intent.putExtra("friendId", mFingerObjectInfo.mUserId);
		startActivity(intent);
	}

	private void initData() {
		mFingerObjectInfo = (FingerScanActivity.FingerInfo) getIntent().getParcelableExtra("fingerinfo");
	}

	private void initEvent() {
		mBtnRematch.setOnClickListener(mClickListener);
		mBtnAddFriend.setOnClickListener(mClickListener);
		mHeadIcon.setOnClickListener(mClickListener);
	}

	protected void addFriend() {
		// Kept in a field so dialogButtonClickListener can read the typed message through
		// builder.getEditText(). Each tap replaces it with a new builder.
		builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定发送好友申请吗？");
		builder.setPositiveButton("确定", dialogButtonClickListener);
		builder.setNegativeButton("取消", dialogButtonClickListener);
		// The visible text field supplies the applyContent sent with the request. It may be left
		// empty.
		builder.setEditTextVisible(true);
		builder.create().show();
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.id_img_finger_print_headicon:
				jumpToPersonPage();
				break;
			case R.id.id_btn_finger_print_rematch:
				// Rematch only logs the "open_click" event and closes this screen, returning to
				// whatever activity launched it.
				MobclickAgent.onEvent(FingerScanResultActivity.this, "open_click");
				FingerScanResultActivity.this.finish();
				break;
			case R.id.id_btn_finger_print_add_friend:
				addFriend();
				break;
			}

		}
	}

	/**
	 * Handles both dialog buttons. Negative only dismisses, and positive sends the request, so
	 * nothing is posted unless the user confirms.
	 */
	protected DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				// 点击确定后... 向服务器提交好友申请,
				final UserConfig user = UserConfig.getInstance();
				HttpUtilsSign http = new HttpUtilsSign();
				RequestParams params = new RequestParams();

				// This uses mFingerObjectInfo.mUserId without the null check that jumpToPersonPage
				// performs.
				params.addBodyParameter("friendId", mFingerObjectInfo.mUserId);
				params.addBodyParameter("userId", user.getUserId());
				params.addBodyParameter("applyContent", builder.getEditText().getText().toString());
				String url = "http://api.sameway.example:5006/tutong/app/friendRelation/insertFriendRelation";
				LogUtil.i("chenyl", url + "?friendId=" + mFingerObjectInfo.mUserId + "&userId=" + "&applyContent="
						+ builder.getEditText().getText().toString());
				// The request is asynchronous. Its callbacks run later and report only through
				// toasts, since no progress dialog is involved.
				http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo, String responseString) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.optString("resultCode");

							// 处理结果
							LogUtil.i("APP", "申请好友返回信息" + json.toString());
							// The reply is mapped by exact resultCode: "10000" shows
							// apply_friend_success, "20007" already friends, "10001"
							// apply_friend_error, "9988" the blacklist notice, "9989" the declined
							// notice, and any other code a generic failure toast.
							if (resultCode.equals("10000")) {
								Toast.makeText(getApplicationContext(), R.string.apply_friend_success, Toast.LENGTH_SHORT)
										.show();
							} else if (resultCode.equals("20007")) {
								Toast.makeText(getApplicationContext(), "你们已经是好友", Toast.LENGTH_SHORT).show();
							} else if (resultCode.equals("10001")) {
								Toast.makeText(getApplicationContext(), R.string.apply_friend_error, Toast.LENGTH_SHORT).show();
							} else if (resultCode.equals("9988")) {
								Toast.makeText(getApplicationContext(), "请先解除黑名单", Toast.LENGTH_SHORT).show();
							} else if (resultCode.equals("9989")) {
								Toast.makeText(getApplicationContext(), "他似乎不愿意加你为好友哦~", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "添加好友失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
					}
				});
				// The dialog closes as soon as the request is queued, before any reply arrives.
				dialog.dismiss();
				break;
			default:
				break;
			}
		}	
	};

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. Later loads of the
	 * same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every instance of this activity for the life
		 * of the process. Nothing here removes entries, so the list grows with each distinct URI.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is skipped and its URI is not recorded, so a later successful load of
			// that URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, if URI U loads twice, the first load fades and adds U, and the
				// second finds U in the list and skips the animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
