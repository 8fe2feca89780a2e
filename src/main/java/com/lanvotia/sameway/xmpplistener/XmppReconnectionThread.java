/*
 * Restores a lost XMPP connection through a repeating AlarmManager broadcast.
 * sendReconnectionAlert schedules a 5-second wakeup alarm once and broadcasts a "fail" connection
 * state on every call. The alarm's intent reaches this object's own receiver, which runs
 * reconnection on a new thread. reconnection closes the connection and logs in again with the
 * stored phone and password, then broadcasts "success" and cancels the alarm when both the open
 * and the login succeed. The isRun flag links these paths so the alarm is scheduled only once
 * until it is cancelled.
 */
package com.lanvotia.sameway.xmpplistener;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import com.lanvotia.sameway.model.UserConfig;

/**
 * 断线重连
 *
 */
public class XmppReconnectionThread {
    public static final String reconnectionAction = "RECONNECTION_ACTION";

    private String username;
    private String password;
    private final String TAG = "SameWay";
    private Context context;
    private final XmppConnection xmppConnection;
    /**
     * True while the alarm repeats. It is cleared only where reconnection cancels the alarm.
     */
    private boolean isRun = false;

    private ConnectionReceiver connectionReceiver;
    private AlarmManager am;
    private int logintime = 5 * 1000;
    private PendingIntent sender;
    private Intent intent;

    public XmppReconnectionThread(XmppConnection xmppConnection, Context context) {
        this.xmppConnection = xmppConnection;
        this.context = context;
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        intent = new Intent(reconnectionAction);
        // The same PendingIntent schedules and cancels the alarm, so am.cancel(sender) stops
        // exactly this schedule.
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
        // Only the first call schedules the alarm. It fires at the current elapsed time and then
        // every 5000 ms.
        if (!isRun) {
            isRun = true;
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), logintime, sender);
        }
        //发送连接状态广播
        Intent mIntent = new Intent();
        // This state broadcast is sent on every call, even while the alarm is already repeating.
        mIntent.putExtra("connectionState", "fail");
        context.sendBroadcast(mIntent);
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

    private synchronized void reconnection() {
        // When isConnection reports true, this method does nothing, and it does not cancel the
        // alarm either.
        if (!xmppConnection.isConnection()) {
            try {
                xmppConnection.closeConnection();
                username = UserConfig.getInstance(context).getUserPhone();
                password = UserConfig.getInstance(context).getUserPassword();
                if (username != null && password != null) {
                    // Because && short-circuits, login runs only if openConnection returns true. A
                    // failure in either step leaves the alarm running for the next attempt.
                    if (xmppConnection.openConnection() && xmppConnection.login(username, password, context)) {
                        Log.i(TAG, "登录成功...");
                        //发送连接状态广播
                        Intent mIntent = new Intent();
                        mIntent.putExtra("connectionState", "success");
                        context.sendBroadcast(mIntent);

                        am.cancel(sender);
                        isRun = false;
                    } else {
                        Log.i(TAG, "重新登录...");
                    }
                } else {
                    // With no stored phone or password there is nothing to log in with, so retries
                    // stop.
                    am.cancel(sender);
                    isRun = false;
                }
            } catch (Exception e) {
            }
        }
    }


}
