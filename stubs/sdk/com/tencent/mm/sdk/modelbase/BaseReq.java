/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk). It does no network work:
 * WeChat is reported as not installed and nothing is sent.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** A request between the app and WeChat; the Bundle constructor reads "_wxapi_basereq_transaction". */
public abstract class BaseReq {

    public String transaction;

    public BaseReq() {
    }

    public BaseReq(Bundle bundle) {
        transaction = bundle.getString("_wxapi_basereq_transaction");
    }

    /** 1 auth, 2 send message, 3 get message, 4 show message */
    public abstract int getType();
}
