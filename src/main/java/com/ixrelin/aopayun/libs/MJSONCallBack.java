/*
 * Network callback whose success result is already typed as JSONObject.
 */
package com.ixrelin.aopayun.libs;

import org.json.JSONObject;

/**
 * 网络请求回调（JSON 结果）
 */
public interface MJSONCallBack {

	void success(JSONObject res);

	void faild(String errorMessage);
}
