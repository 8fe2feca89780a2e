package com.lanvotia.sameway.imclient;

/**
 * 客户端连接接口，可以使用该接口实现两个版本的客户端：
 * 1.手机端
 * 2.PC或者其它智能设备
 * 
 *
 */
public interface Connector {
	
	/**
	 * 客户端连接方法，连接服务端
	 * @return 0:连接成功 1:用户验证失败 2：连接服务器失败
	 * @throws Exception 连接异常
	 */
	public int connect(long timeout) throws Exception;
	
	/**
	 * 关闭客户端连接，释放连接相关资源
	 */
	public void stopConnect();
		
	/**
	 * 发送文本消息方法
	 * @return 返回消息接入层流水号，用于调用receiveResponse()方法反馈返回结果集
	 */
	public String sendTextMessage(String fromUser, String fromNick, String fromImage, String toUser, String content) throws Exception;
	
	/**
	 * 接收IM接入层反馈回来的请求处理结果集方法
	 * @param sid 消息接入层流水号(IM的消息分为请求和响应结果集)
	 * @param timeout 最长等待超时时间
	 * @return 消息处理结果; null:代表没有消息处理结果
	 */	
	public Response receiveResponse(String sid, long timeout) throws Exception;
	
	/**
	 * 添加接收文本消息监听者
	 */
	public void addMessageListener(MessageListener msgListener) throws Exception;
}
