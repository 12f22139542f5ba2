/*
 * Sends game chat, topic posting, reply, reply-detail and report requests as form POSTs through
 * the shared VolleyManager. Each call returns the raw JSON reply or error text to the given
 * callback without any status check. A single lazily built instance keeps the first User and
 * VolleyManager but re-reads the user id on each getInstence call. Most requests carry the user id
 * with an MD5 key, while the topic post sends kid and encoded images without a key.
 */
package com.ixrelin.aopayun.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ixrelin.aopayun.libs.BaseManager;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MD5;
import com.ixrelin.aopayun.libs.MJSONCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.model.User;
import com.ixrelin.aopayun.utils.BitmapUtils;
import com.ixrelin.aopayun.utils.photo.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ChatManager extends BaseManager {

    private static ChatManager mChatManager;
    private Context mContext;

    private User mUser;

    private VolleyManager vm;
    private String userid;

    private ChatManager(Context c) {
        super(c);
        mContext = c;
        mUser = User.defaultUser(c);
        vm = VolleyManager.getInstance(mContext);
        userid = mUser.getUserId();
    }

    /**
     * userid is overwritten from User.defaultUser on every call, so each request uses the id
     * current at that time. The Context from the first call is the one the instance keeps.
     */
    public static ChatManager getInstence(Context c) {
        if (null == mChatManager) {
            mChatManager = new ChatManager(c);
        }
        mChatManager.userid = User.defaultUser(c).getUserId();
        return mChatManager;
    }

    public Enum<User.Status> getUserStatus() {
        return mUser.status;
    }
    public User getUser() {
        return mUser;
    }

    /**
     * Fetches page pagerIndex of the talk list for gameId at 10 per page, signed with the same
     * user-id key as the other requests.
     */
    public void getGameChat(int pagerIndex, String gameId, final MCallBack callback) {
        String url = "http://yun.aopa.org.cn/app/aopaserver/api/appsecure/ineract/talkdetail.do";

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userid", userid);
        param.put("gameid", gameId);
        // The key text is the user id followed by the double's Java string, then MD5. For example,
        // id 7 gives 73.141592653589793.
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
     * Each image's bitmap is turned into a string by BitmapUtils and the results are joined with
     * commas. A null or empty list sends an empty images field.
     */
    public void sendMessage(String gid, String title, String content, ArrayList<ImageItem> images, final MJSONCallBack callback) {
        String url = "http://yun.aopa.org.cn/app/aopaserver/api/appsecure/group/topicput.php";
        String imageurls = "";
        if (null != images && images.size() > 0) {
            for (int i=0; i<images.size(); i++) {
                String strData = BitmapUtils.bitmapToString(images.get(i).getBitmap());
                // Logs each image's thumbnail path by index, while only the full bitmap's string
                // is uploaded.
                MLog.v(i+"====="+images.get(i).getThumbnailPath());
                // The last item gets no trailing comma, so three images give a,b,c.
                if (i == images.size()-1) imageurls += strData;
                else imageurls += strData + ",";
            }
        }

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("kid", userid);
        // String.valueOf with a String argument resolves to the Object overload, so a null gid is
        // sent as the text null.
        param.put("gid", String.valueOf(gid));
        param.put("title", title);
        param.put("content", content);
        param.put("images", imageurls);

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

    public void sendReplyMessage(String talkId, String rpycontent, int replylevel, String byreplyid, final MJSONCallBack callback) {
        String url = "http://yun.aopa.org.cn/app/aopaserver/api/appsecure/ineract/publishrpy.do";
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userid", userid);
        param.put("talkid", talkId);
        param.put("rpycontent", rpycontent);
        // An empty or null byreplyid falls back to talkId, so a reply with no target reply id
        // points at the talk itself.
        param.put("byreplyid", !TextUtils.isEmpty(byreplyid)?byreplyid:talkId);
        param.put("replylevel", String.valueOf(replylevel));
        String md5 = userid + 3.141592653589793;
        param.put("key", MD5.getMD5(md5));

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
     * Pages replies for talkid with pageNum and pageSize 10, signed the same way as the other
     * calls.
     */
    public void getReplyDetail(String talkid, int pagerIndex, final MJSONCallBack callback) {
        String url = "http://yun.aopa.org.cn/app/aopaserver/api/appsecure/ineract/rpydetail.do";

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userid", userid);
        param.put("talkid", talkid);
        param.put("pageNum", String.valueOf(pagerIndex));
        param.put("pageSize", String.valueOf(10));
        String md5 = userid + 3.141592653589793;
        param.put("key", MD5.getMD5(md5));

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
     * Sends ifmkind and ifmtype as decimal strings along with talkid and replyid. Their values are
     * passed through as given, with no range check.
     */
    public void report(String talkid, String replyid, int ifmkind, int ifmtype, final MJSONCallBack callback) {
        String url = "http://yun.aopa.org.cn/app/aopaserver/api/appsecure/ineract/talkinform.do";

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userid", userid);
        param.put("talkid", talkid);
        param.put("replyid", replyid);
        param.put("ifmkind", String.valueOf(ifmkind));
        param.put("ifmtype", String.valueOf(ifmtype));
        String md5 = userid + 3.141592653589793;
        param.put("key", MD5.getMD5(md5));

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
