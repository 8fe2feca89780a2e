/*
 * Makes the tab strip show icons instead of text when the pager's adapter implements
 * TitleIconTabProvider. In that case addTab builds an ImageButton with a transparent background,
 * sets the icon resource the adapter gives for that position, and hands the button to the parent's
 * view-based addTab. With any other adapter the parent's title tabs are kept.
 */
package com.lanvotia.sameway.view.PagerSlidingTitleIconTabStrip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Tab strip whose tabs show icons: when the pager's adapter is a TitleIconTabProvider each tab is
 * the page's icon (the emoji sets of the chat screens), otherwise its title.
 */
public class PagerSlidingTabStrip extends com.lanvotia.sameway.view.PagerSlidingTabStrip {

	public interface TitleIconTabProvider {
		int getPageIconResId(int position);
	}

	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void addTab(int position, String title) {
		if (pager.getAdapter() instanceof TitleIconTabProvider) {
			ImageButton tab = new ImageButton(getContext());
			tab.setBackgroundColor(0);
			tab.setImageResource(((TitleIconTabProvider) pager.getAdapter()).getPageIconResId(position));
			addTab(position, tab);
		} else {
			super.addTab(position, title);
		}
	}
}
