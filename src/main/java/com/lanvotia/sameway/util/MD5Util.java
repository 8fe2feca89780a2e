/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex digits.
 */
package com.lanvotia.sameway.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5Util {

	/**
	 * 字符串(UTF-8)的MD5，32位小写十六进制
	 */
	public static String string2MD5(String inStr) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] md5Bytes = md5.digest(inStr.getBytes("UTF-8"));
			StringBuilder hexValue = new StringBuilder();
			for (byte b : md5Bytes) {
				// Masking gives 0..255, and values under 16 get a leading 0, so byte 0x0a becomes
				// 0a rather than a.
				int val = b & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5 and UTF-8, so these checked exceptions
			// are rethrown as unchecked errors.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
