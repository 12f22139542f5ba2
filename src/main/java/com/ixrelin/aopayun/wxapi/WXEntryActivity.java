/*
 * Receives WeChat SDK callbacks delivered as intents, rebuilds the SDK request or response from
 * the intent extras, and acts only on a successful auth response by passing its code to
 * AppLoginActivity. Both onCreate and onNewIntent route through handleIntent, which picks the SDK
 * type by the "_wxapi_command_type" extra and dispatches to onReq or onResp.
 */
package com.ixrelin.aopayun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrelin.aopayun.AppLoginActivity;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.libs.MLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;

public class WXEntryActivity extends Activity {
	public String TAG = "WXEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_perfect_layout);
		MLog.v(TAG, "start register app");

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Handles callbacks that arrive while this activity instance already exists, so they are
		// not lost.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		MLog.v(TAG,
				"[wxapi_cmd]:"
						+ intent.getIntExtra("_wxapi_command_type", 0));
		// 1: auth response, 2: send-message response, 3: get-message request, 4: show-message request
		switch (intent.getIntExtra("_wxapi_command_type", 0)) {
		case 1:
			onResp(new SendAuth.Resp(intent.getExtras()));
			break;
		case 2:
			onResp(new SendMessageToWX.Resp(intent.getExtras()));
			break;
		case 3:
			onReq(new GetMessageFromWX.Req(intent.getExtras()));
			break;
		case 4:
			onReq(new ShowMessageFromWX.Req(intent.getExtras()));
			// An absent or unknown command type defaults to 0 and matches no case, so nothing is
			// dispatched.
			break;
		}

	}

	public void onReq(BaseReq req) {
		int cmd = req.getType();
		MLog.v(TAG, "[baseReq]:cmd:" + req.getType());
		switch (cmd) {
		case 3: // 微信请求app提供内容，暂时没用到
			GetMessageFromWX.Req get_req = (GetMessageFromWX.Req) req;
			MLog.v(TAG, "username:" + get_req.username + "__" + get_req.country);
			break;
		// From handleIntent only type 4 reaches here, so the cast holds for that path.
		default:
			ShowMessageFromWX.Req show_req = (ShowMessageFromWX.Req) req;
			MLog.v(TAG, "message:" + show_req.message + "__"
					+ show_req.country);
			break;
		}

	}

	public void onResp(BaseResp resp) {
		MLog.v(TAG, "[baseResp]:"+resp.getClass().getSimpleName());
		int cmd = resp.getType();
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Only a type 1 response with ERR_OK forwards the code; every other result just closes
			// the activity.
			if(cmd == 1){ //授权
				SendAuth.Resp get_resp = (SendAuth.Resp)resp;
				Intent intent = new Intent(this,AppLoginActivity.class);
				intent.putExtra("code", get_resp.code);
				startActivity(intent);
			}
			break;
		}
		
		// Runs after every response, success or error.
		this.finish();
	}
}
