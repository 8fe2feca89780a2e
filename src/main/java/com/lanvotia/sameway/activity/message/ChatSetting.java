/*
 * Shows chat settings for one friend, whose profile arrives as the "info" extra, plus "oldName"
 * and "oldImageUrl" extras for the displayed name and avatar. onCreate must bind views first, then
 * attach listeners and the remark receiver, then fill the views, because both later steps use the
 * view fields. Follow, unfollow and block actions post to a server through HttpUtilsSign, and only
 * update buttons, the isChecked field and local caches when the response code is 10000. Clearing
 * history works on the local LitePal tables and announces itself by broadcast. Leaving by back
 * returns the block state to the caller.
 */
package com.lanvotia.sameway.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.ReportActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.model.ChatDb;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.QueryUserInfoChatSet;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.FansUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ChatSetting extends BaseActivity {
	private RelativeLayout chatsetting_rl_userinfo, chatsetting_rl_cleanChat,
			chatsetting_rl_jvbao;
	private TextView chatsetting_tv_user_name, chatsetting_tv_user_qianming;
	private QueryUserInfoChatSet info;
	/**
	 * oldImageUrl starts empty so the avatar branch in initData has a value when the extra is
	 * absent.
	 */
	private String userId, oldImageUrl = "";
	private Button chatsetting_bt_addattention; // 加关注
	/**
	 * Holds the launching intent; the follow and unfollow callbacks reuse it as the result intent,
	 * so any extras it came with are returned too.
	 */
	private Intent intent;
	private Context context;
	private String oldName;
	private Button chatsetting_bt_cancelattention; // 取消加关注
	private RoundImageView chatsetting_iv_userhead;
	private CheckBox chatsetting_cb_stopchat;
	/**
	 * Tracks whether chat with this friend is blocked (true after a successful insertStopChat).
	 * This field, not the CheckBox's own checked state, decides which request a tap sends.
	 */
	private boolean isChecked = false;
	private TextView backText, titleText;
	/**
	 * Created in initEvent and unregistered in onDestroy; the null check there covers an activity
	 * destroyed before initEvent ran.
	 */
	private BroadcastReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setting);
		context = this;
		intent = getIntent();
		initView();
		initEvent();
		initData();
	}

	private void initData() {
		// The current user's id is read here, so the listeners registered earlier must not fire
		// before initData finishes.
		userId = UserConfig.getInstance(this).getUserId();
		info = (QueryUserInfoChatSet) getIntent().getSerializableExtra("info");
		// info 获取好友信息
		if (getIntent().hasExtra("oldImageUrl")) {
			oldImageUrl = getIntent().getStringExtra("oldImageUrl");
		}
		oldName = getIntent().getStringExtra("oldName");

		// A stored remark name overrides the passed-in name. With no info extra the remark lookup
		// is skipped and oldName is shown.
		String remarkName = "";
		if (info != null) {
			remarkName = CommonUtils.handlRemark(info.getResult().getId() + "");
		}
		if (!TextUtils.isEmpty(remarkName)) { // 如果有备注
			chatsetting_tv_user_name.setText(remarkName);
		} else { // 如果没有备注，聊天设置获取名字2
			chatsetting_tv_user_name.setText(oldName);
		}
		if (info != null) {
			chatsetting_tv_user_qianming.setText(info.getResult().getSign());
		}
		// A value containing "http" is treated as a full URL; anything else is a relative file
		// name appended to the image base path, e.g. "a.jpg" becomes the base path followed by
		// "a.jpg".
		if (oldImageUrl != null && oldImageUrl.contains("http")) {
			ImageLoader.getInstance().displayImage(oldImageUrl,
					chatsetting_iv_userhead);
		} else {
			ImageLoader.getInstance().displayImage(
					"http://res.chatapp.example:5007/tt/img/" + oldImageUrl,
					chatsetting_iv_userhead);
		}

		// A relation value of 1 reveals the follow button and 0 the unfollow button; for any other
		// value this method makes neither visible.
		if (info.getResult().getIsFriendRelation() == 1) {
			chatsetting_bt_addattention.setVisibility(View.VISIBLE);
		} else if (info.getResult().getIsFriendRelation() == 0) {
			chatsetting_bt_cancelattention.setVisibility(View.VISIBLE);
		}

		// A server flag of 0 is shown as blocked: the switch gets the open artwork and isChecked
		// becomes true, matching what a successful type 0 request sets.
		if (info.getResult().getIsStopChat() == 0) {
			chatsetting_cb_stopchat.setChecked(true);
			isChecked = true;
			chatsetting_cb_stopchat.setBackgroundResource(R.drawable.slide_open);
		} else {
			chatsetting_cb_stopchat.setChecked(false);
			isChecked = false;
			chatsetting_cb_stopchat
					.setBackgroundResource(R.drawable.slide_close);
		}

	}

	private void initEvent() {
		backText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatSetting.this.onBackPressed();
			}
		});
		// 跳转到个人主页
		chatsetting_rl_userinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatSetting.this,
						ProfileActivity.class);
				intent.putExtra("friendId", info.getResult().getId() + "");
				startActivity(intent);
				// The settings screen closes once the profile opens, so returning from the profile
				// does not come back here.
				ChatSetting.this.finish();
			}
		});
		// 清空与此人的聊天记录
		chatsetting_rl_cleanChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomDialog.Builder builder = new CustomDialog.Builder(
						ChatSetting.this);
				builder.setTitle("提示");
				builder.setMessage("是否要清空和此人的聊天记录");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 删除与此人的聊天记录
								DataSupport.deleteAll(
										ChatDb.class,
										"userAccount = ? and myAccount = ? ",
										info.getResult().getId() + "", userId);
								// 把消息列表中该会话的内容清空
								List<ConversationDb> cvdbList = DataSupport
										.where("userId = ? and friendId = ?",
												userId,
												info.getResult().getId() + "")
										.find(ConversationDb.class);
								// Only the first matching conversation is blanked; the
								// conversation row itself stays in the message list with empty
								// content.
								if (cvdbList.size() > 0) {
									ConversationDb cdb = cvdbList.get(0);
									cdb.setCovContent("");
									cdb.saveOrUpdateCov(cdb);
								}
								Utils.getInstance().showTextToast("聊天记录已清空",
										ChatSetting.this);
								Intent i = new Intent();
								// friendId goes out as the raw id value, not as a string like the
								// other extras here, so receivers must read it with the matching
								// type.
								i.putExtra("friendId", info.getResult().getId());
								i.setAction("com.delete.chatinfo");
								sendBroadcast(i);
								dialog.dismiss();
							}
						});

				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setEditTextVisible(false);
				builder.create().show();

			}
		});

		chatsetting_rl_jvbao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatSetting.this,
						ReportActivity.class); // 举报
				// The report screen gets activityType "3" and the friend id as a string.
				intent.putExtra("activityType", "3");
				intent.putExtra("friendId", info.getResult().getId() + "");
				startActivity(intent);
			}
		});

		// 取消加关注
		chatsetting_bt_cancelattention.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancellAttention();
			}
		});

		// 加关注
		chatsetting_bt_addattention.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				attention();
			}
		});

		// 屏蔽聊天
		chatsetting_cb_stopchat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The switch stays disabled until the request answers, which stops repeated taps
				// from sending several block or unblock requests at once.
				chatsetting_cb_stopchat.setEnabled(false);
				// Blocked (true) sends type 1 to unblock; unblocked sends type 0 to block.
				if (isChecked) {
					stopChatOrNoStopChat(1); // 不屏蔽
				} else {
					stopChatOrNoStopChat(0); // 屏蔽
				}
			}
		});
		
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Triggered when a remark changes elsewhere; the name is recomputed from the
				// remark store and falls back to oldName when the remark is now empty.
				if ("action_remark".equals(intent.getAction())) {
					String remarkName = CommonUtils.handlRemark(info.getResult().getId() + "");
					if (!TextUtils.isEmpty(remarkName)) {
						chatsetting_tv_user_name.setText(remarkName);
					} else{
						chatsetting_tv_user_name.setText(oldName);
					}
				}
			}
		};
		registerReceiver(receiver, new IntentFilter("action_remark"));

	}

	private void initView() {
		chatsetting_tv_user_name = (TextView) findViewById(R.id.chatsetting_tv_user_name); // 用户名字
		chatsetting_tv_user_qianming = (TextView) findViewById(R.id.chatsetting_tv_user_qianming); // 用户签名
		chatsetting_rl_userinfo = (RelativeLayout) findViewById(R.id.chatsetting_rl_userinfo); // 用户信息
		chatsetting_rl_cleanChat = (RelativeLayout) findViewById(R.id.chatsetting_rl_cleanChat); // 清空聊天
		chatsetting_rl_jvbao = (RelativeLayout) findViewById(R.id.chatsetting_rl_jvbao); // 举报
		chatsetting_bt_addattention = (Button) findViewById(R.id.chatsetting_bt_addfriend); // 加关注
		chatsetting_bt_cancelattention = (Button) findViewById(R.id.chatsetting_bt_heimingdan); // 取消加关注
		chatsetting_iv_userhead = (RoundImageView) findViewById(R.id.chatsetting_iv_userhead); // 头像
		chatsetting_cb_stopchat = (CheckBox) findViewById(R.id.chatsetting_cb_stopchat); // 屏蔽聊天
		backText = (TextView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		// Every view lookup must run before initEvent and initData, which dereference these fields
		// without checks.
		titleText.setText("聊天设置");

	}

	/**
	 * 屏蔽聊天接口
	 * 
	 * @param type 0 屏蔽, 1 取消屏蔽
	 */
	private void stopChatOrNoStopChat(final int type) {
		// Sends both user ids and picks the insert path for type 0 or the delete path otherwise,
		// so any value other than 0 unblocks.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("otherUserId", info.getResult().getId() + "");
		params.addBodyParameter("currentUserId", userId);
		String url = "";
		if (type == 0) {
			url = "http://api.chatapp.example:5006/tutong/app/byBlockOfUser/insertStopChat";
		} else {
			url = "http://api.chatapp.example:5006/tutong/app/byBlockOfUser/deleteStopChat";
		}

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String result) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int resultCode = json.getInt("resultCode");
					LogUtil.i("APP", "屏蔽聊天返回信息" + json.toString());
					// Only code 10000 changes the switch artwork and isChecked; 9993 and any other
					// code show a toast and leave the state as it was.
					if (resultCode == 10000) {

						if (type == 0) {
							chatsetting_cb_stopchat.setBackgroundResource(R.drawable.slide_open);
							isChecked = true;
						} else {
							chatsetting_cb_stopchat.setBackgroundResource(R.drawable.slide_close);
							isChecked = false;
						}
						Utils.getInstance().showTextToast("操作成功",
								getApplicationContext());

					} else if (resultCode == 9993) {
						Utils.getInstance().showTextToast("已被屏蔽聊天",
								getApplicationContext());
					} else {
						Utils.getInstance().showTextToast("服务器异常",
								getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try/catch so the switch is re-enabled even when the body fails
				// to parse as JSON.
				chatsetting_cb_stopchat.setEnabled(true);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), R.string.error_network,
						Toast.LENGTH_SHORT).show();
				// The network failure path also re-enables the switch; otherwise it would stay
				// disabled for the rest of this screen.
				chatsetting_cb_stopchat.setEnabled(true);
			}
		});
	}

	/**
	 * 加关注
	 */
	public void attention() {
		// On success it records the follow locally through FansUtil, swaps the follow button for
		// the unfollow button and sets a RESULT_OK result carrying "friendStata".
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// 传入两个参数，第一个参数是好友的id,第二个是自己的id
		params.addBodyParameter("friendId", info.getResult().getId() + "");
		params.addBodyParameter("userId", userId);
		String url = "http://api.chatapp.example:5006/tutong/app/friendRelation/insertFriendRelation";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String result) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// optString returns an empty string when the key is missing, so a
							// response without resultCode falls into the toast branch instead of
							// throwing.
							String resultCode = json.optString("resultCode");
							String resultMsg = json.optString("resultMsg");

							if (resultCode.equals("10000")) {
								
								FansUtil.follow(context, info.getResult().getId() + "");
								
								chatsetting_bt_addattention.setVisibility(View.GONE); // 加关注
								chatsetting_bt_cancelattention.setVisibility(View.VISIBLE); // 取消加关注
								if (intent != null) {
									intent.putExtra("friendStata", "friendStata");
									// A later setResult call, such as the one in onBackPressed,
									// replaces this result.
									setResult(RESULT_OK, intent);
								}
							} else {
								Toast.makeText(getApplicationContext(),
										resultMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, R.string.error_network,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 取消加关注
	 */
	public void cancellAttention() {
		// Mirrors attention: on success it removes the local follow record, restores the follow
		// button, drops the friend's remark from the shared remark map and shows the plain
		// nickname again.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// 传入两个参数，第一个参数是好友的id,第二个是自己的id
		params.addBodyParameter("friendId", info.getResult().getId() + "");
		params.addBodyParameter("userId", userId);
		String url = "http://api.chatapp.example:5006/tutong/app/friendRelation/cancelFriendRelation";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String result) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.optString("resultCode");
							String resultMsg = json.optString("resultMsg");

							if (resultCode.equals("10000")) {
								
								FansUtil.cancelFollow(context, info.getResult().getId() + "");
								
								chatsetting_bt_addattention.setVisibility(View.VISIBLE); // 加关注
								chatsetting_bt_cancelattention.setVisibility(View.GONE); // 取消加关注
								if (intent != null) {
									intent.putExtra("friendStata", "friendStata");
									setResult(RESULT_OK, intent);
								}
							
								// The cached remark is removed first so later remark lookups for
								// this friend find nothing. The name is then reset to the server
								// nickname, not to oldName.
								SameWayApplication.staticUserRemarkMap.remove(info.getResult().getId());
								chatsetting_tv_user_name.setText(info.getResult().getNickName());
								
								
							} else {
								Toast.makeText(getApplicationContext(),
										resultMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, R.string.error_network,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering in onDestroy matches the registration in initEvent and stops remark
		// broadcasts from reaching a destroyed screen.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/*
	 * 重写返回上一页
	 */

	@Override
	public void onBackPressed() {
		// The result holds only isChecked, so the caller can refresh its block state when this
		// screen closes through back.
		Intent data = new Intent();
		data.putExtra("isChecked", isChecked);
		LogUtil.i("sameway", "聊天设置=" + isChecked);
		setResult(RESULT_OK, data);
		// finish is called before super.onBackPressed; the result set just above is what the
		// caller receives.
		finish();
		super.onBackPressed();
	}

}
