/*
 * Reconnects the IM client when the screen turns on, when connectivity changes or when the custom
 * reconnect action arrives. Each trigger goes to doReconn, which works on a new thread and does
 * nothing unless the network is available. It asks the manager's PhoneConnector to reconnect, or,
 * when there is no connector, starts RecTask on another thread. It then posts message 100 so the
 * offline-message fetch broadcast is sent. RecTask retries manager.connect while holding countlock
 * and records lastConnectionTime when a connect succeeds.
 */
package com.lanvotia.sameway.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.im.imclient.PhoneConnector;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("HandlerLeak")
public class ConnectivityReceiver extends BroadcastReceiver {

	public final static String _reconnect_action = "ACTION_RECONNECT";
	private IMManager manager;
	private String userId;
	/**
	 * Static, so all receiver instances and every RecTask share one counter; a RecTask run sets it
	 * to 29 and always leaves it at 0 when it ends.
	 */
	public static int reconnectCount = 0;// 重连次数
	public Lock countlock;// 重连线程锁
	public ExecutorService executorService;// 新建一个线程池
	// 上次网络连接时间
	public long lastConnectionTime;
	private Context mContext;
	private long sendTime = 0;

	/**
	 * Built without a Looper argument, so it delivers on the looper of the thread that constructs
	 * the receiver; message 100 from doReconn's worker thread is handled there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 100) {
				LogUtil.f("chenyl", "发送离线拉取消息的广播！ "
						+ (System.currentTimeMillis() - sendTime));
				mContext.sendBroadcast(new Intent(
						LoadOfflineMsgWhileReconnectReceiver.ACTION));
			}
		};
	};

	public ConnectivityReceiver(IMManager manager, Context context) {
		this.manager = manager;
		UserConfig cache = UserConfig.getInstance(context);
		this.userId = cache.getUserId();
		mContext = context;
		this.countlock = new ReentrantLock();
		this.executorService = Executors.newSingleThreadExecutor();
		this.lastConnectionTime = 0;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.i("chenyl", "receive action = " + action);
		if (intent != null
				&& Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			LogUtil.i("chenyl", "屏幕点亮,收到广播，发送拉取离线广播");
			doReconn();
		} else if (intent != null
				&& ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// reconnect int the service
			doReconn();
			// Sent at once for every connectivity change, without waiting on the reconnect started
			// above.
			context.sendBroadcast(new Intent("NETWORK_FRAGMEN_TREFMSGATION"));
		} else if (intent != null
				&& ConnectivityReceiver._reconnect_action.equals(action)) {
			// must be reconnect
			doReconn();
		}
	}

	void doReconn() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (Utils.getInstance().isNetworkAvailable(mContext)) {

					if (manager != null) {
						PhoneConnector con = manager.getPhoneConnector();
						if (con != null) {
							con.doReconnect();
						} else {
							new Thread(new RecTask()).start();
						}

					}
					// Runs right after doReconnect returns or RecTask's thread is started, so on
					// the RecTask path the fetch broadcast does not wait for the retry loop.
					mHandler.sendEmptyMessage(100);

				}
			}
		}).start();
	}

	/**
	 * 重连任务
	 * 
	 */
	class RecTask implements Runnable {
		@Override
		public void run() {
			int reconnIntervalTime = 1500;// 重连间隔时间
			if (TextUtils.isEmpty(userId)) {
				// 如果用户名不存在，停止重连
				reconnectCount = 0;
			} else if (manager != null) {
				// 执行重连的服务不为空
				countlock.lock();
				try {
					// 执行重连
					reconnectCount = 29;
					// With the count starting at 29, each failure decrements it: attempts run at
					// 29, 28, …, 1, and when the 29th fails the count reaches 0, the sleep is
					// skipped and the loop exits, giving 29 connects and 28 pauses of 1.5 s.
					while (reconnectCount > 0 && reconnectCount <= 30) {
						LogUtil.i("chenyl", "重连当前第" + reconnectCount
								+ "次，准备停止对即时通讯服务器的连接...");
						boolean isLogin = manager.connect(
								UserConfig.getInstance(
										SameWayApplication.getContext())
										.getUserId(),
								SameWayApplication.getContext());// 重连
						if (isLogin) {
							// 重连成功
							reconnectCount = 0;// 清除重连次数
							lastConnectionTime = System.currentTimeMillis();
							LogUtil.i("chenyl", "重连成功");
							return;
						}

						// 如果重连失败并且重新重连任务
						if (--reconnectCount > 0) {
							// 重连失败后先挂起指定时间，然后再进行重连
							try {
								// The lock is dropped while sleeping and retaken in finally, so at
								// loop exit it is held once for the outer finally to release; an
								// interrupt only logs and the next attempt follows.
								countlock.unlock();
								Thread.sleep(reconnIntervalTime);
							} catch (InterruptedException e) {
								LogUtil.i("chenyl",
										"重连异常：" + e.getMessage());
								e.printStackTrace();

							} finally {
								countlock.lock();
							}
						}
					}

					LogUtil.i("chenyl", "结束重连");
				} finally {
					reconnectCount = 0;
					// 解锁
					countlock.unlock();
				}
			}
		}
	}

}
