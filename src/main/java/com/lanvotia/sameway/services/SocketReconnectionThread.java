/*
 * Drives socket reconnection for IMManager through a repeating AlarmManager broadcast.
 * sendReconnectionAlert schedules a 5-second wakeup alarm whose PendingIntent fires an intent that
 * this object's own receiver listens for, and each firing runs reconnection on a new thread.
 * reconnection stops and reconnects with the stored user id. It cancels the alarm once connected,
 * when no user id is stored, or when the manager already has a phone connector. The isRun flag is
 * shared by these paths so the alarm is scheduled only once until it is cancelled.
 */
package com.lanvotia.sameway.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.model.UserConfig;

/**
 * Socket重连
 */
public class SocketReconnectionThread {

    public static final String reconnectionAction = "SOCKET_RECONNECTION_ACTION";

    private String userId;
    private final String TAG = "SameWay";
    private final IMManager manager;
    /**
     * True while the repeating alarm is scheduled. It is set by sendReconnectionAlert and cleared
     * by reconnection whenever it cancels the alarm.
     */
    private boolean isRun = false;

    private ConnectionReceiver connectionReceiver;
    private AlarmManager am;
    /**
     * Alarm repeat interval in milliseconds: 5 * 1000 = 5000.
     */
    private int logintime = 5 * 1000;
    private PendingIntent sender;
    private Intent intent;

    private Context context;

    public SocketReconnectionThread(IMManager manager, Context context) {
        this.manager = manager;
        this.context = context;
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        intent = new Intent(reconnectionAction);
        // The same PendingIntent is used to schedule and to cancel, so am.cancel(sender) stops
        // exactly the alarm set in sendReconnectionAlert.
        sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        initReceiver();
    }

    private void initReceiver() {
        connectionReceiver = new ConnectionReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(reconnectionAction);
        context.registerReceiver(connectionReceiver, mFilter);
    }

    public void sendReconnectionAlert() {
        // The first call fires the alarm at once (the current elapsed realtime) and then every
        // 5000 ms. Later calls do nothing until reconnection clears isRun.
        if (!isRun) {
            isRun = true;
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), logintime, sender);
        }
    }

    class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (reconnectionAction.equals(intent.getAction())) {
                new Thread() {
                    @Override
                    public void run() {
                        reconnection();
                    }
                }.start();
            }
        }
    }

    /**
     * Synchronized, so alarm firings that overlap, each on its own thread, try to reconnect one at
     * a time.
     */
    private synchronized void reconnection() {
        if (manager != null && manager.getPhoneConnector() == null) {
            try {
                manager.stopConnect();
                userId = UserConfig.getInstance(context).getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    if (manager.connect(userId,context)) {
                        Log.i(TAG, "登录成功...");
                        am.cancel(sender);
                        isRun = false;
                    } else {
                        Log.i(TAG, "重新登录...");
                    }
                } else {
                    am.cancel(sender);
                    isRun = false;
                }
            } catch (Exception e) {
            }
        } else {
            am.cancel(sender);
            isRun = false;
        }
    }


}
