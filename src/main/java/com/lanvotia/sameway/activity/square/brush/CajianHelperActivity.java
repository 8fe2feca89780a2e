/*
 * Walks the user through a fixed sequence of overlay images: iv_hi, then iv_close, then
 * iv_user_info, then iv_detail. Tapping the current image, or the root background, hides that step
 * and shows the next one. The screen finishes after the last step, or at once when skip is tapped.
 */
package com.lanvotia.sameway.activity.square.brush;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;

public class CajianHelperActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cajian_helper);
	}

	@Override
	public void onClick(View v) {
		// A tapped step image hides itself here, and its case below then reveals the next image;
		// the root is left visible.
		if (!(v instanceof RelativeLayout)) {
			v.setVisibility(View.GONE);
		}
		switch (v.getId()) {
		case R.id.root:
			// The checks run in step order, so the earliest visible image decides which step comes
			// next. When none of the first three is visible, only iv_detail is left and the screen
			// closes.
			if (isViewVisiable(R.id.iv_hi)) {
				showView(R.id.iv_hi, R.id.iv_close);
			} else if (isViewVisiable(R.id.iv_close)) {
				showView(R.id.iv_close, R.id.iv_user_info);
			} else if (isViewVisiable(R.id.iv_user_info)) {
				showView(R.id.iv_user_info, R.id.iv_detail);
			} else {
				finish();
			}
			break;
		case R.id.iv_hi:
			findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
			break;
		case R.id.iv_detail:
			finish();
			break;
		case R.id.iv_user_info:
			findViewById(R.id.iv_detail).setVisibility(View.VISIBLE);
			break;
		case R.id.iv_close:
			findViewById(R.id.iv_user_info).setVisibility(View.VISIBLE);
			break;
		case R.id.skip:
			finish();
			break;
		}
	}

	@Override
	public boolean hasActionBar() {
		return false;
	}

	void showView(int hideId, int showId) {
		findViewById(hideId).setVisibility(View.GONE);
		findViewById(showId).setVisibility(View.VISIBLE);
	}

	/**
	 * A view that cannot be found counts as visible.
	 */
	boolean isViewVisiable(int viewId) {
		View view = findViewById(viewId);
		return view == null || view.getVisibility() == View.VISIBLE || view.getVisibility() == View.VISIBLE;
	}
}
