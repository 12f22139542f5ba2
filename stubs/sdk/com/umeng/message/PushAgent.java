/*
 * Stand-in for the Umeng push SDK (com.umeng.message). It does no network work:
 * the calls are accepted, nothing registers and no push message ever arrives.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent sInstance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void onAppStart() {
    }

    public void enable() {
    }

    /**
     * The flag is ignored here; Umeng's PushAgent uses it to switch on its debug logging.
     */
    public void setDebugMode(boolean debug) {
    }
}
