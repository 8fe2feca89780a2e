/*
 * Profile host screen. onCreate places a FootFragment built from the friendId extra into
 * R.id.root, then restyles the title bar with transparent backgrounds and a white back arrow. The
 * "更多" button opens InfoActivity when the id matches the logged-in user and UserInfoActivity
 * otherwise. setTitleBarTextColor lets other code recolor the bar text and swap the back icon.
 */
package com.lanvotia.sameway.activity.mine.myhomepage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.updateinfo.InfoActivity;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

	String userid;
	TextView next, back, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_frame_layout);
		userid = getIntent().getStringExtra("friendId");

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.root, FootFragment.newInstance(userid)).commit();

		next = (TextView) findViewById(R.id.title_next);

		// For the id "1" the button is hidden, so no click ever reaches the title_next case; every
		// other id gets the "更多" label and this listener.
		if ("1".equals(userid)) {
			next.setVisibility(View.GONE);
		} else {
            next.setText("更多");
			next.setOnClickListener(this);
			next.setBackgroundColor(Color.TRANSPARENT);
		}

		title = (TextView) findViewById(R.id.title_text);
		title.setText("个人主页");
		((View) title.getParent()).setBackgroundColor(Color.TRANSPARENT);

		back = (TextView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_white, 0,
				0, 0);
		back.setBackgroundColor(Color.TRANSPARENT);

		findViewById(R.id.title_divider).setVisibility(View.GONE);
	}

	public void setTitleBarTextColor(int color) {
		next.setTextColor(color);
		back.setTextColor(color);
		title.setTextColor(color);
		// -1 is the int value of Color.WHITE (0xFFFFFFFF), which selects back_white; any other
		// color selects back.
		back.setCompoundDrawablesWithIntrinsicBounds(-1 == color ? R.drawable.back_white
				: R.drawable.back, 0, 0, 0);
	}

	@Override
	public StatusBarStyle getStatusBarStyle() {
		return StatusBarStyle.STATUS_BAR_STYLE_TRANSPARENT;
	}

	@Override
	public boolean hasActionBar() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.title_next:
            // Compares the viewed id with the logged-in user's id: your own profile opens
            // InfoActivity and anyone else's opens UserInfoActivity. Both receive the original
            // friendId extra.
            if (userid.equals(UserConfig.getInstance(this).getUserId())) {
                startActivity(new Intent(this, InfoActivity.class).putExtra("friendId", getIntent().getStringExtra("friendId")));
            } else {
                startActivity(new Intent(this, UserInfoActivity.class).putExtra("friendId", getIntent().getStringExtra("friendId")));
            }

			break;
		default:
			break;
		}
	}
}
