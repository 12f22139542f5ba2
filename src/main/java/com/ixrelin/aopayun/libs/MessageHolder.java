/*
 * Holds shared string and int constants. These are intent action names for message, chat,
 * notification, setting and profile events and for the core ping, repeat and receipt signals, plus
 * notification ids and extra keys with type values for letter-landing data. A sender and a
 * receiver only match when both use the same constant.
 */
package com.ixrelin.aopayun.libs;

public class MessageHolder {
    // Action
    /**
     * Aopa新消息 <br>
     */
    public static final String NEW_MESSAGE_ACTION = "com.ixrelin.aopayun.NEW_MESSAGE_ACTION";

    /**
     * Aopa更新消息 <br>
     */
    public static final String UPDATE_MESSAGE_ACTION = "com.ixrelin.aopayun.UPDATE_MESSAGE_ACTION";

    /**
     *  新消息 <br>
     */
    public static final String NEW_CHAT_ACTION = "com.ixrelin.aopayun.NEW_CHAT_ACTION";

    /**
     * 更新消息 <br>
     */
    public static final String UPDATE_CHAT_ACTION = "com.ixrelin.aopayun.UPDATE_CHAT_ACTION";

    /**
     * 删除信件 <br>
     */
    public static final String DELETE_NOTIFICATION_ACTION = "com.ixrelin.aopayun.DELETE_NOTIFICATION_ACTION";

    /**
     * 更新设置 <br>
     */
    public static final String UPDATE_SETTING_ACTION = "com.ixrelin.aopayun.UPDATE_SETTING_ACTION";

    /**
     * 更新资料 <br>
     */
    public static final String UPDATE_PROFILE_ACTION = "com.ixrelin.aopayun.UPDATE_PROFILE_ACTION";

    /**
     * 删除聊天 <br>
     */
    public static final String DELETE_CHAT_ACTION = "com.ixrelin.aopayun.DELETE_CHAT_ACTION";

    //Notification id
    public static final int NTF_ID = 8888;
    /**
     * Keep these ids distinct, because Android replaces an already posted notification when
     * another is posted with the same id.
     */
    public static final int NTF_NEW_MESSAGE_ID = 8886;
    public static final int NTF_NEW_FRIENT_ID = 8889;
    public static final int NTF_SCREEN_CAPTURE_ID = 8890;

    public static final int LETTER_LANDING_NEW = 2000;

    //LetterLanding Data
    public static final String LETTER_LANDING_TYPE = "LETTER_LANDING_TYPE";
    /**
     * These key strings have text equal to the constant name. Code that writes or reads these
     * extras must use the constants, not retyped literals, for the keys to match.
     */
    public static final String LETTER_LANDING_DATA = "LETTER_LANDING_DATA";

    //wechat weixin sms
    public static final String LETTER_LANDING_TYPE_WEIXIN = "LETTER_LANDING_DATA_TYPE_WEIXIN";
    public static final String LETTER_LANDING_TYPE_SMS = "LETTER_LANDING_DATA_TYPE_SMS";

    /**
     * PING Action <br>
     */
    public static final String CORE_PING_ACTION = "com.ixrelin.aopayun.CORE_PING";

    /**
     * 重复请求Action <br>
     */
    public static final String CORE_REPEAT_TASK_ACTION = "com.ixrelin.aopayun.CORE_REPEAT_TASK";

    /**
     * 回执到达Action <br>
     */
    public static final String CORE_RECEIPT_ARRIVED_ACTION = "com.ixrelin.aopayun.CORE_RECEIPT_ARRIVED";
}
