/*
 * Chat page hook that supplies the message sent automatically when a conversation opens, read from
 * the static openingMessage that all instances share.
 */
package com.ixrelin.aopayun.libs;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;

public class ChattingOperationCustomSample extends IMChattingPageOperateion {
    /**
     * Static and shared by every instance, so it must be set before a chat opens; null means
     * nothing is sent.
     */
    public static String openingMessage;

    public ChattingOperationCustomSample(Pointcut pointcut) {
        super(pointcut);
    }
    
    /**
     * 会话打开时要自动发送的消息：单聊和店铺会话返回 openingMessage，其余返回 null（不发送）
     * @param fragment  当前聊天页面
     * @param appConversation  目前所打开的会话
     */
     @Override
    public String messageToSendWhenOpenChatting(Fragment fragment, YWConversation appConversation){
        // Types are compared by their integer values.
        int mCvsType = appConversation.getConversationType().getValue();
            // Only P2P and shop conversations send openingMessage. All other types return null.
            if (mCvsType == YWConversationType.P2P.getValue()
                    || mCvsType == YWConversationType.SHOP.getValue()) {
                return openingMessage;
            }
            return null;
    }

	/**
	 * Returns its argument unchanged.
	 */
	public String getString(String string) {
		return string;
	}


}
