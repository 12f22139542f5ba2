/*
 * Posts a signed request to the Aopa API through the shared VolleyManager and passes the JSON
 * reply or the error text to an MCallBack. One lazily created instance keeps the default User,
 * read once at construction, and its user id. The signature is an MD5 of the three form fields
 * plus the password, and it is added to the request as a fourth field named sign.
 */
package com.ixrelin.aopayun.manager;

import android.content.Context;
import android.util.Log;

import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MD5;
import com.ixrelin.aopayun.model.User;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

public class AopaManager {

    private static AopaManager mAopaManager;
    private Context mContext;

    private User mUser;

    private VolleyManager vm;
    private String userid;

    private AopaManager(Context c) {
        mContext = c;
        mUser = User.defaultUser(c);
        vm = VolleyManager.getInstance(mContext);
        userid = mUser.getUserId();
    }

    /**
     * The first call's Context is stored for the life of the instance. Later calls return the same
     * object and ignore their argument.
     */
    public static AopaManager getInstence(Context c) {
        if (null == mAopaManager) {
            mAopaManager = new AopaManager(c);
        }
        return mAopaManager;
    }

    public Enum<User.Status> getUserStatus() {
        return mUser.status;
    }
    public User getUser() {
        return mUser;
    }

    public void AopaHttp(String jsonData, String service, String userCode, String passWord, final MCallBack callback){
        String url = "http://www.aopayun.com/aopa_api/servlet/api.htm";
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("jsonData", jsonData);
        param.put("service", service);
        param.put("userCode", userCode);
        String signString = "jsonData=" + jsonData;
        signString = signString + "&service=" + service;
        signString = signString + "&userCode=" + userCode;
        // The password is appended with no separator and is never sent itself. For example,
        // jsonData {}, service s, userCode u and password p sign the text
        // jsonData={}&service=s&userCode=up.
        signString = signString + passWord;
        String sign = MD5.getMD5(signString);
        param.put("sign", sign );
        vm.sendNormalPostRequest(url, param, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if(null != callback){
                    Log.i("httpAOPA", "success="+fromate(res.toString()));
                    callback.success(res);
                }
            }

            @Override
            public void faild(String msg) {
                if(null != callback){
                    Log.i("result", "faild="+msg);
                    callback.faild(msg);
                }
            }
        });
    }

    /**
     * Reinterprets the string's ISO-8859-1 bytes as UTF-8, which restores text whose UTF-8 bytes
     * were decoded one byte per char. Returns null if a charset is unsupported.
     */
    protected String fromate(String string) {
        String str = null;
        try {
            str = new String(string.getBytes("ISO-8859-1"),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
}
