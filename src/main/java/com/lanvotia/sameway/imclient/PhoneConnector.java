/*
 * Owns the socket and the threads around it. connect opens a non-blocking channel registered for
 * reads, starts a MessageReceiver, sends a handshake and waits for its reply through the shared
 * MessageList. Only a reply with status 0 stores the session key and starts the heartbeat. When
 * the receiver or heartbeat signals a failure, the ReconManage thread started in the constructor
 * calls stopConnect and then connect again. All outgoing frames pass through the synchronized
 * send.
 */
package com.lanvotia.sameway.imclient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 手机等智能设备客户端连接类，详情请看父类接口Connector
 * 
 *
 */
public class PhoneConnector implements Connector {
	/**
	 * Heartbeat period in milliseconds, two minutes; the first heartbeat also waits one full
	 * period.
	 */
	public static final long HEATBEAT_INTERVAL = 120000;
	
	private Selector selector = null;
	private SocketChannel socketChannel = null;
	private ExecutorService receiverThread = null;
	private MessageReceiver receiverTask = null;
	private ScheduledExecutorService heatbeatThread = null;
	private ExecutorService reconnectThread = null;//重连线程
	private ReconManage reconManage = null;
	/**
	 * Created once and kept across reconnects, so listeners and queued responses outlive a
	 * reconnect.
	 */
	private MessageList messageList = new MessageList();
	
	/**
	 * Session key from the handshake reply, attached to each outgoing text message.
	 */
	private String skey = null;
	
	//需要用户填充的需要属性
	private String ip = null;
	private int port = 0;
	//用户验证字段
	private String fromUser = null;
	private String token = null;
	
	public PhoneConnector(String ip, int port, String fromUser, String token) {
		this.ip = ip;
		this.port = port;
		this.fromUser = fromUser;
		this.token = token;
		
		//启动重连线程
		this.reconManage = new ReconManage();
		this.reconManage.setConnector(this);
		this.reconnectThread = Executors.newSingleThreadExecutor();
		this.reconnectThread.submit(reconManage);
	}
	
	public synchronized int connect(long timeout) throws Exception {
		// Starts at 1, the failure code, and becomes 0 only after a successful handshake; a
		// missing or timed-out reply also returns 1.
		int status = 1;
		InetSocketAddress addr = new InetSocketAddress(this.ip, this.port);
		try {
			this.socketChannel = SocketChannel.open();
			this.selector = Selector.open();
			this.socketChannel.configureBlocking(false);
			this.socketChannel.register(selector, SelectionKey.OP_READ);
			// This connect returns at once; the loop below spins on finishConnect until it
			// completes. A refused connection throws IOException, which yields status 2.
			this.socketChannel.connect(addr);
			
            while(!this.socketChannel.finishConnect()) ;
            
		}catch(IOException e) {
			e.printStackTrace();
			return 2;
		}
				
		//启动消息接收解析线程
		this.receiverTask = new MessageReceiver(this, reconManage, messageList);
		this.receiverThread = Executors.newSingleThreadExecutor();
		this.receiverThread.submit(receiverTask);		
		
		//发送握手消息，判断用户是否合法
		String sid = sendHandshakeRequest(this.fromUser, this.token);
		HandResponse response = (HandResponse)receiveResponse(sid, timeout);
		if(response != null && response.getStatus() == 0) {
			this.skey = response.getSkey();
			//启动定时发送心跳包线程
			this.heatbeatThread = Executors.newScheduledThreadPool(1);
			this.heatbeatThread.scheduleAtFixedRate(new Runnable() {
				public void run() {
					try{
						sendHeadbeatRequest();
					}catch(Exception e) {
						// A failed heartbeat write wakes ReconManage, which rebuilds the
						// connection.
						synchronized(reconManage) {
							reconManage.notifyAll();
						}						
					}
				}
			}, HEATBEAT_INTERVAL, HEATBEAT_INTERVAL, TimeUnit.MILLISECONDS);
			
			status = 0;
		}		
		
		return status;
	}
	
	/**
	 * Each resource is nulled after closing, so a later connect opens fresh ones. shutdownNow
	 * interrupts the running receiver task.
	 */
	public void stopConnect() {
		//停止接收消息接收解析类
		if(this.receiverThread != null){
			this.receiverThread.shutdownNow();
			this.receiverTask = null;
			this.receiverThread = null;
		}
		
		//停止发送心跳包
		if(this.heatbeatThread != null) {
			// shutdown cancels the periodic heartbeat; unlike shutdownNow it does not interrupt
			// one already running.
			this.heatbeatThread.shutdown();
			this.heatbeatThread = null;
		}
		
		//关闭和服务器的连接		
		try {
			if(this.selector != null) {
				this.selector.close();
				this.selector = null;
			}
			if(this.socketChannel != null) {
				this.socketChannel.close();
				this.socketChannel = null;
			}
		}catch(IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * 发送握手请求
	 * @param fromUser 用户账号
	 * @param token 用户登录的会话标示
	 * @return 握手请求的流水号
	 * @throws Exception
	 */
	private String sendHandshakeRequest(String fromUser, String token) throws Exception {
		HandRequest request = new HandRequest();
		String sid = UUID.randomUUID().toString();
		request.setSid(sid);
		request.setFromUser(fromUser);
		request.setToken(token);
		
		// Type 1 marks a handshake frame, which the receiver answers through its type-1 branch.
		MessageProtocol protocol = request.encodeMessage((byte)1);
		
		send(protocol.toByteStream());
		
		return sid;
	}
	
	//发送心跳包
	private void sendHeadbeatRequest() throws Exception {
		// A heartbeat is a type-3 frame with no body, 5 bytes on the wire.
		MessageProtocol protocol = new MessageProtocol((byte)3, null);		
		send(protocol.toByteStream());
	}
	
	public String sendTextMessage(String fromUser, String fromNick, String fromImage,
			String toUser, String content) throws Exception {
		TextRequest request = new TextRequest();
		String sid = UUID.randomUUID().toString();
		request.setSid(sid);
		request.setFromUser(fromUser);
		request.setFromNick(fromNick);
		request.setFromImage(fromImage);
		request.setToUser(toUser);
		request.setSkey(this.skey);
		request.setContent(content);
		request.setTs(System.currentTimeMillis());

		MessageProtocol protocol = request.encodeMessage((byte)4);
		send(protocol.toByteStream());
		
		return sid;
	}
	
	/**
	 * 回复收到的文本消息
	 * @param sid 收到的文本消息流水号
	 * @param toUser 文本消息的发送者
	 * @throws Exception
	 */
	public void sendTextResponse(String sid, String toUser) throws Exception {
		TextResponse response = new TextResponse();
		response.setSid(sid);
		response.setToUser(toUser);
		response.setStatus(0);
		response.setMessage("message send succeed");
		
		// Type 5 is the text-reply frame, the type the receiver stores in the MessageList on the
		// other side.
		MessageProtocol protocol = response.encodeMessage((byte)5);
		send(protocol.toByteStream());
	}
	
	public Response receiveResponse(String sid, long timeout) throws Exception {
		return messageList.getResponse(sid, timeout);
	}
	
	public void addMessageListener(MessageListener msgListener) throws Exception {
		messageList.getListener().add(msgListener);
	}
	
	/**
	 * Synchronized so caller, heartbeat and receiver threads never interleave frames. flip
	 * switches the freshly filled buffer to read mode. The loop repeats because a non-blocking
	 * write may take only part of the buffer.
	 */
	private synchronized void send(ByteBuffer buffer) throws Exception {
		((Buffer) buffer).flip();
		while(buffer.hasRemaining()) {
			this.socketChannel.write(buffer);
		}
	}
	
	public Selector getSelector() {
		return selector;
	}	
	
}
