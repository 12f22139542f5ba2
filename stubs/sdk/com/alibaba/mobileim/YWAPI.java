/*
 * Stand-in for the Alibaba IM SDK (com.alibaba.mobileim). It does no network work:
 * login and logout succeed at once, the chat screen is a plain Intent and nothing is sent.
 */
package com.alibaba.mobileim;

import android.app.Application;

public class YWAPI {

    private static YWIMKit sIMKit;

    /**
     * Does nothing, unlike the SDK, which initialises itself with the app key.
     */
    public static void init(Application application, String appKey) {
    }

    /** 取某个账号的 IMKit：同一账号和 appKey 返回同一个实例，否则换一个新的 */
    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        if (sIMKit == null || !equal(sIMKit.getUserId(), userId)
                || !equal(sIMKit.getAppKey(), appKey)) {
            sIMKit = new YWIMKit(userId, appKey);
        }
        return sIMKit;
    }

    /** 当前的 IMKit（还没有时新建一个） */
    public static synchronized YWIMKit getIMKitInstance() {
        if (sIMKit == null) {
            sIMKit = new YWIMKit(null, null);
        }
        return sIMKit;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
