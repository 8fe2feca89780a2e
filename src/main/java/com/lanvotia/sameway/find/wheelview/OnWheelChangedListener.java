package com.lanvotia.sameway.find.wheelview;

import com.lanvotia.sameway.view.WheelView;

/**
 * Dùng  WheelView  kích hoạt lớp nghe Thay đổi
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel  the wheel view whose state has changed
     * @param oldValue  the old value of current item
     * @param newValue  the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
