/*
 * Installs itself as the process-wide default handler for uncaught exceptions, keeping the handler
 * that was in place before. On a crash, the throwable's message and stack trace are turned into
 * one string and posted with the user id and manufacturer to a remote log endpoint. The handler
 * then publishes itself on the default EventBus and starts a looper thread that finishes all
 * screens through ScreenManager. Last, the crash goes to the previous handler, or the process is
 * killed when there was none.
 */
package com.lanvotia.sameway.tools;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";
	/**
	 * Created by the first call to handle; later calls return it and ignore their context.
	 */
	private static CrashUncaughtExceptionHandler INSTANCE = null;
	/**
	 * Captured before this object replaces it, so a crash can still be forwarded to it after local
	 * handling.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashUncaughtExceptionHandler(Context context) {
		this.mContext = context;
		init();
	}

	/**
	 * Only the context from the first call is kept, and init therefore runs once through the
	 * constructor.
	 */
	public static CrashUncaughtExceptionHandler handle(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new CrashUncaughtExceptionHandler(context);
		}
		return INSTANCE;
	}

	public void init() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Returns false only for a null throwable; otherwise true, even if a step inside throws,
	 * because the catch only prints.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		PrintStream printStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			printStream = new PrintStream(byteArrayOutputStream);
			// Writes the stack trace into an in-memory buffer so it can become a String, decoded
			// with the platform default charset.
			ex.printStackTrace(printStream);
			byte[] data = byteArrayOutputStream.toByteArray();
			String ss = new String(data);
			// A null message becomes the text "null" ahead of the trace.
			final String exceptionStr = ex.getMessage() + "\n" + ss;
			
			sendException(exceptionStr);
			// 通知正在编辑的页面（途记）保存草稿
			EventBus.getDefault().post(this);
			
			// The thread prepares its own Looper before finishing screens, and Looper.loop then
			// blocks so that the thread keeps running.
			new Thread() {
				public void run() {
					Looper.prepare();
					ScreenManager.getScreenManager().finishAll();
					Looper.loop();
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed whether or not formatting succeeded.
			try {
				if (printStream != null) {
					printStream.close();
				}
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The throwable is handled first and then passed to the previous handler; without one, the
		// stack trace is printed and the process ends.
		handleException(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * 发送异常信息
	 *
	 */
	private void sendException(String exceptionMsg) {

		HttpUtilsSign http = new HttpUtilsSign();

		RequestParams rParams = new RequestParams();
		rParams.addBodyParameter("userId", UserConfig.getInstance(mContext)
				.getUserId());
		rParams.addBodyParameter("deviceId", Build.MANUFACTURER);  //手机厂商
		rParams.addBodyParameter("logcontent", exceptionMsg);

		String url = "http://api.crashlog.example:5006/app/baidu/addLogMessage";

		http.send(HttpRequest.HttpMethod.POST, url, rParams, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String ivSign) {
			
				try {
					// A body that is not JSON ends in the catch and shows nothing.
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String resultCode = jsonObject.optString("resultCode");
					
					// Only "10000" shows no toast; any other code, including a missing one
					// (optString gives ""), shows one.
					if ("10000".equals(resultCode)) {
					} else if ("9998".equals(resultCode)) {
						Toast.makeText(mContext, "参数错误", Toast.LENGTH_LONG).show();
					} else if ("9999".equals(resultCode)) {
						Toast.makeText(mContext, "服务器异常", Toast.LENGTH_LONG)
								.show();
					} else{
						Toast.makeText(mContext, "未知错误", Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failed upload is ignored.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

}
