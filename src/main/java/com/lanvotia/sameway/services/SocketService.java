/*
 * Android service that owns the life of the chat connection. onCreate wires the triggers for
 * reconnecting: a broadcast receiver for connectivity changes, screen-on and the custom reconnect
 * action, and a phone listener on data-connection state that drives SocketReconnectionThread.
 * onStartCommand runs the actual connect on a worker thread, and only once a user id is stored.
 * connect also starts the UDP push client once. onDestroy undoes each registration before stopping
 * the IMManager connection.
 */
package com.lanvotia.sameway.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.im.IMPushMessage;
import com.lanvotia.sameway.im.imclient.PhoneConnector;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.Constants;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;

/**
 * 即时通讯服务：登录后保持与聊天服务器的长连接，网络恢复、屏幕点亮、数据连接恢复时重连，并接收UDP推送
 */
public class SocketService extends Service {

    private IMManager manager;
    private ConnectivityReceiver connectivityReceiver;
    private SocketReconnectionThread reconnection;
    private PhoneStateChangeListener phoneStateListener;
    private TelephonyManager telephonyManager;
    private IMPushMessage pushMessage;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same IMManager is handed to the receiver and the reconnection thread built below, so
        // all three act on one connection.
        manager = IMManager.getInstance(this);

        connectivityReceiver = new ConnectivityReceiver(manager, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ConnectivityReceiver._reconnect_action);
        registerReceiver(connectivityReceiver, filter);

        reconnection = new SocketReconnectionThread(manager, this);
        phoneStateListener = new PhoneStateChangeListener(reconnection);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String userId = UserConfig.getInstance(this).getUserId();
        if (!TextUtils.isEmpty(userId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connect(userId);
                }
            }, "socket_service_connect").start();
        }
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // never read, so a null intent on restart does no harm.
        return START_STICKY;
    }

    /**
     * 未连接时建立连接，失败则交给重连定时器
     */
    private synchronized void connect(String userId) {
        // Synchronized so that two overlapping starts cannot both find no connection and both
        // connect. A false result from manager.connect hands retrying to the reconnection alert.
        PhoneConnector connector = manager.getPhoneConnector();
        if (connector == null || !connector.isConnected()) {
            LogUtil.i("SocketService", "连接即时通讯服务器 userId=" + userId);
            if (!manager.connect(userId, getApplicationContext())) {
                reconnection.sendReconnectionAlert();
            }
        }
        if (pushMessage == null) {
            try {
                String token = UserConfig.getInstance(this).getToken();
                // The stored token is used first, and the manager's key only when no token is
                // saved. If this constructor throws, pushMessage stays null and the next start
                // tries again; if register throws, pushMessage is already set and is not retried.
                pushMessage = new IMPushMessage(userId, TextUtils.isEmpty(token) ? manager.getKey() : token,
                        Utils.getInstance().getUUIDForSign(this), manager.getIp(), Constants.IM_PUSH_HOST);
                pushMessage.register();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (pushMessage != null) {
            try {
                pushMessage.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pushMessage = null;
        }
        manager.stopConnect();
    }
}
