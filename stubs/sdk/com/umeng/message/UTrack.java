/*
 * Stand-in for the Umeng push SDK (com.umeng.message). It does no network work:
 * message statistics are accepted and dropped.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static UTrack sInstance;

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UTrack();
        }
        return sInstance;
    }

    /** 自定义消息的点击统计：不上报 */
    public void trackMsgClick(UMessage msg) {
    }
}
