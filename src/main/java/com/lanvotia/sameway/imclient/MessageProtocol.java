/*
 * Holds one wire frame: a one-byte type and a UTF-8 JSON text. toByteStream writes a 4-byte
 * big-endian length that counts itself, then the type byte and the text bytes. The byte-array
 * constructor reads back everything after that length prefix.
 */
package com.lanvotia.sameway.imclient;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * 消息协议类，将消息类型和消息体封装起来
 *
 */
public class MessageProtocol {
	private byte type;//消息类型，如握手、心跳、文本请求和文本响应
	private String content;//消息内容以JSON格式传输

	public MessageProtocol() {}
	
	/***
	 * 构造函数
	 * @param type 消息类型，有：连接请求消息、连接响应消息、心跳消息、文本消息
	 * @param content 请求或者响应的内容
	 */
	public MessageProtocol(byte type, String content) {
		this.type = type;
		this.content = content;
	}
	
	/**
	 * 解码函数，将接收到的二进制字节数据，解码为String对象 
	 * @param msg 接收到的消息的字节数组，前1byte为消息类型，其余为消息内容
	 */
	public MessageProtocol(byte[] msg) {
		Charset charset = Charset.forName("UTF-8");
		
		try {
			type = msg[0];
			// A one-byte array gives a frame with null content, as a heartbeat has.
			if(msg.length > 1) {
				byte[] tmp = new byte[msg.length - 1];
				System.arraycopy(msg, 1, tmp, 0, msg.length - 1);
				this.content = new String(tmp, charset);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * 转换成字节流
	 */
	public ByteBuffer toByteStream() {
		ByteBuffer buffer = null;
		
		try {
			byte[] contentByte = new byte[0];
			if(this.content != null && !"".equals(this.content))
				contentByte = this.content.getBytes("UTF-8");
			
			// The length covers its own 4 bytes and the type byte: a 10-byte UTF-8 body gives 15.
			int length = 4 + 1 + contentByte.length;
			buffer = ByteBuffer.allocate(length);
			buffer.putInt(length);
			buffer.put(type);
			if(contentByte.length > 0)
				buffer.put(contentByte);
		}catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}			
		
		// The buffer is left positioned at its end; send flips it before writing.
		return buffer;
	}
	
	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	protected String getContent() {
		return content;
	}

	protected void setContent(String content) {
		this.content = content;
	}	
	
	public String toString() {
		StringBuffer buf = new StringBuffer()
		.append(type)
		.append(",")
		.append(content);		
		
		return buf.toString();
	}	
}
