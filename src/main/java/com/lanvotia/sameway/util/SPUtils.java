package com.lanvotia.sameway.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在一个公共SharedPreferences文件里的简单设置
 */
public class SPUtils {

	/** 保存的文件名 */
	public static final String FILE_NAME = "share_data";

	public static void put(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 没保存过时返回defaultValue
	 */
	public static String get(Context context, String key, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}
}
