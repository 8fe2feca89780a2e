/*
 * Full-screen activity that pages through a set of images, with one ImageDetailFragment per page.
 * onCreate reads the index, urls, tags, send state, account, route strings and an optional
 * serialized dynamic item from the intent into fields. The adapter constructor then reads those
 * fields to build every fragment up front. A text indicator tracks the page when there is more
 * than one, and the download button asks the current page's fragment to save its image. onStop and
 * onResume maintain a shared active flag and re-run the login check after the app returns from the
 * background.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity {

    /**
     * Bundle key for the current page, written in onSaveInstanceState and read back in onCreate.
     */
    protected static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_TAGS = "image_tags";

    DynamicInfoDB infoDB;

    protected HackyViewPager mPager;
    protected int pagerPosition;
    protected TextView indicator;
    protected TextView download_image;
    private int sendState = 0;
    /**
     * Filled once by the adapter constructor; getItem hands out these instances rather than
     * creating new ones.
     */
    protected List<ImageDetailFragment> fragmentList = new ArrayList<ImageDetailFragment>();
    private String fromPlace;
    private String toPlace;
    private String distance;
    private String itemType;
    ImagePagerAdapter mAdapter;
    /**
     * Semicolon-separated tags, one per image in order.
     */
    protected String tags = "";
    private String systemAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        Intent in = getIntent();
        pagerPosition = in.getIntExtra(EXTRA_IMAGE_INDEX, 0);
        String[] urls = in.getStringArrayExtra(EXTRA_IMAGE_URLS);
        // Defaults to empty, which makes each fragment's downloadImage skip the watermark.
        systemAccount = in.hasExtra("systemAccount") ? in.getStringExtra("systemAccount") : "";
        // The dynamic item supplies the item type and, for type "8", the ext text for the overlay.
        if (in.hasExtra("dynamic")) {
            infoDB = (DynamicInfoDB) in.getSerializableExtra("dynamic");
            itemType = infoDB.getDynamicType();
        }
        if (in.hasExtra(EXTRA_IMAGE_TAGS)) {
            tags = in.getStringExtra(EXTRA_IMAGE_TAGS);
            tags = (tags == null) ? "" : tags;
            // sendState is read only alongside tags; otherwise it stays 0 and names resolve
            // against the server.
            sendState = in.getIntExtra("sendState", 0);
        }
        if (in.hasExtra("fromPlace")) {
            fromPlace = in.getStringExtra("fromPlace");
            toPlace = in.getStringExtra("toPlace");
            distance = in.getStringExtra("distance");
            // When route data is present, the "itemType" extra replaces any type taken from the
            // dynamic item.
            itemType = in.getStringExtra("itemType");
        }
        download_image = (TextView) findViewById(R.id.download_image);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        // The adapter constructor reads itemType, infoDB, systemAccount and the route fields from
        // this activity, so they must be set before this line.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls, tags, sendState);
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);
        if (mPager.getAdapter().getCount() > 1) {
            // The indicator starts at 1 of count, and onPageSelected rewrites it as position + 1
            // of count.
            CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
            indicator.setText(text);
            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int position) {
                    CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                    indicator.setText(text);
                }
            });
        } else {
            indicator.setVisibility(View.GONE);
        }
        // A saved page position takes precedence over the intent's index.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        // getItem returns the prebuilt fragment for the current page, so the save acts on that
        // page's image.
        download_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageDetailFragment) mAdapter.getItem(mPager.getCurrentItem())).downloadImage(systemAccount);
            }
        });
        mPager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onStop(){
        super.onStop();

        // Clears the shared active flag only when the whole app has moved to the background.
        if(Utils.isBackground(getApplicationContext())){
            SameWayApplication.isActive=false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back after the flag was cleared sets it again and calls systemCheckLogin once.
        if (!SameWayApplication.isActive) {
            SameWayApplication.isActive = true;
            systemCheckLogin();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the closing transition with no enter animation and the activity_close exit
        // animation.
        overridePendingTransition(0, R.anim.activity_close);
    }

    protected class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public String[] fileList;
        private int state;
        private String[] tagLists;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList, String tags, int sendState) {
            super(fm);
            this.fileList = fileList;
            this.state = sendState;
            // With empty tags every slot stays null, so each page gets a null tag; otherwise the
            // split array may be shorter than fileList.
            tagLists = new String[fileList.length];
            if (!TextUtils.isEmpty(tags)) {
                tagLists = tags.split(";");
            }
            // Type "8" pages get an empty tag and the dynamic item's ext. Other pages use the tag
            // at their index, or "" when the split gave too few entries: tags "a;b" with three
            // urls gives "a", "b" and "". Page 0 goes through the route-carrying factory, and so
            // does every page when fromPlace is set.
            for (int i = 0; i < fileList.length; i++) {
                String url = fileList[i];
                if ("8".equals(itemType)) {
                    fragmentList.add(ImageDetailFragment.newInstance(url, "", state, itemType, systemAccount, infoDB.getExt()));
                } else {
                    if (tags == null || (tagLists.length <= i)) {
                        fragmentList.add(ImageDetailFragment.newInstance(url, "", state, itemType, systemAccount));
                    } else {
                        String tag = tagLists[i];
                        if (TextUtils.isEmpty(fromPlace) && i != 0) {
                            fragmentList.add(ImageDetailFragment.newInstance(url, tag, state, itemType, systemAccount));
                        } else {
                            fragmentList.add(ImageDetailFragment.newInstance(url, tag, state, fromPlace, toPlace, distance, itemType, systemAccount));
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // No url array means no pages.
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }
}
