/*
 * Holds server replies in a shared list keyed by sid and hands incoming server requests to
 * registered listeners. The receiving thread adds replies and requests, while a sending thread
 * calls getResponse to block until its reply arrives or the timeout passes. Both reply methods
 * lock and wait or notify on receiveList, so each added reply wakes every waiting caller to
 * rescan.
 */
package com.lanvotia.sameway.im.imclient;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MessageList {

	private LinkedList<Response> receiveList = new LinkedList<Response>();

	private List<MessageListener> listener  = new ArrayList<MessageListener>();

	/**
	 * Returns the live list, so listeners are registered by adding to it.
	 */
	public List<MessageListener> getListener() {
		return listener;
	}

	/**
	 * 接收到回复的消息内容，sid已存在时忽略
	 *
	 * @param response
	 */
	public void addToResponseList(Response response) {
		synchronized(receiveList){
			// A linear scan; a second reply with an existing sid is dropped and wakes no one.
			for(Response resp : receiveList){
				if(resp.getSid().equals(response.getSid())){
					return;
				}
			}
			receiveList.add(response);
			receiveList.notifyAll();
		}
	}

	/**
	 * 按请求类型分发给所有监听器
	 *
	 * @param request
	 */
	public void addToMessageList(Request request) throws Exception{
		if(listener != null){
			// A listener that throws stops delivery to the listeners after it, and the exception
			// reaches the caller; request types not matched here are ignored.
			if(request instanceof TextRequest){
				for(MessageListener ls : listener){
					ls.messageHandler((TextRequest)request);
				}
			}else if(request instanceof GroupMsgRequest){
				for(MessageListener ls : listener){
					ls.groupMsgHandler((GroupMsgRequest)request);
				}
			}else if(request instanceof NotifyRequest){
				for(MessageListener ls : listener){
					ls.notifyHandler((NotifyRequest)request);
				}
			}else if(request instanceof AckRequest){
				for(MessageListener ls : listener){
					ls.ackHandler((AckRequest)request);
				}
			}
		}
	}

	/**
	 * 根据sid查找服务器回复内容，最多等待timeout ms
	 *
	 * @param sid
	 * @param timeout
	 * @return Response 服务器回复消息，超时或被中断时为null
	 */
	public Response getResponse(String sid, long timeout) {
		Response response = null;
		long startTime,endTime;
		startTime = endTime = System.currentTimeMillis();
		synchronized (receiveList) {
			// 检测接收列表是否为空，如果为空则wait
				if (receiveList.isEmpty()) {
					// With an empty list and a timeout of zero or less, null is returned at once.
					if(timeout > 0){
						try {
							receiveList.wait(timeout);
							endTime = System.currentTimeMillis();
						} catch (InterruptedException e) {
							e.printStackTrace();
							return null;
						}
					}else{
						return null;
					}
				}
				while (true) {
					int i = 0;
				//通过sid找到该回复内容
				for (; i < receiveList.size(); i++) {
					if(sid.equals(receiveList.get(i).getSid())){
						break;
					}
				}
				if(i == receiveList.size()){
					// 检测剩余等待时间
					if (timeout - endTime + startTime > 0) {
						try {
							receiveList.wait(timeout - endTime + startTime);
							endTime = System.currentTimeMillis();
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}else{
						break;
					}
					continue;
				}else{
					response = receiveList.remove(i);
					break;
				}
			}
		}
		return response;
	}
}
