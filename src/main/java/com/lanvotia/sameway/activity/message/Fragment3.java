/*
 * Hosts the conversation list as a child fragment inside a frame of the friend-list layout, and
 * adds a radio button that opens FriendActivity. onCreateView inflates the layout and wires the
 * views. onActivityCreated then builds the tab-to-class map and shows the conversation tab.
 * switchTab needs that map to exist, and it reuses child fragments that it finds by tag instead of
 * creating them again.
 */
package com.lanvotia.sameway.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.lanvotia.sameway.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Fragment3 extends Fragment {
    private enum EnumTabType {
        TabConversation,
    }
    /**
     * Maps each tab to the Fragment class that switchTab instantiates the first time the tab is
     * shown and no child with that tag exists yet.
     */
    private HashMap<EnumTabType, Class<? extends Fragment>> mFragmentTabMap;
    /**
     * Last fragment that switchTab shown; it is hidden on the next switch, and
     * getConversationFragment casts it.
     */
    private Fragment mFragmentCurrent;
    private FrameLayout fl;
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    private RadioButton radio_friend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friendlist, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The map has to be filled before switchTab runs, because switchTab reads the class to
        // instantiate from it.
        initFragment();
        switchTab(EnumTabType.TabConversation);
    }

    // 初始化Fragment对象
    private void initFragment() {
        mFragmentTabMap = new HashMap<EnumTabType, Class<? extends Fragment>>();
        mFragmentTabMap.put(EnumTabType.TabConversation, ConversationFragment.class);
    }

    /**
     * Returns null until switchTab has run once; the cast holds because the only tab maps to
     * ConversationFragment.
     */
    public ConversationFragment getConversationFragment() {
        return (ConversationFragment) mFragmentCurrent;
    }

    private void initView(View view){
        fl= (FrameLayout)view.findViewById(R.id.fragment_content_friend);
        fl.setVisibility(View.VISIBLE);
        radio_friend=(RadioButton)view.findViewById(R.id.radio_friend);
        radio_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),FriendActivity.class));
            }
        });
    }

    public void switchTab(EnumTabType eTabType) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (mFragmentCurrent != null) {
            ft.hide(mFragmentCurrent);
        }
        // The tag is the enum constant's name, so a child that the child manager already holds,
        // for example after recreation, is shown again rather than added twice.
        Fragment mFragment = getChildFragmentManager().findFragmentByTag(eTabType.toString());
        if (mFragment == null) {
            try {
                // newInstance works by reflection, so the mapped class needs an accessible
                // no-argument constructor.
                mFragment = mFragmentTabMap.get(eTabType).newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            ft.add(R.id.fragment_content_friend, mFragment, eTabType.toString());

        } else {
            ft.show(mFragment);
        }
        mFragmentCurrent = mFragment;
        // commitAllowingStateLoss lets the switch go ahead even after the fragment's state has
        // been saved, at the cost that this change may be lost on restore.
        ft.commitAllowingStateLoss();
    }

}
