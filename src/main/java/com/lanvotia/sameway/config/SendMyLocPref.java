/*
 * Records, for each own user id, which friends have already been sent this user's location. The
 * data lives in a private preferences file "send_my_loc_<myId>.pref" with one boolean key
 * "user_<friendId>" per friend.
 */
package com.lanvotia.sameway.config;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * Preferences for send location data.
 */
public class SendMyLocPref {
	String myId = null;
	String friendId = null;
	SharedPreferences sp = null;

	public SendMyLocPref(String myId, Context context) {
		this.myId = myId;
		this.sp = context.getSharedPreferences(String.format(
				"send_my_loc_%s.pref", myId), Context.MODE_PRIVATE);
	}

	/**
	 * Creates a new object on every call; each one reads the same per-myId file.
	 */
	public synchronized static SendMyLocPref getInstance(String myId,
			Context context) {
		return new SendMyLocPref(myId, context);
	}

	public boolean getIsSend(String friendId) {
		// An unknown friend reads as false, and setIsSend only ever writes true.
		return sp.getBoolean("user_" + friendId, false);
	}

	public void setIsSend(String friendId) {
		sp.edit().putBoolean("user_" + friendId, true).commit();
		return;
	}
}
