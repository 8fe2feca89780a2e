/*
 * Supplies four emoji pages to a ViewPager whose tab strip shows icons. The first page is the
 * built-in emoji set. The other three are InterntFaceFragment instances built from the same index
 * of face_id and titles, and every page shares one FaceController.
 */
package com.lanvotia.sameway.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.message.FaceController;
import com.lanvotia.sameway.activity.message.InterntFaceFragment;
import com.lanvotia.sameway.activity.message.NormalFaceFragment;
import com.lanvotia.sameway.view.PagerSlidingTitleIconTabStrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class FaceTabsAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TitleIconTabProvider {

    /**
     * titles, face_id and iconIds are parallel by index, and getCount uses titles.length. A new
     * page must go into all three arrays and into the constructor's fragment list, or getItem and
     * getPageIconResId go out of range.
     */
    public static final String[] titles = {"普通", "王小花","小熊","大眼仔" };
    public static final String[] face_id = { "00", "01","02","04"};

    private List<Fragment> mListFragment = null;

    protected int[] iconIds = {
            R.drawable.chat_default_emoji,
            R.drawable.customface_01,
            R.drawable.customface_02,
            R.drawable.customface_04,
    };

    public FaceTabsAdapter(FragmentManager fm, FaceController controller) {
        super(fm);

        // Fragments are built once here, and getItem hands back these same instances rather than
        // new ones.
        mListFragment = new ArrayList<>(titles.length);

        // setFaceControlListener returns the fragment itself, which lets it be added in one
        // chained call.
        mListFragment.add(new NormalFaceFragment().setFaceControlListener(controller));

        InterntFaceFragment face_fragment1 = InterntFaceFragment.newInstance(face_id[1], titles[1]);

        mListFragment.add(face_fragment1.setFaceControlListener(controller));

        InterntFaceFragment face_fragment2 = InterntFaceFragment.newInstance(face_id[2], titles[2]);

        mListFragment.add(face_fragment2.setFaceControlListener(controller));

        InterntFaceFragment face_fragment4 = InterntFaceFragment.newInstance(face_id[3], titles[3]);

        mListFragment.add(face_fragment4.setFaceControlListener(controller));

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty title is used because the tab strip draws the icon from getPageIconResId
        // instead.
        return "";
    }

    @Override
    public Fragment getItem(int position) {

        return mListFragment.get(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public int getPageIconResId(int position) {
        return iconIds[position];
    }

}
