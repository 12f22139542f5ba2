/*
 * Untyped counterpart of MJSONCallBack; UserManager passes the reply JSONObject, so receivers cast
 * it back.
 */
package com.ixrelin.aopayun.libs;

/**
 * 网络请求回调：success 收到的是服务器返回的 JSONObject
 */
public interface MCallBack {

	void success(Object res);

	void faild(String errorMessage);
}
