/*
 * Pages through three guide screens in a ViewPager, each a TextView built from the matching
 * entries of pageTexts and pageColors. The start button shows only on the last page. Tapping it
 * stores a per-version flag in shared preferences, opens FirstActivity and closes this screen.
 * With no title bar and a transparent status bar, the pages fill the whole screen.
 */
package com.lanvotia.sameway.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.FirstActivity;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：安装或升级后第一次启动时显示，看完后记下本版本已启动过，再回到启动流程
 */
public class GuideActivity extends BaseActivity {

    private static final String SHAREDPREFERENCES_NAME = "first_pref";

    private ViewPager viewPager;
    private Button startBtn;
    private List<View> views = new ArrayList<View>();
    /**
     * pageTexts and pageColors are read by the same index, so both arrays must keep the same
     * length.
     */
    private int[] pageTexts = {R.string.guide_page1, R.string.guide_page2, R.string.guide_page3};
    private int[] pageColors = {R.color.guide_page1, R.color.guide_page2, R.color.guide_page3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
        initEvent();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        startBtn = (Button) findViewById(R.id.guide_start);
        // Pages are built once and kept in views, so the adapter adds and removes the same
        // TextView objects.
        for (int i = 0; i < pageTexts.length; i++) {
            TextView page = (TextView) View.inflate(this, R.layout.item_guide, null);
            page.setText(pageTexts[i]);
            page.setBackgroundResource(pageColors[i]);
            views.add(page);
        }
        viewPager.setAdapter(new GuideAdapter());
    }

    private void initEvent() {
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Visible only when the selected index is views.size() - 1, which is position 2
                // with three pages; before the first swipe the button keeps the visibility given
                // by the layout.
                startBtn.setVisibility(position == views.size() - 1 ? View.VISIBLE : View.GONE);
            }
        });
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGuided();
                startActivity(new Intent(GuideActivity.this, FirstActivity.class));
                finish();
            }
        });
    }

    /** 记下本版本已经看过引导页 */
    private void setGuided() {
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        // The key carries the version code, so each version gets its own flag; version 12 writes
        // isFirstIn12 and leaves isFirstIn11 untouched. commit writes synchronously before the
        // screen finishes.
        preferences.edit().putBoolean("isFirstIn" + Utils.getInstance().getVersionCode(this), false).commit();
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    @Override
    public StatusBarStyle getStatusBarStyle() {
        return StatusBarStyle.STATUS_BAR_STYLE_TRANSPARENT;
    }

    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is the page object, which isViewFromObject compares by identity.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
