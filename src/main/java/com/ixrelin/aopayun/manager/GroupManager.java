/*
 * Wraps community group and coach-profile requests. GroupManager is a single shared instance from
 * getInstence, and each call refreshes kid from the default user. Group calls send kid with page
 * and itemperpage fields and no signing key. Coach calls send kid as userid, signed with MD5 of
 * kid plus MY_PI, using pageNum and pageSize. Replies and errors go unchanged to the caller's
 * MCallBack through the shared VolleyManager.
 */
package com.ixrelin.aopayun.manager;

import android.content.Context;

import com.ixrelin.aopayun.libs.BaseManager;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MD5;
import com.ixrelin.aopayun.model.User;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 社区（邻里）
 */
public class GroupManager extends BaseManager
{
    // 请求签名 key 所用的后缀
    private static final String MY_PI = "3.141592653589793";

    /**
     * Created on the first getInstence call, and mContext and mUser keep that first call's values.
     */
    private static GroupManager mGroupManager;
    private Context mContext;
    private VolleyManager volleyManager;
    /**
     * Current user's id, sent as "kid" by group calls and as "userid" by coach calls.
     */
    private String kid;
    private User mUser;

    /**
     * 获取GroupManager对象
     */
    public static GroupManager getInstence(Context context)
    {
        if (null == mGroupManager)
        {
            mGroupManager = new GroupManager(context);
        }
        // Runs after every construction and every later call, so callers always get kid from
        // getUserId. The constructor's mUser.kid value never reaches a request.
        mGroupManager.kid = User.defaultUser(context).getUserId();
        return mGroupManager;
    }


    private GroupManager(Context context)
    {
        super(context);
        mContext = context;
        mUser = User.defaultUser(context);
        volleyManager = VolleyManager.getInstance(mContext);
        // Replaced by getInstence at once, because the private constructor is only reached through
        // getInstence.
        kid = mUser.kid;
    }

    public Enum<User.Status> getUserStatus()
    {
        return mUser.status;
    }

    public User getUser()
    {
        return mUser;
    }


    //小区内容获取（分页加载）
    public void getGroupInfoByGid(int pageNum, String gid, final MCallBack callback)
    {
        // Group calls page with page and itemperpage fixed at 20, so pageNum 2 is sent as page
        // "2", and they send no key field.
        HashMap<String, String> params = new HashMap<>();
        params.put("kid", kid);
        params.put("gid", gid);
        params.put("page", String.valueOf(pageNum));
        params.put("itemperpage", String.valueOf(20));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/group/info.php", params, new VolleyManager.CallBack()
        {
            @Override
            public void success(JSONObject res)
            {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error)
            {
                if (callback != null)
                    callback.faild(error);
            }
        });
    }


    /**
     * 所有帖子内容（分页加载）
     * @param pageNum
     * @param tid
     * @param callback
     */
    public void getTopicInfoByTid(int pageNum, String tid, final MCallBack callback)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("kid", kid);
        params.put("tid", tid);
        params.put("page", String.valueOf(pageNum));
        params.put("itemperpage", String.valueOf(20));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/group/topicinfo.php", params, new VolleyManager.CallBack()
        {
            @Override
            public void success(JSONObject res)
            {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error)
            {
                if (callback != null)
                    callback.faild(error);
            }
        });
    }


    /**
     * 根据地址小区查询   （分页）
     * @param pageNum
     * @param callback
     */
    public void getGroupList(int pageNum, final MCallBack callback)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("kid", kid);
        params.put("page", String.valueOf(pageNum));
        params.put("itemperpage", String.valueOf(20));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/group/list.php", params, new VolleyManager.CallBack()
        {
            @Override
            public void success(JSONObject res)
            {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error)
            {
                if (callback != null)
                    callback.faild(error);
            }
        });
    }

    //加入
    public void join(String gid, boolean isjoin, final MCallBack callback)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("kid", kid);
        params.put("gid", gid);
        // The boolean becomes "1" for true and "0" for false, so this one method serves both
        // joining and leaving.
        params.put("isjoin", isjoin ? "1" : "0");
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/group/join.php", params, new VolleyManager.CallBack()
        {
            @Override
            public void success(JSONObject res)
            {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error)
            {
                if (callback != null)
                    callback.faild(error);
            }
        });
    }


    /**
     * Coach calls switch to the userid and key field names, with kid as userid. seeuserid is the
     * profile being viewed.
     */
    public void getCoachInfo(String seeuserid,final MCallBack callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", kid);
        params.put("key", MD5.getMD5(kid+MY_PI));
        params.put("seeuserid", seeuserid);
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/user/profile.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callback!=null)
                    callback.success(res);
            }

            @Override
            public void faild(String error) {
                if (callback!=null)
                    callback.faild(error);
            }
        });
    }

    /**
     * Fans list of seeuserid at 10 per page, sent as pageNum and pageSize.
     */
    public void getCoachFansList(int page,String seeuserid,final MCallBack callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", kid);
        params.put("seeuserid",seeuserid);
        params.put("key", MD5.getMD5(kid+MY_PI));
        params.put("pageNum", String.valueOf(page));
        params.put("pageSize", String.valueOf(10));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/user/getfnslist.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callback!=null)
                    callback.success(res);
            }

            @Override
            public void faild(String error) {
                if (callback!=null)
                    callback.faild(error);
            }
        });
    }
    /**
     * Same fields as getCoachFansList, posted to the follow-list endpoint.
     */
    public void getCoachFollowList(int page,String seeuserid,final MCallBack callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", kid);
        params.put("seeuserid", seeuserid);
        params.put("key", MD5.getMD5(kid+MY_PI));
        params.put("pageNum",String.valueOf(page));
        params.put("pageSize",String.valueOf(10));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/user/getflwlist.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callback!=null)
                    callback.success(res);
            }

            @Override
            public void faild(String error) {
                if (callback!=null)
                    callback.faild(error);
            }
        });
    }
}
