/*
 * Wraps the activity, coach-profile and follow-list endpoints as asynchronous form POSTs through
 * the shared VolleyManager. Each method fills a parameter map with the current user id under kid
 * or userid, often with an MD5 key, and hands the JSON reply or error text to an MCallBack. Only
 * the activity detail and list calls treat status 100 as success. One instance is shared:
 * getInstance re-reads the user id on every call, while mUser and the VolleyManager stay as they
 * were when the instance was first built.
 */
package com.ixrelin.aopayun.manager;

import android.content.Context;

import com.ixrelin.aopayun.libs.BaseManager;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MD5;
import com.ixrelin.aopayun.model.User;

import java.util.HashMap;

import org.json.JSONObject;

public class AppActivityManager extends BaseManager {

    private static AppActivityManager mAppActivityManager;
    private Context mContext;

    private User mUser;

    private VolleyManager vm;
    private String userid;

    private AppActivityManager(Context c) {
        super(c);
        mContext = c;
        mUser = User.defaultUser(c);
        vm = VolleyManager.getInstance(mContext);
        userid = mUser.getUserId();
    }

    /**
     * Because userid is refreshed here, later requests use whatever User.defaultUser reports at
     * this moment, without rebuilding the singleton. getUser and getUserStatus still return the
     * User captured on the first call.
     */
    public static AppActivityManager getInstance(Context c) {
        if (null == mAppActivityManager) {
            mAppActivityManager = new AppActivityManager(c);
        }
        mAppActivityManager.userid = User.defaultUser(c).getUserId();
        return mAppActivityManager;
    }

    public Enum<User.Status> getUserStatus() {
        return mUser.status;
    }
    public User getUser() {
        return mUser;
    }

    /**
     * Sends only kid and aid, with no key hash. When callback is null, the reply is dropped
     * without any call.
     */
    public void getActivityDetailsByAid(String aid, final MCallBack callback) {
        String url = "http://yun.aopa.org.cn/app/aopaserver/api/appsecure/activity/info.php";

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("kid", userid);
        param.put("aid", aid);

        vm.sendNormalPostRequest(url, param, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if(null != callback){
                    // A missing status reads as 101, so a reply without one is reported as a
                    // failure. For example, {status:100} goes to success, {status:3,message:x}
                    // goes to faild with x, and {status:3} goes to faild with the default text.
                    if(res.optInt("status", 101) == 100){
                        callback.success(res);
                    }else{
                        callback.faild(res.optString("message", "获取失败"));
                    }
                }
            }

            @Override
            public void faild(String msg) {
                if(null != callback){
                    callback.faild(msg);
                }
            }
        });
    }

    /**
     * Requests page pagerIndex of the activity list at 20 items per page, with type fixed at 1.
     * The index is sent exactly as given, so the first page number is whatever the server counts
     * from.
     */
    public void getActivityList(int pagerIndex, final MCallBack callback) {
        String url = "http://yun.aopa.org.cn/app/aopaserver/api/appsecure/activity/list.php";

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("kid", userid);
        param.put("type", String.valueOf(1));
        // The key is the MD5 of the user id followed by this double in its Java string form. For
        // example, user id 42 hashes the text 423.141592653589793, and a null id gives
        // null3.141592653589793.
        String md5 = userid + 3.141592653589793;
        param.put("key", MD5.getMD5(md5));
        param.put("page", String.valueOf(pagerIndex));
        param.put("itemperpage", String.valueOf(20));

        vm.sendNormalPostRequest(url, param, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if(null != callback){
                    if(res.optInt("status", 101) == 100){
                        callback.success(res);
                    }else{
                        callback.faild(res.optString("message", "获取失败"));
                    }
                }
            }

            @Override
            public void faild(String msg) {
                if(null != callback){
                    callback.faild(msg);
                }
            }
        });
    }

    /**
     * Uses the same parameters, status check and page size as getActivityList, sent to the mylist
     * endpoint instead.
     */
    public void getActivityMyList(int pagerIndex, final MCallBack callback) {
        String url = "http://yun.aopa.org.cn/app/aopaserver/api/appsecure/activity/mylist.php";

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("kid", userid);
        param.put("type", String.valueOf(1));
        String md5 = userid + 3.141592653589793;
        param.put("key", MD5.getMD5(md5));
        param.put("page", String.valueOf(pagerIndex));
        param.put("itemperpage", String.valueOf(20));

        vm.sendNormalPostRequest(url, param, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if(null != callback){
                    if(res.optInt("status", 101) == 100){
                        callback.success(res);
                    }else{
                        callback.faild(res.optString("message", "获取失败"));
                    }
                }
            }

            @Override
            public void faild(String msg) {
                if(null != callback){
                    callback.faild(msg);
                }
            }
        });
    }

    /**
     * isJoin is sent as 1 or 0. No status check is made here, so any parsed JSON reply reaches
     * success and the caller must read status itself.
     */
    public void join(String aid, boolean isJoin, final MCallBack callback) {
        String url = "http://yun.aopa.org.cn/app/aopaserver/api/appsecure/activity/join.php";

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("kid", userid);
        param.put("activityid", aid);
        param.put("isjoin", String.valueOf(isJoin?1:0));

        vm.sendNormalPostRequest(url, param, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if(null != callback){
                    callback.success(res);
                }
            }

            @Override
            public void faild(String msg) {
                if(null != callback){
                    callback.faild(msg);
                }
            }
        });
    }

    /**
     * Identifies the caller under userid rather than kid, adds the key hash, and passes seeuserid
     * through. The reply goes to success unchecked.
     */
    public void getCoachInfo(String seeuserid, final MCallBack callback) {
        String url = "http://yun.aopa.org.cn/app/aopaserver/api/appsecure/user/profile.do";

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userid", userid);
        String md5 = userid + 3.141592653589793;
        param.put("key", MD5.getMD5(md5));
        param.put("seeuserid", seeuserid);

        vm.sendNormalPostRequest(url, param, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if(null != callback){
                    callback.success(res);
                }
            }

            @Override
            public void faild(String msg) {
                if(null != callback){
                    callback.faild(msg);
                }
            }
        });
    }

    /**
     * Pages with pageNum and pageSize 10, unlike the activity lists, which use page and
     * itemperpage 20. The reply is passed on without a status check.
     */
    public void getCoachFansList(int pagerIndex, String seeuserid, final MCallBack callback) {
        String url = "http://yun.aopa.org.cn/app/aopaserver/api/appsecure/user/getfnslist.do";

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userid", userid);
        param.put("seeuserid", seeuserid);
        String md5 = userid + 3.141592653589793;
        param.put("key", MD5.getMD5(md5));
        param.put("pageNum", String.valueOf(pagerIndex));
        param.put("pageSize", String.valueOf(10));

        vm.sendNormalPostRequest(url, param, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if(null != callback){
                    callback.success(res);
                }
            }

            @Override
            public void faild(String msg) {
                if(null != callback){
                    callback.faild(msg);
                }
            }
        });
    }

    /**
     * Has the same request shape as getCoachFansList and differs only in endpoint, so a change to
     * paging or signing must be made in both.
     */
    public void getCoachFollowList(int pagerIndex, String seeuserid, final MCallBack callback) {
        String url = "http://yun.aopa.org.cn/app/aopaserver/api/appsecure/user/getflwlist.do";

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userid", userid);
        param.put("seeuserid", seeuserid);
        String md5 = userid + 3.141592653589793;
        param.put("key", MD5.getMD5(md5));
        param.put("pageNum", String.valueOf(pagerIndex));
        param.put("pageSize", String.valueOf(10));

        vm.sendNormalPostRequest(url, param, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if(null != callback){
                    callback.success(res);
                }
            }

            @Override
            public void faild(String msg) {
                if(null != callback){
                    callback.faild(msg);
                }
            }
        });
    }
}
