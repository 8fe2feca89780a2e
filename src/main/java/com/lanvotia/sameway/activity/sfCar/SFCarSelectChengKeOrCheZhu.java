/*
 * Opening screen for publishing a ride-share trip, where the user picks the driver side or the
 * passenger side. Both buttons first check UserConfig for a bound phone number. Without one, they
 * show the bind-phone dialog. Otherwise they start SFCarSendActivity with string extra "type": "1"
 * from the CheZhu button and "2" from the ChengKe button. The screen has no action bar and a
 * transparent status bar.
 */
package com.lanvotia.sameway.activity.sfCar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.Utils;

/**
 * 顺风车选择车主 还是乘客
 *
 */
public class SFCarSelectChengKeOrCheZhu extends BaseActivity {
	private ImageView base_layout;
	private Button sfCar_CheZhu;
	private Button sfCar_ChengKe;
	private TextView sfCar_title_back;
	/**
	 * onCreate sets this to the newest instance, and nothing shown here clears it, so it can still
	 * point to a finished activity.
	 */
	public static SFCarSelectChengKeOrCheZhu sfCarSelectSend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sfcar_sendpinche);
		sfCarSelectSend = this;
		sfCar_CheZhu = (Button) findViewById(R.id.sfCar_CheZhu);
		sfCar_ChengKe = (Button) findViewById(R.id.sfCar_ChengKe);
		base_layout  = (ImageView) findViewById(R.id.sf_base_layout);
		sfCar_title_back = (TextView) findViewById(R.id.sfCar_title_back);
		// The full-screen background is decoded through Utils.readBitmap instead of being set in
		// the layout.
		base_layout.setImageBitmap(Utils.readBitmap(SFCarSelectChengKeOrCheZhu.this, R.drawable.pic_pinche));
		sfCar_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sfCar_CheZhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing or empty phone number blocks publishing, and the user stays on this
				// screen.
				if (TextUtils.isEmpty(UserConfig.getInstance(SFCarSelectChengKeOrCheZhu.this).getUserPhone())) {
					Utils.showIsBindPhoneDialog(SFCarSelectChengKeOrCheZhu.this);
				} else {
					Intent intent = new Intent(SFCarSelectChengKeOrCheZhu.this,SFCarSendActivity.class);
					// The next screen receives the chosen side only through this extra.
					intent.putExtra("type","1");
					startActivity(intent);
				}

			}
		});
		sfCar_ChengKe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
							if (TextUtils.isEmpty(UserConfig.getInstance(SFCarSelectChengKeOrCheZhu.this).getUserPhone())) {
								Utils.showIsBindPhoneDialog(SFCarSelectChengKeOrCheZhu.this);
								return;
							}else{
								Intent intent = new Intent(SFCarSelectChengKeOrCheZhu.this,SFCarSendActivity.class);
								intent.putExtra("type", "2");
								startActivity(intent);
							}
						}
		});

	}

	@Override
	public boolean hasActionBar() {
		// The layout provides its own back label, sfCar_title_back, because the base action bar is
		// turned off.
		return false;
	}

	@Override
	public StatusBarStyle getStatusBarStyle() {
		return StatusBarStyle.STATUS_BAR_STYLE_TRANSPARENT;
	}
}
