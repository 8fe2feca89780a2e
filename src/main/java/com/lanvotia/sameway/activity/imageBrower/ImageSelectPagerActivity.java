/*
 * Shows a swipeable pager of images from the URL array in the launch intent, with a page counter
 * in the title. When the caller supplies an "indexes" array, a checkbox also lets the user choose
 * images. The chosen positions live in selectionMap, and each checkbox change rewrites the
 * "indexes" extra of resultIntent and sets it as the result with RESULT_CODE_IMAGE_SELECTED_BIG.
 * The page listener keeps currentPosition and the checkbox in step with the visible page. The
 * current page and the last published selection survive recreation through the saved-state bundle.
 */
package com.lanvotia.sameway.activity.imageBrower;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectPagerActivity extends BaseActivity {
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final int RESULT_CODE_IMAGE_SELECTED_BIG = 4098;
    private static final String STATE_POSITION = "STATE_POSITION";
    private static final String STATE_SELECTED = "STATE_SELECTED";
    private HackyViewPager mPager;
    private TextView title;
    /**
     * Page to open on start: the launch index, or the saved page on recreation; currentPosition
     * then follows page changes.
     */
    private int pagerPosition;
    private int currentPosition;

    private ImagePagerAdapter mAdapter;
    private List<String> urlList = new ArrayList<String>();
    private CheckBox check;
    /**
     * Keys are image positions and only true values are ever stored, so size() is the count of
     * selected images.
     */
    private SparseBooleanArray selectionMap;
    /**
     * Reused for every setResult call, and onSaveInstanceState reads the last selection back from
     * its "indexes" extra.
     */
    private Intent resultIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail_pager);

        resultIntent = new Intent();
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        currentPosition = pagerPosition;
        String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        int[] selectedIndexes = getIntent().getIntArrayExtra("indexes");
        selectionMap = new SparseBooleanArray();
        if (selectedIndexes != null) {
            for (int i = 0; i < selectedIndexes.length; i++) {
                selectionMap.put(selectedIndexes[i], true);
            }
        }
        // A saved selection replaces the one from the launch intent and is published as the result
        // at once, so a recreated screen still returns it even if the user changes nothing.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SELECTED)) {
            int[] savedIndexes = savedInstanceState.getIntArray(STATE_SELECTED);
            selectionMap.clear();
            for (int i = 0; i < savedIndexes.length; i++) {
                selectionMap.put(savedIndexes[i], true);
            }
            resultIntent.putExtra("indexes", savedIndexes);
            setResult(RESULT_CODE_IMAGE_SELECTED_BIG, resultIntent);
        }

        for (int i = 0; i < urls.length; i++) {
            urlList.add(urls[i]);
        }
        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urlList);
        mPager.setAdapter(mAdapter);
        title = (TextView) findViewById(R.id.title_text);

        check = (CheckBox) findViewById(R.id.photo_select_mode_wall_item_cb);
        // The checkbox appears only in selection mode, which is signalled by the presence of the
        // "indexes" extra, even an empty one.
        if (selectedIndexes != null) {
            check.setVisibility(View.VISIBLE);
        }

        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectionMap.put(currentPosition, isChecked);
                    // The cap allows IMAGE_SELECT_LIMIT + 1 images. With that many already
                    // selected, the new put pushes size past it, so the entry is removed and the
                    // box is unticked.
                    if (selectionMap.size() > SameWayApplication.IMAGE_SELECT_LIMIT + 1) {
                        Toast.makeText(ImageSelectPagerActivity.this, "图片不能超过" + (SameWayApplication.IMAGE_SELECT_LIMIT + 1) + "张!", Toast.LENGTH_SHORT).show();
                        selectionMap.delete(currentPosition);
                        // Unticking re-enters this listener with isChecked false, which deletes
                        // the already removed key and republishes the unchanged selection.
                        buttonView.setChecked(false);
                    }
                } else {
                    selectionMap.delete(currentPosition);
                }
                // SparseBooleanArray iterates keys in ascending order, so the result lists
                // selected positions sorted; for example, ticking page 3 and then page 1 yields
                // [1, 3].
                int ints[] = new int[selectionMap.size()];
                for (int i = 0; i < selectionMap.size(); i++) {
                    if (selectionMap.valueAt(i)) {
                        ints[i] = selectionMap.keyAt(i);
                    }

                }
                resultIntent.putExtra("indexes",ints);
                setResult(RESULT_CODE_IMAGE_SELECTED_BIG,resultIntent);
            }
        });

        // The title starts at page 1, and onPageSelected corrects it when the pager is moved to
        // another start page.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        title.setText(text);
        // 更新下标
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
                title.setText(text);
                currentPosition = position;
                // setChecked notifies the listener only when the state changes, and the listener
                // then stores the same entry again, so syncing the box leaves the selection as it
                // was.
                if(selectionMap.get(currentPosition)){
                    check.setChecked(true);
                }else{
                    check.setChecked(false);
                }
            }

        });
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
            currentPosition = pagerPosition;
        }

        // setCurrentItem fires onPageSelected only when the item differs from the current one,
        // page 0. The next line therefore syncs the checkbox for a start on page 0, where no
        // callback arrives.
        mPager.setCurrentItem(pagerPosition);
        check.setChecked(selectionMap.get(currentPosition));

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
        // resultIntent has "indexes" only after a checkbox change or a restore; otherwise
        // recreation falls back to the launch intent's selection.
        if (resultIntent.hasExtra("indexes")) {
            outState.putIntArray(STATE_SELECTED, resultIntent.getIntArrayExtra("indexes"));
        }
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public List<String> fileList;

        private int mChildCount = 0;

        public ImagePagerAdapter(FragmentManager fm, List<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public void notifyDataSetChanged() {
            // Records the page count so that the next that many getItemPosition calls report
            // POSITION_NONE, making the pager drop and rebuild its page fragments instead of
            // keeping old ones.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // fileList is the activity's urlList object itself, so changes to that list are seen
            // here after notifyDataSetChanged.
            return fileList == null ? 0 : fileList.size();
        }


        @Override
        public Fragment getItem(int position) {
            String url = fileList.get(position);
            // Each page is a new ImageSelectDetailFragment built from its URL, and
            // FragmentStatePagerAdapter may destroy and recreate these as the user swipes.
            return ImageSelectDetailFragment.newInstance(url);
        }

    }
}
