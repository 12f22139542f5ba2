/*
 * Wraps the prize endpoints of the app server as asynchronous POST calls made through one shared
 * VolleyManager. It also carries the same news, comment and coll requests as NewsManager, sending
 * identical parameters to the same endpoints. A single lazily created instance holds the current
 * user's id and sends it as kid on every request; getInstance refreshes that id on every call.
 * Every reply passes the same check: status 100 goes to the caller's success, and any other status
 * or transport error goes to faild. A null callback drops the result.
 */
package com.ixrelin.aopayun.manager;

import android.content.Context;

import com.ixrelin.aopayun.libs.BaseManager;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.model.User;

import java.util.HashMap;

import org.json.JSONObject;

public class ScoreManager extends BaseManager {
	private Context mContext;
	/**
	 * Shared across the process and never reset, so every caller after the first gets the same
	 * object and its VolleyManager.
	 */
	private static ScoreManager mScoreManager;
	private User mUser;
	private VolleyManager vm;
	/**
	 * Overwritten by every getInstance call, whereas mUser stays the User read in the constructor,
	 * so the two can refer to different users after a switch.
	 */
	private String userid;
	
	private ScoreManager(Context context) {
		super(context);
		mContext = context;
		mUser = User.defaultUser(context);
		vm = VolleyManager.getInstance(mContext);
		userid = mUser.getUserId();
	}

	/**
	 * Only the first call's Context is stored. Each call reads the default user again, so a
	 * request reflects whichever user was current at the most recent getInstance, not at
	 * construction.
	 */
	public static ScoreManager getInstance(Context context) {
		if (mScoreManager == null) {
			mScoreManager = new ScoreManager(context);
		}
		mScoreManager.userid = User.defaultUser(context).getUserId();
		return mScoreManager;
	}

	public Enum<User.Status> getUserStatus() {
		return mUser.status;
	}

	public User getUser() {
		return mUser;
	}
	
	public void getNewsDetailsByNid(String nid,final MCallBack callback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("kid", userid);
		params.put("nid", nid);
		vm.sendNormalPostRequest("http://api.example/app/appserver/api/appsecure/news/info.php",params,new VolleyManager.CallBack() {
			public void success(JSONObject res) {
				if(callback!=null){
					// A missing status reads as 101, so a malformed reply is reported as a failure
					// rather than a success; for example, {} ends in faild with the fallback text.
					if(res.optInt("status", 101) == 100){
						callback.success(res);
					}else{
						callback.faild(res.optString("message","获取失败"));
					}
				}
			}
			
			public void faild(String error) {
				if(callback!=null){
					callback.faild(error);
				}
			}
		});
	}
	
	/**
	 * Requests one page of the prize list with a fixed page size of 20. index is forwarded
	 * unchanged as page, so the numbering base is the server's.
	 */
	public void getPrizeList(int index,final MCallBack callback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("kid", userid);
		params.put("page", String.valueOf(index));
		params.put("itemperpage",String.valueOf(20));
		
		vm.sendNormalPostRequest("http://api.example/app/appserver/api/appsecure/prize/list.php",params,new VolleyManager.CallBack() {
			public void success(JSONObject res) {
				if(callback!=null){
					if(res.optInt("status", 101) == 100){
						callback.success(res);
					}else{
						callback.faild(res.optString("message","获取失败"));
					}
				}
			}
			
			public void faild(String error) {
				if(callback!=null){
					callback.faild(error);
				}
			}
		});
	}
	
	/**
	 * Sends only kid and pid. Any server-side precondition, such as enough score, shows up here
	 * only as a non-100 status with its message, or with the exchange-specific fallback text when
	 * the message is absent.
	 */
	public void exchange(String pid,final MCallBack callback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("kid", userid);
		params.put("pid", pid);
		
		vm.sendNormalPostRequest("http://api.example/app/appserver/api/appsecure/prize/exchange.php",params,new VolleyManager.CallBack() {
			public void success(JSONObject res) {
				if(callback!=null){
					if(res.optInt("status", 101) == 100){
						callback.success(res);
					}else{
						// The fallback differs from the read calls' text, so the user sees an
						// exchange-specific message whenever the server omits message.
						callback.faild(res.optString("message","兑换失败"));
					}
				}
			}
			
			public void faild(String error) {
				if(callback!=null){
					callback.faild(error);
				}
			}
		});
	}
	
	/**
	 * Same group comment request as NewsManager.putTopicComm: no type parameter, with the
	 * reply-specific fallback text.
	 */
	public void putTopicComm(String toid,String content,final MCallBack callback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("kid", userid);
		params.put("toid", toid);
		params.put("content", content);
		
		vm.sendNormalPostRequest("http://api.example/app/appserver/api/appsecure/group/comm.php",params,new VolleyManager.CallBack() {
			public void success(JSONObject res) {
				if(callback!=null){
					if(res.optInt("status", 101) == 100){
						callback.success(res);
					}else{
						callback.faild(res.optString("message","回复失败"));
					}
				}
			}
			
			public void faild(String error) {
				if(callback!=null){
					callback.faild(error);
				}
			}
		});
	}
	
	/**
	 * News comment post with the caller's type; the request and the handling of its result match
	 * NewsManager.putComm.
	 */
	public void putComm(int type,String toid,String content,final MCallBack callback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("kid", userid);
		params.put("type", String.valueOf(type));
		params.put("toid", toid);
		params.put("content", content);
		
		vm.sendNormalPostRequest("http://api.example/app/appserver/api/appsecure/news/comm.php",params,new VolleyManager.CallBack() {
			public void success(JSONObject res) {
				if(callback!=null){
					if(res.optInt("status", 101) == 100){
						callback.success(res);
					}else{
						callback.faild(res.optString("message","回复失败"));
					}
				}
			}
			
			public void faild(String error) {
				if(callback!=null){
					callback.faild(error);
				}
			}
		});
	}
	
	/**
	 * type is fixed at 1 and the page size at 20; only index varies.
	 */
	public void getNewsList(int index,final MCallBack callback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("kid", userid);
		params.put("type", String.valueOf(1));
		params.put("page", String.valueOf(index));
		params.put("itemperpage",String.valueOf(20));
		
		vm.sendNormalPostRequest("http://api.example/app/appserver/api/appsecure/news/list.php",params,new VolleyManager.CallBack() {
			public void success(JSONObject res) {
				if(callback!=null){
					if(res.optInt("status", 101) == 100){
						callback.success(res);
					}else{
						callback.faild(res.optString("message","获取失败"));
					}
				}
			}
			
			public void faild(String error) {
				if(callback!=null){
					callback.faild(error);
				}
			}
		});
	}
	
	/**
	 * colllist request with a page size of 20 and no type parameter.
	 */
	public void getCollList(int index,final MCallBack callback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("kid", userid);
		params.put("page", String.valueOf(index));
		params.put("itemperpage",String.valueOf(20));
		
		vm.sendNormalPostRequest("http://api.example/app/appserver/api/appsecure/news/colllist.php",params,new VolleyManager.CallBack() {
			public void success(JSONObject res) {
				if(callback!=null){
					if(res.optInt("status", 101) == 100){
						callback.success(res);
					}else{
						callback.faild(res.optString("message","获取失败"));
					}
				}
			}
			
			public void faild(String error) {
				if(callback!=null){
					callback.faild(error);
				}
			}
		});
	}
	
	/**
	 * Sends type 2 with toid. The effect is decided by the endpoint alone, since no local state
	 * changes.
	 */
	public void coll(String toid,final MCallBack callback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("kid", userid);
		params.put("type", String.valueOf(2));
		params.put("toid", toid);
		vm.sendNormalPostRequest("http://api.example/app/appserver/api/appsecure/news/coll.php",params,new VolleyManager.CallBack() {
			public void success(JSONObject res) {
				if(callback!=null){
					if(res.optInt("status", 101) == 100){
						callback.success(res);
					}else{
						callback.faild(res.optString("message","获取失败"));
					}
				}
			}
			
			public void faild(String error) {
				if(callback!=null){
					callback.faild(error);
				}
			}
		});
	}
	
	/**
	 * Same parameters as coll against the uncoll endpoint, so the two calls differ only in where
	 * the request goes.
	 */
	public void unColl(String toid,final MCallBack callback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("kid", userid);
		params.put("type", String.valueOf(2));
		params.put("toid", toid);
		vm.sendNormalPostRequest("http://api.example/app/appserver/api/appsecure/news/uncoll.php",params,new VolleyManager.CallBack() {
			public void success(JSONObject res) {
				if(callback!=null){
					if(res.optInt("status", 101) == 100){
						callback.success(res);
					}else{
						callback.faild(res.optString("message","获取失败"));
					}
				}
			}
			
			public void faild(String error) {
				if(callback!=null){
					callback.faild(error);
				}
			}
		});
	}
}
