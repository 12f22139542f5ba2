/*
 * Stand-in for the Alibaba IM SDK (com.alibaba.mobileim). It does no network work:
 * login and logout succeed at once, the chat screen is a plain Intent and nothing is sent.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;

/** 登录服务：登录、登出都立即成功 */
public class IYWLoginService {

    private final YWIMCore imCore;

    IYWLoginService(YWIMCore imCore) {
        this.imCore = imCore;
    }

    /** 以 param 的账号登录，回调 onSuccess(账号) */
    public void login(YWLoginParam param, IWxCallback callback) {
        imCore.setLogin(YWLoginState.success, param.getUserId());
        if (callback != null) {
            callback.onSuccess(param.getUserId());
        }
    }

    public void logout(IWxCallback callback) {
        imCore.setLogin(YWLoginState.idle, null);
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
