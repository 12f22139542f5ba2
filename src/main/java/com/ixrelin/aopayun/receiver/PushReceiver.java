/*
 * Broadcast receiver whose onReceive has an empty body, so any broadcast it is given is dropped
 * without action.
 */
package com.ixrelin.aopayun.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
