/*
 * Hands out increasing message numbers and keeps a receive counter in one private preferences file
 * reached through the application context, so both values survive restarts; each write uses
 * commit, which saves before returning.
 */
package com.lanvotia.sameway.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvotia.sameway.SameWayApplication;

public class MessageCounter {

	private static Integer messageCounter = 1;
	private static Integer receiveCounter = 1;

	private static final String PREFERENCE_FILE_NAME = "MESSAGE_COUNTER";

	private static SharedPreferences getDefaultSharedPreferences() {
		Context context = SameWayApplication.getContext();
		return context.getSharedPreferences(PREFERENCE_FILE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Reads the stored number (1 when absent), adds one, saves it and returns it, so the first
	 * call ever returns 2 and the next 3; concurrent callers of this method share the class lock.
	 */
	public static int readCounter() {
		synchronized (MessageCounter.class) {
			messageCounter = getDefaultSharedPreferences().getInt(
					"message_counter", 1);
			messageCounter = messageCounter + 1;
			getDefaultSharedPreferences().edit()
					.putInt("message_counter", messageCounter).commit();
			return messageCounter;
		}
	}

	/**
	 * Returns the stored receive counter, 1 when none is saved, and writes that same value back.
	 */
	public static int getReceiveCounter() {
		synchronized (receiveCounter) {
			int counter = getDefaultSharedPreferences().getInt(
					"receive_counter", 1);
			getDefaultSharedPreferences().edit()
					.putInt("receive_counter", counter).commit();
			return counter;
		}
	}

	public static void saveReceiveCounter(int receive_counter) {
		synchronized (receiveCounter) {
			getDefaultSharedPreferences().edit()
					.putInt("receive_counter", receive_counter).commit();
		}
	}

}
