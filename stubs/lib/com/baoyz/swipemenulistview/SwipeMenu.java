/*
 * Replacement of com.baoyz.swipemenulistview.SwipeMenu (not served): the menu items of one row,
 * filled by a SwipeMenuCreator.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    /**
     * The context is ignored here; the library's SwipeMenu keeps it and returns it from
     * getContext().
     */
    public SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
