/*
 * Declares one static, no-argument startActivity method with an empty body.
 */
package com.lanvotia.sameway.util;

/**
 * Activity工具类
 */
public class ActivityUtils {

	public static void startActivity() {
	}

}
