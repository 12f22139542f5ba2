/*
 * Process-wide singleton holding a stack of Activities. pushActivity adds one unless it is already
 * there, and popActivity finishes it if needed and removes it. popAllActivityExceptOne applies
 * popActivity to every entry whose class differs from the given one.
 */
package com.ixrelin.aopayun.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 页面栈管理：记录打开的 Activity，便于关闭
 */
public class ScreenManager {

    private static ScreenManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    private ScreenManager() {
    }

    public static ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * 入栈
     */
    public void pushActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * 关闭并出栈；已关闭或已出栈的页面也可传入
     */
    public void popActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
        activityStack.remove(activity);
    }

    /**
     * 关闭除 cls 以外的所有页面
     */
    public void popAllActivityExceptOne(Class<?> cls) {
        // Loops over a copy because popActivity removes entries from activityStack; every instance
        // of cls stays, not only one.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (!activity.getClass().equals(cls)) {
                popActivity(activity);
            }
        }
    }
}
