/*
 * Scales, shifts and fades each ViewPager page by its position from the centre (0 is centred, -1
 * and 1 are one page aside), and hides pages further out.
 */
package com.lanvotia.sameway.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager翻页效果：离开中间的页缩小并变淡
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		int pageHeight = view.getHeight();

		if (position < -1) { // 左边看不见的页
			view.setAlpha(0);
		} else if (position <= 1) { // [-1,1]
			// Scale shrinks linearly with distance but never below 0.85. For example, position 0.1
			// gives scale 0.9 and alpha 0.5 + (0.05 / 0.15) × 0.5 ≈ 0.67, while any position 0.15
			// or further out gives 0.85 and alpha 0.5.
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			float vertMargin = pageHeight * (1 - scaleFactor) / 2;
			float horzMargin = pageWidth * (1 - scaleFactor) / 2;
			if (position < 0) {
				// A page on the left moves right and a page on the right moves left, which pulls
				// the shrunken page back towards the centre and narrows the gap between pages.
				view.setTranslationX(horzMargin - vertMargin / 2);
			} else {
				view.setTranslationX(-horzMargin + vertMargin / 2);
			}
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
			view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		} else { // 右边看不见的页
			view.setAlpha(0);
		}
	}
}
