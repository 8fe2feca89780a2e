/*
 * Builds one tab per pager page inside a horizontal LinearLayout and keeps the tab styles, the
 * indicator and the strip's scroll in step with the pager. setViewPager installs the internal
 * PageListener on the pager and builds the tabs, so it must come before notifyDataSetChanged or
 * any scroll. Other code that wants the pager's events registers with this strip, which forwards
 * them. onPageScrolled feeds the position and offset that onDraw uses for the moving indicator,
 * while onPageSelected sets which tab gets the selected text style.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of tabs over a ViewPager: one tab per page (its page title), a tap selects the page, an
 * indicator line under the current tab follows the pager as it scrolls, and the current tab's text
 * takes the selected colour and size.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface OnTabClickListener {
		void onTabClicked(int tabIndex);
	}

	/**
	 * One listener instance, set on the pager by setViewPager.
	 */
	private final PageListener pageListener = new PageListener();
	/**
	 * Receives every pager event after the strip has handled it, since the pager's own listener
	 * slot is taken.
	 */
	private ViewPager.OnPageChangeListener delegatePageListener;

	protected LinearLayout tabsContainer;
	protected ViewPager pager;
	protected int tabCount;

	/**
	 * Page to the left of the current scroll as onPageScrolled reports it, plus a fraction from 0
	 * to 1 of the way to the next page; together they drive the indicator.
	 */
	private int currentPosition = 0;
	/**
	 * Page last selected; only this tab gets the selected colour and size.
	 */
	private int selectedPosition = 0;
	private float currentPositionOffset = 0f;

	private final Paint rectPaint;
	private final Paint dividerPaint;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;

	private boolean shouldExpand = false;

	/**
	 * Space left to the left of a tab when the strip scrolls to it.
	 */
	private int scrollOffset;
	private int indicatorHeight;
	private int indicatorPadding = 0;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int dividerWidth;

	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	/**
	 * 0 means the selected tab uses tabTextSize as well.
	 */
	private int selectedTabTextSize = 0;
	private int selectedTabTextColor = 0xFF666666;

	private int lastScrollX = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stretches the tab row to at least the strip's width, which equal-width tabs need.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, and the indicator, underline and dividers are all
		// drawn there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		scrollOffset = dp(52);
		indicatorHeight = dp(8);
		underlineHeight = dp(2);
		dividerPadding = dp(12);
		tabPadding = dp(24);
		dividerWidth = dp(1);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	protected int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// The tab count and titles come from the adapter, so it must exist before tabs can be
		// built.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// This replaces whatever listener was set on the pager with setOnPageChangeListener.
		pager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			addTab(i, title == null ? "" : title.toString());
		}
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		updateTabStyles();
		// Posted so the scroll happens after layout, when the tabs have their left positions;
		// before layout they would all read 0.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	/** Adds the tab of one page. */
	protected void addTab(int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		addTab(position, tab);
	}

	protected void addTab(final int position, View tab) {
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// Inserted at its page index so that tab i always belongs to page i; a click selects that
		// page, and the PageListener then restyles the tabs.
		tabsContainer.addView(tab, position, tabLayoutParams());
	}

	private LinearLayout.LayoutParams tabLayoutParams() {
		// With shouldExpand every tab gets width 0 and weight 1, so the tabs share the row
		// equally; otherwise each tab wraps its text.
		return shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	protected void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View v = tabsContainer.getChildAt(i);
			// Applied again on each update so that a setShouldExpand change reaches tabs already
			// added.
			v.setLayoutParams(tabLayoutParams());
			v.setPadding(shouldExpand ? 0 : tabPadding, 0, shouldExpand ? 0 : tabPadding, 0);
			TextView tab = textOf(v);
			if (tab != null) {
				if (i == selectedPosition) {
					tab.setTextColor(selectedTabTextColor);
					if (selectedTabTextSize > 0) {
						// The selected size is read as sp and the normal size as px, matching the
						// two setters.
						tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedTabTextSize);
					} else {
						tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
					}
				} else {
					tab.setTextColor(tabTextColor);
					tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				}
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		// Returns early when no tabs exist yet or the index is past the last tab.
		if (tabCount == 0 || tabsContainer.getChildAt(position) == null) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// For example, at density 3 scrollOffset is 156 px, so a tab at left 600 scrolls to 444.
		// The first tab with no offset scrolls to 0, so the strip rests at its start.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		// Skips scrollTo when the target x equals the last one used.
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// the indicator under the current tab, moving towards the next while the pager scrolls
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// The line's ends move linearly towards the next tab. For example, offset 0.25 from a tab
		// spanning 0 to 200 towards one spanning 200 to 350 gives a line from 50 to 237.5.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		// indicatorPadding trims the line at both ends; the line sits on the bottom edge and is
		// indicatorHeight tall.
		canvas.drawRect(lineLeft + indicatorPadding, height - indicatorHeight, lineRight - indicatorPadding, height, rectPaint);

		// the line under the whole strip
		rectPaint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// the dividers between tabs
		dividerPaint.setColor(dividerColor);
		// Draws one divider on the right edge of each tab except the last.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Scrolls by the same fraction of the current tab's width, so the strip follows
				// the swipe.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When the swipe settles, the strip is aligned to the page the pager ended on.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// A selection ends any partial scroll, so the offset is reset and the indicator sits
			// on the new tab until the next onPageScrolled.
			selectedPosition = position;
			currentPosition = position;
			currentPositionOffset = 0f;
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	/** The text view of the tab at index, e.g. to pin a badge to it. */
	public TextView getTabAtIndex(int index) {
		return textOf(tabsContainer.getChildAt(index));
	}

	/** The tab's text: the tab itself, or its first view when a badge put it in a frame. */
	private static TextView textOf(View tab) {
		if (tab instanceof TextView) {
			return (TextView) tab;
		}
		// Only the first child is checked, because a BadgeView frame holds the wrapped tab in that
		// position.
		if (tab instanceof ViewGroup && ((ViewGroup) tab).getChildAt(0) instanceof TextView) {
			return (TextView) ((ViewGroup) tab).getChildAt(0);
		}
		return null;
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		this.indicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	/** Space left out of the indicator on each side of its tab, in px. */
	public void setIndicatorPadding(int indicatorPaddingPx) {
		this.indicatorPadding = indicatorPaddingPx;
		invalidate();
	}

	public void setUnderlineColorResource(int resId) {
		this.underlineColor = getResources().getColor(resId);
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		this.dividerColor = getResources().getColor(resId);
		invalidate();
	}

	public void setDividerPadding(int dividerPaddingPx) {
		this.dividerPadding = dividerPaddingPx;
		invalidate();
	}

	/** True: the tabs share the strip's width equally. */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Restyles the existing tabs and asks for a new layout so the tab widths change.
		updateTabStyles();
		requestLayout();
	}

	/** Text size of the tabs, in px. */
	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	/** Text size of the current tab, in sp. */
	public void setSelectedTextSize(int textSizeSp) {
		// A value of 0 or less falls back to the normal px size in updateTabStyles.
		this.selectedTabTextSize = textSizeSp;
		updateTabStyles();
	}

	public void setSelectedTextColor(int textColor) {
		this.selectedTabTextColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColorResource(int resId) {
		this.selectedTabTextColor = getResources().getColor(resId);
		updateTabStyles();
	}
}
