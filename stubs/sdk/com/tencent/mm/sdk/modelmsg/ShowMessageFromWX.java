/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk). It does no network work:
 * WeChat is reported as not installed and nothing is sent.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** 微信让 app 显示一条消息 (type 4) */
public class ShowMessageFromWX {

    /**
     * The Bundle constructor also reads "_wxapi_showmessage_req_country" and the message's
     * "_wxobject_title" and "_wxobject_description".
     */
    public static class Req extends BaseReq {

        public WXMediaMessage message;
        public String country;

        public Req() {
        }

        public Req(Bundle bundle) {
            super(bundle);
            country = bundle.getString("_wxapi_showmessage_req_country");
            message = new WXMediaMessage();
            message.title = bundle.getString("_wxobject_title");
            message.description = bundle.getString("_wxobject_description");
        }

        @Override
        public int getType() {
            return 4;
        }
    }
}
