/*
 * Settings screen with four on/off switches, each a TextView whose right-hand drawable shows
 * slide_open or slide_close. onCreate loads the saved flags, initView paints every switch and
 * hides or shows the rows that depend on the main switch, and initEvent attaches click handlers
 * that flip a flag, repaint its switch and save it at once. The main, sound and vibrate flags live
 * in the app-wide "sameway" preferences file, while the enter-to-send flag lives in a file whose
 * name comes from the current user id, so each account keeps its own value. One row opens
 * MessageNotifiNew for finer settings.
 */
package com.lanvotia.sameway.activity.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.MD5Util;

public class MessageNotifi extends BaseActivity {
	private Context context;
	private TextView message_enter_send;
	private TextView message_is_open;
	private TextView message_is_sound;
	private TextView message_is_vibrate;
	/**
	 * sp is the shared "sameway" file; sp_enter is named from the user id, so the enter-to-send
	 * flag is stored per account.
	 */
	private SharedPreferences sp, sp_enter;
	String userId;

	private View message_view, layout_notify_new, message_view1;
	/**
	 * These defaults match the getBoolean defaults in onCreate (notifications, sound and vibrate
	 * on, enter-to-send off) and are overwritten before initView reads them.
	 */
	private boolean is_open = true;
	private boolean is_sound = true;
	private boolean is_vibrate = true;
	private boolean is_enter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notify);
		context = this;
		setTitleText("新消息提醒");
		// userId has to be known before sp_enter is opened, because that file's name is derived
		// from it.
		userId = UserConfig.getInstance().getUserId();
		sp = context.getSharedPreferences("sameway", Context.MODE_PRIVATE);
		sp_enter = context.getSharedPreferences(MD5Util.string2MD5(userId), Context.MODE_PRIVATE);
		is_open = sp.getBoolean("message_is_open", true);
		is_sound = sp.getBoolean("message_is_sound", true);
		is_vibrate = sp.getBoolean("message_is_vibrate", true);
		is_enter=sp_enter.getBoolean("message_enter_send", false);
		// initView must run before initEvent, since the handlers use the views that initView looks
		// up and read the flags loaded just above.
		initView();
		initEvent();
	}

	private void initView() {
		message_enter_send=(TextView) findViewById(R.id.message_enter_send);
		message_is_open = (TextView) findViewById(R.id.message_is_open);
		message_is_sound = (TextView) findViewById(R.id.message_is_sound);
		message_is_vibrate = (TextView) findViewById(R.id.message_is_vibrate);
		// 通知和对话的分割线
		message_view = findViewById(R.id.message_view);
		message_view1 = findViewById(R.id.message_view1);
		// 点击消息提醒新设置
		layout_notify_new = findViewById(R.id.message_notify_setting);
		
		// With notifications off, the sound and vibrate rows, both dividers and the
		// detail-settings row are hidden. Their stored flags are left as they are, so turning
		// notifications back on shows them with their earlier state.
		if (!is_open) {
			// 如果关闭了新通知，对话里的声音和震动都要下掉
			message_is_open.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
			message_is_sound.setVisibility(View.GONE);
			message_is_vibrate.setVisibility(View.GONE);
			message_view.setVisibility(View.GONE);
			message_view1.setVisibility(View.GONE);
			// 设置详细设置的按钮隐藏
			layout_notify_new.setVisibility(View.GONE);
		} else {
			message_is_open.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
		}

		if (!is_sound) {
			message_is_sound.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
		} else {
			message_is_sound.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
		}

		if (!is_vibrate) {
			message_is_vibrate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
		} else {
			message_is_vibrate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
		}
		if (!is_enter) {
			message_enter_send.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
		} else {
			message_enter_send.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
		}
	}

	private void initEvent() {
		
		message_enter_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!is_enter) {
					message_enter_send.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
					is_enter=true;
				} else {
					message_enter_send.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
					is_enter=false;
				}
				// commit writes synchronously, so the new value is stored before the handler
				// returns. It goes to the per-user file, not to sp.
				sp_enter.edit().putBoolean("message_enter_send", is_enter).commit();
			}
		});
		// Exactly reverses the visibility changes made in initView, so the dependent rows stay in
		// step with is_open. Example: is_open true, click: drawable becomes slide_close, five
		// views become GONE, "message_is_open" is saved as false.
		message_is_open.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!is_open) {
					message_is_open.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
					is_open = true;
					// 打开新通知时，对话里的声音和震动重新显示
					message_is_sound.setVisibility(View.VISIBLE);
					message_is_vibrate.setVisibility(View.VISIBLE);
					message_view.setVisibility(View.VISIBLE);
					message_view1.setVisibility(View.VISIBLE);
					// 设置详细设置的按钮显示
					layout_notify_new.setVisibility(View.VISIBLE);
				} else {
					message_is_open.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
					is_open = false;
					// 如果关闭了新通知，对话里的声音和震动都要下掉
					message_is_sound.setVisibility(View.GONE);
					message_is_vibrate.setVisibility(View.GONE);
					message_view.setVisibility(View.GONE);
					message_view1.setVisibility(View.GONE);
					// 设置详细设置的按钮隐藏
					layout_notify_new.setVisibility(View.GONE);
				}
				sp.edit().putBoolean("message_is_open", is_open).commit();
			}
		});
		// Sound and vibrate are saved whatever the main switch is, but they can only be clicked
		// while their rows are visible, which is only when is_open is true.
		message_is_sound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!is_sound) {
					message_is_sound.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
					is_sound = true;
				} else {
					message_is_sound.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
					is_sound = false;
				}
				sp.edit().putBoolean("message_is_sound", is_sound).commit();
			}
		});
		message_is_vibrate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!is_vibrate) {
					message_is_vibrate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
					is_vibrate = true;
				} else {
					message_is_vibrate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
					is_vibrate = false;
				}
				sp.edit().putBoolean("message_is_vibrate", is_vibrate).commit();
			}
		});

		layout_notify_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail screen reads and writes the same "sameway" file, under its own keys.
				startActivity(new Intent(MessageNotifi.this, MessageNotifiNew.class));
			}
		});
	}
}
