/*
 * Encrypts text with triple DES in ECB mode under a 24-byte key and returns Base64. The string
 * overload first turns its key into 24 bytes with build3DesKey, so both overloads give the same
 * result for the same key bytes.
 */
package com.lanvotia.sameway.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加密(DESede/ECB/PKCS5Padding)，密文为Base64
 */
public class DES3Utils {

	private static final String Algorithm = "DESede";

	/**
	 * 加密
	 *
	 * @param src   明文
	 * @param keybyte 24字节的密钥，见build3DesKey
	 * @return Base64密文，出错时为null
	 */
	public static String encryptMode(String src, byte[] keybyte) {
		try {
			SecretKeySpec deskey = new SecretKeySpec(keybyte, Algorithm);
			Cipher c1 = Cipher.getInstance(Algorithm + "/ECB/PKCS5Padding");
			c1.init(Cipher.ENCRYPT_MODE, deskey);
			// NO_WRAP keeps the Base64 text on one line, so it can go straight into a request
			// parameter.
			return Base64.encodeToString(c1.doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure during key setup or encryption, including a null src, is only printed, and
		// the caller gets null instead of an exception.
		return null;
	}

	/**
	 * 用字符串keyStr作密钥加密(密钥见build3DesKey)
	 */
	public static String encryptMode(String src, String keyStr) {
		return encryptMode(src, build3DesKey(keyStr));
	}

	/**
	 * 由字符串生成24字节的密钥：不足24字节补0，超出的截去
	 */
	public static byte[] build3DesKey(String keyStr) {
		byte[] key = new byte[24];
		byte[] temp;
		try {
			temp = keyStr.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		// Copies at most 24 bytes: a 5-byte UTF-8 key leaves bytes 5 to 23 as zero, and a 30-byte
		// key loses its last 6 bytes.
		System.arraycopy(temp, 0, key, 0, Math.min(key.length, temp.length));
		return key;
	}
}
