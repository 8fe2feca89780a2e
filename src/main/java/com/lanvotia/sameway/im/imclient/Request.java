/*
 * Base class of client requests: subclasses turn themselves into a MessageProtocol and back, and
 * the sid they carry matches each request to its reply.
 */
package com.lanvotia.sameway.im.imclient;

/**
 * 客户端与服务器之间的请求消息基类，按sid匹配回复
 *
 */
public abstract class Request {

	private String sid; // 请求唯一标识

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
