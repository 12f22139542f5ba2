/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk). It does no network work:
 * WeChat is reported as not installed and nothing is sent.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** 微信授权登录 (type 1) */
public class SendAuth {

    public static class Req extends BaseReq {

        public String scope;
        public String state;

        public Req() {
        }

        @Override
        public int getType() {
            return 1;
        }
    }

    /** The Bundle constructor also reads "_wxapi_sendauth_resp_code" and "_wxapi_sendauth_resp_state". */
    public static class Resp extends BaseResp {

        public String code;
        public String state;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            super(bundle);
            code = bundle.getString("_wxapi_sendauth_resp_code");
            state = bundle.getString("_wxapi_sendauth_resp_state");
        }

        @Override
        public int getType() {
            return 1;
        }
    }
}
