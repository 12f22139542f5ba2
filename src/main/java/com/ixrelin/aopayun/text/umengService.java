/*
 * Push service that, on each incoming message, first runs the base handling, then parses the
 * intent's "body" extra as JSON into a UMessage. It records a click for that message through
 * UTrack, reads its "type_id" extra and logs the raw body. A body that is not valid JSON ends in
 * the catch, which prints the stack trace.
 */
package com.ixrelin.aopayun.text;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class umengService extends UmengBaseIntentService {

	private static final String TAG = umengService.class.getName();
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		
		Log.i("result", "jin lai lou");
		try {
			String message = intent.getStringExtra("body");
			// A JSONException here skips the click tracking and logging below.
			UMessage msg = new UMessage(new JSONObject(message));
			
			UTrack.getInstance(context).trackMsgClick(msg);// 自定义消息的点击统计
        Map<String,String> extra = msg.extra;
         String typeId = extra.get("type_id");
			
        Log.i("result" , "message="+message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
}
