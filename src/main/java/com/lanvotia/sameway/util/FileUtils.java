/*
 * Measures and empties directory trees recursively. Size is summed per file in megabytes, so a
 * 1,572,864-byte file adds 1.5.
 */
package com.lanvotia.sameway.util;

import java.io.File;

/**
 * 缓存目录的大小与清理
 */
public class FileUtils {

	/**
	 * 目录下所有文件的大小，单位M；目录不存在时为0
	 */
	public static double getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (!dir.isDirectory()) {
			return (double) dir.length() / 1024 / 1024;
		}
		double size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getDirSize(f);
			}
		}
		return size;
	}

	/**
	 * 删除目录下所有文件和子目录，目录本身保留
	 */
	public static void deleteAllFileInDir(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteAllFileInDir(f);
			}
			// A subfolder is emptied first because File.delete removes only empty directories.
			// Failed deletes are not reported.
			f.delete();
		}
	}
}
