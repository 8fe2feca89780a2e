/*
 * Holds the XmppConnection singleton for the app's life. The singleton is fetched on create,
 * START_STICKY asks the system to recreate the service if it is killed, and no binding is offered.
 */
package com.lanvotia.sameway.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanvotia.sameway.xmpplistener.XmppConnection;

/**
 * Keeps the XMPP connection for as long as the app runs; it is closed when the service stops.
 */
public class XmppService extends Service {
    private XmppConnection xmppConnection;

    @Override
    public void onCreate() {
        super.onCreate();
        xmppConnection = XmppConnection.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Closed before super.onDestroy, so the connection ends while the service is still alive.
        xmppConnection.closeConnection();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
