/*
 * Part of the replacement of com.baoyz.swipemenulistview (not served): a row of a
 * SwipeMenuListView, the adapter's row view with the menu buttons laid beside it on the right;
 * the row scrolls left to show them.
 */
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class SwipeMenuLayout extends ViewGroup {

    interface OnItemClick {
        void onItemClick(SwipeMenuLayout layout, int index);
    }

    View content;
    final SwipeMenu menu;
    final SwipeMenuCreator creator;
    int position;
    private final LinearLayout menuView;
    private int menuWidth;
    private ValueAnimator animator;

    SwipeMenuLayout(Context context, SwipeMenuCreator creator, final OnItemClick onItemClick) {
        super(context);
        this.creator = creator;
        this.menu = new SwipeMenu(context);
        if (creator != null) {
            creator.create(menu);
        }
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.items.size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.items.get(i);
            LinearLayout button = new LinearLayout(context);
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            if (item.background != null) {
                button.setBackground(item.background);
            }
            if (item.icon != 0) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(item.icon);
                button.addView(icon);
            }
            if (item.title != null) {
                TextView title = new TextView(context);
                title.setText(item.title);
                title.setGravity(Gravity.CENTER);
                if (item.titleSize > 0) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                }
                title.setTextColor(item.titleColor);
                button.addView(title);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.onItemClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            menuWidth += item.width;
        }
        addView(menuView);
    }

    void setContent(View view) {
        if (content == view) {
            return;
        }
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, 0);
    }

    int getMenuWidth() {
        return menuWidth;
    }

    boolean isOpen() {
        return menuWidth > 0 && getScrollX() >= menuWidth;
    }

    /** Shows the menu by x px (0 closed, the menu width open). */
    void swipeTo(float x) {
        stopAnimation();
        scrollTo((int) Math.max(0, Math.min(menuWidth, x)), 0);
    }

    void smoothOpen() {
        animateTo(menuWidth);
    }

    void smoothClose() {
        animateTo(0);
    }

    void closeNow() {
        swipeTo(0);
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void animateTo(int x) {
        stopAnimation();
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                scrollTo((Integer) a.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            height = content.getMeasuredHeight();
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = content.getMeasuredWidth();
            }
        }
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        menuView.layout(width, 0, width + menuWidth, height);
    }
}
