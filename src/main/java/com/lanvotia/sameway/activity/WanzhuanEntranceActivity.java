/*
 * Entry screen with nine guide tiles; each opens a WanzhuanWebViewActivity on a page built from a
 * fixed base address plus an entry of Constants.wzttUrl. onCreate sets the title, turns the title
 * bar's right button into a feedback link, wires every click in initEvent, and then marks the
 * entry as clicked through PlayTTConfig. initView and initData are empty, so all behaviour lives
 * in initEvent.
 */
package com.lanvotia.sameway.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.setting.FeedBackActivity;
import com.lanvotia.sameway.config.PlayTTConfig;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.Constants;

public class WanzhuanEntranceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wanzhuan_entrance);
		setTitleText("玩转途同");
		titleNext.setText("意见反馈");
		titleNext.setVisibility(View.VISIBLE);
		initView();
		initData();
		initEvent();
		//消除玩转途同点击标识
		PlayTTConfig pConfig = PlayTTConfig.getInstance(UserConfig.getInstance(WanzhuanEntranceActivity.this).getUserId(), WanzhuanEntranceActivity.this);
		pConfig.setPlayTTClicked();
		
	}

	private void initView() {
		
	}

	private void initData() {

	}

	private void initEvent() {
		// The right title button, labelled for feedback in onCreate, opens FeedBackActivity.
		titleNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(WanzhuanEntranceActivity.this,
						FeedBackActivity.class));
			}
		});
		// Tiles wanzhuan1 to wanzhuan9 map to indices 0 to 8 of Constants.wzttUrl, so that array
		// needs at least nine entries or the tap throws ArrayIndexOutOfBoundsException. Only the
		// url extra is sent, so the web screen falls back to its default share text and a null
		// share link.
		findViewById(R.id.wanzhuan1).setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WanzhuanEntranceActivity.this,
						WanzhuanWebViewActivity.class);
				// Index 0 here. For example, tapping wanzhuan4 below reads wzttUrl[3] and appends
				// it to the same base.
				intent.putExtra("url", "http://admin.travel-app.example:5009/tutong/" + Constants.wzttUrl[0]);
				startActivity(intent);
			}
		}));
		findViewById(R.id.wanzhuan2).setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WanzhuanEntranceActivity.this,
						WanzhuanWebViewActivity.class);
				intent.putExtra("url", "http://admin.travel-app.example:5009/tutong/" + Constants.wzttUrl[1]);
				startActivity(intent);
			}
		}));
		findViewById(R.id.wanzhuan3).setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WanzhuanEntranceActivity.this,
						WanzhuanWebViewActivity.class);
				intent.putExtra("url", "http://admin.travel-app.example:5009/tutong/" + Constants.wzttUrl[2]);
				startActivity(intent);
			}
		}));
		findViewById(R.id.wanzhuan4).setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WanzhuanEntranceActivity.this,
						WanzhuanWebViewActivity.class);
				intent.putExtra("url", "http://admin.travel-app.example:5009/tutong/" + Constants.wzttUrl[3]);
				startActivity(intent);
			}
		}));
		findViewById(R.id.wanzhuan5).setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WanzhuanEntranceActivity.this,
						WanzhuanWebViewActivity.class);
				intent.putExtra("url", "http://admin.travel-app.example:5009/tutong/" + Constants.wzttUrl[4]);
				startActivity(intent);
			}
		}));
		findViewById(R.id.wanzhuan6).setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WanzhuanEntranceActivity.this,
						WanzhuanWebViewActivity.class);
				intent.putExtra("url", "http://admin.travel-app.example:5009/tutong/" + Constants.wzttUrl[5]);
				startActivity(intent);
			}
		}));
		findViewById(R.id.wanzhuan7).setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WanzhuanEntranceActivity.this,
						WanzhuanWebViewActivity.class);
				intent.putExtra("url", "http://admin.travel-app.example:5009/tutong/" + Constants.wzttUrl[6]);
				startActivity(intent);
			}
		}));
		findViewById(R.id.wanzhuan8).setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WanzhuanEntranceActivity.this,
						WanzhuanWebViewActivity.class);
				intent.putExtra("url", "http://admin.travel-app.example:5009/tutong/" + Constants.wzttUrl[7]);
				startActivity(intent);
			}
		}));
		findViewById(R.id.wanzhuan9).setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WanzhuanEntranceActivity.this,
						WanzhuanWebViewActivity.class);
				intent.putExtra("url", "http://admin.travel-app.example:5009/tutong/" + Constants.wzttUrl[8]);
				// Last tile, index 8, the highest index this screen reads.
				startActivity(intent);
			}
		}));
	}
}
