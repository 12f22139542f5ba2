/*
 * Stand-in for the Alibaba IM SDK (com.alibaba.mobileim). It does no network work:
 * login and logout succeed at once, the chat screen is a plain Intent and nothing is sent.
 */
package com.alibaba.mobileim.login;

/** 登录状态：未登录 / 已登录 */
public enum YWLoginState {
    idle, success
}
