/*
 * Detail notification settings screen with eight independent switches, each backed by a boolean in
 * the "sameway" preferences file that MessageNotifi also uses. onCreate loads all eight flags,
 * each defaulting to true. initView finds the TextViews and marks the switched-off ones with
 * slide_close. initEvent gives each switch a click handler that flips its flag, swaps the drawable
 * and commits the new value under the key it was read from. No switch here changes another, and
 * none of these flags is stored per user.
 */
package com.lanvotia.sameway.activity.mine.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;

public class MessageNotifiNew extends BaseActivity{
	
	
	/**
	 * Each TextView pairs with the boolean at the same position in the next declaration, and with
	 * a preference key spelled like that boolean.
	 */
	private TextView messageis_circle_up,message_is_circle_comment,message_is_invite_join,message_is_invite_comment,
	message_is_sfcar_join,message_is_sfcar_comment,message_is_fans_attention,message_is_moshengren_msg;
	
	/**
	 * Starting at true matches the getBoolean defaults, so with nothing saved yet every switch
	 * reads as on.
	 */
	private boolean is_circle_up = true,is_circle_comment = true,is_invite_join=true,is_invite_comment = true,
			is_sfcar_join = true,is_sfcar_comment = true,is_fans_attention = true,is_moshengren_msg = true;
	
    private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notify_detail);
		setTitleText("提醒设置");
		// This is the same file as MessageNotifi's sp, so these keys sit beside message_is_open,
		// message_is_sound and message_is_vibrate and must not reuse those names.
		sp = getSharedPreferences("sameway", Context.MODE_PRIVATE);
		
		// All flags are loaded before initView, which reads them to choose drawables.
		is_circle_up = sp.getBoolean("is_circle_up", true);
		is_circle_comment = sp.getBoolean("is_circle_comment", true);
		is_invite_join = sp.getBoolean("is_invite_join", true);
		is_invite_comment = sp.getBoolean("is_invite_comment", true);
		is_sfcar_join = sp.getBoolean("is_sfcar_join", true);
		is_sfcar_comment = sp.getBoolean("is_sfcar_comment", true);
		is_fans_attention = sp.getBoolean("is_fans_attention", true);
		is_moshengren_msg = sp.getBoolean("is_moshengren_msg", true);
		initView();
		initEvent();
	}
	private void initView(){
		messageis_circle_up = (TextView) findViewById(R.id.new_message_up_is_open);
		message_is_circle_comment = (TextView) findViewById(R.id.new_message_comment_is_open);
		message_is_invite_join = (TextView) findViewById(R.id.new_invite_join_is_open);
		message_is_invite_comment = (TextView) findViewById(R.id.new_invite_comment_is_open);
		message_is_sfcar_join = (TextView) findViewById(R.id.new_sfcar_join_is_open);
		message_is_sfcar_comment = (TextView) findViewById(R.id.new_sfcar_comment_is_open);
		message_is_fans_attention = (TextView) findViewById(R.id.new_fans_attention_is_open);
		message_is_moshengren_msg = (TextView) findViewById(R.id.new_moshengren_message_is_open);
		// Only the off state is painted here. A switch whose flag is true keeps whatever drawable
		// the layout gives it, so the open image comes from the layout, not from this code.
		if(!is_circle_up){
			messageis_circle_up.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
		}
		if(!is_circle_comment){
			message_is_circle_comment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
		}
		if(!is_invite_join){
			message_is_invite_join.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
		}
		if(!is_invite_comment){
			message_is_invite_comment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
		}
		if(!is_sfcar_join){
			message_is_sfcar_join.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
		}
		if(!is_sfcar_comment){
			message_is_sfcar_comment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
		}
		if(!is_fans_attention){
			message_is_fans_attention.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
		}
		if(!is_moshengren_msg){
			message_is_moshengren_msg.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
		}
	}
	private void initEvent(){
		//提醒设置  点赞
		messageis_circle_up.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					if (!is_circle_up) {
						messageis_circle_up.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
						is_circle_up = true;
				} else {
					messageis_circle_up.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
					is_circle_up = false;
				}
				// The key must match the one read in onCreate exactly. Otherwise the saved value
				// would never be loaded again, and the switch would fall back to true on the next
				// visit.
				sp.edit().putBoolean("is_circle_up", is_circle_up).commit();
			}
		});
		//提醒设置  评论
		message_is_circle_comment.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!is_circle_comment) {
					message_is_circle_comment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
					is_circle_comment = true;
				} else {
					message_is_circle_comment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
					is_circle_comment = false;
				}
				// commit is synchronous, so the value is already stored when the user leaves the
				// screen.
				sp.edit().putBoolean("is_circle_comment", is_circle_comment).commit();
			}
		});
		//提醒设置  我邀请的加入
		message_is_invite_join.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!is_invite_join) {
					message_is_invite_join.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
					is_invite_join = true;
				} else {
					message_is_invite_join.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
					is_invite_join = false;
				}
				sp.edit().putBoolean("is_invite_join", is_invite_join).commit();
			}
		});
		//提醒设置  我邀请的评论
		message_is_invite_comment.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!is_invite_comment) {
					message_is_invite_comment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
					is_invite_comment = true;
				} else {
					message_is_invite_comment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
					is_invite_comment = false;
				}
				sp.edit().putBoolean("is_invite_comment", is_invite_comment).commit();
			}
		});
		//提醒设置  的加入
		message_is_sfcar_join.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!is_sfcar_join) {
					message_is_sfcar_join.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
					is_sfcar_join = true;
				} else {
					message_is_sfcar_join.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
					is_sfcar_join = false;
				}
				// The stored key is is_sfcar_join, matching the flag name rather than the view id
				// new_sfcar_join_is_open.
				sp.edit().putBoolean("is_sfcar_join", is_sfcar_join).commit();
			}
		});
		//提醒设置  的评论
		message_is_sfcar_comment.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!is_sfcar_comment) {
					message_is_sfcar_comment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
					is_sfcar_comment = true;
				} else {
					message_is_sfcar_comment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
					is_sfcar_comment = false;
				}
				sp.edit().putBoolean("is_sfcar_comment", is_sfcar_comment).commit();
			}
		});
		//提醒设置  粉丝通知
		message_is_fans_attention.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!is_fans_attention) {
					message_is_fans_attention.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
					is_fans_attention = true;
				} else {
					message_is_fans_attention.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
					is_fans_attention = false;
				}
				sp.edit().putBoolean("is_fans_attention", is_fans_attention).commit();
			}
		});
		//提醒设置   陌生人通知
		message_is_moshengren_msg.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Same flip-and-commit as above; it affects only is_moshengren_msg.
				if (!is_moshengren_msg) {
					message_is_moshengren_msg.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_open, 0);
					is_moshengren_msg = true;
				} else {
					message_is_moshengren_msg.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.slide_close, 0);
					is_moshengren_msg = false;
				}
				// Last of the eight saves. Any new switch needs its own field, its own getBoolean
				// in onCreate, its own check in initView and its own handler here.
				sp.edit().putBoolean("is_moshengren_msg", is_moshengren_msg).commit();
			}
		});
	}
	
}
