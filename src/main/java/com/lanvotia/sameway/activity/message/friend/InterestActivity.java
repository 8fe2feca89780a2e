/*
 * Shows a screen titled 你可能感兴趣的人 whose content is an InterestFragment built with
 * getInstence(false), placed in R.id.frame under the tag interest_fragment; AddFriendActivity
 * builds the same fragment with true.
 */
package com.lanvotia.sameway.activity.message.friend;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;

/**
 * 你可能感兴趣的人
 */

public class InterestActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_friend);
        setTitleText("你可能感兴趣的人");
        InterestFragment f = InterestFragment.getInstence(false);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.frame, f, "interest_fragment").commit();

    }
}
