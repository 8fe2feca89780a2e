/*
 * Hosts two tab strips, each bound to its own ViewPager of child fragments, and a radio group that
 * switches which pair is visible; the friend pair starts visible and its four pages come from
 * listFriendFragment. onCreateView builds the views and adapters, then onActivityCreated fills the
 * fragment lists, wires the listeners and registers a broadcast receiver on the host activity.
 * Broadcasts toggle the no-network tip, switch the main activity's tab, pick a radio button and
 * page, and may refresh the first friend page. Between onResume and onPause the fragment is on
 * EventBus, where a server response decides whether a dot shows on the fourth friend tab.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.friendsCircle.friend.AttationDynamicFragment;
import com.lanvotia.sameway.activity.friendsCircle.friend.CityDynamicFragment;
import com.lanvotia.sameway.activity.friendsCircle.friend.DestinationDynamicFragment;
import com.lanvotia.sameway.activity.friendsCircle.friend.NewsDynamicFragment;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.plus.DynamicSendActivity;
import com.lanvotia.sameway.config.PlayTTConfig;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.BadgeView;
import com.lanvotia.sameway.view.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Fragment1 extends Fragment {
	/**
	 * Backs MyPagerAdapter; initData clears it and adds nothing, so the receiver checks isEmpty
	 * before reading index 0 and onActivityResult checks its size.
	 */
	private ArrayList<Fragment> listFragment = new ArrayList<Fragment>();
	/**
	 * Filled by initData in a fixed order, indices 0 to 3 matching frdTabTitles; index 0 is the
	 * NewsDynamicFragment that refreshNewsDynamicFragment refreshes.
	 */
	private ArrayList<Fragment> listFriendFragment = new ArrayList<Fragment>();
	private RefMsgReceiver refMsgReceiver;
	/**
	 * This action and the constants below are the broadcast actions that initReceiver adds to the
	 * receiver's filter.
	 */
	public static final String NETWORK_FRAGMEN_TREFMSGATION = "NETWORK_FRAGMEN_TREFMSGATION";
	private DisplayMetrics dm;
	private ViewPager pager;
	private ViewPager pager_fri;
	private PagerSlidingTabStrip tabs;
	private PagerSlidingTabStrip tabs_fri;
	View view;
	private LinearLayout noNetworkTip;
	private TextView messageSet;
	private TextView noNetworkSet;
	private String userId;
	private RadioGroup radio_group;
	ImageView leftMenu;
	public final static String INTENT_DYC_NEW = "INTENT_DYC_NEW";
	public final static String NETWORK_FRAGMEN_DESTINATION = "NETWORK_FRAGMEN_DESTINATION";
	public final static String NETWORK_FRAGMEN_DYNAMICSEND = "NETWORK_FRAGMEN_DYNAMICSEND";

	private TextView title_bar_menu_srarch;

	// 红点
	private BadgeView redBadge;
	/**
	 * Dot on the menu button; processBadgeView sets its visibility.
	 */
	BadgeView wzttView;
	/**
	 * Dot on the fourth friend tab, created lazily in onEventMainThread.
	 */
	BadgeView attationDot;
	private ImageView title_bar_menu_btn;
	private ImageButton tvDynamic;
	private MyPagerAdapter newPageAdapter;
	private FriendPagerAdapter friendPagerAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_find, container, false);
		initView(view);
		return view;
	}
	
	/**
	 * Reads the per-user PlayTTConfig, keeping the menu dot visible until isPlayTTClicked turns
	 * true; onResume calls this, so the dot updates each time the fragment comes back.
	 */
	private void processBadgeView(){
		//菜单按钮上的小红点
        PlayTTConfig pConfig =PlayTTConfig.getInstance(UserConfig.getInstance(getActivity())
                    .getUserId(), getActivity());
        if(pConfig.isPlayTTClicked()){
        	wzttView.setVisibility(View.GONE);
        }else	wzttView.setVisibility(View.VISIBLE);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cached once here; the login checks in the click listeners use this copy, while the
		// page-change listener reads the user id again.
		userId=UserConfig.getInstance(getActivity()).getUserId();
		// Lists are filled before the listeners and receiver exist, and the receiver is registered
		// only after initView, because onReceive touches the pagers, the radio group and
		// noNetworkTip.
		initData();
		initEvent();
		initReceiver();
		// Sets the initial state of the tip; later changes come from the
		// NETWORK_FRAGMEN_TREFMSGATION broadcast.
		if (Utils.getInstance().isNetworkAvailable(getActivity())) {
			noNetworkTip.setVisibility(View.GONE);
		} else {
			noNetworkTip.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		System.out.println("Fragment1 onStart");
	}
	
	/**
	 *方法描述：初始化控件
	 */
	private void initView(View view) {
		
		// View 的ID findbyID
		redBadge = new BadgeView(getActivity());
		radio_group=(RadioGroup) view.findViewById(R.id.radio_group_info);
		title_bar_menu_btn = (ImageView) view	.findViewById(R.id.title_bar_menu_btn);
		wzttView = new BadgeView(getActivity());
		// Attaches the dot to the menu button with zero margins.
		wzttView.setTargetView(title_bar_menu_btn);
		wzttView.setBadgeMargin(0, 0, 0, 0);
		tvDynamic = (ImageButton) view.findViewById(R.id.tv_dynamic);
		messageSet = (TextView) view.findViewById(R.id.tv_messageset);
		title_bar_menu_srarch = (TextView) view.findViewById(R.id.title_bar_menu_srarch);

		dm = getResources().getDisplayMetrics();
		pager = (ViewPager) view.findViewById(R.id.pager);
		pager_fri = (ViewPager) view.findViewById(R.id.pager_fri);
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabs_fri = (PagerSlidingTabStrip) view.findViewById(R.id.tabs_fri);
		// Both adapters use the child fragment manager, so their pages are nested inside this
		// fragment; getItem reads the lists lazily, so the lists must be filled before a pager
		// first asks for a page.
		newPageAdapter = new MyPagerAdapter(getChildFragmentManager());
		friendPagerAdapter = new FriendPagerAdapter(getChildFragmentManager());
		pager.setAdapter(newPageAdapter);
		// Margin between pages, in pixels.
		pager.setPageMargin(18);
		tabs.setViewPager(pager);
		
		pager_fri.setAdapter(friendPagerAdapter);
		pager_fri.setPageMargin(18);
		tabs_fri.setViewPager(pager_fri);
		// setTabsValue runs later and sets this back to true, so the friend strip ends up
		// expanded.
		tabs_fri.setShouldExpand(false);
		
		
		noNetworkTip = (LinearLayout) view.findViewById(R.id.no_network_tip);
		noNetworkSet = (TextView) view.findViewById(R.id.no_network_set);
		noNetworkSet.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Needs dm, assigned above, to convert dp and sp values into pixels.
		setTabsValue();
		// Starts on the friend pair, the same state that the radio_friend_info case produces.
		tabs.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		title_bar_menu_srarch.setVisibility(View.GONE);
		tabs_fri.setVisibility(View.VISIBLE);
		pager_fri.setVisibility(View.VISIBLE);
	}

	/**
	 *方法描述：数据加载
	 */

	private void initData() {
		Fragment fragment1 = null;
		// Both lists are cleared first, so running this again rebuilds the friend pages instead of
		// appending a second set.
		listFragment.clear();
		listFriendFragment.clear();
		fragment1 = new NewsDynamicFragment();
		listFriendFragment.add(fragment1);
		fragment1 = new DestinationDynamicFragment();
		listFriendFragment.add(fragment1);
		fragment1 = new CityDynamicFragment();
		listFriendFragment.add(fragment1);
		fragment1 = new AttationDynamicFragment();
		listFriendFragment.add(fragment1);
	}

	/**
	 *方法描述：监听事件
	 */

	private void initEvent() {
		// The search click is a no-op.
		title_bar_menu_srarch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		messageSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Without a user id, opens the login screen, shows a toast and finishes the host
				// activity.
				if (TextUtils.isEmpty(userId)) {
					startActivity((new Intent(getActivity(),LoginActivity.class)));
					Utils.getInstance().showTextToast("您还未登录，请登录!", getActivity());
					getActivity().finish();
				} else {
					Intent it = new Intent();
					// Targets the settings screen by package and class name strings, not by a
					// class reference.
					ComponentName comp = new ComponentName(
							"com.lanvotia.sameway", 
							"com.lanvotia.sameway.find.MessageSetActivity");
					it.setComponent(comp);
					startActivity(it);
				}
			}
		});
		
		tvDynamic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same login gate as above; a logged-in user goes to the post-sending screen.
				if (TextUtils.isEmpty(userId)) {
					startActivity((new Intent(getActivity(),LoginActivity.class)));
					Utils.getInstance().showTextToast("您还未登录，请登录!", getActivity());
					getActivity().finish();
				} else {
					startActivity(new Intent(getActivity(), DynamicSendActivity.class));
				}
			}
		});
		
		noNetworkSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intentWifiSetting(getActivity());
			}
		});
		//滑动的是否出现登陆提醒
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if(position==1||position==2){
				String userId=UserConfig.getInstance(getActivity()).getUserId();
				if(TextUtils.isEmpty(userId)){
					startActivity(new Intent(getActivity(),LoginActivity.class));
					Utils.getInstance().showTextToast("您还未登录，请登录!", getActivity());
					getActivity().finish();
				}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Shows one pair of strip and pager and hides the other; ids not matched here
				// change no visibility.
				switch (checkedId) {
				case R.id.radio_new_info:
					tabs_fri.setVisibility(View.GONE);
					pager_fri.setVisibility(View.GONE);
					tabs.setVisibility(View.VISIBLE);
					pager.setVisibility(View.VISIBLE);
					title_bar_menu_srarch.setVisibility(View.VISIBLE);
					break;
				case R.id.radio_friend_info:
					tabs.setVisibility(View.GONE);
					pager.setVisibility(View.GONE);
					title_bar_menu_srarch.setVisibility(View.GONE);
					tabs_fri.setVisibility(View.VISIBLE);
					pager_fri.setVisibility(View.VISIBLE);
					break;
				}
				// Runs for every checked change: if the GPS flag in UserConfig is off, posts the
				// string event "OpenGps" on EventBus.
				if(!UserConfig.getInstance(getActivity()).isIsOpenGps())
				EventBus.getDefault().post("OpenGps");
			}
		});
	}
	
	/**
	 * 方法描述：打开系统设置界面
	 * 
	 * @param context
	 *            上下文
	 */

	public void intentWifiSetting(Context context) {
		// SDK_INT above 10 means API 11 or later, which opens the general settings screen; API 10
		// and below opens the wireless settings.
		if (android.os.Build.VERSION.SDK_INT > 10) {
			context.startActivity(new Intent(Settings.ACTION_SETTINGS));
		} else {
			context.startActivity(new Intent(
					Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	/**
	 * 方法描述：设置标题栏数据
	 */
	@SuppressWarnings("deprecation")
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColorResource(R.color.transparent);
		// 设置分割线的上下的间距
		tabs.setDividerPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab底部线的颜色
		tabs.setUnderlineColorResource(R.color.actionbarline);
		// 设置Tab指示器的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColorResource(R.color.main_left_text_checked);
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColorResource(R.color.main_left_text_checked);
		// Passes 16 unconverted, while setTextSize above gets the sp-scaled pixel value, for
		// example 32 at scaledDensity 2.0.
		tabs.setSelectedTextSize(16);
		
		// Same styling for the friend strip.
		tabs_fri.setShouldExpand(true);
		tabs_fri.setDividerColorResource(R.color.transparent);
		tabs_fri.setDividerPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
		tabs_fri.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs_fri.setUnderlineColorResource(R.color.actionbarline);
		tabs_fri.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabs_fri.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs_fri.setIndicatorColorResource(R.color.main_left_text_checked);
		tabs_fri.setSelectedTextColorResource(R.color.main_left_text_checked);
		tabs_fri.setSelectedTextSize(16);
	}

	/**
	 * Titles for MyPagerAdapter; its page count comes from this array's length.
	 */
	private final String[] titles = { "目的地", "同城","途经地" };
	public class MyPagerAdapter extends FragmentPagerAdapter {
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
	
	
	/**
	 * Four friend tab titles; their order must match the order of the fragments in
	 * listFriendFragment.
	 */
	private final String[] frdTabTitles= {"最新","目的地","同城","关注"};
	public class FriendPagerAdapter extends FragmentPagerAdapter {

		public FriendPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return frdTabTitles[position];
		}

		@Override
		public int getCount() {
			return frdTabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			return listFriendFragment.get(position);
		}

	}
	//将结果转给当前页的fragment
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result only to the current page of the non-friend pager, and only when that
		// index exists in listFragment; with an empty list nothing is forwarded.
		if (pager.getCurrentItem() < listFragment.size()) {
			listFragment.get(pager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 内部类来响应广播
	 * 
	 */
	class RefMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-checks connectivity on each network broadcast and shows or hides the tip.
			if (NETWORK_FRAGMEN_TREFMSGATION.equals(intent.getAction())) {
				if (Utils.getInstance().isNetworkAvailable(getActivity())) {
					noNetworkTip.setVisibility(View.GONE);
				} else {
					noNetworkTip.setVisibility(View.VISIBLE);
				}

			} else if (INTENT_DYC_NEW.equals(intent.getAction())) {
				// Selects this tab through the static MainActivity reference, then checks the
				// second radio button, which fires onCheckedChanged to show the friend pair, and
				// moves to its first page.
				MainActivity.mainActiviy.radioTutong.setSelected(true);
				MainActivity.mainActiviy.switchTab(MainActivity.EnumTabType.Type_TuTong);
				((RadioButton) radio_group.getChildAt(1)).setChecked(true);
				pager_fri.setCurrentItem(0);
			} else if (NETWORK_FRAGMEN_DESTINATION.equals(intent.getAction())) {
				MainActivity.mainActiviy.radioTutong.setSelected(true);
				MainActivity.mainActiviy.switchTab(MainActivity.EnumTabType.Type_TuTong);
				((RadioButton) radio_group.getChildAt(0)).setChecked(true);
				pager.setCurrentItem(0);
			} else if (NETWORK_FRAGMEN_DYNAMICSEND.equals(intent.getAction())) {
				boolean isRef=false;
				// With no bowsePower extra or any value other than "2", isRef turns true only when
				// the friend pager is on page 2 or 3. The fragment checked is listFragment's first
				// item, or null when that list is empty, and then instanceof is false and nothing
				// refreshes.
				if (!intent.hasExtra("bowsePower") || !"2".equals(intent.getStringExtra("bowsePower"))) {
					if (pager_fri.getCurrentItem() != 0
							&&pager_fri.getCurrentItem() != 1) {
						isRef=true;
					}
					((RadioButton) radio_group.getChildAt(1)).setChecked(true);
					pager_fri.setCurrentItem(0);
					refreshNewsDynamicFragment(isRef,listFragment.isEmpty() ? null : listFragment.get(0));
				} else {
					// For bowsePower "2", any friend page other than 0 sets isRef, and
					// listFriendFragment's first item is passed. For example, on page 2 isRef is
					// true and RefDynamic runs.
					if (pager_fri.getCurrentItem() != 0) {
						isRef=true;
					}
					((RadioButton) radio_group.getChildAt(1)).setChecked(true);
					pager_fri.setCurrentItem(0);
					refreshNewsDynamicFragment(isRef,listFriendFragment.get(0));
				}
			}else if("NETWORK_FRAGMEN_STATE".equals(intent.getAction())){
				boolean isRef=false;
				// stateType 2 or 3 uses the same rule as bowsePower "2" to set isRef, but passes
				// listFragment's first item; any other or missing stateType uses the page 2 or 3
				// rule with listFriendFragment's first item.
				if(intent.hasExtra("stateType")
						&&(intent.getIntExtra("stateType", 0) == 2||intent.getIntExtra("stateType", 0) == 3)){
					if (pager_fri.getCurrentItem() != 0) {
						isRef=true;
					}
					((RadioButton) radio_group.getChildAt(1)).setChecked(true);
					pager_fri.setCurrentItem(0);
					refreshNewsDynamicFragment(isRef,listFragment.isEmpty() ? null : listFragment.get(0));
				} else{
					if (pager_fri.getCurrentItem() != 0
							&&pager_fri.getCurrentItem() != 1) {
						isRef=true;
					}
					((RadioButton) radio_group.getChildAt(1)).setChecked(true);
					pager_fri.setCurrentItem(0);
					refreshNewsDynamicFragment(isRef,listFriendFragment.get(0));
				}
			}
		}
		/**
		 * The type check is on the argument, but the refresh always goes to listFriendFragment's
		 * first item.
		 */
		public void refreshNewsDynamicFragment(boolean isRef,Fragment fragment){
			if(isRef&&(fragment instanceof NewsDynamicFragment)){
				((NewsDynamicFragment)listFriendFragment.get(0)).RefDynamic();
			}			
		}
	}

	/**
	 * Registered on the host activity with five actions; onDestroy unregisters it.
	 */
	private void initReceiver() {
		refMsgReceiver = new RefMsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(NETWORK_FRAGMEN_TREFMSGATION);
		filter.addAction(NETWORK_FRAGMEN_DESTINATION);
		filter.addAction(NETWORK_FRAGMEN_DYNAMICSEND);
		filter.addAction(INTENT_DYC_NEW);
		filter.addAction("NETWORK_FRAGMEN_STATE");
		getActivity().registerReceiver(refMsgReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a fragment whose onActivityCreated never ran, since no receiver
		// was registered then.
		if (null != refMsgReceiver) {
			getActivity().unregisterReceiver(refMsgReceiver);
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause for page-time analytics.
        MobclickAgent.onPageStart("FriendCircle");
        String destination = UserConfig.getInstance(getActivity()).getTargetArea();
        if (!TextUtils.isEmpty(destination)) {
            redBadge.setVisibility(View.GONE);
        }
        processBadgeView();
        // Registered in onResume and unregistered in onPause, so onEventMainThread receives events
        // only while the fragment is resumed; EventBus finds it by its onEvent method-name
        // convention.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FriendCircle");
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Pages that implement this interface take part in scrollTop.
     */
    public interface FragmentScrollTop {
    	void scrollTop();
    }

    public enum ImageTextType {
    	imageTextNew, imageTextFriend, junNan, meinv, label
    }
    
    /**
     * Checks each pager on its own and scrolls the current page of whichever is visible, if that
     * page implements FragmentScrollTop.
     */
    public void scrollTop() {
    	if (pager.getVisibility() == View.VISIBLE) {
    		Fragment f = newPageAdapter.getItem(pager.getCurrentItem());
    		if (f instanceof FragmentScrollTop) {
    			((FragmentScrollTop)f).scrollTop();
    		}
    	}
    	if (pager_fri.getVisibility() == View.VISIBLE) {
    		Fragment f = friendPagerAdapter.getItem(pager_fri.getCurrentItem());
    		if (f instanceof FragmentScrollTop) {
    			((FragmentScrollTop)f).scrollTop();
    		}
    	}
    }
    
    public void onEventMainThread(HttpResp<Map<String, Integer>> resp) {
    	// Unboxes the friendNewId entry of the result map; a missing key throws a
    	// NullPointerException here.
    	int friendNewId = resp.getResult().get("friendNewId");
    	List<DynamicInfoDB> data=AttationDynamicFragment.getCacheDynamicInfo();
    	// Hides the dot when the newest cached item's id is at least the server's id. For example,
    	// cached 120 against 118 hides it, while cached 110 against 118, or an empty cache, falls
    	// through and shows it.
    	if(data.size()>0&&data.size()>0&&data.get(0).getId()>=friendNewId){
    		if (attationDot!=null) {
    			attationDot.setVisibility(View.GONE);
			}
    		return;
    	}
		// Created on first need, then attached to the fourth friend tab, index 3, which is titled
		// 关注.
		if (attationDot==null) {
			attationDot = new BadgeView(getActivity());
		}
		attationDot.setVisibility(View.VISIBLE);
		attationDot.setTargetView(tabs_fri.getTabAtIndex(3));
    }
}
