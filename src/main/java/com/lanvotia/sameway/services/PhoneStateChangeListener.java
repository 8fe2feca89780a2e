/*
 * Watches mobile data connection changes, logs each new state by name, and asks the shared
 * SocketReconnectionThread to start its reconnection alarm when data becomes connected.
 */
package com.lanvotia.sameway.services;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanvotia.sameway.util.LogUtil;

public class PhoneStateChangeListener extends PhoneStateListener {

    private SocketReconnectionThread reconnection;

    public PhoneStateChangeListener(SocketReconnectionThread reconnection) {

        this.reconnection = reconnection;
    }

    @Override
    public void onDataConnectionStateChanged(int state) {
        super.onDataConnectionStateChanged(state);
        LogUtil.d("SameWay", "Data Connection State = " + getState(state));
        // Only the connected state starts a reconnect, and the other states are just logged.
        // Repeated DATA_CONNECTED events do no harm because sendReconnectionAlert ignores calls
        // while its alarm is running.
        if (state == TelephonyManager.DATA_CONNECTED) {
            reconnection.sendReconnectionAlert();
        }
    }

    /**
     * Maps a TelephonyManager data state constant to a label for logging. Any value outside the
     * four known states gives DATA_<UNKNOWN>.
     */
    private String getState(int state) {
        String value = "";
        switch (state) {
            case TelephonyManager.DATA_CONNECTED:
                value = "DATA_CONNECTED";
                break;
            case TelephonyManager.DATA_CONNECTING:
                value = "DATA_CONNECTING";
                break;
            case TelephonyManager.DATA_DISCONNECTED:
                value = "DATA_DISCONNECTED";
                break;
            case TelephonyManager.DATA_SUSPENDED:
                value = "DATA_SUSPENDED";
                break;
            default:
                value = "DATA_<UNKNOWN>";
                break;
        }
        return value;
    }
}
