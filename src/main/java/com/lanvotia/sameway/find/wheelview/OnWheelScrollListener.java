package com.lanvotia.sameway.find.wheelview;

import com.lanvotia.sameway.view.WheelView;

/**
 *
 * Lớp Nghe sự thay đổi cho WheelView 
 */
public interface OnWheelScrollListener {
    /**
     * Gọi lại phương thức được gọi trong sroll bắt đầu
     * @param wheel  the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Gọi lại cho kết thúc vòng quay
     * @param wheel  the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
