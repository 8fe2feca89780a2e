/*
 * Byte and checksum helpers for the IM protocol.
 */
package com.lanvotia.sameway.im.imclient;

import java.security.MessageDigest;

/**
 * 协议工具：字节转换与校验码
 *
 */
public class Util {

	/**
	 * 从offset起读4个字节，高位在前（与ByteBuffer.putInt一致）
	 */
	public static int bytesToInt(byte[] b, int offset) {
		// Example: the bytes 00 00 01 02 give 258.
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16)
				| ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
	}

	/**
	 * 16位校验码：UTF-8字符串MD5的十六进制串取中间16位
	 */
	public static String Bit16(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder buf = new StringBuilder();
			for (byte b : digest) {
				buf.append(String.format("%02x", b & 0xff));
			}
			// The 32 hex characters are cut to characters 8 to 23, which is 16 characters; on any
			// exception the trace is printed and an empty string is returned.
			return buf.substring(8, 24);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
