/*
 * Stand-in for the Alibaba IM SDK (com.alibaba.mobileim). It does no network work:
 * login and logout succeed at once, the chat screen is a plain Intent and nothing is sent.
 */
package com.alibaba.mobileim.conversation;

/** 一个会话；只有类型，不收发消息 */
public class YWConversation {

    private final YWConversationType conversationType;

    public YWConversation(YWConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public YWConversationType getConversationType() {
        return conversationType;
    }
}
