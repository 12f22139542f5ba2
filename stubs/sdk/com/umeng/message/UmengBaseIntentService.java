/*
 * Stand-in for the Umeng push SDK (com.umeng.message). It does no network work and
 * nothing delivers push messages to it; an intent that starts the service is handed to
 * onMessage as the message.
 */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengBaseIntentService extends IntentService {

    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onMessage(this, intent);
    }

    /** 收到一条推送消息（"body" 里是消息 JSON） */
    protected void onMessage(Context context, Intent intent) {
    }
}
