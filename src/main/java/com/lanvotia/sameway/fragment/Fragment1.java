/*
 * Builds the discovery screen as a three-page ViewPager with a PagerSlidingTabStrip, plus a
 * no-network tip that can be dismissed through a link to the system settings. onCreateView
 * inflates the layout and wires the pager to MyPagerAdapter. onActivityCreated then reads the user
 * id, fills listFragment, attaches the listeners and registers RefMsgReceiver, in that order. The
 * adapter reads listFragment by position, so the list must hold all three pages in title order.
 * Message settings, posting, and the pages at positions 1 and 2 send a user who is not logged in
 * to LoginActivity and finish the host activity.
 */
package com.lanvotia.sameway.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.DynamicSendActivity;
import com.lanvotia.sameway.activity.LoginActivity;
import com.lanvotia.sameway.find.DestinationFragment;
import com.lanvotia.sameway.find.DynamicFragment;
import com.lanvotia.sameway.find.NewFragment;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.Utils;

import java.util.ArrayList;

/**
 * 发现界面
 */
public class Fragment1 extends Fragment {

	private TextView messageSet;
	private DisplayMetrics dm;
	private ImageButton tvDynamic;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	/**
	 * The page fragments that MyPagerAdapter.getItem returns by index; index i must line up with
	 * titles[i].
	 */
	private ArrayList<Fragment> listFragment = new ArrayList<Fragment>();
	private LinearLayout noNetworkTip;
	private TextView noNetworkSet,next;
	/**
	 * userId is read once in onActivityCreated; the two click listeners use this snapshot, while
	 * onPageSelected reads a fresh value.
	 */
	private String userId;
	/**
	 * A broadcast with this action makes RefMsgReceiver check the network again and show or hide
	 * noNetworkTip.
	 */
	public static final String NETWORK_FRAGMEN_TREFMSGATION = "NETWORK_FRAGMEN_TREFMSGATION"; 
	private RefMsgReceiver refMsgReceiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read before initEvent so that the click listeners see the value.
		userId = UserConfig.getInstance(getActivity()).getUserId();
		initData();
		initEvent();
		initReceiver();
		// Sets the tip's starting visibility; after this, only RefMsgReceiver changes it.
		if (Utils.getInstance().isNetworkAvailable(getActivity())) {
			noNetworkTip.setVisibility(View.GONE);
		} else {
			noNetworkTip.setVisibility(View.VISIBLE);
		}
	}

	private void initView(View view) {
		tvDynamic = (ImageButton) view.findViewById(R.id.tv_dynamic);
		messageSet = (TextView) view.findViewById(R.id.tv_messageset);
		// dm is needed by setTabsValue to turn dp and sp sizes into pixels, so it must be set
		// before that call.
		dm = getResources().getDisplayMetrics();
		pager = (ViewPager) view.findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		// getItem reads listFragment only when the pager asks for a page, so the list filled later
		// in initData is what the pages come from.
		pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		// setPageMargin takes raw pixels, so this gap is 18 px on every screen density.
		pager.setPageMargin(18);
		tabs.setViewPager(pager);
		noNetworkTip = (LinearLayout) view.findViewById(R.id.no_network_tip);
		noNetworkSet = (TextView) view.findViewById(R.id.no_network_set);
		// setFlags replaces the paint's whole flag set with just the underline flag.
		noNetworkSet.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线 
		setTabsValue();
	}

	private void initData() {
		// Cleared first so a repeated onActivityCreated still leaves exactly three pages. The
		// order must match MyPagerAdapter.titles: 0 NewFragment, 1 DestinationFragment, 2
		// DynamicFragment.
		// Pages the child fragment manager already holds are reused so the list matches the pager.
		listFragment.clear();
		// Uses pager.getId(), so initView must have run first.
		Fragment page0 = getChildFragmentManager().findFragmentByTag(pageTag(0));
		Fragment page1 = getChildFragmentManager().findFragmentByTag(pageTag(1));
		Fragment page2 = getChildFragmentManager().findFragmentByTag(pageTag(2));
		listFragment.add(page0 != null ? page0 : new NewFragment());
		listFragment.add(page1 != null ? page1 : new DestinationFragment());
		listFragment.add(page2 != null ? page2 : new DynamicFragment());
	} 

	private String pageTag(int position) {
		// Builds the same tag FragmentPagerAdapter gives the pages it adds, for example
		// "android:switcher:<pager id>:1", so restored pages can be found by tag.
		return "android:switcher:" + pager.getId() + ":" + position;
	}
	
	private void initEvent() {
		messageSet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A missing id opens the login screen, shows a toast and finishes the host
				// activity, so the user leaves this screen.
				if (TextUtils.isEmpty(userId)) {
					startActivity(new Intent(getActivity(),LoginActivity.class));
					Utils.getInstance().showTextToast("您还未登陆，请登录!", getActivity());
					getActivity().finish();
				}else{	
					 Intent it= new Intent(); 
					 // The message settings activity is started by explicit package and class name
					 // instead of a class reference.
					 ComponentName comp = new ComponentName("com.lanvotia.sameway", "com.lanvotia.sameway.find.MessageSetActivity"); 
					 it.setComponent(comp); 
					 startActivity(it);
				}

			}
		});
		tvDynamic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(userId)) {
					startActivity(new Intent(getActivity(),LoginActivity.class));
					Utils.getInstance().showTextToast("您还未登陆，请登录!", getActivity());
					getActivity().finish();
				}else{
					startActivity(new Intent(getActivity(),DynamicSendActivity.class));
				}
			}
		});
		noNetworkSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intentWifiSetting(getActivity());
			}
		});
		// The listener is set on the tab strip, which passes on the pager's page events.
		tabs.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {
 

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int positon) {
				// Only the destination page (1) and the dynamic page (2) need a login; the newest
				// page (0) is open to everyone.
				if (positon == 1||positon == 2) {
					// This local shadows the field, so a login made after the screen was created
					// is still seen here.
					String userId = UserConfig.getInstance(getActivity())
							.getUserId();
					if (TextUtils.isEmpty(userId)) {
						startActivity(new Intent(getActivity(),
								LoginActivity.class));
						Utils.getInstance()
								.showTextToast("您还未登陆，请登录!", getActivity());
						getActivity().finish();
					}
				}
			}

		});
	}


	
	public void intentWifiSetting(final Context context){
		// API 11 and above opens the main Settings screen; API 10 and below opens the wireless
		// settings.
		if (Build.VERSION.SDK_INT > 10) {
			context.startActivity(new Intent(Settings.ACTION_SETTINGS));
		}
		else
		{
			context.startActivity(new Intent( Settings.ACTION_WIRELESS_SETTINGS));
		}
	}
	
	/**
	 * tab配置
	 * 
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab分割线的颜色
		tabs.setDividerColorResource(R.color.actionbarline);
		// 设置Tab分割线的上下填充
		tabs.setDividerPadding((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 14, dm));
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab底部线的颜色
		tabs.setUnderlineColorResource(R.color.actionbarline);
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#1388e5"));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#1e88e5"));
		// 设置选中Tab文字的大小
		tabs.setSelectedTextSize(18);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the visible page; getCurrentItem is 0 to 2, the same indices as
		// listFragment.
		listFragment.get(pager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
 
	}
	
	private void initReceiver() { 
		// Registered on the activity's context, so it stays registered until onDestroy unregisters
		// it.
		refMsgReceiver = new RefMsgReceiver();
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction(NETWORK_FRAGMEN_TREFMSGATION);
        getActivity().registerReceiver(refMsgReceiver, intentFilter);
     } 
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check skips unregistering when the fragment is destroyed before initReceiver
		// ran.
		if( refMsgReceiver != null ) getActivity().unregisterReceiver( refMsgReceiver); 
	}
	
	
	class RefMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Other actions are ignored even though only this action is in the filter.
			if (NETWORK_FRAGMEN_TREFMSGATION.equals(intent.getAction())) {
				if (Utils.getInstance().isNetworkAvailable(getActivity())) {
					noNetworkTip.setVisibility(View.GONE);
				} else {
					noNetworkTip.setVisibility(View.VISIBLE);
				}
			}
 
		}

	}
	
	
	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The length of this array (three) gives the page count, and its order fixes which
		 * fragment in listFragment each tab shows.
		 */
		private final String[] titles = { "最新", "目的地", "动态" };
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			return listFragment.get(position);
		}
	}

}
