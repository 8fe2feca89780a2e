/*
 * Thin wrappers over android.util.Log with a default tag, plus file logging, URL logging and a
 * simple timer. The timer keeps one static start time shared by all callers, so timeEnd measures
 * from the latest timeStart anywhere in the app.
 */
package com.lanvotia.sameway.util;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 日志工具
 */
public class LogUtil {

	private static final String TAG = "sameway";

	/** timeStart记下的时间 */
	private static long startTime = 0;

	public static void i(String tag, String msg) {
		// String.valueOf logs a null message as the text null instead of passing null to Log.
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/**
	 * 打印并写入日志文件(应用目录下的log.txt)
	 */
	public static void f(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())
				+ " " + tag + ": " + msg + "\n";
		FileWriter writer = null;
		try {
			File dir = new File(FileAccessUtils.getAPPPath());
			dir.mkdirs();
			// Append mode keeps earlier lines. Each call opens and closes the file, so every line
			// is written out before the method returns.
			writer = new FileWriter(new File(dir, "log.txt"), true);
			writer.write(line);
		} catch (IOException e) {
			Log.e(TAG, "写日志文件失败", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * 打印请求地址和参数，如 url?a=1&b=2
	 */
	public static void url(String url, RequestParams params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			String sep = "?";
			// Only text parameters are printed, in the params' own order, and the values are not
			// URL-encoded.
			for (Map.Entry<String, String> entry : params.getStringParams().entrySet()) {
				sb.append(sep).append(entry.getKey()).append("=").append(entry.getValue());
				sep = "&";
			}
		}
		Log.i(TAG, sb.toString());
	}

	/**
	 * 开始计时
	 */
	public static void timeStart() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * 打印从timeStart到现在用的时间
	 *
	 * @param restart 是否从现在重新计时
	 */
	public static void timeEnd(String label, boolean restart) {
		// Without an earlier timeStart the start is 0, so the printed time is the whole current
		// epoch time in milliseconds.
		long now = System.currentTimeMillis();
		Log.i(TAG, label + " 用时: " + (now - startTime) + "ms");
		if (restart) {
			startTime = now;
		}
	}
}
