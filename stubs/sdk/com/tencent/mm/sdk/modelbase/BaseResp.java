/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk). It does no network work:
 * WeChat is reported as not installed and nothing is sent.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * A response from WeChat; the Bundle constructor reads "_wxapi_baseresp_errcode" (int),
 * "_wxapi_baseresp_errstr" and "_wxapi_baseresp_transaction".
 */
public abstract class BaseResp {

    /**
     * Only ERR_OK is defined here; the WeChat SDK also has codes such as ERR_USER_CANCEL (-2).
     */
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public BaseResp() {
    }

    public BaseResp(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        errStr = bundle.getString("_wxapi_baseresp_errstr");
        transaction = bundle.getString("_wxapi_baseresp_transaction");
    }

    /** 1 auth, 2 send message */
    public abstract int getType();
}
