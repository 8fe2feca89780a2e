/*
 * Shows one of two child fragments, conversations or friends, inside a single container, chosen
 * through a RadioGroup, plus a button that opens AddFriendActivity. switchTab hides the page
 * currently shown, then shows the fragment for the new tab. It finds that fragment by the enum
 * constant's name as its tag, or creates it by reflection from mFragmentTabMap and adds it on
 * first use. onActivityCreated builds the map before the first switchTab call, because switchTab
 * reads the map to create a fragment.
 */
package com.lanvotia.sameway.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.AddFriendActivity;
import com.lanvotia.sameway.message.ConversationFragment;
import com.lanvotia.sameway.message.FriendFragment;

import java.util.HashMap;

public class Fragment3 extends Fragment {
	
	/**
	 * The constant names, such as "TabConversation", serve as child fragment tags.
	 */
	private enum EnumTabType {TabConversation, TabFriend};
	/**
	 * The page shown now; the next switchTab hides it before showing the new one.
	 */
	private Fragment mFragmentCurrent;
	private HashMap<EnumTabType, Class<? extends Fragment>> mFragmentTabMap;
	private RadioGroup radioGroup;
	private ImageButton add_friend_button;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
									Bundle savedInstanceState) {
		View view = inflater. inflate(R.layout.fragment_friendlist, container, false );
		initView(view) ;
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before switchTab, which reads mFragmentTabMap to create a fragment on first
		// use.
		initFragment();
		initData() ;
		initEvent();
		// Starts on the conversations tab without changing the RadioGroup's checked state.
		switchTab(EnumTabType.TabConversation);
	}
	
	private void initFragment(){
		mFragmentTabMap= new HashMap<EnumTabType, Class<? extends Fragment>>();
		mFragmentTabMap.put(EnumTabType. TabConversation, ConversationFragment.class);
		mFragmentTabMap.put(EnumTabType.TabFriend, FriendFragment.class) ;
	}
	
	private void initView(View view) {
		radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
		add_friend_button= (ImageButton) view.findViewById(R.id. add_friend_button);
	}

	private void initData() {

	}


	private void initEvent() {
		add_friend_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),AddFriendActivity.class));
			}
		});
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// Checked ids other than these two are ignored.
				switch (checkedId) {
				case R.id.radio_conversion:
					switchTab(EnumTabType.TabConversation);
					break;
				case R.id.radio_friend:
					switchTab(EnumTabType.TabFriend);
					break;
				}
			}

		});
	}
	
	
	public void switchTab(EnumTabType eTabType){
		FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
		if (mFragmentCurrent != null) ft.hide(mFragmentCurrent);
		// Looks up a page added earlier, for example by tag "TabConversation", so each tab is
		// created only once and then only shown.
		Fragment mFragment = this.getChildFragmentManager().findFragmentByTag(eTabType.toString());
		if (mFragment == null){
			try {
				// newInstance needs a public no-argument constructor; on failure the exception is
				// only printed.
				mFragment = mFragmentTabMap.get(eTabType).newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			ft.add(R.id.fragment_content_friend, mFragment, eTabType.toString());
		}
		else{
			ft.show(mFragment);
		}
		mFragmentCurrent = mFragment;
		// Commits even after the host's state has been saved, in which case this change can be
		// lost on restore.
		ft.commitAllowingStateLoss();
	}

}
