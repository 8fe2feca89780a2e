/*
 * Runs on its own thread, polling the connector's selector every 3 s and cutting incoming bytes
 * into length-prefixed frames. Handshake and text replies (types 1 and 5) go to the MessageList
 * for waiting callers. Text requests (type 4) go to listeners and are then acknowledged. A read
 * failure closes the channel and wakes ReconManage. Other loop failures, such as a closed
 * selector, are waited out for 3 s.
 */
package com.lanvotia.sameway.imclient;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

/**
 * 接收处理消息分配类，用来接收服务器端发来的消息，对接收到的消息分配情况：
 * 1.放到MessageList相应的响应消息队列
 * 2.放到MessageList相应的请求消息队列
 * 3.处理之后发送消息回去
 */
public class MessageReceiver implements Runnable {
	
	/**
	 * Carries leftover bytes between reads; it starts at 512 bytes and is replaced by a larger
	 * buffer when one frame needs more room.
	 */
	private ByteBuffer receivedBuffer = ByteBuffer.allocate(512);
	private PhoneConnector connector;
	private ReconManage reconManage;
	private MessageList messageList;
	
	/**
	 * 消息处理接收者构造函数
	 * @param connector 客户端连接
	 * @param reconManage 断线重连管理器
	 * @param messageList 消息缓存队列
	 */
	public MessageReceiver(PhoneConnector connector, ReconManage reconManage, MessageList messageList) {
		this.connector = connector;
		this.reconManage = reconManage;
		this.messageList = messageList;
	}
	
	public void run() {
		while(!Thread.currentThread().isInterrupted()) {
			try {
				while(!Thread.currentThread().isInterrupted()) {
					if(this.connector.getSelector().select(3000) > 0) {
						Set<SelectionKey> readyKeys = this.connector.getSelector().selectedKeys();
						Iterator<SelectionKey> it = readyKeys.iterator();
						while(it.hasNext()) {
							SelectionKey key = (SelectionKey)it.next();
							try {
								// Removing the key from the selected set lets the selector report
								// it again on the next select.
								it.remove();	
								if(key.isReadable()) {
									receive(key);
								}
							}catch(Exception e) {
								//读取失败时关闭连接，并通知重连线程
								if(key != null) {
									try {
										key.cancel();
										key.channel().close();
									}catch(Exception e1) {
										e1.printStackTrace();
									}
								}
								synchronized(reconManage) {
									reconManage.notifyAll();
								}
							}		
						
						}
					}
				}
			}catch(Exception e) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					return;
				}
			}			
		}
	}

	private void receive(SelectionKey key) throws Exception {
		SocketChannel socketChannel = (SocketChannel)key.channel();
		
		if(socketChannel.read(receivedBuffer) < 0) {
			throw new IOException("connection closed by peer");
		}
		
		((Buffer) receivedBuffer).flip();
		while(receivedBuffer.remaining() > 3) {
			((Buffer) receivedBuffer).mark();
			int length = receivedBuffer.getInt();
			if(length < 4) {
				throw new IOException("invalid message length: " + length);
			}
			
			//当第一个读取到的长度，比缓冲区大时，进行如下处理，并退出while循环
			if(length > receivedBuffer.capacity()) {
				((Buffer) receivedBuffer).reset();
				// While the buffer is not full, the frame may just be incomplete, so compact keeps
				// the bytes for more reads. Only a full buffer grows, to the frame length capped
				// at double the capacity. For a full 512-byte buffer, a 900-byte frame gives 900
				// and a 3000-byte frame gives 1024.
				if(receivedBuffer.remaining() < receivedBuffer.capacity()) {
					receivedBuffer.compact();
					return;
				}
				synchronized(this.receivedBuffer) {
					ByteBuffer temp = receivedBuffer;
					this.receivedBuffer = ByteBuffer.allocate((int)Math.min((long)length, temp.capacity() * 2L));
					this.receivedBuffer.put(temp);
				}
				return;
			}
			
			// The prefix counts itself, so the body needs length minus 4 more bytes. With fewer,
			// the position rewinds to the prefix and the partial frame waits for the next read.
			if((receivedBuffer.remaining() + 4) < length) {
				((Buffer) receivedBuffer).reset();
				
				//将receivedBuffer中没有读取的字节压缩到下次读取的位置
				receivedBuffer.compact();
				
				return;
			}else {
				byte[] buffer = new byte[length - 4];
				receivedBuffer.get(buffer);
				MessageProtocol protocol = new MessageProtocol(buffer);		
				
				if(protocol.getType() == 1) {//握手验证响应结果					
					Response handResponse = new HandResponse();
					handResponse.decodeMessage(protocol);
					messageList.addToResponseList(handResponse);
				}else if(protocol.getType() == 2) {//请求消息中，不应该存在这些类型消息
				}else if(protocol.getType() == 3) {//心跳请求消息中，不应该存在这些类型消息
				}else if(protocol.getType() == 4) {//文本消息请求
					TextRequest textRequest = new TextRequest();
					textRequest.decodeMessage(protocol);
					messageList.addToMessageList(textRequest);
					
					// The acknowledgement is sent on this thread after every listener has
					// returned.
					connector.sendTextResponse(textRequest.getSid(), textRequest.getFromUser());
				}else if(protocol.getType() == 5) {//文本消息响应
					Response textResponse = new TextResponse();
					textResponse.decodeMessage(protocol);		
					messageList.addToResponseList(textResponse);
				}
			}
		}
		
		receivedBuffer.compact();
	}
}
