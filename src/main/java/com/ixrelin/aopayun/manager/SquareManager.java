/*
 * Fetches the lobby data of the app server in sections, one section type per request, through
 * VolleyManager. A single lazily created instance keeps the Context and the User read at
 * construction. getSquareDate sends the user id passed in, a signature key, a per-section item
 * count and the section type. Unlike the other managers here, it hands every reply to the caller
 * without a status check.
 */
package com.ixrelin.aopayun.manager;

import android.content.Context;

import com.ixrelin.aopayun.libs.BaseManager;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MD5;
import com.ixrelin.aopayun.model.User;

import java.util.HashMap;

import org.json.JSONObject;

public class SquareManager extends BaseManager {

	private Context mContext;

	private static SquareManager mSquareManager;

	private User mUser;
	
	/**
	 * Section types for getSquareDate; each is sent as loadtype and picks which count parameter
	 * goes with it.
	 */
	public static final int SQUARE_AD = 1;
	public static final int SQUARE_START = 2;
	public static final int SQUARE_COMING = 3;
	public static final int SQUARE_HOT = 4;
	public static final int SQUARE_PRIZE = 5;

	private SquareManager(Context context) {
		super(context);
		mContext = context;
		mUser = User.defaultUser(mContext);
	}

	/**
	 * Builds the instance once; later calls return it, and mUser still holds the user read then.
	 */
	public static SquareManager getInstence(Context context) {
		if (mSquareManager == null) {
			mSquareManager = new SquareManager(context);
		}
		return mSquareManager;
	}

	public Enum<User.Status> getUserStatus() {
		return mUser.status;
	}

	public User getUser() {
		return mUser;
	}
	
	/**
	 * The user id comes from the caller, not from mUser, so the key and the userid field always
	 * match the argument.
	 */
	public void getSquareDate(String userid, int type, final MCallBack callback){
		VolleyManager vm = VolleyManager.getInstance(mContext);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		// request signature: MD5 of the user id followed by the shared salt
		params.put("key", MD5.getMD5(userid+"KEY_SALT_PLACEHOLDER"));
		// Each known type adds one count: type 1 asks for 99 items, type 2 for 8, and types 3 to 5
		// for 6 each. An unknown type adds no count, but the request is still sent with that
		// loadtype.
		switch (type) {
		case SQUARE_AD:
			params.put("adcount", String.valueOf(99));
			break;
		case SQUARE_START:
			params.put("startcount", String.valueOf(8));
			break;
		case SQUARE_COMING:
			params.put("comingcount", String.valueOf(6));
			break;
		case SQUARE_HOT:
			params.put("hotcount", String.valueOf(6));
			break;
		case SQUARE_PRIZE:
			params.put("prizecount", String.valueOf(6));
			break;
		}
		params.put("loadtype", String.valueOf(type));
		vm.sendNormalPostRequest("http://api.example/app/appserver/api/appsecure/game/lobby.do",params, new VolleyManager.CallBack() {
			// Every reply goes straight to success, whatever its status, so the caller must check
			// the reply content itself.
			public void success(JSONObject res) {
				if(callback!=null){
					callback.success(res);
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
