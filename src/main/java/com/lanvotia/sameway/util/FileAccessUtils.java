/*
 * Builds paths under an app folder on external storage. The image and voice getters create their
 * folder on first use, while getAPPPath only builds the string.
 */
package com.lanvotia.sameway.util;

import android.os.Environment;

import java.io.File;

/**
 * 应用在存储卡上的目录：应用目录下分图片和语音两个目录，取路径时目录不存在就建上
 */
public class FileAccessUtils {

	/** 应用目录名 */
	public static final String APP_DIR = "sameway";

	private static final String IMAGE_DIR = "image";
	private static final String VOICE_DIR = "voice";

	/**
	 * 应用目录
	 */
	public static String getAPPPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_DIR;
	}

	/**
	 * 图片目录
	 */
	public static String getImagePath() {
		return makeDir(getAPPPath() + File.separator + IMAGE_DIR);
	}

	/**
	 * 语音目录
	 */
	public static String getVoicePath() {
		return makeDir(getAPPPath() + File.separator + VOICE_DIR);
	}

	/**
	 * The mkdirs result is ignored, so the path is returned even when the folder could not be
	 * created.
	 */
	private static String makeDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}
}
