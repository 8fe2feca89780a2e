/*
 * Runs queued resend tasks one at a time on a background thread that lives only while the queue
 * has work. resend enqueues a task and starts the worker if none is running. The worker keeps
 * calling handle() on the head task and waits up to timeout ms after each failure. After
 * RESEND_COUNT failed attempts it gives up on the task and calls onSignal. signal stops the worker
 * and calls onSignal on every queued task, and all queue access and waits go through the queue's
 * own monitor.
 */
package com.lanvotia.sameway.im;

import com.lanvotia.sameway.util.LogUtil;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class IMResendManager {

	private static ExecutorService _static_excutor;
	public static LinkedList<ResendTask> _static_resend_chat_queue = new LinkedList<ResendTask>();
	private static int timeout=1500;
	/**
	 * Worker-running flag: set by doResend, and cleared when the queue drains, when a wait is
	 * interrupted, or by signal.
	 */
	private static boolean isworking = false;
	private static int RESEND_COUNT=3;
	
	public static interface ResendTaskHandler{
		boolean handle();
		void onSignal();
	}
	
	public static class ResendTask implements ResendTaskHandler{
		
		int resendCount = 0;
		
		public int getResendCount() {
			return resendCount;
		}
		
		public void resendAdd(){
			resendCount++;
		}

		@Override
		public boolean handle() {
			// A plain ResendTask always reports failure, so it is retried until its count reaches
			// 3 and then gets onSignal.
			return false;
		}

		@Override
		public void onSignal() {
			
		}
	}
	
	public static void resend(ResendTask resendTask) {
		synchronized (_static_resend_chat_queue) {
		    LogUtil.i("chenyl", "add message task to queue!");
		    _static_resend_chat_queue.add(resendTask);
		    // Wakes a worker that is inside wait(timeout), so the head task is retried at once
		    // instead of after the full 1500 ms.
		    _static_resend_chat_queue.notifyAll();
		    doResend();
		  }
	}

	private static void doResend() {
		LogUtil.i("chenyl", "ready resend message status = "+isworking);
		// Called from resend with the queue lock held, so only one caller can see isworking false
		// and start a worker.
		if (isworking) {
		    return;
		}
		isworking = true;
		_static_excutor = Executors.newSingleThreadExecutor(new ThreadFactory() {

		    @Override
		    public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "_msg_resend_thread");
			// Non-daemon, so the thread keeps the process alive until the loop ends.
			thread.setDaemon(false);

			return thread;
		    }
		});

		_static_excutor.submit(new Runnable() {

		    @Override
		    public void run() {

			synchronized (_static_resend_chat_queue) {

			    while (isworking) {
				LogUtil.i("chenyl", "message queue is empty=" + _static_resend_chat_queue.isEmpty());
				if (!_static_resend_chat_queue.isEmpty()) {
					ResendTask handler = _static_resend_chat_queue.getFirst();
				    	// Example: a task that always fails is handled at counts 0, 1 and 2, each
				    	// followed by a wait of up to 1500 ms, then dropped here with onSignal on
				    	// the fourth pass.
				    	if(handler.getResendCount()>=RESEND_COUNT){
				    		handler.onSignal();
				    		_static_resend_chat_queue.remove();
				    	    if (_static_resend_chat_queue.isEmpty()) {
						isworking = false;
				    	    	LogUtil.i("chenyl", "stop message resend program!!");
						_static_resend_chat_queue.notifyAll();
				    	    }
				    	    continue;
				    	}
				    	if(!handler.handle()) {
				    		LogUtil.i("chenyl", "resend failed");
				    		handler.resendAdd();
				    		try {
				    			// wait releases the queue lock, so resend can add tasks while the
				    			// worker sleeps.
				    			_static_resend_chat_queue.wait(timeout);
				    		} catch (Exception e) {
				    			// An interrupted wait stops the worker but leaves the remaining
				    			// tasks queued until the next resend.
				    			isworking = false;
				    			_static_resend_chat_queue.notifyAll();
				    		}
				    	} else {
				    		LogUtil.i("chenyl", "resend successful");
				    		_static_resend_chat_queue.remove();
				    	}
				} else {
				    isworking = false;
				    LogUtil.i("chenyl", "stop message resend program!!");
				    _static_resend_chat_queue.notifyAll();
				}
			    }
			}
		    }
		});
	}

	public static void signal() {

		LogUtil.i("chenyl", "attempt to stop message resend program!!");
		// Cleared before taking the lock; a worker sees it once its current wait ends and leaves
		// its loop.
		isworking = false;
		synchronized (_static_resend_chat_queue) {
		    if (!_static_resend_chat_queue.isEmpty()) {
			for (ResendTaskHandler handler : _static_resend_chat_queue) {
				handler.onSignal();
			}
			_static_resend_chat_queue.clear();
		    }
		}
	}

}
