package com.lanvotia.sameway.imclient;

import java.util.EventListener;

/**
 * 客户端接收IM服务发送的文本消息的监听类
 *
 */
public interface MessageListener extends EventListener {
	
	/**
	 * 消息处理方法
	 * @param request 接收到的消息请求对象
	 * @throws Exception
	 */
	public void messageHandler(TextRequest request) throws Exception;

}
