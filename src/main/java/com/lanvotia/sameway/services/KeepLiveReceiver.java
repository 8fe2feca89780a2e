/*
 * Starts SocketService whenever its broadcast arrives, but only if a user id is stored and the
 * network is available; otherwise the broadcast is ignored.
 */
package com.lanvotia.sameway.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.Utils;
import com.umeng.socialize.utils.Log;

public class KeepLiveReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String userId = UserConfig.getInstance(context).getUserId();
		if (!TextUtils.isEmpty(userId)
				&& Utils.getInstance().isNetworkAvailable(context)) {

			Intent mServiceIntent = new Intent(context, SocketService.class);
			mServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(mServiceIntent);
			Log.e("途同服务开机启动了");
		}
	}
}
