/*
 * Runs the settings screen. It shows the app version, the cache size and the current chat-privacy
 * choice, and sends each row to its own screen or dialog. The chat-privacy value is read from
 * UserConfig in onCreate, kept in chatObject, shown in a label, and changed optimistically: the
 * dialog updates the field, the label and the saved config first. setChatObject then sends the new
 * value to the server, and restoreChatObject rolls all three back when the update fails. Logout
 * clears the stored location and then calls RequestCallBackChild.logout. The cache size is
 * recomputed in onStart, so it is refreshed each time the screen becomes visible again.
 */
package com.lanvotia.sameway.activity.mine.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.AboutActivity;
import com.lanvotia.sameway.activity.mine.setting.blacklist.BlackListManageActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.FileAccessUtils;
import com.lanvotia.sameway.util.FileUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	TextView appVersion, cleanDetail;

	private TextView titleText,chatobject_txt;

	/**
	 * Set to this in initView; the logout listener and the notification row use it.
	 */
	private Context context;

	/**
	 * Built on the first logout tap and reused afterwards; onDestroy dismisses it.
	 */
	private CustomDialog exitDialog;

	private RelativeLayout rl_no_disturbing, rl_blacklist, rl_clean,
			rl_feedback, rl_logout, rl_no_chat,rl_update_pwd,rl_info_nofi,rl_chat_set;

	private CustomDialog.Builder builder;
	
	/**
	 * A new chat-object dialog is built on every tap; this field only holds the latest builder.
	 */
	private CustomDialog2.Builder builder2;
	/**
	 * Current chat-privacy value as written by the dialog, "1" or "2". Any other stored value is
	 * displayed the same way as "1".
	 */
	private String chatObject;
	/**
	 * Value held before the latest dialog choice, kept so a failed update can be rolled back. It
	 * is null until the dialog has been used once.
	 */
	private String lastChatObject;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_settings);
		// Must be read before initView, which picks the label text from it.
		chatObject = UserConfig.getInstance(this).getChatObject();
		initView();
		initEvent();
		// append adds the version name after whatever text the layout already gives the view.
		appVersion.append(getAppVersionName());
	}

	/**
	 * 获取App版本名称
	 */
	public String getAppVersionName() {
		PackageManager pm = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		return packageInfo.versionName;

	}

	/**
	 * 初始化View
	 */
	public void initView() {
		context = this;
		appVersion = (TextView) findViewById(R.id.app_version);

		titleText = (TextView) findViewById(R.id.title_text);
		cleanDetail = (TextView) findViewById(R.id.clean_detail);
		titleText.setText("系统设置");
		chatobject_txt = (TextView) findViewById(R.id.chatobject_txt);
		titleBack = (TextView) findViewById(R.id.title_back);
		rl_no_disturbing = (RelativeLayout) findViewById(R.id.rl_no_disturbing);

		titleBack.setText("我的");
		rl_blacklist = (RelativeLayout) findViewById(R.id.rl_blacklist);
		rl_clean = (RelativeLayout) findViewById(R.id.rl_clean);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rl_logout = (RelativeLayout) findViewById(R.id.rl_logout);
		rl_no_chat = (RelativeLayout) findViewById(R.id.rl_no_chat);
		rl_update_pwd = (RelativeLayout) findViewById(R.id.rl_update_pwd);
		rl_info_nofi =  (RelativeLayout) findViewById(R.id.rl_info_nofi);
		rl_chat_set  = (RelativeLayout) findViewById(R.id.rl_chat_set);
		// "2" shows the friends-only label. "1", null and every other value show the everyone
		// label.
		if("1".equals(chatObject)){
			chatobject_txt.setText("所有人");
		}else if("2".equals(chatObject)){
			chatobject_txt.setText("仅好友");
		}else{
			chatobject_txt.setText("所有人");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Recomputed on every start, so returning from ClearActivity shows the new total.
		caculateCacheSize();
	}

	/**
	 * 计算缓存大小
	 */
	public void caculateCacheSize() {

		// Sums three directories: the app's own path, the context cache directory and the image
		// loader's disk cache. The total is formatted with two decimals and a literal "M" suffix,
		// so 12.3 shows as "12.30M".
		double cacheSize = FileUtils.getDirSize(new File(FileAccessUtils
				.getAPPPath()));
		cacheSize += FileUtils.getDirSize(this.getCacheDir());
		cacheSize += FileUtils.getDirSize(ImageLoader
				.getInstance().getDiskCache().getDirectory());
		cleanDetail
				.setText(new DecimalFormat("#0.00").format(cacheSize) + "M");
	}

	/**
	 * 初始化事件
	 */
	public void initEvent() {
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SettingActivity.this.finish();
			}
		});

		rl_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SettingActivity.this.startActivity(new Intent(
						SettingActivity.this, ClearActivity.class));
			}
		});

		rl_blacklist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						BlackListManageActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});
		rl_no_disturbing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						NoDisturbingActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});

		rl_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						FeedBackActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});

		rl_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built only once and then reused, so repeated taps show the same dialog.
				if (exitDialog == null) {
					builder = new CustomDialog.Builder(SettingActivity.this);
					builder.setTitle("提示");
					builder.setMessage("确定退出登录？");
					builder.setPositiveButton("确定", dialogButtonClickListener);
					builder.setNegativeButton("取消", dialogButtonClickListener);
					builder.setEditTextVisible(false);
					exitDialog = builder.create();
				}
				exitDialog.show();
			}
		});

		rl_no_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						ShieldChatActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});
		rl_update_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), AccountSecurityActivity.class));
			}
		});
		rl_info_nofi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(context,MessageNotifi.class);
				startActivity(intent);
			}
		});
		rl_chat_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Positive picks friends-only ("2") and negative picks everyone ("1"); both go
				// through dialogButtonClickListener2.
				builder2 = new CustomDialog2.Builder(SettingActivity.this);
				builder2.setTitle("设置聊天对象");
				builder2.setPositiveButton("仅好友", dialogButtonClickListener2);
				builder2.setNegativeButton("所有人", dialogButtonClickListener2);
				builder2.create().show();
			}
		});
	}
	
	//设置聊天对象
	public void setChatObject(String state){
		HttpUtilsSign http = new HttpUtilsSign();
		// previous is captured when the request is sent, not read inside the callback. A second
		// dialog choice before the reply would overwrite lastChatObject, and each rollback must
		// restore the value its own request replaced.
		final String previous = lastChatObject;
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", UserConfig.getInstance(this).getUserId());
		params.addBodyParameter("chatPrivateState", state);
		String url = "http://api.example:5006/tutong/app/userInfo/updateChatPrivateState";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				restoreChatObject(previous);
				Utils.getInstance().showTextToast("修改失败!",getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String str) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					// Code 10000 keeps the values the dialog already applied. Only 9999 or a
					// transport failure calls restoreChatObject, and any other code or JSON that
					// fails to parse leaves the new value in place.
					if ("10000".equals(resultCode)) {
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast("修改失败!",getApplicationContext());
						restoreChatObject(previous);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * Undoes an optimistic change in all three places: the field, the label and the saved config.
	 * Any value other than "2", including null, shows the everyone label.
	 */
	private void restoreChatObject(String previous) {
		chatObject = previous;
		chatobject_txt.setText("2".equals(previous) ? "仅好友" : "所有人");
		UserConfig.getInstance(SettingActivity.this).setChatObject(previous);
		UserConfig.getInstance(SettingActivity.this).save(SettingActivity.this);
	}

	private DialogInterface.OnClickListener dialogButtonClickListener2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				// The order is: remember the old value, apply and save the new one locally, then
				// send it. setChatObject reads lastChatObject, so lastChatObject must be assigned
				// before that call.
				lastChatObject = chatObject;
				chatObject = "1";
				chatobject_txt.setText("所有人");
				UserConfig.getInstance(SettingActivity.this).setChatObject("1");
				UserConfig.getInstance(SettingActivity.this).save(
						SettingActivity.this);
				setChatObject("1");
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				lastChatObject = chatObject;
				chatObject = "2";
				chatobject_txt.setText("仅好友");
				UserConfig.getInstance(SettingActivity.this).setChatObject("2");
				UserConfig.getInstance(SettingActivity.this).save(
						SettingActivity.this);
				setChatObject("2");
				dialog.dismiss();
				break;
			}
		}
	};
	
	//退出登录
	private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				//退出登录时清空位置信息
				Utils.getInstance().editSharedPreferences("longitude", "currentLongitude", "",context);
				Utils.getInstance().editSharedPreferences("latitude", "currentLatitude", "",context);
				RequestCallBackChild.logout();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a dialog that is still showing from outliving the activity's
		// window.
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the about_app id opens a screen; every other view id is ignored.
		switch (v.getId()) {
		case R.id.about_app:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		default:
			break;
		}
	}

}
