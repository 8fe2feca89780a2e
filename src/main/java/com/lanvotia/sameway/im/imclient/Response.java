/*
 * Base class of server replies, shaped like Request: subclasses decode a MessageProtocol, and the
 * sid links the reply to the request waiting for it.
 */
package com.lanvotia.sameway.im.imclient;

/**
 * 服务器回复消息基类，MessageList按sid找到等待中的请求
 *
 */
public abstract class Response {

	private String sid; // 对应请求的唯一标识

	/**
	 * 编码为协议消息
	 *
	 * @param type 消息类型
	 * @param seq 包序号
	 */
	public abstract MessageProtocol encodeMessage(byte type, int seq);

	/**
	 * 从协议消息解码
	 *
	 * @param msg
	 */
	public abstract void decodeMessage(MessageProtocol msg);

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
