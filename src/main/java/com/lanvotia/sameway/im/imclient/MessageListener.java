package com.lanvotia.sameway.im.imclient;

import java.util.EventListener;

/**
 * Handlers run on the receiver thread, and a thrown exception there closes the connection and
 * wakes reconManage.
 */
public interface MessageListener extends EventListener{
	/**
	 * 处理服务器发送过来的多人消息
	 * @param request
	 */
	public void groupMsgHandler(GroupMsgRequest request) throws Exception;

	/**
	 * 处理服务器发送过来的文本消息
	 *
	 * @param request
	 */
	public void messageHandler(TextRequest request) throws Exception;

	/**
	 * 处理服务器发送过来的通知
	 * @param request
	 */
	public void notifyHandler(NotifyRequest request) throws Exception;

	/**
	 * 处理服务器发送过来的回复请求
	 *
	 * @param request
	 */
	public void ackHandler(AckRequest request) throws Exception;
}
