/*
 * Runs a UDP push-notification client. register starts a receive thread and a processor thread.
 * While not stopped and the network is up, the receive thread reopens the socket when needReset is
 * set, sends a push-notify request, and waits for one datagram. It then acknowledges that datagram
 * and queues the decoded request. The processor thread drains the shared queue into
 * handlePushMessage. Subclasses supply the network check, the sleep hook and message handling.
 */
package com.lanvotia.sameway.im.imclient;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public abstract class UdpClient implements Runnable {
	
	/**
	 * Handoff between the receive thread, which adds through enQueue, and the processor thread,
	 * which polls through deQueue.
	 */
	protected ConcurrentLinkedQueue<NotifyRequest> mq = new ConcurrentLinkedQueue<>();
	
	/**
	 * Counts only successful adds, while queueOut counts only non-null polls.
	 */
	protected AtomicLong queueIn = new AtomicLong(0);
	
	protected AtomicLong queueOut = new AtomicLong(0);
	
	protected DatagramSocket datagramSocket;
	
	protected Thread receiveTd, processorTd;
	
	protected ByteBuffer buffer;
	
	protected byte[] bufferArray;
	
	protected int bufferSize = 1024 * 2;
	
	/**
	 * needReset starts true so the first reset opens a socket, and run sets it again after any
	 * failure.
	 */
	protected boolean started = false, stoped = false, needReset = true;
	
	protected String sid, fromUser, token, deviceId, serverAddr;
	
	protected int serverPort;
	
	protected Processor processor;
	
	/**
	 * Blank addresses and ports up to 1024 are rejected, so 1024 throws and 1025 passes. No socket
	 * is opened here.
	 */
	public UdpClient(String fromUser, String token, String deviceId, String serverAddr, int serverPort) throws Exception {
		if (serverAddr == null || serverAddr.trim().length() == 0)
			throw new IllegalArgumentException("server address illegal: " + serverAddr);
		if (serverPort <= 1024)
			throw new IllegalArgumentException("server port illegal: " + serverPort);
		
		this.sid = UUID.randomUUID().toString();
		this.fromUser = fromUser;
		this.token = token;
		this.deviceId = deviceId;
		this.serverAddr = serverAddr;
		this.serverPort = serverPort;
	}
	
	protected boolean enQueue(NotifyRequest req) {
		boolean result = mq.add(req);
		if (result) queueIn.addAndGet(1);
		return result;
	}
	
	protected NotifyRequest deQueue() {
		NotifyRequest result = mq.poll();
		if (result != null) queueOut.addAndGet(1);
		return result;
	}
	
	/**
	 * Does nothing unless needReset is set. When offline it sleeps one second and leaves the flag
	 * set, so the next call retries.
	 */
	protected synchronized void reset() throws Exception {
		if (!needReset) 	return;
		
		if (datagramSocket != null) {
			try { datagramSocket.close(); } catch (Exception e) { e.printStackTrace(); }
		}
		if (hasNetworkConnection()) {
			datagramSocket = new DatagramSocket();
			// Connecting fixes the peer that send later reads back through getRemoteSocketAddress.
			datagramSocket.connect(new InetSocketAddress(serverAddr, serverPort));
			needReset = false;
		} else {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns at once after a successful call. Each wait blocks until that thread's run calls
	 * notifyAll, so both threads are running on return.
	 */
	public synchronized void register() throws Exception {
		if (started) 	return;
		
		bufferArray = new byte[bufferSize];
		buffer = ByteBuffer.wrap(bufferArray);
		receiveTd = new Thread(this, "udp-receive");
		receiveTd.setDaemon(true);
		// The thread is started while this thread holds its monitor. Its notifyAll can only run
		// once wait releases the monitor, so the signal cannot arrive before the wait.
		synchronized (receiveTd) {
			receiveTd.start();
			receiveTd.wait();
		}
		processor = new Processor();
		processorTd = new Thread(processor, "udp-processor");
		processorTd.setDaemon(true);
		synchronized (processorTd) {
			processorTd.start();
			processorTd.wait();
		}
		started = true;
	}
	
	/**
	 * Closing the socket makes a blocked receive throw, and the interrupts cut short sleeps and
	 * waits.
	 */
	public void stop() throws Exception {
		this.stoped = true;
		if (datagramSocket != null) {
			try { datagramSocket.close(); } catch (Exception e) { e.printStackTrace(); }
			datagramSocket = null;
		}
		if (receiveTd != null) {
			try { receiveTd.interrupt(); } catch (Exception e) { e.printStackTrace(); }
		}
		if (processorTd != null) {
			try { processorTd.interrupt(); } catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	@Override
	public void run() {
		synchronized (receiveTd) {
			receiveTd.notifyAll();
		}
		while (!this.stoped) {
			try {
				if (hasNetworkConnection()) {
					reset();
					sendPushNotify();
					receiveData();
					continue;
				}
				try {
					trySystemSleep();
					Thread.sleep(1000);
				} catch (Exception e) {}
			} catch (SocketTimeoutException e) {
				// receive timed out; keep the socket and poll again
			} catch (Exception e) {
				e.printStackTrace();
				needReset = true;
			} catch (Throwable t) {
				t.printStackTrace();
				this.needReset = true;
			} finally {
				// After a failure this pauses one second before the next reconnect.
				if (this.needReset) {
					try {
						trySystemSleep();
						Thread.sleep(1000);
					} catch (Exception e) {}
				}
				// An empty queue or no network adds another one-second pause to the pass.
				if (this.mq.isEmpty() || !hasNetworkConnection()) {
					try {
						trySystemSleep();
						Thread.sleep(1000);
					} catch (Exception e) {}
				}
			}
		}
	}

	private void receiveData() throws Exception {
		DatagramPacket packet = new DatagramPacket(bufferArray, bufferArray.length);
		// After 8000 ms receive throws SocketTimeoutException, which run catches without
		// resetting. The next pass then sends another push notify.
		datagramSocket.setSoTimeout(8000);
		datagramSocket.receive(packet);
		if (packet.getLength() > 0 && packet.getData() != null && packet.getData().length > 0) {
			byte[] data = new byte[packet.getLength()];
			// Skips the first 4 bytes, so a 100-byte datagram yields 96 payload bytes in a
			// 100-byte array.
			System.arraycopy(packet.getData(), 4, data, 0, packet.getLength() - 4);
			
			MessageProtocol protocol = new MessageProtocol(data);
			NotifyRequest req = new NotifyRequest();
			req.decodeMessage(protocol);
			
			// The acknowledgement goes out before queueing, so it does not depend on
			// handlePushMessage.
			ackServer(req);
			
			enQueue(req);
			processor.wakeup();
		}
	}
	
	private void ackServer(NotifyRequest req) throws Exception {
		NotifyResponse resp = new NotifyResponse();
		resp.setSid(req.getSid());
		resp.setStatus(200);
		resp.setMessage("success");
		resp.setTs(System.currentTimeMillis());
		
		MessageProtocol protocol = resp.encodeMessage((byte) 10, 1);
		send(protocol.toByteStream().array());
	}
	
	private void sendPushNotify() throws Exception {
		UdpRequest req = new UdpRequest();
		req.setSid(UUID.randomUUID().toString());
		req.setFromUser(fromUser);
		req.setToken(token);
		req.setDeviceId(deviceId);
		req.setTs(System.currentTimeMillis());
		
		MessageProtocol protocol = req.encodeMessage((byte) 11, 1);
		send(protocol.toByteStream().array());
	}
	
	private void send(byte[] data) throws Exception {
		// Drops the data silently when there is no socket, for example after stop.
		if (data == null || datagramSocket == null)		return;
		
		DatagramPacket datagramPacket = new DatagramPacket(data, data.length);
		datagramPacket.setSocketAddress(datagramSocket.getRemoteSocketAddress());
		datagramSocket.send(datagramPacket);
	}
	
	public abstract boolean hasNetworkConnection();
	
	public abstract void trySystemSleep();
	
	public abstract void handlePushMessage(NotifyRequest req);

	class Processor implements Runnable {
		
		@Override
		public void run() {
			synchronized (processorTd) {
				processorTd.notifyAll();
			}
			while (!UdpClient.this.stoped) {
				try {
					handleEvent();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					waitMsg();
				}
			}
		}
		
		private void waitMsg() {
			synchronized (this) {
				try {
					// The five-second timeout drains the queue even if a wakeup arrived before
					// this wait.
					this.wait(5000);
				} catch (InterruptedException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		private void wakeup() {
			synchronized (this) {
				this.notifyAll();
			}
		}
		
		/**
		 * If handlePushMessage throws, the remaining requests wait for the next pass.
		 */
		private void handleEvent() throws Exception {
			while (true) {
				NotifyRequest req = deQueue();
				if (req == null)	break;
				handlePushMessage(req);
			}
		}
	}
}
