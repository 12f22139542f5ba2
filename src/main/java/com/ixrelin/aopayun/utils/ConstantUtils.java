/*
 * Shared constants: a temp-file extension, an empty string, small numeric factors, and time units
 * expressed in milliseconds.
 */
package com.ixrelin.aopayun.utils;

/**
 * 常量相关
 */
public class ConstantUtils {

    public static final String TMP_EXT = ".tmp";
    public static final String BLANK_STRING  = "";

    public static final int TEN = 10;
    public static final int KILO = 1024;
    public static final int HUNDRED = 100;
    public static final int THOUSAND = 1000;
    public static final int MILLIS_PER_SECOND = THOUSAND;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int HASHCODE_FACTOR = 31;

    /**
     * Computed in int as 1000 × 60 = 60,000, then widened to long; the hour and day values build
     * on it, giving 3,600,000 and 86,400,000.
     */
    public static final long MILLS_PER_MIN = MILLIS_PER_SECOND * SECONDS_PER_MINUTE;
    public static final long MILLS_PER_HOUR = MILLS_PER_MIN * SECONDS_PER_MINUTE;
    public static final long MILLS_PER_DAY = MILLS_PER_HOUR * 24;

}
