package com.ixrelin.aopayun;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
