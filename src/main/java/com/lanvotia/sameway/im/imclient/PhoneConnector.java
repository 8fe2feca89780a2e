/*
 * Keeps one non-blocking TCP connection to the chat server and speaks the framed message protocol
 * over it. connect opens the channel, starts the reconnect task and the message receiver, sends a
 * handshake and waits in the shared MessageList for the reply with the same sid; only a reply with
 * status 300 stores the session key and starts the heartbeat. The chat, group, notify and register
 * senders sign their body with a hash over its fields plus that session key, then encode it with a
 * type byte and sequence number. Every frame goes through the one synchronized send. stopConnect
 * tears down the threads and the channel, and doReconnect wakes the reconnect task.
 */
package com.lanvotia.sameway.im.imclient;

import com.lanvotia.sameway.util.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 实现与手机客户端的连接
 *
 */
public class PhoneConnector implements Connector {

	public final static int PROTOCOL_VERSION = 1;
	/**
	 * 2 * 60 * 1000 = 120000 ms is both the heartbeat delay and its period, and three times it
	 * (360000 ms) is the idle limit that triggers a reconnect.
	 */
	public final static long HEATBEAT_INTERVAL = 2 * 60 * 1000L; // 2分钟发送一次心跳

	private Selector selector = null; // 选择器
	private SocketChannel socketChannel = null; // 通道

	private ExecutorService receiverThread = null; // 消息分发任务
	private MessageReceiver receiverTask = null; // 消息分发任务

	private ScheduledExecutorService heatbeatThread = null; // 心跳线程

	private ExecutorService reconnectThread = null; // 重连线程
	private ReconManage reconManage = null; // 重连任务

	/**
	 * Shared with MessageReceiver; receiveResponse reads responses from it by sid, and
	 * addMessageListener adds to its listener collection.
	 */
	private MessageList messageList = new MessageList(); // 协议消息列表

	/**
	 * Session key from a successful handshake, appended last to every request hash; it stays null
	 * until then.
	 */
	private String skey = null;
	private String ip = null;
	private int port = 0;
	private String fromUser = null; // 当前初始化的用户编号
	private String token = null; // 用户token
	/**
	 * Read and written only while holding objectSeq, so getBaseSeq and setBaseSeq see a consistent
	 * value across threads.
	 */
	private int baseSeq = 0;
	private Object objectSeq = new Object();

	public PhoneConnector(String ip, int port, String fromUser, String token) {
		super();

		this.ip = ip;
		this.port = port;
		this.fromUser = fromUser;
		this.token = token;
	}

	/**
	 * Creates the reconnect manager and its single thread only while reconManage is null, so
	 * repeated connects reuse one task. stopConnect clears it again unless it runs on the
	 * reconnect thread.
	 */
	public void startReconnectThread() {
		if (null == reconManage) {
			reconManage = new ReconManage();
			reconManage.setConnector(this);

			reconnectThread = Executors
					.newSingleThreadExecutor(new ThreadFactory() {
						@Override
						public Thread newThread(Runnable runable) {
							Thread t = new Thread(runable, "reconnect_thread");
							// A non-daemon thread keeps the JVM alive while the reconnect task
							// runs.
							t.setDaemon(false);
							return t;
						}
					});

			reconnectThread.submit(reconManage);
		}

	}

	public ReconManage getReconManage() {
		return reconManage;
	}

	/**
	 * Returns 0 when the handshake reply has status 300 and 2 when opening or connecting the
	 * socket throws IOException. It returns 1 otherwise, including a null reply or any other
	 * status. Synchronized so two connects cannot replace the channel and selector at the same
	 * time.
	 */
	@Override
	public synchronized int connect(long timeout, int baseSeq) throws Exception {
		int state = 1; // 网络异常，请稍候重试
		// 连接服务器
		InetSocketAddress addr = new InetSocketAddress(ip, port);
		// Raises the stored base but never lowers it; the handshake below still uses the argument
		// exactly as given.
		setBaseSeq(baseSeq);
		try {
			socketChannel = SocketChannel.open();
			selector = Selector.open();
			// configureBlocking(false) must come before register, because registering a blocking
			// channel with a selector throws IllegalBlockingModeException.
			socketChannel.configureBlocking(false); // 设置成非阻塞方式

			// 向通道注册读事件
			socketChannel.register(selector, SelectionKey.OP_READ);

			LogUtil.f("", "连接聊天服务器=>"+ip+":"+port);

			// In non-blocking mode connect may return before the connection is up; the loop below
			// spins on finishConnect until it completes or throws.
			socketChannel.connect(addr);

			// 等待连接完成
			while (!socketChannel.finishConnect()) {

			}
		} catch (IOException e1) {
			// 未能成功连接服务器
			state = 2;
			e1.printStackTrace();
			return state;
		}

		// The reconnect manager must exist before the receiver is built, since the receiver takes
		// it in its constructor.
		startReconnectThread();
		// 启动消息接受线程
		if (receiverTask == null) {
			// Built only when no receiver exists; stopConnect sets it back to null so the next
			// connect starts a fresh one.
			receiverTask = new MessageReceiver(this, reconManage, messageList);
			receiverThread = Executors.newSingleThreadExecutor();

			receiverThread.submit(receiverTask); // 启动消息接受线程
		}

		// 发送认证消息
		String sid = sendHandshakeRequest(fromUser, token, baseSeq);

		// 接收认证回应消息
		HandResponse response = (HandResponse) receiveResponse(sid, timeout);
		// The reply is cast, so the response stored for this sid must be a HandResponse; only
		// status 300 counts as success.
		if (response != null && response.getStatus() == 300) {
			this.skey = response.getSkey();
			// 认证成功
			state = 0;

			// Scheduled only after a successful handshake; the first run comes 120000 ms after
			// connect, then every 120000 ms.
			heatbeatThread = Executors.newScheduledThreadPool(1);
			heatbeatThread.scheduleAtFixedRate(new Runnable() {// 启动心跳线程
						@Override
						public void run() {
							// Exceptions are caught inside the task because one escaping a
							// fixed-rate task cancels all its later runs.
							try {
								long currentTs = System.currentTimeMillis();
								// Example: with MessageReceiver.ts 400000 ms old, 400000 > 360000,
								// so the reconnect task is woken instead of a heartbeat being
								// sent. Math.abs also trips the limit when ts is more than 360000
								// ms ahead of the clock.
								long deltaT = currentTs
										- MessageReceiver.ts;
								// 超过一定时间无操作时断开连接重新连接
								if (Math.abs(deltaT) > 3 * HEATBEAT_INTERVAL) {
									doReconnect();
								} else {
									LogUtil.f("", "发送心跳" + deltaT);
									// 2分钟发送一次心跳
									sendHeadbeatRequest();
								}
							}  catch (Exception e) {
								LogUtil.f("", "心跳发生异常终止" + e);
								e.printStackTrace();
							}
						}
					}, HEATBEAT_INTERVAL, HEATBEAT_INTERVAL,
					TimeUnit.MILLISECONDS);
		}

		return state;
	}

	/**
	 * Shuts down the receiver and the heartbeat, then the reconnect thread, then closes the
	 * channel and selector. Each field is set to null so isConnected reports false and connect can
	 * rebuild them.
	 */
	@Override
	public void stopConnect() {
		if (receiverThread != null) {
			receiverThread.shutdownNow();
			receiverTask = null;
			receiverThread = null;
		}
		if (heatbeatThread != null) {
			heatbeatThread.shutdownNow();
			heatbeatThread = null;
		}

		// On the reconnect thread itself, shutdownNow would interrupt the caller, so that thread
		// and its manager are left running.
		if (!Thread.currentThread().getName().equals("reconnect_thread")) {
			if (reconnectThread != null) {
				if (reconManage != null) {
					reconManage.stopReconnect();
				}
				reconnectThread.shutdownNow();
				reconManage = null;
				reconnectThread = null;
			}
		}
		try {
			if (socketChannel != null) {
				socketChannel.close();
				socketChannel = null;
			}
			if (selector != null) {
				selector.close();
				selector = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only while both objects exist, the channel is connected and the selector is open; after
	 * stopConnect both are null, so it returns false.
	 */
	@Override
	public boolean isConnected() {
		if (socketChannel != null && selector != null
				&& socketChannel.isConnected() && selector.isOpen()) {
			return true;
		}

		return false;
	}

	/**
	 * Sends the unsigned handshake as type 1 with the given sequence number. It returns the fresh
	 * random sid that connect waits on for the reply.
	 */
	private String sendHandshakeRequest(String fromUser, String token,
			int baseSeq) throws Exception {
		HandRequest request = new HandRequest();
		String sid = UUID.randomUUID().toString();
		request.setSid(sid);
		request.setFromUser(fromUser);
		request.setToken(token);

		MessageProtocol protocol = request.encodeMessage((byte) 1, baseSeq);

		send(protocol.toByteStream());

		return sid;
	}

	private void sendHeadbeatRequest() throws Exception {
		// A heartbeat is type 3 with sequence 1 and no body.
		MessageProtocol protocol = new MessageProtocol((byte) 3, 1, null);

		send(protocol.toByteStream());
	}

	/**
	 * Unlike the other senders it keeps the caller's sid rather than creating one, and returns it
	 * unchanged; the frame is type 4 with the caller's seq.
	 */
	@Override
	public String sendTextMessage(String sid, String fromUser,
			String fromNick, String fromImage, String toUser, String content,
			int isFriend, int seq, int msgType, JSONObject extJson)
			throws Exception {
		TextRequest request = new TextRequest();

		request.setSid(sid);
		request.setFromUser(fromUser);
		request.setFromNick(fromNick);
		request.setFromImage(fromImage);
		request.setToUser(toUser);
		request.setContent(content);
		request.setIsFriend(isFriend);
		request.setType(msgType);
		request.setExtJson(extJson);
		// ts is set first so the same value goes into both the body and the hash input.
		request.setTs(System.currentTimeMillis());

		// 生成校验码
		StringBuffer buf = new StringBuffer().append(content).append(fromImage)
				.append(fromNick).append(fromUser).append(sid).append(toUser)
				.append(request.getTs()).append(skey);

		// The hash input is the field values in alphabetical order of their names, followed by
		// skey. A null value is appended as the text null, and any change in order or value
		// changes the hash.
		String hashCode = Util.Bit16(buf.toString());

		request.setHashCode(hashCode);

		MessageProtocol protocol = request.encodeMessage((byte) 4, seq);

		send(protocol.toByteStream());

		return sid;
	}

	/**
	 * Acknowledges a received message as type 5 with status 0, echoing its sid and the seq passed
	 * in; it carries no hash.
	 */
	public void sendTextResponse(String sid, int seq) throws Exception {
		TextResponse response = new TextResponse();
		response.setSid(sid);
		// 发送成功
		response.setStatus(0);
		response.setMessage("message send succeed");

		MessageProtocol protocol = response.encodeMessage((byte) 5, seq);

		send(protocol.toByteStream());
	}

	/**
	 * Sends type 6 under a new random sid, which is returned so the caller can wait for the reply.
	 */
	@Override
	public String sendGroupStatusRequest(String fromUser, String toUser,
			int op, String groupId, int seq) throws Exception {
		GroupRequest request = new GroupRequest();
		String sid = UUID.randomUUID().toString();

		request.setSid(sid);
		request.setFromUser(fromUser);
		request.setToUser(toUser);
		request.setOp(op);
		request.setGroupId(groupId);
		request.setTs(System.currentTimeMillis());

		// 生成校验码
		StringBuffer buf = new StringBuffer().append(fromUser).append(groupId)
				.append(op).append(sid).append(toUser).append(request.getTs())
				.append(skey);

		// Same scheme as the chat hash, over fromUser, groupId, op, sid, toUser, ts and then skey.
		String hashCode = Util.Bit16(buf.toString());

		request.setHashCode(hashCode);

		MessageProtocol protocol = request.encodeMessage((byte) 6, seq);

		send(protocol.toByteStream());

		return sid;
	}

	/**
	 * Sends type 9 under a new random sid, which is returned for matching the reply.
	 */
	@Override
	public String sendNotifyRequest(String fromUser, String toUser, String tip,
			int type, int seq) throws Exception {
		NotifyRequest request = new NotifyRequest();
		String sid = UUID.randomUUID().toString();

		request.setSid(sid);
		request.setFromUser(fromUser);
		request.setToUser(toUser);
		request.setTip(tip);
		request.setType(type);
		request.setTs(System.currentTimeMillis());

		// 生成校验码
		StringBuffer buf = new StringBuffer().append(fromUser).append(sid)
				.append(tip).append(toUser).append(request.getTs()).append(type)
				.append(skey);

		// Hash input order is fromUser, sid, tip, toUser, ts, type and then skey.
		String hashCode = Util.Bit16(buf.toString());

		request.setHashCode(hashCode);

		MessageProtocol protocol = request.encodeMessage((byte) 9, seq);

		send(protocol.toByteStream());

		return sid;
	}

	/**
	 * Sends type 12 under a new random sid, which is returned for matching the reply.
	 */
	@Override
	public String sendRegisterRequest(String fromUser, String deviceId,
			String deviceToken, int seq) throws Exception {
		RegisterRequest request = new RegisterRequest();
		String sid = UUID.randomUUID().toString();
		request.setSid(sid);
		request.setFromUser(fromUser);
		request.setTs(System.currentTimeMillis());
		request.setDeviceId(deviceId);
		request.setDeviceToken(deviceToken);
		request.setDeviceType(2); // 2 表示android

		// 生成校验码
		StringBuffer buf = new StringBuffer().append(deviceId)
				.append(deviceToken).append(request.getDeviceType())
				.append(fromUser).append(sid).append(request.getTs())
				.append(skey);

		// Hash input order is deviceId, deviceToken, deviceType (always 2 here), fromUser, sid, ts
		// and then skey.
		String hashCode = Util.Bit16(buf.toString());

		request.setHashCode(hashCode);

		MessageProtocol protocol = request.encodeMessage((byte) 12, seq);

		send(protocol.toByteStream());

		return sid;
	}

	/**
	 * Sends type 7 under a new random sid, which is returned for matching the reply.
	 */
	@Override
	public String sendGroupMsgRequest(String fromUser, String fromNick,
			String fromImage, String groupId, String content, int seq)
			throws Exception {
		GroupMsgRequest request = new GroupMsgRequest();
		String sid = UUID.randomUUID().toString();

		request.setSid(sid);
		request.setFromUser(fromUser);
		request.setFromNick(fromNick);
		request.setFromImage(fromImage);
		request.setGroupId(groupId);
		request.setContent(content);
		request.setTs(System.currentTimeMillis());

		// 生成校验码
		StringBuffer buf = new StringBuffer().append(content).append(fromImage)
				.append(fromNick).append(fromUser).append(groupId).append(sid)
				.append(request.getTs()).append(skey);

		// Hash input order is content, fromImage, fromNick, fromUser, groupId, sid, ts and then
		// skey.
		String hashCode = Util.Bit16(buf.toString());

		request.setHashCode(hashCode);

		MessageProtocol protocol = request.encodeMessage((byte) 7, seq);

		send(protocol.toByteStream());

		return sid;
	}

	/**
	 * Waits on the shared list for the response with this sid, for up to timeout.
	 */
	@Override
	public Response receiveResponse(String sid, long timeout) throws Exception {
		return messageList.getResponse(sid, timeout);
	}

	@Override
	public void addMessageListener(MessageListener msgListener) throws Exception {
		messageList.getListener().add(msgListener);
	}

	/**
	 * Synchronized so frames from the heartbeat thread and caller threads do not interleave on the
	 * socket. flip sets the limit to the current position, so the buffer must arrive still in
	 * write mode. The loop repeats because a non-blocking write may send only part of it, or none.
	 */
	private synchronized void send(ByteBuffer buffer) throws IOException {
		buffer.flip();
		while (buffer.hasRemaining()) {
			socketChannel.write(buffer);
		}
	}

	public Selector getSelector() {
		return selector;
	}

	public void setSelector(Selector selector) {
		this.selector = selector;
	}

	public SocketChannel getSocketChannel() {
		return socketChannel;
	}

	public void setSocketChannel(SocketChannel socketChannel) {
		this.socketChannel = socketChannel;
	}

	public int getBaseSeq() {
		synchronized (objectSeq) {
			return baseSeq;
		}
	}

	/**
	 * Keeps the larger value: with 10 stored, setBaseSeq(5) leaves 10 and setBaseSeq(12) stores
	 * 12.
	 */
	public void setBaseSeq(int baseSeq) {
		synchronized (objectSeq) {
			if (this.baseSeq <= baseSeq) {
				this.baseSeq = baseSeq;
			}
		}
	}
	
	 /**
	  * Wakes every thread waiting on the reconManage monitor; notifyAll requires holding that
	  * lock, and nothing happens when no manager exists.
	  */
	 public void doReconnect() {
	        try {
	            // 通知连接断开，需要重连
	            if (reconManage != null) {
	                synchronized (reconManage) {
	                    reconManage.notifyAll();
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
}
