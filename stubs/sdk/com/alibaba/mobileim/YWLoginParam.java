/*
 * Stand-in for the Alibaba IM SDK (com.alibaba.mobileim). It does no network work:
 * login and logout succeed at once, the chat screen is a plain Intent and nothing is sent.
 */
package com.alibaba.mobileim;

/** 登录参数：账号和密码 */
public class YWLoginParam {

    private final String userId;
    private final String password;

    private YWLoginParam(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam(userId, password);
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}
