/*
 * Builds the side menu that shows the user's avatar, nickname, level, role label, phone-binding
 * state and destination, all read from UserConfig. initView inflates the layout once, sets the
 * click handlers and fills the fields. onResume re-reads userId and repaints the same fields each
 * time the fragment returns, so changes made on other screens appear. An empty userId gives the
 * menu a signed-out look, and the phone, destination and avatar taps then open LoginActivity and
 * finish a hosting MainActivity. The destination text is also updated from DestinationActivity's
 * result and from an UPDATE_DYNAMIC_ACTION broadcast received while the view exists.
 */
package com.lanvotia.sameway.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.BandPhoneActivity;
import com.lanvotia.sameway.activity.mine.setting.DestinationActivity;
import com.lanvotia.sameway.activity.mine.setting.PasswordConfirmActivity;
import com.lanvotia.sameway.activity.mine.updateinfo.InfoActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.MSnsPostListener;
import com.lanvotia.sameway.util.UMengUtil;
import com.lanvotia.sameway.view.BadgeView;
import com.lanvotia.sameway.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MenuLeftFragment extends Fragment {

	private View mView;
	private RoundImageView photo; // 用户头像
	/**
	 * Request code passed to startActivityForResult for DestinationActivity and matched in
	 * onActivityResult.
	 */
	public static final int DestinationResponCode = 10000; // 目的地返回响应码
	private TextView user_name_txt; // 用户名
	private LinearLayout menu_share;// 分享
	private TextView user_model;
	private TextView user_lev;
	private LinearLayout phone_band_layout;
	private TextView phone_band_txt;
	private TextView phone_band_id;
	private LinearLayout destination_layout;
	private TextView destination_txt; // 目的地
	private TextView destination_id;
	/**
	 * Both badges are created in code and appear only after setTargetView attaches them to
	 * phone_band_id or destination_id; setting GONE removes the marker once the item is complete.
	 */
	private BadgeView redPhonebadge;// 手机绑定消息栏
	private BadgeView redDesBadge;// 目的地消息栏
	/**
	 * One listener instance is shared by every avatar load, so each URI fades in only the first
	 * time it is shown.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	private RefMsgReceiver refMsgReceiver;
	/**
	 * Share link passed to UMengUtil.initData when the share row is tapped.
	 */
	private String url ="http://api.example:5006/tutong/app/share/appSharePage";
	private String shareContent="昨日殊途，今日途同";
	/**
	 * Empty means signed out. It is refreshed in onCreateView and onResume and read by the click
	 * handlers at tap time.
	 */
	private String userId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before initView because every branch in initView depends on it.
		userId =UserConfig.getInstance(getActivity()).getUserId();
		// The inflated view is cached, so a re-created view hierarchy reuses it and its listeners
		// instead of inflating again.
		if (mView == null) {
			initView(inflater, container);
		}
		// Runs on every onCreateView and is paired with the unregister in onDestroyView.
		initReceiver();
		return mView;
	}

	private void initReceiver() {
		refMsgReceiver = new RefMsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UPDATE_DYNAMIC_ACTION");
		// Registered on the host activity, so the fragment must be attached; dynamically
		// registered receivers run on the main thread, so onReceive can touch views.
		getActivity().registerReceiver(refMsgReceiver, intentFilter);

	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.layout_menu, container, false);
		user_name_txt = (TextView) mView.findViewById(R.id.user_name_txt);
		menu_share = (LinearLayout) mView.findViewById(R.id.menu_share);
		user_lev = (TextView) mView.findViewById(R.id.user_lev);
		user_model = (TextView) mView.findViewById(R.id.user_model);
		redDesBadge = new BadgeView(getActivity());
		redPhonebadge = new BadgeView(getActivity());
		photo = (RoundImageView) mView.findViewById(R.id.user_photo);

		phone_band_txt = (TextView) mView.findViewById(R.id.phone_band_txt);
		phone_band_layout = (LinearLayout) mView.findViewById(R.id.phone_band_layout);
		destination_txt = (TextView) mView.findViewById(R.id.destination_txt);
		destination_id = (TextView) mView.findViewById(R.id.destination_id);
		phone_band_id = (TextView)mView.findViewById(R.id.phone_band_id);
		destination_layout = (LinearLayout) mView.findViewById(R.id.destination_layout);
		// Shows the error drawable while loading, for an empty URI and on failure; images are
		// cached on disk and rotated by their EXIF data.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_error)
				.showImageForEmptyUri(R.drawable.ic_error).showImageOnFail(R.drawable.ic_error)
				.cacheOnDisk(true).considerExifParams(true).build();

		// Model codes "1" to "4" map to role labels; any other value leaves user_model at its
		// layout default.
		if(TextUtils.isEmpty(userId))
		{
			user_model.setVisibility(View.GONE);
		}
		else {
			if ("1".equals(UserConfig.getInstance(getActivity()).getModel()))
			{
				user_model.setVisibility(View.VISIBLE);
				user_model.setText("空姐");
			} else if ("2".equals(UserConfig.getInstance(getActivity()).getModel()))
			{
				user_model.setVisibility(View.VISIBLE);
				user_model.setText("空少");
			} else if ("3".equals(UserConfig.getInstance(getActivity()).getModel()))
			{
				user_model.setVisibility(View.VISIBLE);
				user_model.setText("机长");
			} else if ("4".equals(UserConfig.getInstance(getActivity()).getModel()))
			{
				user_model.setVisibility(View.VISIBLE);
				user_model.setText("副机长");
			}
		}
		// Signed out shows no phone text. Signed in without a phone shows 未绑定 with a red badge;
		// with a phone it shows 已绑定 and hides the badge.
		if(TextUtils.isEmpty(userId))
		{
			phone_band_txt.setText("");
		}
		else {
			if (TextUtils.isEmpty(UserConfig.getInstance(getActivity()).getUserPhone()))
			{
				phone_band_txt.setText("未绑定");
				if (redPhonebadge != null) {
					redPhonebadge.setTargetView(phone_band_id);
					redPhonebadge.setBadgeMargin(0, 0, 0, 0);
				}
			} else {
				if (redPhonebadge != null) {
					redPhonebadge.setVisibility(View.GONE);
				}
				phone_band_txt.setText("已绑定");
			}
		}
		// Only an exact empty string counts as unset and attaches the destination badge; any other
		// value takes the first branch and is passed to setText.
		if (!("").equals(UserConfig.getInstance(getActivity()).getTargetArea()))
		{
			destination_txt.setText(UserConfig.getInstance(getActivity()).getTargetArea());
			if (redDesBadge!=null)
			{
				redDesBadge.setVisibility(View.GONE);
			}
		}
		else
		{
			if (redDesBadge!=null)
			{
				redDesBadge.setTargetView(destination_id);
				redDesBadge.setBadgeMargin(0,0,0,0);
			}
			destination_txt.setText("未设置");
		}
		// A value starting with "http" is loaded as is; otherwise it is treated as a file name and
		// appended to the resource path after "narrow_", so abc.jpg is requested as a path ending
		// in narrow_abc.jpg.
		if (!TextUtils.isEmpty(UserConfig.getInstance(getActivity()).getUserPhotoUrl()))
		{
			if (UserConfig.getInstance(getActivity()).getUserPhotoUrl().startsWith("http")) {
				ImageLoader.getInstance().displayImage(UserConfig.getInstance(getActivity()).getUserPhotoUrl(), photo, options, animateFirstListener);
			}
			else {
				ImageLoader.getInstance().displayImage("http://res.example:5007/tt/img/narrow_"+UserConfig.getInstance(getActivity()).getUserPhotoUrl(), photo, options, animateFirstListener);
			}
		}
		else
		{
			photo.setImageResource(R.drawable.dabai);
		}
			menu_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logs an analytics event, fills the shared content, limits the panel to the
					// six listed platforms and opens it, with MSnsPostListener receiving the
					// result.
					MobclickAgent.onEvent(getActivity(), "menushare_click");
					UMengUtil.initData(getActivity(), shareContent, url, "http://api.example:5003/tutong/img/512.png", UMengUtil.title);
					UMengUtil.mController.getConfig()
							.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
					UMengUtil.mController.openShare(getActivity(), new MSnsPostListener(getActivity()));
				}
			});

			phone_band_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// userId is the field's value at tap time, so it reflects the last
					// onCreateView or onResume.
					if (TextUtils.isEmpty(userId)) {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
						// The host is finished only when it is MainActivity, so login replaces the
						// main screen instead of stacking above it.
						if (getActivity() instanceof MainActivity) {
							MainActivity main = (MainActivity) getActivity();
							main.finish();
						}
						Toast.makeText(getActivity(), "尚未登录", Toast.LENGTH_SHORT).show();
					}
					else {
						String phone = UserConfig.getInstance(getActivity()).getUserPhone();
						// A user without a phone goes to BandPhoneActivity; a user with a phone
						// must pass PasswordConfirmActivity first.
						if (TextUtils.isEmpty(phone)) {
							Intent intent = new Intent(new Intent(getActivity(), BandPhoneActivity.class));
							startActivity(intent);
						} else {
							Intent intent = new Intent(new Intent(getActivity(), PasswordConfirmActivity.class));
							startActivity(intent);

						}
					}
				}
			});

			destination_layout.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
						if(TextUtils.isEmpty(userId))
						{
							Intent intent = new Intent(getActivity(),LoginActivity.class);
							startActivity(intent);
							if(getActivity() instanceof MainActivity)
							{
								MainActivity main = (MainActivity)getActivity();
								main.finish();
							}
							Toast.makeText(getActivity(), "尚未登录", Toast.LENGTH_SHORT).show();
						}
						else {
							Intent intent = new Intent(getActivity(), DestinationActivity.class);
							// Started for a result so the chosen destination comes back through
							// onActivityResult.
							startActivityForResult(intent, DestinationResponCode);
						}

				}
			});
			photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						if(TextUtils.isEmpty(userId))
						{
							Intent intent = new Intent(getActivity(),LoginActivity.class);
							startActivity(intent);
							if(getActivity() instanceof MainActivity)
							{
								MainActivity main = (MainActivity)getActivity();
								main.finish();
							}
							Toast.makeText(getActivity(), "尚未登录", Toast.LENGTH_SHORT).show();
						}
						else {
							Intent intent = new Intent(getActivity(), InfoActivity.class);
							// The current nickname goes to InfoActivity as the "name" extra.
							intent.putExtra("name", UserConfig.getInstance(getActivity()).getNickName());
							startActivity(intent);
						}

				}
			});
		// Signed out shows the login prompt and hides the level. Signed in shows the nickname and
		// "Lv." plus the level, for example level 3 gives "Lv.3".
		if(TextUtils.isEmpty(userId))
		{
			user_name_txt.setText("登录您的途同");
			user_lev.setVisibility(View.GONE);
		}
		else {
			user_name_txt.setText(UserConfig.getInstance(getActivity()).getNickName());
			user_lev.setText("Lv." + UserConfig.getInstance(getActivity()).getLev());
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the destination request is handled; other codes fall through to default and do
		// nothing.
		switch (requestCode) {
		case DestinationResponCode:
			// A null result intent leaves the destination text unchanged. (The current MainActivity
			// has no sliding menu to close.)
			if (data != null) {
				// DestinationActivity returns the chosen destination as the "result" string extra.
				String result = data.getStringExtra("result");
				destination_txt.setText(result);
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume so a login or logout on another screen changes which branches run
		// below.
		userId =UserConfig.getInstance(getActivity()).getUserId();

		if(TextUtils.isEmpty(userId))
		{
			user_name_txt.setText("登录您的途同");
			user_lev.setVisibility(View.GONE);
		}
		else {
			user_name_txt.setText(UserConfig.getInstance(getActivity()).getNickName());
			user_lev.setText("Lv." + UserConfig.getInstance(getActivity()).getLev());
		}
		// All four model codes now produce the same label.
		if(TextUtils.isEmpty(userId))
		{
			user_model.setVisibility(View.GONE);
		}
		else {
			if ("1".equals(UserConfig.getInstance(getActivity()).getModel())) {
				user_model.setText("空乘");
				user_model.setVisibility(View.VISIBLE);

			} else if ("2".equals(UserConfig.getInstance(getActivity()).getModel())) {
				user_model.setVisibility(View.VISIBLE);
				user_model.setText("空乘");
			} else if ("3".equals(UserConfig.getInstance(getActivity()).getModel())) {
				user_model.setVisibility(View.VISIBLE);
				user_model.setText("空乘");
			} else if ("4".equals(UserConfig.getInstance(getActivity()).getModel())) {
				user_model.setVisibility(View.VISIBLE);
				user_model.setText("空乘");
			}
		}
			// Runs after the block above and for any userId, so it decides the final state of
			// user_model: an IfBoundVocational value of "1" shows the label, and anything else
			// hides it.
			if("1".equals(UserConfig.getInstance(getActivity()).getIfBoundVocational()))
			{
				user_model.setVisibility(View.VISIBLE);
				user_model.setText("空乘");
			}
			else
			{
				user_model.setVisibility(View.GONE);
			}
		if(TextUtils.isEmpty(userId))
		{
			phone_band_txt.setText("");
		}
		else {
			if (TextUtils.isEmpty(UserConfig.getInstance(getActivity()).getUserPhone())) {
				phone_band_txt.setText("未绑定");
				if (redPhonebadge != null) {
					redPhonebadge.setTargetView(phone_band_id);
					redPhonebadge.setBadgeMargin(0, 0, 0, 0);
				}
			} else {

				phone_band_txt.setText("已绑定");
				if (redPhonebadge != null) {
					redPhonebadge.setVisibility(View.GONE);
				}
			}
		}
		// A set destination first attaches the badge and then hides it right away; an unset
		// destination leaves the attached badge visible.
		if (!("").equals(UserConfig.getInstance(getActivity()).getTargetArea()))
		{
			destination_txt.setText(UserConfig.getInstance(getActivity()).getTargetArea());
			if (redDesBadge!=null)
			{
				redDesBadge.setTargetView(destination_id);
				redDesBadge.setBadgeMargin(0,0,0,0);
				redDesBadge.setVisibility(View.GONE);
			}

		}
		else
		{
			if (redDesBadge!=null)
			{
				redDesBadge.setTargetView(destination_id);
				redDesBadge.setBadgeMargin(0,0,0,0);
			}

			destination_txt.setText("未设置");
		}
		// Same avatar rule as in initView, re-run so a photo changed elsewhere is shown.
		if (!TextUtils.isEmpty(UserConfig.getInstance(getActivity()).getUserPhotoUrl()))
		{
			if (UserConfig.getInstance(getActivity()).getUserPhotoUrl().startsWith("http")) {
				ImageLoader.getInstance().displayImage(UserConfig.getInstance(getActivity()).getUserPhotoUrl(), photo, options, animateFirstListener);
			}
			else {
				ImageLoader.getInstance().displayImage("http://res.example:5007/tt/img/narrow_"+UserConfig.getInstance(getActivity()).getUserPhotoUrl(), photo, options, animateFirstListener);
			}

		}
		else
		{
			photo.setImageResource(R.drawable.dabai);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration made in onCreateView.
		getActivity().unregisterReceiver(refMsgReceiver);
	}


	/**
	 * On UPDATE_DYNAMIC_ACTION, reloads the destination text from UserConfig, then attaches a
	 * newly created badge to destination_id and hides it.
	 */
	class RefMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("UPDATE_DYNAMIC_ACTION".equals(intent.getAction())) {
				destination_txt.setText(UserConfig.getInstance(getActivity()).getTargetArea());
				BadgeView badge = new BadgeView(getActivity());
				badge.setTargetView(destination_id);
				badge.setBadgeMargin(0, 0, 0, 0);
				badge.setVisibility(View.GONE);


			}

		}
	}


	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it outlives fragment instances for the whole process and gains one entry per
		 * new URI; the synchronized wrapper guards the contains/add calls.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A null bitmap is skipped. The first completed load of a URI fades in over 500
				// ms, and later loads of the same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
