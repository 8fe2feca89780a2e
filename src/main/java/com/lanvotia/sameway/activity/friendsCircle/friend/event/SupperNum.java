/*
 * Holds two int values, dyn_id and supper_num, each with a plain getter and setter and no other
 * logic; both default to zero.
 */
package com.lanvotia.sameway.activity.friendsCircle.friend.event;

public class SupperNum {
    private int dyn_id;
    private int supper_num;

    public int getDyn_id() {
        return dyn_id;
    }

    public void setDyn_id(int dyn_id) {
        this.dyn_id = dyn_id;
    }

    public int getSupper_num() {
        return supper_num;
    }

    public void setSupper_num(int supper_num) {
        this.supper_num = supper_num;
    }
}
