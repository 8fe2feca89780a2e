package com.lanvotia.sameway.im.imclient;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class MessageProtocol {

	/**
	 * The header is 4 length, 1 version, 1 type and 4 seq bytes, so a 3-byte body gives a 13-byte
	 * frame.
	 */
	public static final int HEAD_LENGTH = 10;

	private int length;
	private byte version;
	private byte type;
	private int seq;
	private String content;

	public MessageProtocol() {
	}

	public MessageProtocol(byte type, int seq, String content) {
		super();
		this.version = 1;
		this.type = type;
		this.seq = seq;
		this.content = content;
	}

	/**
	 * Takes a frame without its 4-byte length: version at 0, type at 1, seq at 2 to 5, then a
	 * UTF-8 body. Six or fewer bytes leave content null. Errors are printed and leave default
	 * values.
	 */
	public MessageProtocol(byte[] msg) {
		Charset charset = Charset.forName("UTF-8");
		try {
			version = msg[0];
			type = msg[1];
			seq = Util.bytesToInt(msg, 2);
			if (msg.length > 6) {
				byte[] tmp = new byte[msg.length - 6];
				System.arraycopy(msg, 6, tmp, 0, msg.length - 6);
				content = new String(tmp, charset);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null or empty content gives a header-only frame. The buffer comes back with its position at
	 * the end, so flip it before writing.
	 */
	public ByteBuffer toByteStream() {
		ByteBuffer buffer = null;
		try {
			byte[] contentByte = null;
			if (content != null && !"".equals(content)) {
				contentByte = content.getBytes("UTF-8");
			}
			int length = HEAD_LENGTH + (contentByte == null ? 0 : contentByte.length);
			buffer = ByteBuffer.allocate(length);
			buffer.putInt(length);/* length */
			buffer.put(version);/* 版本 */
			buffer.put(type);/* 类型 */
			buffer.putInt(seq);/* 请求唯一标示 */
			if (contentByte != null && contentByte.length > 0) {
				buffer.put(contentByte);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * @param length
	 *            the length to set
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * @return the version
	 */
	public byte getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(byte version) {
		this.version = version;
	}

	/**
	 * @return the type
	 */
	public byte getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * @return the seq
	 */
	public int getSeq() {
		return seq;
	}

	/**
	 * @param seq
	 *            the seq to set
	 */
	public void setSeq(int seq) {
		this.seq = seq;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

}
