/*
 * Process-wide holder for the IM kit. getInstance returns one eagerly built object and saves each
 * caller's Context in a static field. getIMKit gets the kit from YWAPI on first use unless
 * setIMKit has already supplied one.
 */
package com.ixrelin.aopayun.model;

import android.content.Context;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;

public class SampleHelperChat {
	private static SampleHelperChat sInstance = new SampleHelperChat();
    
    private YWIMKit mIMKit;
    private static Context mContext;
    
    public static  SampleHelperChat getInstance(Context mContext) {
        // Each call replaces the stored Context, so the most recent caller's Context is kept.
        SampleHelperChat.mContext=mContext;
		return sInstance;
    }
    
    public YWIMKit getIMKit() {
        if (mIMKit == null) {
			mIMKit = YWAPI.getIMKitInstance();
		}
        return mIMKit;
    }
    
    public void setIMKit(YWIMKit imKit) {
    	mIMKit = imKit;
    }
}
