/*
 * Singleton that owns the in-memory User, stores app-level flags in private preferences and wraps
 * the user endpoints. Almost every request builds a parameter map and goes through post. post adds
 * the userid and its derived key, sends to URL_USER plus the endpoint name through VolleyManager
 * and forwards the JSON reply to an optional callback. Paged lists share postList, and the upload
 * path reads the file into memory and Base64-encodes it before sending. Login data fills the User
 * field by field and saves it, so later calls to getUser see the logged-in data.
 */
package com.ixrelin.aopayun.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ixrelin.aopayun.libs.BaseManager;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MD5;
import com.ixrelin.aopayun.libs.MJSONCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.model.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 用户：当前用户信息、登录信息保存及用户相关接口
 */
public class UserManager extends BaseManager {

    /**
     * Base for every endpoint; each call appends a path such as "sendcode.do".
     */
    private static final String URL_USER = "http://yun.aopa.org.cn/app/aopaserver/api/appsecure/user/";

    private static final String PREF_APP = "com.ixrelin.aopayun.APP_INFO";
    private static final String KEY_WELCOME_SCREEN = "welcome_screen";

    /**
     * Single shared instance, created from the Context passed to the first getInstence call; later
     * Contexts are ignored.
     */
    private static UserManager mUserManager;
    private Context mContext;

    private User mUser;

    private VolleyManager vm;

    private UserManager(Context c) {
        super(c);
        mContext = c;
        // Starts from User.defaultUser and is replaced field by field by saveInfoLocalLogin.
        mUser = User.defaultUser(c);
        vm = VolleyManager.getInstance(mContext);
    }

    public static UserManager getInstence(Context c) {
        if (null == mUserManager) {
            mUserManager = new UserManager(c);
        }
        return mUserManager;
    }

    /**
     * Returns the live object, so callers see changes made by saveInfoLocalLogin without fetching
     * again.
     */
    public User getUser() {
        return mUser;
    }

    /**
     * 是否需要显示欢迎页（首次启动），默认 true
     */
    public boolean isWelcomeScreen() {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
        // A missing key yields true, so a fresh install shows the welcome screen until
        // setWelcomeScreen(false) is called.
        return pref.getBoolean(KEY_WELCOME_SCREEN, true);
    }

    public void setWelcomeScreen(boolean welcome) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before this returns.
        pref.edit().putBoolean(KEY_WELCOME_SCREEN, welcome).commit();
    }

    /**
     * 保存登录返回的用户信息（memberLoginService 的返回数据）
     */
    public void saveInfoLocalLogin(JSONObject data) {
        // Missing string keys default to an empty string before fromate, so fromate never receives
        // null here.
        mUser.kid = fromate(data.optString("kid", ""));
        mUser.aid = fromate(data.optString("aid", ""));
        mUser.username = fromate(data.optString("username", ""));
        mUser.avatar = fromate(data.optString("avatar", ""));
        mUser.birth_date = fromate(data.optString("birth_date", ""));
        mUser.phone = fromate(data.optString("phone", ""));
        mUser.country = fromate(data.optString("country", ""));
        mUser.province = fromate(data.optString("province", ""));
        mUser.city = fromate(data.optString("city", ""));
        mUser.county = fromate(data.optString("county", ""));
        mUser.token = fromate(data.optString("token", ""));
        mUser.gender = data.optInt("gender", 0);
        mUser.age = data.optInt("age", 0);
        // Missing verification fields default to 1, while the other numeric fields default to 0.
        mUser.verifystatus = data.optInt("verifystatus", 1);
        mUser.verifytype = data.optInt("verifytype", 1);
        mUser.total_score = data.optInt("total_score", 0);
        mUser.curr_score = data.optInt("curr_score", 0);
        // Marks the user as logged in and persists the whole object through User.save.
        mUser.status = User.Status.USER_OK;
        mUser.save();
    }

    // 获取验证码，type: "login" / "register"
    public void sendCode(String phone, String type, MCallBack callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("phone", phone);
        param.put("type", type);
        // post adds the identity parameters, so callers supply only the parameters specific to the
        // endpoint.
        post("sendcode.do", param, callback);
    }

    // 举报
    public void report(String rid, String content, MCallBack callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("rid", rid);
        param.put("content", content);
        post("report.do", param, callback);
    }

    // 意见反馈
    public void feedBack(String wxNum, String phone, String content, MCallBack callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("wxnum", wxNum);
        param.put("phone", phone);
        param.put("content", content);
        post("feedback.do", param, callback);
    }

    // 我的资料
    public void getMyInfo(String uid, MCallBack callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", uid);
        post("myinfo.do", param, callback);
    }

    // 用户资料及其帖子（分页，每页 20 条：UserInfoActivity 以满 20 条判断还有下一页）
    public void getUserInfoByKid(int index, String userid, MCallBack callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("seeuserid", userid);
        param.put("pageNum", String.valueOf(index));
        // Page size is fixed at 20 here, and index is sent as pageNum.
        param.put("pageSize", String.valueOf(20));
        post("userinfo.do", param, callback);
    }

    // 修改资料，item: "sex" / "birthday" / "address" ...
    public void updateInfo(String item, String value, MCallBack callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("item", item);
        param.put("value", value);
        // item names the field to change and value holds its new text; both are sent as given.
        post("update.do", param, callback);
    }

    /**
     * 上传图片：文件内容以 Base64 字符串发送，返回 key 和 hash
     */
    public void upLoadImage(File file, final MJSONCallBack callback) {
        String data;
        try {
            // NO_WRAP keeps the Base64 text on one line so it travels as a single form value. The
            // whole file is held in memory twice, once as bytes and once as text.
            data = Base64.encodeToString(readFile(file), Base64.NO_WRAP);
        } catch (IOException e) {
            MLog.w(e.getMessage());
            // A read failure is reported through the callback, and nothing is sent.
            if (null != callback) {
                callback.faild("读取图片失败");
            }
            return;
        }
        HashMap<String, String> param = new HashMap<String, String>();
        // Sent directly rather than through post because the callback here is an MJSONCallBack,
        // not an MCallBack.
        putIdentity(param);
        param.put("file", data);
        param.put("filename", file.getName());

        vm.sendNormalPostRequest(URL_USER + "upload.do", param, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (null != callback) {
                    // The raw server JSON is forwarded without checking any status field, so
                    // callers inspect it themselves.
                    callback.success(res);
                }
            }

            @Override
            public void faild(String msg) {
                if (null != callback) {
                    callback.faild(msg);
                }
            }
        });
    }

    // 关注、粉丝数
    public void getMyContactCount(String uid, MCallBack callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", uid);
        post("contactcount.do", param, callback);
    }

    // 我的关注
    public void getMyFollowList(String uid, String pageIndex, String pageSize, MCallBack callback) {
        postList("followlist.do", uid, pageIndex, pageSize, callback);
    }

    // 我的粉丝
    public void getMyFansList(String uid, String pageIndex, String pageSize, MCallBack callback) {
        postList("fanslist.do", uid, pageIndex, pageSize, callback);
    }

    // 新朋友
    public void getMyNewFriendList(String uid, String pageIndex, String pageSize, MCallBack callback) {
        postList("newfriendlist.do", uid, pageIndex, pageSize, callback);
    }

    // 每日提醒
    public void getMyEveryPushList(String uid, String pageIndex, String pageSize, MCallBack callback) {
        postList("pushlist.do", uid, pageIndex, pageSize, callback);
    }

    // 邀请
    public void getMyInviteList(String uid, String pageIndex, String pageSize, MCallBack callback) {
        postList("invitelist.do", uid, pageIndex, pageSize, callback);
    }

    // 消息通知
    public void getMyMsgList(String uid, String pageIndex, String pageSize, MCallBack callback) {
        postList("msglist.do", uid, pageIndex, pageSize, callback);
    }

    // 赞
    public void getMyPraiseList(String uid, String pageIndex, String pageSize, MCallBack callback) {
        postList("praiselist.do", uid, pageIndex, pageSize, callback);
    }

    // 回复
    public void getMyReplyList(String uid, String pageIndex, String pageSize, MCallBack callback) {
        postList("replylist.do", uid, pageIndex, pageSize, callback);
    }

    // 微信：用 code 换 access_token、openid
    public void getWXAccessToken(String code, MCallBack callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("code", code);
        // The code is forwarded to this server's own endpoint rather than exchanged on the device.
        post("wxtoken.do", param, callback);
    }

    // 微信：用户资料
    public void getWXUserInfo(String accessToken, String openId, MCallBack callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("access_token", accessToken);
        param.put("openid", openId);
        post("wxuserinfo.do", param, callback);
    }

    // 微信登录：提交微信用户资料的各字段
    public void loginByWX(JSONObject wxUser, MCallBack callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        // Every key of the WX user object is copied as its string value, so nested values arrive
        // as their JSON text.
        Iterator<String> keys = wxUser.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            param.put(key, wxUser.optString(key, ""));
        }
        post("wxlogin.do", param, callback);
    }

    /**
     * Shared by the list endpoints; the paging values are passed through as the caller's strings,
     * without parsing.
     */
    private void postList(String path, String uid, String pageIndex, String pageSize, MCallBack callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", uid);
        param.put("pageNum", pageIndex);
        param.put("pageSize", pageSize);
        post(path, param, callback);
    }

    // 当前用户标识：userid 及 key = MD5(userid + 3.141592653589793)
    private void putIdentity(HashMap<String, String> param) {
        String userid = mUser.getUserId();
        param.put("userid", userid);
        // Concatenating a double appends its decimal text, so userid "42" hashes the string
        // "423.141592653589793".
        String md5 = userid + 3.141592653589793;
        param.put("key", MD5.getMD5(md5));
    }

    private void post(String path, HashMap<String, String> param, final MCallBack callback) {
        // Adds userid and key to the caller's own map, so the map passed in gains those two
        // entries.
        putIdentity(param);
        vm.sendNormalPostRequest(URL_USER + path, param, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                // A null callback is allowed, and the reply is then dropped.
                if (null != callback) {
                    callback.success(res);
                }
            }

            @Override
            public void faild(String msg) {
                if (null != callback) {
                    callback.faild(msg);
                }
            }
        });
    }

    private byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 only at end of stream, so the loop copies 8 KB chunks until the
            // whole file is in out.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * 按 ISO-8859-1 取字节，再按 UTF-8 重新解码（登录接口返回的数据需要转换）
     */
    protected String fromate(String string) {
        // An unsupported charset leaves str null, and that null is returned.
        String str = null;
        try {
            str = new String(string.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
}
