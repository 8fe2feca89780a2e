/*
 * Shared by the receiver thread and the threads that send requests. The receiver stores responses
 * keyed by sid and hands incoming text requests to listeners. Callers block in getResponse until
 * their sid arrives or the timeout passes. The response list's own monitor guards it and also
 * carries the wait/notify signal.
 */
package com.lanvotia.sameway.imclient;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 客户端消息缓存队列，用来存放接收到的响应，并将接收到的请求分发给监听者
 *
 */
public class MessageList {
	private LinkedList<Response> receiveList = new LinkedList<Response>();
	private List<MessageListener> listener = new ArrayList<MessageListener>();
	
	public List<MessageListener> getListener() {
		return listener;
	}
	
	/**
	 * 将新收到的响应结果存放到相应队列中去
	 * @param response 接收到的响应结果
	 */
	public void addToResponseList(Response response) {
		// A response whose sid is already queued is dropped, so a repeat is kept once until taken.
		synchronized(this.receiveList) {
			for (Response resp : this.receiveList) {
				if(resp.getSid().equals(response.getSid())) {
					return;
				}
			}
			this.receiveList.add(response);
			this.receiveList.notifyAll();
		}
	}
	
	public void addToMessageList(Request request) throws Exception {
		if(listener != null) {
			for(MessageListener ls : listener) {
				// Listeners run on the receiver's thread in registration order; an exception from
				// one skips the rest and propagates to the caller.
				ls.messageHandler((TextRequest)request);
			}		
		}
	}
	
	/**
	 * 根据sid从队列中获取某一个响应结果
	 * @param sid 服务进程流水号，作为唯一值用来判断队列中某一个发送请求对应的响应结果.
	 * @param timeout 最长等待超时时间
	 * @return null:代表没有响应结果
	 */
	public Response getResponse(String sid, long timeout) {
		Response response = null;
		long startTime = System.currentTimeMillis();
		long endTime = startTime;
		
		synchronized(receiveList) {
			if(receiveList.isEmpty()) {
				if(timeout > 0) {
					try {
						
						receiveList.wait(timeout);	
						endTime = System.currentTimeMillis();
					}catch(InterruptedException e) {
						endTime = System.currentTimeMillis();
						e.printStackTrace();
						return response;
					}
				}else {
					return response;
				}
				
			}
			
			for(;;) {
				int i = 0;
				for(; i < this.receiveList.size(); i++) {
					if(sid.equals(this.receiveList.get(i).getSid()))
						break;
				}
				
				if(i != this.receiveList.size()) {
					response = this.receiveList.remove(i);
					break;
				}else {
					// The time left is timeout minus elapsed time. For example, a 5000 ms timeout
					// after waiting 1200 ms leaves 3800 ms for the next wait. Zero or less ends
					// the search and returns null.
					if(timeout - endTime + startTime > 0) {
						try {
							this.receiveList.wait(timeout - endTime + startTime);
							endTime = System.currentTimeMillis();
						} catch (InterruptedException e) {
							endTime = System.currentTimeMillis();
							e.printStackTrace();
							break;
						}	
					}else {
						break;
					}
				}
			}
		}		
		
		return response;		
	}
	
}
