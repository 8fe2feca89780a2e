package com.lanvotia.sameway.find.wheelview;

/**
 * Supplies the items a WheelView shows; valid indexes run from 0 to getItemsCount() minus one.
 */
public interface WheelAdapter {
    /**
     * Get items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Get a wheel item
     * @param index  the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);
    
    /*Độ dài tối đa của các mục trong bánh xe.
     * @return the maximum length of a wheel item
     */
    public int getMaximumLength();
}
