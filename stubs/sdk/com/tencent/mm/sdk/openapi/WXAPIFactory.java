/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk). It does no network work:
 * WeChat is reported as not installed and nothing is sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {

            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            /** 没有微信客户端 */
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            /** 没有微信客户端可以接收，什么也不发 */
            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
