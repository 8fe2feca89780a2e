/*
 * Shows the signed-in user's pending friend requests and lets them accept or ignore each one. On
 * creation it builds the row adapter over the shared data list, then makes a POST that fills that
 * list. Tapping a row's action icon stores that row's index in positions and opens a dialog.
 * Either dialog button calls inviteAndIngore with "1" or "2", which posts the decision. On a
 * successful accept the row is marked and the request sender gets an instant message; on ignore
 * the row is removed.
 */
package com.lanvotia.sameway.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.model.Friend;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.CustomDialog;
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
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsApplyActivity extends BaseActivity {
	private TextView titleBack;

	private ListView listView;

	/**
	 * Backing list for the adapter; filled only by applyFriendList and changed in place by
	 * inviteAndIngore, with notifyDataSetChanged after each change.
	 */
	private ArrayList<Friend> data = new ArrayList<Friend>();
	private CommonAdapter<Friend> adapter;

	private CustomDialog.Builder builder;

	private DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Index of the row whose action icon was tapped last, written in the click handler and read by
	 * inviteAndIngore when a dialog button is pressed.
	 */
	private int positions;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_apply);
		setTitleText("好友申请");
		context = this;
		initView();
		initData();
		initEvent();
		// Writes the string "false" under "ishasfriend" in "sameway" preferences, then broadcasts
		// FRIENDNEWACTION, so opening this screen is what triggers both.
		Utils.getInstance().editSharedPreferences("sameway", "ishasfriend", "false", getApplicationContext());
		sendBroadcast(new Intent("com.lanvotia.sameway.FRIENDNEWACTION"));
	}

	/**
	 * Shared by both dialog buttons; which tells the buttons apart, and other values do nothing
	 * and leave the dialog open.
	 */
	private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				inviteAndIngore("1");
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				inviteAndIngore("2");
				dialog.dismiss();
				break;
			}
		}
	};

	public void initView() {
		listView = (ListView) findViewById(R.id.friend_apply_listview);
		titleBack = (TextView) findViewById(R.id.title_back);
	}

	public void initData() {
		// Avatars are cached in memory and on disk and drawn with rounded corners; stub, empty-URI
		// and error drawables cover loading, missing and failed images.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(25)).build();
		adapter = new CommonAdapter<Friend>(context, data, R.layout.friend_apply_item) {
			@Override
			public void convert(ViewHolder helper, Friend item, final int position) {
				ImageView userPhoto = helper.getView(R.id.friend_apply_head);
				TextView apply_name = helper.getView(R.id.friend_apply_man_name);
				ImageView apply_sex = helper.getView(R.id.friend_apply_man_sex);
				TextView apply_age = helper.getView(R.id.friend_apply_man_age);
				TextView apply_content = helper.getView(R.id.friend_apply_cotent);
				ImageView apply_more = helper.getView(R.id.friend_apply_more);
				LinearLayout friend_apply_sex_layout = helper.getView(R.id.friend_apply_sex_layout);
				final String photoUrl = data.get(position).getUserPhoto();
				String sex = data.get(position).getSex();
				// The first time a row view is bound, its layout's original icon is saved in the
				// tag, so a recycled view that showed an accepted row can get it back.
				if (apply_more.getTag() == null) {
					apply_more.setTag(new Drawable[]{apply_more.getDrawable()});
				}
				// Flag "1" is set only after a successful accept. Such a row shows a fixed icon
				// and its button is disabled, so the request cannot be answered twice.
				if ("1".equals(item.getFlag())) {
					apply_more.setImageResource(R.drawable.new_ico_qr);
					apply_more.setClickable(false);
					apply_more.setFocusable(false);
					apply_more.setFocusableInTouchMode(false);
					apply_more.setEnabled(false);
				} else {
					// Restores the saved original icon and turns clicks back on, because the view
					// may have been disabled while bound to an accepted row.
					apply_more.setImageDrawable(((Drawable[]) apply_more.getTag())[0]);
					apply_more.setClickable(true);
					apply_more.setEnabled(true);
				}
				// Any value other than "M", including the empty string, gets the female icon and
				// background.
				if ("M".equals(sex)) {
					apply_sex.setBackgroundResource(R.drawable.ico_man);
					friend_apply_sex_layout.setBackgroundResource(R.drawable.corner_theme_sex_man);
				} else {
					apply_sex.setBackgroundResource(R.drawable.ico_won);
					friend_apply_sex_layout.setBackgroundResource(R.drawable.corner_theme_sex_woman);
				}
				apply_name.setText(data.get(position).getNickName());
				apply_age.setText(data.get(position).getAge());
				apply_content.setText(data.get(position).getContent());
				// The stored headIcon value is appended after the "narrow_" prefix of the image
				// base URL.
				ImageLoader.getInstance().displayImage("http://res.app.example:5007/tt/img/narrow_" + photoUrl, userPhoto,
						options, animateFirstListener);
				apply_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Captures this row's index in the shared field; the dialog listener has
						// no other way to know which request it answers.
						positions = position;
						builder = new CustomDialog.Builder(context);
						builder.setTitle("提示");
						builder.setMessage("是否同意该好友申请？");
						builder.setPositiveButton("确定", dialogButtonClickListener);
						builder.setNegativeButton("忽略", dialogButtonClickListener);
						builder.setEditTextVisible(false);
						builder.create().show();
					}
				});
			}
		};
		listView.setAdapter(adapter);
		applyFriendList();
	}

	public void initEvent() {
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * type "1" accepts and "2" ignores; the same value is sent as both type and state, together
	 * with the relation id of the selected row.
	 */
	private void inviteAndIngore(final String type) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", data.get(positions).getId());
		// Keeps a reference to the Friend itself, so the callback updates or removes the right
		// entry even if indexes shift before the reply arrives.
		final Friend target = data.get(positions);
		params.addBodyParameter("type", type);
		params.addBodyParameter("state", type);
		String url = "http://api.app.example:5003/tutong/app/friendRelation/mergeFriend";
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
					LogUtil.i("APP", "同意或者拒绝好友申请" + json.toString());
					// Only resultCode 10000 counts as success; any other code shows the network
					// error toast and leaves the list as it was.
					if (resultCode == 10000) {
						if (type.equals("1")) {
							Friend datas = target;
							// Setting the flag and notifying rebinds the row, which swaps its icon
							// and disables its button through convert.
							datas.setFlag("1");
							adapter.notifyDataSetChanged();
							sendBroadcast(new Intent("com.lanvotia.sameway.FRIENDACTION"));
							// The instant message is sent on a new thread, with the current user
							// as sender and the accepted user as receiver and "-9999" as the
							// content argument.
							new Thread() {
								@Override
								public void run() {
									System.out
											.println("UserConfig.getInstance(context).getUserId()=" + UserConfig.getInstance(context).getUserId());
									System.out.println("data.get(positions).getUserId()=" + target.getUserId());
									IMManager.getInstance(context).sendMessage(
											UserConfig.getInstance(context).getUserId(), "", "-9999",
											target.getUserId(), "");
								}
							}.start();
							Toast.makeText(context, R.string.friend_has, Toast.LENGTH_SHORT).show();
						} else {
							// Removes by object rather than by index, so the ignored request is
							// dropped even if positions has changed since the tap.
							data.remove(target);
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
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

	private void applyFriendList() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Asks for the requests addressed to the current user id from UserConfig.
		params.addBodyParameter("userId", UserConfig.getInstance(context).getUserId());
		String url = "http://api.app.example:5003/tutong/app/friendRelation/queryApplyFriendList";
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
					LogUtil.i("APP", "好友申请列表返回信息" + json.toString());
					if (resultCode == 10000) {
						JSONArray result = json.getJSONArray("result");
						// Each entry must hold both userInfoVo and friendRelationVo; if either is
						// missing, getJSONObject throws, the loop stops, and the catch only prints
						// the stack trace. Missing scalar fields fall back to "" or, for sex and
						// age, to "M" and "0".
						for (int i = 0; i < result.length(); i++) {
							Friend friend = new Friend();
							JSONObject userInfoVo = result.getJSONObject(i).getJSONObject("userInfoVo");
							JSONObject friendRelationVo = result.getJSONObject(i).getJSONObject("friendRelationVo");
							friend.setNickName(userInfoVo.has("nickName") ? userInfoVo.getString("nickName") : "");
							friend.setUserId(friendRelationVo.has("userid") ? friendRelationVo.getString("userid") : "");
							friend.setId(friendRelationVo.has("id") ? friendRelationVo.getString("id") : "");
							friend.setContent(friendRelationVo.has("applyContent") ? friendRelationVo
									.getString("applyContent") : "");
							friend.setUserPhoto(userInfoVo.has("headIcon") ? userInfoVo.getString("headIcon") : "");
							friend.setSex(userInfoVo.has("sex") ? userInfoVo.getString("sex") : "M");
							friend.setAge(userInfoVo.has("age") ? userInfoVo.getString("age") : "0");
							// New entries are added after any already in data. The list is never
							// cleared, and this method is called only from initData.
							data.add(friend);
						}
						adapter.notifyDataSetChanged();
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
	 * Fades an avatar in only the first time its URI finishes loading. Later binds of the same URI
	 * show it at once.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener instance shares this record and loader
		 * callbacks may touch it from different threads. It only grows: nothing ever removes an
		 * entry.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap means nothing was decoded, so there is nothing to animate and the URI
			// is not recorded.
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
