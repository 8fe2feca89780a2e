/*
 * Downloads a file from the URL in the start intent to external storage and reports on it through
 * one notification with id 0. onStartCommand stores the URL and the app name. downForNotifications
 * then builds the notification, prepares the target file, checks free space and starts a worker
 * thread that streams the response to disk. The thread posts message codes to handler, which runs
 * on the main thread and turns them into progress, completion or error notifications. onDestroy
 * sets isStop, which the worker reads between chunks, and cancels the notification.
 */
package com.lanvotia.sameway.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;

import com.lanvotia.sameway.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
	/**
	 * Message codes posted to handler; handleMessage turns each code into one change of the shared
	 * notification.
	 */
	private static final int MSG_COMPLETE = 1;
	private static final int MSG_UPDATE = 0;
	protected static final int MSG_ERROR = 2;
	private static final int MSG_NONET = 3;
	private static final int MSG_NO_SPACE = 4;
	/**
	 * Written by onDestroy and read by the worker thread before each chunk; once it is true, the
	 * loop writes nothing more and posts no completion.
	 */
	private boolean isStop;

	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * Response length stored by the worker thread; it is the progress bar's maximum and is also
	 * compared in checkSpace.
	 */
	private int updateTotalSize;

	private File updateDir = null;
	private File updateFile = null;
	private String down_url;

	private String app_name;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts the service on its own; such a start
		// downloads nothing and asks not to be restarted again.
		if (intent == null)
			return START_NOT_STICKY;
		// The retry intent in showNotify uses the same "uploadAddr" key, so a retry repeats this
		// download.
		down_url = intent.getStringExtra("uploadAddr");
		// initView uses this as the file name, giving <app_name>.apk.
		app_name = getResources().getString(R.string.app_name);
		downForNotifications();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The order matters: initNotify creates mNotificationManager and mBuilder, which the later
	 * steps use, and initView creates updateDir before checkSpace reads its free space.
	 */
	protected void downForNotifications() {
		initNotify();
		showProgressNotify();
		initView();
		if (!checkSpace()) {
			handler.sendEmptyMessage(MSG_NO_SPACE);
		} else {
			// The network read runs off the main thread, which Android does not allow to do
			// network I/O; results reach the UI only through handler messages.
			new Thread(new Runnable() {
				@Override
				public void run() {
					InputStream is = null;
					FileOutputStream fos = null;
					HttpURLConnection conn = null;
					try {
						URL url = new URL(down_url);
						conn = (HttpURLConnection) url.openConnection();
						conn.setRequestProperty("User-Agent", "PacificHttpClient");
						conn.setConnectTimeout(60 * 1000);
						conn.setReadTimeout(60 * 1000);
						conn.connect();
						updateTotalSize = conn.getContentLength();
						int readsize = 0;
						int currentSize = 0;
						// Any status other than 200 posts MSG_ERROR, and the file is never opened.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							is = conn.getInputStream();
							fos = new FileOutputStream(updateFile, false);
							byte buffer[] = new byte[4096];
							// read returns -1 at the end of the stream, which ends the loop. The
							// running total goes out as arg1; for example, three full 4096-byte
							// reads post 4096, then 8192, then 12288.
							while ((readsize = is.read(buffer)) > 0) {
								if (!isStop) {
									fos.write(buffer, 0, readsize);
									currentSize = currentSize + readsize;
									Message msg = Message.obtain();
									msg.what = MSG_UPDATE;
									msg.arg1 = currentSize;
									handler.sendMessage(msg);
								} else {
									// Removing the queued progress messages keeps them from
									// reposting the notification that onDestroy has just
									// cancelled.
									handler.removeCallbacksAndMessages(null);
									break;
								}
							}
							if (!isStop)
								handler.sendEmptyMessage(MSG_COMPLETE);
						} else
							handler.sendEmptyMessage(MSG_ERROR);

					} catch (Exception e) {
						// Any failure, such as a malformed URL, a 60-second connect or read
						// timeout, or a write error, ends in the retry notification.
						handler.sendEmptyMessage(MSG_ERROR);
					} finally {
						// Each resource is checked for null because the exception may have come
						// before it was opened.
						if (fos != null)
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						if (is != null)
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						if (conn != null)
							conn.disconnect();
					}
				}
			}).start();
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates it; the service is created
	 * on the main thread, so every notification change happens there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_UPDATE:
				int currentSize = msg.arg1;
				// For example, arg1 12288 with a total of 2,000,000 fills about 0.6% of the bar.
				mBuilder.setProgress(updateTotalSize, currentSize, false);
				mNotificationManager.notify(0, mBuilder.build());
				break;
			case MSG_COMPLETE:
				showIntentActivityNotify();
				break;
			case MSG_ERROR:
				showNotify("下载错误", "请点击重新尝试下载", "下载出错");
				break;
			case MSG_NONET:
				showNotify("网络异常", "请检测是否已经连接网络，如已连接，点击重新下载", "网络异常");
				break;
			case MSG_NO_SPACE:
				showNotify("存储空间不足", "存储空间不足，点击重新下载", "存储空间不足");
				break;
			}
		};
	};

	/**
	 * Shared by the error cases. setProgress(0, 0, false) removes the bar. A tap starts this
	 * service again with down_url, and FLAG_ONE_SHOT lets that pending intent be sent once.
	 */
	protected void showNotify(String title, String content, String ticker) {
		mBuilder.setContentTitle(title).setContentText(content).setTicker(ticker).setAutoCancel(true)
				.setProgress(0, 0, false).setDefaults(Notification.DEFAULT_VIBRATE);

		PendingIntent resultPendingIntent = PendingIntent.getService(getApplicationContext(), 0,
				new Intent(getApplicationContext(), UpdateService.class).putExtra("uploadAddr", down_url), PendingIntent.FLAG_ONE_SHOT);
		mBuilder.setContentIntent(resultPendingIntent);
		mNotificationManager.notify(0, mBuilder.build());
	}

	/**
	 * When the notification is tapped, ACTION_VIEW on the file with the package-archive MIME type
	 * hands the downloaded APK to the system installer.
	 */
	protected void showIntentActivityNotify() {
		mBuilder.setContentTitle("下载完成").setContentText("点击进行安装APK").setTicker("下载完成").setAutoCancel(true).setProgress(0, 0, false);
		Intent resultIntent = new Intent();
		resultIntent.setAction(Intent.ACTION_VIEW);
		resultIntent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		mNotificationManager.notify(0, mBuilder.build());
	}

	protected void initView() {

		// mkdirs creates the directory before StatFs reads it and before the worker opens the file
		// inside it.
		updateDir = new File(Environment.getExternalStorageDirectory(), "SameWay/download/");
		updateDir.mkdirs();
		updateFile = new File(updateDir.getPath(), app_name + ".apk");
		// A file of the same name left by an earlier download is removed before the new download
		// starts.
		if (updateFile.exists()) {
			updateFile.delete();
		}

	}

	private void showProgressNotify() {
		mBuilder.setContentTitle("正在下载").setContentText("进度:").setTicker("开始下载");
		// The bar stays indeterminate until the first MSG_UPDATE supplies a total and a count.
		mBuilder.setProgress(0, 0, true);
		mNotificationManager.notify(0, mBuilder.build());
	}

	/**
	 * Every later notification reuses this builder, so the icon, priority and vibrate default set
	 * here carry over.
	 */
	private void initNotify() {
		mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(UpdateService.this);
		mBuilder.setWhen(System.currentTimeMillis()).setContentIntent(getDefalutIntent(0)).setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE)// 设置振动
				.setSmallIcon(R.drawable.ic_launcher);// 设置通知图标
	}

	/** 这个得到默认的PendingIntent **/
	public PendingIntent getDefalutIntent(int flags) {
		// Request code 1 with an empty intent gives the first notification a content intent until
		// showNotify or showIntentActivityNotify sets its own.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(), flags);
		return pendingIntent;
	}

	public void onDestroy() {
		super.onDestroy();
		// isStop makes the worker stop at its next chunk, and cancel removes the notification with
		// id 0.
		isStop = true;
		mNotificationManager.cancel(0);
	}

	/**
	 * Free bytes are available blocks times block size, e.g. 1000 × 4096 = 4,096,000, compared
	 * with updateTotalSize as it stands when this is called. If the file system cannot be read,
	 * that counts as no space and leads to the no-space notification.
	 */
	private boolean checkSpace() {
		try {
			StatFs stat = new StatFs(updateDir.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			long space = availableBlocks * blockSize;
			if (space > updateTotalSize)
				return true;
			else
				return false;
		} catch (Exception e) {

		}
		return false;
	}

}
