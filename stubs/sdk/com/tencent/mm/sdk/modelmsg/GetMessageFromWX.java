/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk). It does no network work:
 * WeChat is reported as not installed and nothing is sent.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** 微信向 app 请求内容 (type 3) */
public class GetMessageFromWX {

    /** The Bundle constructor also reads "_wxapi_getmessage_req_username" and "_wxapi_getmessage_req_country". */
    public static class Req extends BaseReq {

        public String username;
        public String country;

        public Req() {
        }

        public Req(Bundle bundle) {
            super(bundle);
            username = bundle.getString("_wxapi_getmessage_req_username");
            country = bundle.getString("_wxapi_getmessage_req_country");
        }

        @Override
        public int getType() {
            return 3;
        }
    }
}
