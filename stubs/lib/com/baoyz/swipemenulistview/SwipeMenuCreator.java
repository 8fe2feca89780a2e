/*
 * Replacement of com.baoyz.swipemenulistview.SwipeMenuCreator (not served): fills the swipe menu
 * of a row of a SwipeMenuListView.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
