/*
 * Wraps the app's game endpoints: creating, joining and leaving games, details, participant and
 * game lists, search, progress, goals, likes, invites, weight uploads and reminders. GameManager
 * is a single shared instance from getInstence. Every request method builds a HashMap of form
 * fields that always holds the current userid and a key made by MD5 of userid plus MY_PI. It posts
 * the map through the shared VolleyManager and passes the JSON reply or error string unchanged to
 * the caller's callback. The class reads nothing from the replies and keeps no state from them.
 */
package com.ixrelin.aopayun.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ixrelin.aopayun.libs.BaseManager;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MD5;
import com.ixrelin.aopayun.libs.MJSONCallBack;
import com.ixrelin.aopayun.model.User;

import java.util.HashMap;

import org.json.JSONObject;

public class GameManager extends BaseManager {
    // 请求签名 key 所用的后缀
    private static final String MY_PI = "3.141592653589793";

    /**
     * Created on the first getInstence call and reused afterwards, so every caller shares one
     * userid field.
     */
    private static GameManager mGameManager;
    private Context mContext;
    private VolleyManager volleyManager;
    /**
     * Read by every request method at send time and refreshed by each getInstence call, so a
     * request always carries the id the default user had when the instance was last fetched.
     */
    private String userid;
    /**
     * Set once in the constructor and never reassigned, so getUser and getUserStatus report the
     * User found at first creation even after userid has been refreshed.
     */
    private User user;

    /**
     * 获取GameManager对象
     */
    public static GameManager getInstence(Context context){
        // Only the first call builds the instance; mContext and user keep that first call's
        // values, and a later context is used only to re-read userid.
        if (null == mGameManager){
            mGameManager=new GameManager(context);
        }
        // Runs on every call, including the one that just constructed the instance, so userid
        // always matches the current default user at the moment of fetching.
        mGameManager.userid = User.defaultUser(context).getUserId();
        return mGameManager;
    }


    private GameManager(Context context) {
        super(context);
        mContext = context;
        user = User.defaultUser(context);
        // All request methods in this class post through this one VolleyManager.
        volleyManager = VolleyManager.getInstance(mContext);
        userid = user.getUserId();
    }

    public Enum<User.Status> getUserStatus() {
        return this.user.status;
    }

    public User getUser() {
        return this.user;
    }


    /**
     * 创建比赛能去判断
     *
     * @param callback
     */
    public void gameCreateCheck(final MCallBack callback) {
        // Sends only userid and key. The reply JSON goes to callback as is, and any meaning of the
        // reply is left to the caller.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("key", MD5.getMD5(userid + MY_PI));
        // The wrapper maps success to success and faild to faild. A null callback still sends the
        // request but drops its outcome, and every method below follows this same pattern.
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/game/createchk1.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error) {
                if (callback != null)
                    callback.faild(error);
            }
        });
    }

    /**
     * 创建比赛能能创建
     *
     * @param callback
     */
    public void gameCreate(int crtortype, String imageurl, String gamename, String gmbegintime, String gmslogan, final MCallBack callback) {
        // The int crtortype is sent as text, so 2 becomes "2". The string arguments are stored
        // unchanged, and a null one stays null in the map.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("crtortype", String.valueOf(crtortype));
        params.put("imageurl", imageurl);
        params.put("gamename", gamename);
        params.put("gmbegintime", gmbegintime);
        params.put("gmslogan", gmslogan);
        params.put("key", MD5.getMD5(userid + MY_PI));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/game/create.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error) {
                if (callback != null)
                    callback.faild(error);
            }
        });
    }

    /**
     * 参与比赛
     *
     * @param gameid
     * @param callback
     */
    public void gameJoin(String gameid, final MCallBack callback) {
        // Sends gameid with the usual userid and key, and the join result is reported only through
        // callback.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("key", MD5.getMD5(userid + MY_PI));
        params.put("gameid", gameid);
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/game/join.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error) {
                if (callback != null)
                    callback.faild(error);
            }
        });
    }

    /**
     * 退出比赛
     *
     * @param gameid
     * @param callback
     */
    public void gameExit(String gameid, final MCallBack callback) {
        // Same field set as gameJoin, posted to the exit endpoint, so callers tell the two apart
        // only by the method they call.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("key", MD5.getMD5(userid + MY_PI));
        params.put("gameid", gameid);
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/game/exit.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error) {
                if (callback != null)
                    callback.faild(error);
            }
        });

    }

    /**
     * 获得比赛详情
     *
     * @param gameid
     * @param callback
     */
    public void getGameDetail(String gameid, final MCallBack callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("key", MD5.getMD5(userid + MY_PI));
        params.put("gameid", gameid);
        // The participant count asked for with the detail is fixed at 4. Longer lists come from
        // gameParter.
        params.put("partersize", String.valueOf(4));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/game/detail.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error) {
                if (callback != null)
                    callback.faild(error);
            }
        });
    }

    /**
     * 参赛选手名单
     *
     * @param gameid
     * @param pageNum
     * @param callback
     */
    public void gameParter(String gameid, int pageNum, final MCallBack callback) {
        // The index passed in is sent as pageNum, so pageNum 3 is sent as "3" alongside the fixed
        // size of 10 set below.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("key", MD5.getMD5(userid + MY_PI));
        params.put("gameid", gameid);
        params.put("pageNum", String.valueOf(pageNum));
        // Page size is fixed here, so callers can only move between pages and cannot change how
        // many rows each returns.
        params.put("pageSize", String.valueOf(10));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/game/parter.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error) {
                if (callback != null)
                    callback.faild(error);
            }
        });
    }

    /**
     * 获取我参加过得线下比赛列表
     *
     * @param index
     * @param callback
     */
    public void getGameMyList(int index, final MCallBack callback) {
        // Sends index as pageNum with a fixed pageSize of 10 and no gameid, so the list covers
        // this user's games only.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("key", MD5.getMD5(userid + MY_PI));
        params.put("pageNum", String.valueOf(index));
        params.put("pageSize", String.valueOf(10));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/game/mygame.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error) {
                if (callback != null)
                    callback.faild(error);
            }
        });
    }

    /**
     * 获取最近线下比赛列表
     *
     * @param index
     * @param callback
     */
    public void getGameComing(int index, final MCallBack callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("key", MD5.getMD5(userid + MY_PI));
        params.put("pageNum", String.valueOf(index));
        // This list uses 20 per page, unlike the 10 used by getGameMyList and getGameSearch, so
        // paging code shared between them must not assume one size.
        params.put("pageSize", String.valueOf(20));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/game/upcoming.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error) {
                if (callback != null)
                    callback.faild(error);
            }
        });
    }

    /**
     * 线下比赛搜索
     *
     * @param index
     * @param criteria  搜索关键字(可选)
     * @param callback
     */
    public void getGameSearch(int index, String criteria, final MCallBack callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        // criteria is marked optional and is put even when null or empty, so the map always has
        // the key.
        params.put("criteria", criteria);
        params.put("key", MD5.getMD5(userid + MY_PI));
        params.put("pageNum", String.valueOf(index));
        params.put("pageSize", String.valueOf(10));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/game/search.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error) {
                if (callback != null)
                    callback.faild(error);
            }
        });
    }

    /**
     * 获取完成度状态 对比
     *
     * @param index
     * @param gameid
     * @param callback
     */
    public void getGameComplete(int index, String gameid, final MCallBack callback) {
        // Pairs gameid with paging at 20 per page, so index 2 is sent as pageNum "2" with pageSize
        // "20".
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("gameid", gameid);
        params.put("key", MD5.getMD5(userid + MY_PI));
        params.put("pageNum", String.valueOf(index));
        params.put("pageSize", String.valueOf(20));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/game/complete.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error) {
                if (callback != null)
                    callback.faild(error);
            }
        });
    }

    /**
     * 进入动态点赞
     *
     * @param praisetype   点赞类型(1-课程  2-比赛动态)(可选)
     * @param praisestatus 点赞状态(1-点赞  2-取消点赞)(可选)
     * @param callback
     */
    public void putLike(int praisetype, int praisestatus, String receiveid, final MCallBack callback) {
        // Both codes are sent as text: praisetype 1 or 2 picks course or game activity, and
        // praisestatus 1 or 2 picks like or unlike. receiveid names the item being liked.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("receiveid", receiveid);
        params.put("key", MD5.getMD5(userid + MY_PI));
        params.put("praisetype", String.valueOf(praisetype));
        params.put("praisestatus", String.valueOf(praisestatus));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/ineract/praise1.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error) {
                if (callback != null)
                    callback.faild(error);
            }
        });
    }

    /**
     * 获取比赛目标
     *
     * @param index
     * @param gameid
     * @param callback
     */
    public void getTarget(int index, String gameid, final MCallBack callback) {
        // Same field layout as getGameComplete, 20 per page, sent to the phase-goal endpoint.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("gameid", gameid);
        params.put("key", MD5.getMD5(userid + MY_PI));
        params.put("pageNum", String.valueOf(index));
        params.put("pageSize", String.valueOf(20));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/game/phasegoal.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callback != null)
                    callback.success(res);
            }

            @Override
            public void faild(String error) {
                if (callback != null)
                    callback.faild(error);
            }
        });

    }

    /**
     * 获取邀请好友列表
     *
     * @param gameid
     * @param pageIndex
     * @param pageSize
     * @param mCallBack
     */
    public void getInviteFriendList(String gameid, String pageIndex, String pageSize, final MCallBack mCallBack) {

        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("gameid", gameid);
        params.put("key", MD5.getMD5(userid + MY_PI));
        // pageIndex and pageSize arrive as strings and go out unchanged. Unlike the other list
        // calls, the caller picks the page size here.
        params.put("pageNum", pageIndex);
        params.put("pageSize", pageSize);
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/ineract/invitelist.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (mCallBack != null)
                    mCallBack.success(res);
            }

            @Override
            public void faild(String error) {
                if (mCallBack != null)
                    mCallBack.faild(error);
            }
        });

    }

    /**
     * 邀请好友参加线上比赛
     *
     * @param gameid    比赛id
     * @param rcvid     被邀请人ID多个逗号隔开
     * @param rcvname   被邀请人名字多个逗号隔开
     * @param mCallBack
     */
    public void inivteFriendJoin(String gameid, String rcvid, String rcvname, final MCallBack mCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("gameid", gameid);
        params.put("key", MD5.getMD5(userid + MY_PI));
        // rcvid and rcvname are forwarded as the caller built them, as comma-separated lists, with
        // no check that their counts match.
        params.put("rcvuserid", rcvid);
        params.put("rcvusername", rcvname);
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/ineract/invite.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (mCallBack != null)
                    mCallBack.success(res);
            }

            @Override
            public void faild(String error) {
                if (mCallBack != null)
                    mCallBack.faild(error);
            }
        });
    }

    /**
     * 体重标准建议页面返回
     *
     * @param callBack
     */
    public void getIsUploadWeg(final MCallBack callBack) {
        // Sends only userid and key, the same fields as gameCreateCheck.
        HashMap<String, String> param = new HashMap<>();
        param.put("userid", userid);
        param.put("key", MD5.getMD5(userid + MY_PI));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/game/uplweists.do", param, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callBack != null) {
                    callBack.success(res);
                }
            }

            @Override
            public void faild(String error) {
                if (callBack != null) {
                    callBack.faild(error);
                }
            }
        });
    }

    /**
     * 是否私教学员验证
     */
    public void getChooseGameStatus(String parterid,final MJSONCallBack callBack){
        // Unlike the methods above, this one and the three that follow report through
        // MJSONCallBack, with the same null check before forwarding.
        HashMap<String,String> params=new HashMap<>();
        params.put("userid",userid);
        params.put("parterid",parterid);
        params.put("key", MD5.getMD5(userid+MY_PI));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/game/selgame.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res)
            {if (callBack!=null)
                callBack.success(res);
            }

            @Override
            public void faild(String error)
            {if (callBack!=null)
                callBack.faild(error);
            }
        });
    }

    /**
     * 体重标准提交
     *
     * @param uploadweg 体重(user上传的体重)
     * @param imageurl1 图片url
     * @param imageurl2 图片url
     * @param callBack
     */
    public void uploadWeg(String parterid,  String uploadweg, String imageurl1, String imageurl2,final MJSONCallBack callBack) {
        HashMap<String, String> param = new HashMap<>();
        param.put("userid", userid);
        param.put("parterid",parterid);
        param.put("uploadweg", uploadweg);
        param.put("imageurl1", imageurl1);
        param.put("imageurl2", imageurl2);
        // phasepro is "0" only when both image URLs are non-empty, and "1" otherwise. For example,
        // imageurl1 "a.jpg" with imageurl2 "" or null gives "1".
        param.put("phasepro", !TextUtils.isEmpty(imageurl1)&&!TextUtils.isEmpty(imageurl2) ? String.valueOf(0) : String.valueOf(1));
        param.put("key", MD5.getMD5(userid + MY_PI));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/game/saveweg.do", param, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                if (callBack != null) {
                    callBack.success(res);
                }
            }
            @Override
            public void faild(String error) {
                if (callBack != null) {
                    callBack.faild(error);
                }
            }
        });
    }
    /**
     * 是否发送提醒
     * @param gameid
     * @param callback
     */
    public void todayNotifyStu(String gameid,final MJSONCallBack callback){

        // Sends gameid for the reminder check. sendTodayNotify is the call that actually posts a
        // reminder.
        HashMap<String,String> params=new HashMap<>();
        params.put("userid",userid);
        params.put("gameid",gameid);
        params.put("key", MD5.getMD5(userid+MY_PI));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/ineract/remindchk.do", params, new VolleyManager.CallBack() {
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
     * 发送提醒
     * @param gameid
     * @param content
     * @param callback
     */
    public void sendTodayNotify(String gameid,String content,final MJSONCallBack callback){
        HashMap<String,String> params=new HashMap<>();
        params.put("userid",userid);
        params.put("gameid",gameid);
        // content is sent exactly as given, with no length or empty check here.
        params.put("content",content);
        params.put("key", MD5.getMD5(userid+MY_PI));
        volleyManager.sendNormalPostRequest("http://api.example/app/server/api/appsecure/ineract/remind.do", params, new VolleyManager.CallBack() {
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
