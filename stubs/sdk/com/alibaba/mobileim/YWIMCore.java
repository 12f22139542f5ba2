/*
 * Stand-in for the Alibaba IM SDK (com.alibaba.mobileim). It does no network work:
 * login and logout succeed at once, the chat screen is a plain Intent and nothing is sent.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.YWLoginState;

/** 聊天核心：登录状态 */
public class YWIMCore {

    private YWLoginState loginState = YWLoginState.idle;
    private String loginUserId;

    YWIMCore() {
    }

    public YWLoginState getLoginState() {
        return loginState;
    }

    void setLogin(YWLoginState state, String userId) {
        loginState = state;
        loginUserId = userId;
    }

    public String getLoginUserId() {
        return loginUserId;
    }
}
