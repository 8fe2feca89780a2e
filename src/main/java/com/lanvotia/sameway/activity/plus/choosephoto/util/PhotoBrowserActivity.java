/*
 * Lets the user page through full-screen photos, mark some of them and return the marked paths to
 * the caller. The launching intent supplies the raw file paths, the already-selected paths, the
 * first page to show and an optional limit. initData builds one ImageDetailFragment per path,
 * which the pager adapter serves. Page changes and button clicks keep selectPaths, isSelect,
 * position and the confirm label in step. Back and confirm both finish with the selection under
 * the "paths" extra, and a tap on a photo shows or hides the top and bottom bars.
 */
package com.lanvotia.sameway.activity.plus.choosephoto.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoBrowserActivity extends FragmentActivity implements View.OnClickListener,
        ImageDetailFragment.ImageClickListener {

    private LinearLayout title, bottom;
    private TextView bottom_count;
    private ImageButton bottom_select;
    private ImageButton title_back;
    private ViewPager viewPager;
    /**
     * Tracks whether the raw path of the page now shown is in selectPaths; every place that
     * changes either one updates this too.
     */
    private boolean isSelect = false;
    /**
     * A value of -1 means there is no limit, and both limit checks skip the cap in that case.
     */
    private int maxCount = -1;
    protected List<ImageDetailFragment> fragmentList;
    private Button ok;
    private ArrayList<String> selectPaths = new ArrayList<String>();
    /**
     * Raw paths as received; selections are stored and compared in this form.
     */
    private ArrayList<String> pathsData1 = new ArrayList<String>();
    private ArrayList<String> pathsData = new ArrayList<String>();
    /**
     * Index of the page on screen, which select and confirm use to pick the path from pathsData1.
     */
    private int position = 0;
    FragmentStatePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browser);
        initView();
        // Must exist before initData, which appends to it.
        fragmentList = new ArrayList<ImageDetailFragment>();
        initData();
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                // The adapter reads fragmentList each time, so it always reflects the list as it
                // is.
                return fragmentList == null ? 0 : fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

        };
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        // Done after setAdapter, so the pager opens on the photo the caller asked for.
        viewPager.setCurrentItem(position);


        // The page listener is attached only further down, so the selection state of the starting
        // page is set here.
        if (selectPaths.contains(pathsData1.get(position))) {
            isSelect = true;
            bottom_select.setImageResource(R.drawable.icon_selected_pre);
        }
        // With 2 photos chosen and maxCount 9, the suffix reads "(2/9)"; with none chosen, only
        // the plain label shows.
        ok.setText(selectPaths.size() == 0 ? "确定" : "确定" + "(" + selectPaths.size() + "/" + maxCount + ")");


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Moving to index 2 of 5 photos shows "3/5".
                bottom_count.setText((i + 1) + "/" + pathsData.size());
                if (selectPaths.contains(pathsData1.get(i))) {
                    bottom_select.setImageResource(R.drawable.icon_selected_pre);
                    isSelect = true;
                } else {
                    bottom_select.setImageResource(R.drawable.icon_unselect_pre);
                    isSelect = false;
                }
                // Stored last, so later clicks act on the photo now visible.
                position = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initData() {
        Intent intent = getIntent();

        if (intent != null) {
            maxCount = (intent.hasExtra("maxcount")) ? intent.getIntExtra("maxcount", -1) : -1;
            // When the extra is present, the whole list is replaced; otherwise it stays empty.
            pathsData1 = intent.hasExtra("paths") ? intent.getStringArrayListExtra("paths") : pathsData1;
            selectPaths = intent.hasExtra("selectPaths") ? intent.getStringArrayListExtra("selectPaths") : selectPaths;
            position = intent.hasExtra("position") ? intent.getIntExtra("position", 0) : 0;
            // Keeps pathsData aligned with pathsData1 index by index.
            for (int i = 0; i < pathsData1.size(); i++) {
                pathsData.add("file://" + pathsData1.get(i));
            }
        }

        if (pathsData.size() > 0) {
            for (int i = 0; i < pathsData.size(); i++) {
                ImageDetailFragment f = ImageDetailFragment.newInstance(pathsData.get(i));
                // Routes each photo tap to onImageClick.
                f.setImageClickListener(this);
                fragmentList.add(f);
            }
        }

        // Needed because no page-change callback fires for the starting page.
        bottom_count.setText((position + 1) + "/" + pathsData.size());
    }

    private void initView() {
        title = (LinearLayout) findViewById(R.id.title);
        bottom = (LinearLayout) findViewById(R.id.bottom);
        bottom_count = (TextView) findViewById(R.id.bottom_count);
        bottom_select = (ImageButton) findViewById(R.id.bottom_select);
        title_back = (ImageButton) findViewById(R.id.title_back);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        ok = (Button) findViewById(R.id.title_ok);
        title_back.setOnClickListener(this);
        ok.setOnClickListener(this);
        // All four views share the one onClick switch.
        viewPager.setOnClickListener(this);
        bottom_select.setOnClickListener(this);
    }

    public void onBackPressed() {
        Intent intent = getIntent();
        // Reuses the launching intent to send back the current selection.
        intent.putExtra("paths", selectPaths);
        setResult(999999, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_ok:
                // With nothing selected yet, confirming takes the photo currently shown
                if (selectPaths.size() > 0) {
                } else {
                    if (maxCount != -1 && selectPaths.size() >= maxCount) {
                        Toast.makeText(PhotoBrowserActivity.this, "本次最多可以选择" + maxCount + "张图片", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        selectPaths.add(pathsData1.get(position));
                        bottom_select.setImageResource(R.drawable.icon_selected_pre);
                        isSelect = true;
                    }
                }
                ok.setText(selectPaths.size() == 0 ? "确定" : "确定" + "(" + selectPaths.size() + "/" + maxCount + ")");
                // Finishes with RESULT_OK (-1) and the selection in the "paths" extra.
                Intent intent2 = getIntent();
                intent2.putExtra("paths", selectPaths);
                setResult(-1, intent2);
                finish();
                break;
            case R.id.bottom_select:
                // Tapping the toggle again removes the current photo, and adding one only happens
                // below the cap.
                if (isSelect) {
                    selectPaths.remove(pathsData1.get(position));
                    bottom_select.setImageResource(R.drawable.icon_unselect_pre);
                    isSelect = false;
                } else {
                    if (maxCount != -1 && selectPaths.size() >= maxCount) {
                        Toast.makeText(PhotoBrowserActivity.this, "本次最多可以选择" + maxCount + "张图片", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        selectPaths.add(pathsData1.get(position));
                        bottom_select.setImageResource(R.drawable.icon_selected_pre);
                        isSelect = true;
                    }
                }
                ok.setText(selectPaths.size() == 0 ? "确定" : "确定" + "(" + selectPaths.size() + "/" + maxCount + ")");
                break;
        }
    }

    @Override
    public void onImageClick() {
        // Hides both bars together or shows both together, depending on the title bar's current
        // state.
        if (title.getVisibility() == View.VISIBLE) {
            title.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
        }
    }
}
