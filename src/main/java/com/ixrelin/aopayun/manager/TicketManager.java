/*
 * Wraps the server's points-store calls: goods lists and details, point exchange, exchange
 * records, the user's points history and a list of ads. Each request method builds a form map
 * holding the current userid and a key hashed from that userid plus ticketSign, then adds its own
 * paging or goods fields. It hands the map to the shared VolleyManager's sendNormalPostRequest,
 * and that CallBack is relayed one-to-one onto the caller's MCallBack. The shared instance from
 * getInstance reloads userid on every call, so requests follow whichever user is current at that
 * moment.
 */
package com.ixrelin.aopayun.manager;

import android.content.Context;

import com.ixrelin.aopayun.libs.BaseManager;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MD5;
import com.ixrelin.aopayun.model.User;

import java.util.HashMap;

import org.json.JSONObject;

public class TicketManager extends BaseManager {

    /**
     * Appended to userid before hashing to form the key parameter that every request method sends.
     */
    private static final String ticketSign = "YOUR_SIGN_SALT";

    private Context mContext;
    private VolleyManager vm;
    private static TicketManager ticketManager;
    /**
     * Loaded once in the constructor and, unlike userid, not refreshed by getInstance, so getUser
     * and getUserStatus report the user seen when the instance was first built.
     */
    private User mUser;
    
    
    /**
     * Sent as the userid parameter and hashed into key; overwritten by every getInstance call.
     */
    private String userid;
    
    /**
     * Reads the default user, caches its id, then takes the process-wide VolleyManager whose queue
     * every request here goes through.
     */
    public TicketManager(Context context) {
        super(context);
        mContext = context;
        mUser=User.defaultUser(mContext);
        
        userid = mUser.getUserId();
        vm = VolleyManager.getInstance(context);
    }

    /**
     * 初始化单例
     * 
     * @param context
     * @return
     */
    public static TicketManager getInstance(Context context) {
        // The first Context is kept for the life of the instance; later calls only refresh userid,
        // so a user switch is picked up without rebuilding the manager.
        if (ticketManager == null)
            ticketManager = new TicketManager(context);
        ticketManager.userid = User.defaultUser(context).getUserId();
        return ticketManager;
    }
    
  /**
     * 
     * 获取用户的注册状态
     * 
     * @return
     */
    public Enum<User.Status> getUserStatus() {
        return mUser.status;
    }
    
    public User getUser(){
        return mUser;
    }
    
    /**
     * Always asks for page 1 with 99 items (adcount and pageSize both 99), so callers cannot page
     * this list.
     */
    public void getAdsList(final MCallBack callBack){
        HashMap<String, String > params = new HashMap<String, String>();
        params.put("userid", userid);

        // If getUserId returned null, Java concatenation hashes the text null followed by
        // ticketSign, while the userid entry itself stays null.
        params.put("key",
                com.ixrelin.aopayun.libs.MD5.getMD5(userid + ticketSign));
        
        params.put("adcount", String.valueOf(99));
        params.put("pageNum", "1");
        params.put("pageSize", "99");
        
        // Success and failure pass straight through; a reply carrying errcode already arrives here
        // as faild with its errinfo text, and when no network is available neither callback fires.
        vm.sendNormalPostRequest("http://api.example/app/aopaserver/api/appsecure/score/loadscore.do", params, new VolleyManager.CallBack() {
            @Override
            public void success(JSONObject res) {
                callBack.success(res);
            }
            
            @Override
            public void faild(String error) {
                callBack.faild(error);
            }
        });
    }
    
    
    
    /**
     * pageNum and pageSize are sent exactly as given, with no local checks, so numbering and
     * limits are left to the server.
     */
    public void getGoodsList(String pageNum, String pageSize, final MCallBack callBack){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userid);
		params.put("key",com.ixrelin.aopayun.libs.MD5.getMD5(userid+ticketSign));
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
		
		vm.sendNormalPostRequest("http://api.example/app/aopaserver/api/appsecure/score/getgoodslist.do", params, new VolleyManager.CallBack() {
			@Override
			public void success(JSONObject res) {
				callBack.success(res);
			}
			
			@Override
			public void faild(String error) {
				callBack.faild(error);
			}
		});
    }
    
    
    /**
     * Looks up one goods item by goodsId, with the same key and callback relay as the list calls.
     */
    public void getGoodsDetail(String goodsId, final MCallBack callBack){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userid);
		params.put("key",com.ixrelin.aopayun.libs.MD5.getMD5(userid+ticketSign));
        params.put("goodsid", goodsId);
        
        vm.sendNormalPostRequest("http://api.example/app/aopaserver/api/appsecure/score/getgoodsinfo.do", params, new VolleyManager.CallBack() {
			@Override
			public void success(JSONObject res) {
				callBack.success(res);
			}
			
			@Override
			public void faild(String error) {
				callBack.faild(error);
			}
		});
    }
    
    /**
     * Asks the server to exchange points for the goods item goodsId; the result reported is only
     * what the server returns, with no local points check.
     */
    public void getScoreExchange(String goodsId, final MCallBack callBack){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userid);
		params.put("key",com.ixrelin.aopayun.libs.MD5.getMD5(userid+ticketSign));
        params.put("goodsid", goodsId);
		
		vm.sendNormalPostRequest("http://api.example/app/aopaserver/api/appsecure/score/exchange.do", params, new VolleyManager.CallBack() {
			@Override
			public void success(JSONObject res) {
				callBack.success(res);
			}
			
			@Override
			public void faild(String error) {
				callBack.faild(error);
			}
		});
    }
    
    /**
     * Pages through the user's past exchanges using the caller's pageNum and pageSize.
     */
    public void getExchangeRecord(String pageNum, String pageSize, final MCallBack callBack){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userid);
		params.put("key",com.ixrelin.aopayun.libs.MD5.getMD5(userid+ticketSign));
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        
        vm.sendNormalPostRequest("http://api.example/app/aopaserver/api/appsecure/score/getrecords.do", params, new VolleyManager.CallBack() {
			@Override
			public void success(JSONObject res) {
				callBack.success(res);
			}
			
			@Override
			public void faild(String error) {
				callBack.faild(error);
			}
		});
    }
    
    /**
     * Pages through the user's points history; the parameters match getExchangeRecord and only the
     * endpoint differs.
     */
    public void getMyScoreDetail(String pageNum, String pageSize, final MCallBack callBack){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userid);
		params.put("key",com.ixrelin.aopayun.libs.MD5.getMD5(userid+ticketSign));
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        
        vm.sendNormalPostRequest("http://api.example/app/aopaserver/api/appsecure/score/getmyscore.do", params, new VolleyManager.CallBack() {
			@Override
			public void success(JSONObject res) {
				callBack.success(res);
			}
			
			@Override
			public void faild(String error) {
				callBack.faild(error);
			}
		});
    }
    
}
