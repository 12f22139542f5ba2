/*
 * Stand-in for the Alibaba IM SDK (com.alibaba.mobileim). It does no network work:
 * login and logout succeed at once, the chat screen is a plain Intent and nothing is sent.
 */
package com.alibaba.mobileim.aop;

/** 自定义聊天界面行为的切入点 */
public interface Pointcut {
}
