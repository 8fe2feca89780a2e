/*
 * Runs the client's read loop: it blocks on the connector's selector, reads each readable channel
 * into one buffer, splits the bytes into length-prefixed frames and routes each decoded frame by
 * its type byte. Replies go to MessageList's response list for waiting senders, and server
 * requests go to its listeners; text messages are also acknowledged through the connector. A
 * failure while handling a key closes that channel and wakes threads waiting on reconManage. When
 * select keeps returning zero, the selector is replaced.
 */
package com.lanvotia.sameway.im.imclient;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public class MessageReceiver implements Runnable {

	/**
	 * Set to the current time each time a frame header is read; static, so shared by every
	 * receiver.
	 */
	public static long ts = 0;

	/**
	 * Keeps bytes across reads so a frame split over several reads is reassembled; between calls
	 * it stays in write mode.
	 */
	private ByteBuffer receivedBuffer = ByteBuffer.allocate(512);
	private PhoneConnector connector;
	private ReconManage reconManage;
	private MessageList messageList;

	public MessageReceiver(PhoneConnector connector, ReconManage reconManage, MessageList messageList) {
		this.connector = connector;
		this.reconManage = reconManage;
		this.messageList = messageList;
	}

	@Override
	public void run() {
		int jvmBugCount = 0;
		int MAX_JVM_BUG_COUNT = 5; //判断jvm  bug的次数
		try {
			while (true) {
				int selected = connector.getSelector().select();
				if (selected > 0) {
					Set<SelectionKey> readyKeys = connector.getSelector().selectedKeys();
					Iterator<SelectionKey> it = readyKeys.iterator();
					while (it.hasNext()) {
						SelectionKey key = it.next();
						try {
							if (key.isReadable()) {
								receive(key);
							}
							it.remove();
						} catch (Exception e) {
							// Any exception from receive, including a bad length or a listener
							// error, closes the channel and notifies reconManage's monitor.
							if (key != null) {
								try {
									key.cancel();
									key.channel().close();
								} catch (IOException sube) {
									sube.printStackTrace();
								}
							}
							synchronized (reconManage) {
								reconManage.notifyAll();
							}
						}
					}
					jvmBugCount = 0;
				} else if (selected == 0) {
					// select()连续空返回时重建Selector
					jvmBugCount++;
					// Six zero-result selects in a row trigger the rebuild; any nonzero result
					// resets the count.
					if (jvmBugCount > MAX_JVM_BUG_COUNT) {
						Selector s = Selector.open();
						Set<SelectionKey> keys = connector.getSelector().selectedKeys();
						for (SelectionKey k : keys) {
							if (k.isValid()) {
								if (k.interestOps() == 0) {
									k.cancel();
								}
							}
						}
						connector.getSelector().close();
						connector.setSelector(s);
						connector.getSocketChannel().register(s, SelectionKey.OP_READ);
						jvmBugCount = 0;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void receive(SelectionKey key) throws Exception {
		boolean close = false;
		SocketChannel socketChannel = (SocketChannel) key.channel();
		// 返回为之创建此键的通道。
		int readLen = socketChannel.read(receivedBuffer);

		// 此方法返回的int值表示读入了多少字节的数据。
		// 可能返回的值为：
		// 正数：表示读入了多少字节。
		// 0   ：没读入任何数据。
		// -1  ：表示已经读到流的末尾(连接中断)。
		if (readLen == -1) {
			close = true;
		} else {
			close = false;
		}
		if (!close) {
			((Buffer) receivedBuffer).flip();
			// A frame starts with a 4-byte big-endian length that counts itself, so 4 bytes are
			// needed before it can be read.
			while (receivedBuffer.remaining() > 3) {
				ts = System.currentTimeMillis();
				((Buffer) receivedBuffer).mark();
				int length = receivedBuffer.getInt();
				if (length < 4) {
					throw new IOException("invalid message length: " + length);
				}

				// 整条消息放不下时扩容
				if (length > receivedBuffer.capacity()) {
					((Buffer) receivedBuffer).reset();
					synchronized(receivedBuffer){
						ByteBuffer oldBuffer = receivedBuffer;
						// 缓冲区未被已收数据占满时，先等待更多数据
						if (oldBuffer.remaining() < oldBuffer.capacity()) {
							oldBuffer.compact();
							return;
						}
						int newCapacity = (int) Math.min((long) length, (long) oldBuffer.capacity() * 2);
						receivedBuffer = ByteBuffer.allocate(newCapacity);
						receivedBuffer.put(oldBuffer);
						return;
					}
				}
				// 数据不完整，等待更多数据
				if (receivedBuffer.remaining()+4 < length) {
					((Buffer) receivedBuffer).reset();
					receivedBuffer.compact();
					return;
				}

				// The body holds version, type, seq and content, which MessageProtocol parses from
				// offset 0.
				byte[] buffer2 = new byte[length - 4];
				receivedBuffer.get(buffer2);
				MessageProtocol messageProtocol = new MessageProtocol(buffer2);
				// 处理握手响应
				if (messageProtocol.getType() == 1) {
					Response handResponse = new HandResponse();
					handResponse.decodeMessage(messageProtocol);
					messageList.addToResponseList(handResponse);

				} else if (messageProtocol.getType() == 2
						|| messageProtocol.getType() == 3) {
					// 类型2、3不处理
				} else if (messageProtocol.getType() == 4) {
					TextRequest textRequest = new TextRequest();
					textRequest.decodeMessage(messageProtocol);

					//修改包序号
					connector.setBaseSeq(textRequest.getSeq());

					messageList.addToMessageList(textRequest);
					// The acknowledgement is sent only after every listener has returned; a
					// listener exception skips it.
					connector.sendTextResponse(textRequest.getSid(), textRequest.getSeq());
				} else if (messageProtocol.getType() == 5) {
					TextResponse textResponse = new TextResponse();
					textResponse.decodeMessage(messageProtocol);

					messageList.addToResponseList(textResponse);
				} else if (messageProtocol.getType() == 6) {
					GroupResponse groupResponse = new GroupResponse();
					groupResponse.decodeMessage(messageProtocol);

					messageList.addToResponseList(groupResponse);
				} else if (messageProtocol.getType() == 7) {
					GroupMsgRequest groupMsgRequest = new GroupMsgRequest();
					groupMsgRequest.decodeMessage(messageProtocol);

					messageList.addToMessageList(groupMsgRequest);
				}else if (messageProtocol.getType() == 8) {
					GroupMsgResponse groupMsgResponse = new GroupMsgResponse();
					groupMsgResponse.decodeMessage(messageProtocol);

					messageList.addToResponseList(groupMsgResponse);
				} else if (messageProtocol.getType() == 9) {
					NotifyRequest notifyRequest = new NotifyRequest();
					notifyRequest.decodeMessage(messageProtocol);

					messageList.addToMessageList(notifyRequest);
				} else if (messageProtocol.getType() == 10) {
					NotifyResponse notifyResponse = new NotifyResponse();
					notifyResponse.decodeMessage(messageProtocol);

					messageList.addToResponseList(notifyResponse);
				} else if (messageProtocol.getType() == 13) {
					RegisterResponse registerResponse = new RegisterResponse();
					registerResponse.decodeMessage(messageProtocol);

					messageList.addToResponseList(registerResponse);
				}else if(messageProtocol.getType() == 14){
					AckRequest ackRequest = new AckRequest();
					ackRequest.decodeMessage(messageProtocol);

					messageList.addToMessageList(ackRequest);
				}
			}
			/* 保留未处理的数据，切回写模式 */
			receivedBuffer.compact();
		} else {
			// A read of -1 means the peer closed; the channel closes without notifying
			// reconManage.
			key.cancel();
			key.channel().close();
		}
	}
}
