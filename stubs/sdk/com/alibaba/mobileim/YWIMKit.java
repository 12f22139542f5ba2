/*
 * Stand-in for the Alibaba IM SDK (com.alibaba.mobileim). It does no network work:
 * login and logout succeed at once, the chat screen is a plain Intent and nothing is sent.
 */
package com.alibaba.mobileim;

import android.content.Intent;

/**
 * The chatting intent is a plain Intent carrying the target account under EXTRA_TARGET;
 * the last target and intent are kept in getLastChattingTarget() / getLastChattingIntent().
 */
public class YWIMKit {

    public static final String EXTRA_TARGET = "extraUserId";

    private static String sLastChattingTarget;
    private static Intent sLastChattingIntent;

    private final String userId;
    private final String appKey;
    private final YWIMCore imCore = new YWIMCore();
    private final IYWLoginService loginService = new IYWLoginService(imCore);
    private boolean enableNotification;
    private String appName;
    private int resId;

    YWIMKit(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    public static String getLastChattingTarget() {
        return sLastChattingTarget;
    }

    public static Intent getLastChattingIntent() {
        return sLastChattingIntent;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public YWIMCore getIMCore() {
        return imCore;
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    /** 与 target 聊天的界面 */
    public Intent getChattingActivityIntent(String target) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TARGET, target);
        sLastChattingTarget = target;
        sLastChattingIntent = intent;
        return intent;
    }

    public void setEnableNotification(boolean enableNotification) {
        this.enableNotification = enableNotification;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
