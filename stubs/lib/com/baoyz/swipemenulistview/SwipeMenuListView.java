/*
 * Replacement of com.baoyz.swipemenulistview.SwipeMenuListView (not served): a ListView whose
 * rows open a menu (made by the SwipeMenuCreator) when swiped to the left; a tap on a menu button
 * calls the OnMenuItemClickListener with the row's adapter position and the button's index, and
 * the menu closes unless the listener returns true.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Only left swipes open a menu here. The library's SwipeMenuListView also offers setSwipeDirection
 * for right-hand menus, plus swipe and menu-state listeners, and this stub has none of these.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;

    private float downX;
    private float downY;
    private int startScroll;
    private SwipeMenuLayout touchView;
    private SwipeMenuLayout openView;
    private boolean swiping;
    private boolean swallow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        // Redraws the rows at once, so getView rebuilds them with the new creator. The library's
        // setMenuCreator only stores the creator.
        invalidateViews();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Opens the menu of the row at this adapter position, if the row is on screen. */
    public void smoothOpenMenu(int position) {
        View child = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (child instanceof SwipeMenuLayout) {
            SwipeMenuLayout row = (SwipeMenuLayout) child;
            if (openView != null && openView != row) {
                openView.smoothClose();
            }
            openView = row;
            row.smoothOpen();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                begin(ev);
                if (swallow) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalSwipe(ev)) {
                    swiping = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            begin(ev);
        }
        if (swallow) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallow = false;
                if (openView != null) {
                    openView.smoothClose();
                    openView = null;
                }
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalSwipe(ev)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    touchView.swipeTo(startScroll + downX - ev.getX());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    if (touchView.getScrollX() > touchView.getMenuWidth() / 2) {
                        touchView.smoothOpen();
                        openView = touchView;
                    } else {
                        touchView.smoothClose();
                        if (openView == touchView) {
                            openView = null;
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A new touch: finds its row, closes another open row; a touch on the open row's row part closes it. */
    private void begin(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        swallow = false;
        int position = pointToPosition((int) downX, (int) downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        touchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        startScroll = touchView == null ? 0 : touchView.getScrollX();
        if (openView != null && openView != touchView) {
            openView.smoothClose();
            openView = null;
        } else if (openView != null && openView.isOpen()
                && downX - openView.getLeft() < openView.getWidth() - openView.getMenuWidth()) {
            swallow = true;
        }
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        if (touchView == null || touchView.getMenuWidth() == 0) {
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return dx > touchSlop && dx > dy;
    }

    private void onMenuItemClick(SwipeMenuLayout row, int index) {
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            row.smoothClose();
            if (openView == row) {
                openView = null;
            }
        }
    }

    /** Wraps each row view of the app's adapter in a SwipeMenuLayout with the menu beside it. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            if (row != null && row.creator != menuCreator) {
                row = null;
            }
            View old = row != null ? row.content : null;
            View content = adapter.getView(position, old, parent);
            if (row == null) {
                row = new SwipeMenuLayout(getContext(), menuCreator, new SwipeMenuLayout.OnItemClick() {
                    @Override
                    public void onItemClick(SwipeMenuLayout layout, int index) {
                        onMenuItemClick(layout, index);
                    }
                });
                row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
            row.setContent(content);
            row.setTag(content.getTag());
            if (row.position != position && row == openView) {
                openView = null;
            }
            if (row != openView) {
                row.closeNow();
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
