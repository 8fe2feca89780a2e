/*
 * Runs as its own thread around a PhoneConnector that setConnector must supply first. Each
 * notifyAll on this object starts one reconnect round, and stopReconnect ends the outer loop.
 */
package com.lanvotia.sameway.im.imclient;

/**
 * 断线重连管理器，该类为一个线程，按一定的频率（5s）向服务器申请
 * 重新建立连接，直到连接建立成功，才停止重新建立线程。
 * 
 *
 */
public class ReconManage implements Runnable {
	private PhoneConnector connector = null;
	/**
	 * Volatile so that a stop set from another thread is seen by both loops.
	 */
	private volatile boolean stop = false;
	
	public PhoneConnector getConnector() {
		return connector;
	}

	public void setConnector(PhoneConnector connector) {
		this.connector = connector;
	}

	/**
	 * 停止重连线程：当前等待或重连结束后退出
	 */
	public void stopReconnect() {
		stop = true;
	}

	public void run() {
		// Stop is checked only after wait returns, so a thread already waiting leaves only after
		// the next notify.
		while(!stop) {
			try {
				synchronized(this) {
					// Sleeps until notifyAll on this object. It then runs stopConnect and connect
					// with a 15 s timeout every 5 s, until connect returns 0.
					this.wait();
					
					boolean conFlag = false;
					while(!conFlag && !stop) {
						this.connector.stopConnect();
						int result = this.connector.connect(15000, this.connector.getBaseSeq());
						if(result == 0) {
							conFlag = true;
							System.out.println("系统重连成功");
						}else {
							System.out.println("系统重连失败");
						}
						// Also sleeps after a success, before the inner loop ends.
						Thread.sleep(5000);
					}			
				}
			}catch (InterruptedException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
