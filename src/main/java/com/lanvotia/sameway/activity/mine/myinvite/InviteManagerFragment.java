/*
 * Hosts two switchable fragment tabs under a radio group, and shows them only to a logged-in user.
 * Fragments are created lazily on first selection and tagged with the tab's enum name. After that
 * they are hidden and shown rather than replaced, so each keeps its state. onStop and onResume
 * share the static SameWayApplication.isActive flag to run a login check after the app returns
 * from the background.
 */
package com.lanvotia.sameway.activity.mine.myinvite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.Utils;

import java.util.HashMap;

public class InviteManagerFragment extends BaseActivity {

	private enum EnumTabType {
		TabPublic, 
		TabTake
	}

	private Fragment  mFragmentCurrent;
	private HashMap<EnumTabType, Class<? extends Fragment>>  mFragmentTabMap;
	private RadioGroup  radioGroup;
	private TextView  back_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_invitemanager);
		// initFragment must run before any switchTab call, because switchTab reads the
		// tab-to-class map.
		initFragment();
		initView();
		initEvent();
		String token = UserConfig.getInstance(this).getUserId();
		// With no user id, it opens the login screen, shows a toast and finishes, and no tab is
		// ever added.
		if (TextUtils.isEmpty(token)) {
			startActivity(new Intent(InviteManagerFragment.this, LoginActivity.class));
			Utils.getInstance().showTextToast("您还未登录，请登录!", this);
			finish();
		} else{
			switchTab(EnumTabType.TabPublic);
		}

	}

	private void initFragment() {
		mFragmentTabMap = new HashMap<>();
		mFragmentTabMap.put(EnumTabType.TabPublic, PublicFragment.class);
		mFragmentTabMap.put(EnumTabType.TabTake, TakeFragment.class);
	}

	private void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.radio_group_info);
		back_button = (TextView) findViewById(R.id.back_button);
	}

	private void initEvent() {
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_conversion:
					switchTab(EnumTabType.TabPublic);
					break;
				case R.id.radio_friend:
					switchTab(EnumTabType.TabTake);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public boolean hasActionBar() {
		return false;
	}

	/**
	 * Hides the current fragment, then looks for this tab's fragment by its enum name tag, such as
	 * "TabPublic". On the first selection it creates the fragment from its class and adds it under
	 * that tag. Later it only shows it again.
	 */
	public void switchTab(EnumTabType eTabType) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mFragmentCurrent != null) {
			ft.hide(mFragmentCurrent);
		}
		Fragment mFragment = getSupportFragmentManager().findFragmentByTag(eTabType.toString());
		if (mFragment == null) {
			try {
				// Reflection needs a public no-argument constructor; if creation fails, the
				// exception is only printed.
				mFragment = mFragmentTabMap.get(eTabType).newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			ft.add(R.id.fragment_content_friend, mFragment, eTabType.toString());
		} else {
			ft.show(mFragment);
		}
		mFragmentCurrent = mFragment;
		// Committing with state loss allowed does not throw if the activity's state has already
		// been saved.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The flag is cleared only when the whole app has gone to the background, not when moving
		// to another of its screens.
		if (Utils.isBackground(getApplicationContext())) {
			SameWayApplication.isActive = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first screen that resumes after a background period sets the flag back and runs the
		// login check once.
		if (!SameWayApplication.isActive) {
			SameWayApplication.isActive = true;
			BaseActivity.systemCheckLogin();
		}
	}

}
