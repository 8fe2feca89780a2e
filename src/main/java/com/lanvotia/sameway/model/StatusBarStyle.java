package com.lanvotia.sameway.model;

/**
 * Enum defining different themes for app.
 */
public enum StatusBarStyle {
    /**
     * Reordering these constants changes their ordinal() values and the order of values().
     */
    STATUS_BAR_STYLE_TRANSPARENT,
    STATUS_BAR_STYLE_NORMAL,
    STATUS_BAR_STYLE_GAME,//暂时用来作为跟我有关tab标示
    STATUS_BAR_STYLE_TRIP//旅程UI蓝色风格

}
