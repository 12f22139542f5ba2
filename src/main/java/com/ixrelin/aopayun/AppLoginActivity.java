/*
 * Logs a user in with an account, either a phone number or an email, and a password, and also
 * carries a WeChat login chain. login classifies the account, validates the password and sends
 * hashed credentials plus device info. Depending on the server code, it opens the main screen, a
 * phone or email confirmation screen, or shows the server message. The WeChat path chains
 * callbacks: the auth code is traded for an access token, the token for user info, and the user
 * info for a server login that ends in wxLoginCallBack.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.YWIMKit;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MD5;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.libs.MSystem;
import com.ixrelin.aopayun.manager.DialogManager;
import com.ixrelin.aopayun.model.ChatModel;
import com.ixrelin.aopayun.model.User;
import com.ixrelin.aopayun.utils.MValidator;
import com.ixrelin.aopayun.utils.SPUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mLoginPhone, mLoginPwd;
    private Button mLoginNextBtn;
    private IWXAPI iwxapi;
    private Intent intent;
    private YWIMKit imkit;
    private ChatModel mChatModel;
    /**
     * Set by login to 1 for a phone account or 2 for an email account; read when the server
     * answers code 26 to choose the confirmation screen.
     */
    private int loginTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_app_login_layout_new);
        mChatModel = ChatModel.defaultChat(this);
        initView();
        initTitle();
        // Runs after initView, so it overrides the empty text set there. The text watcher fires
        // again and enables the button when the stored phone is non-empty.
        mLoginPhone.setText("" + mUserManager.getUser().phone);
    }

    private void initTitle() {
        View title = findViewById(R.id.base_title_layout);
        title.setVisibility(View.GONE);
    }

    private void initView() {
        mLoginPhone = (EditText) findViewById(R.id.login_phone);
        mLoginPwd = (EditText) findViewById(R.id.login_pwd);
        mLoginNextBtn = (Button) findViewById(R.id.login_next);
        mLoginNextBtn.setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.findpad).setOnClickListener(this);

        // The login button stays disabled while the account field is empty.
        mLoginPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != s) {
                    if (TextUtils.isEmpty(s.toString())) {
                        mLoginNextBtn
                                .setBackgroundResource(R.drawable.common_button_commit_un);
                        mLoginNextBtn.setEnabled(false);
                    } else {
                        mLoginNextBtn
                                .setBackgroundResource(R.drawable.common_button_commit);
                        mLoginNextBtn.setEnabled(true);
                    }
                } else {
                    mLoginNextBtn.setBackgroundResource(R.color.gray);
                    mLoginNextBtn.setEnabled(false);
                }

            }
        });
        // Triggers the watcher so the button starts disabled before onCreate fills in the stored
        // phone.
        mLoginPhone.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_next:
                login();
                break;

            // Register and find-password do not finish this activity, so it stays underneath them
            // on the back stack.
            case R.id.register: {
                Intent intent = new Intent(this, AppRegisterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            }

            case R.id.findpad: {
                Intent intent = new Intent(this, AppForgetPwdActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);

                break;
            }
            default:
                break;
        }

    }

    /**
     * If WeChat is not installed, a dialog is shown and no request is made. Otherwise the app id
     * is registered and an auth request for the snsapi_userinfo scope is sent. Its result is not
     * delivered to this method.
     */
    private void loginByWX() {
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        boolean install = iwxapi.isWXAppInstalled();
        if (!install) {
            DialogManager dialogManager = new DialogManager(this);
            dialogManager.simplePrevent(getString(R.string.no_install_wx));
        } else {
            iwxapi.registerApp("YOUR_WX_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wx_login_nothing";
            iwxapi.sendReq(req);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.d("resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * First link of the WeChat chain. The auth code is exchanged for a token, and
     * accessTokenCallBack then asks for the user info.
     */
    private void getAccessTokenByCode(String code) {
        mUserManager.getWXAccessToken(code, accessTokenCallBack);
    }

    MCallBack accessTokenCallBack = new MCallBack() {

        @Override
        public void success(Object res) {
            // Missing access_token or openid values become empty strings and are still passed on
            // to getWXUserInfo.
            String accessToken = ((JSONObject) res).optString("access_token",
                    "");
            String openId = ((JSONObject) res).optString("openid", "");
            mUserManager.getWXUserInfo(accessToken, openId, wxUserInfoCallBack);
        }

        @Override
        public void faild(String errorMessage) {
            showToastMessage("获取微信用户TOKEN失败");
            MLog.w(errorMessage);
        }
    };

    MCallBack wxUserInfoCallBack = new MCallBack() {

        @Override
        public void success(Object res) {
            // Passes the WeChat user info JSON to the server login, whose answer goes to
            // wxLoginCallBack.
            mUserManager.loginByWX((JSONObject) res, wxLoginCallBack);
        }

        @Override
        public void faild(String errorMessage) {
            showToastMessage("获取微信用户资料失败");
            MLog.w(errorMessage);
        }
    };

    MCallBack wxLoginCallBack = new MCallBack() {

        @Override
        public void success(Object res) {
            boolean isLogin = true;
            JSONObject data = (JSONObject) res;
            // A missing loginstatus defaults to 1, which counts as failure; any other value is
            // treated as a successful login.
            int status = data.optInt("loginstatus", 1);
            if (status == 1) {
                isLogin = false;
            }
            String userid = data.optString("userid", "");
            if (isLogin) {
                // login success
                hideAuthProgressDialog();
                // Stores the user id under "kid", marks the user as logged in, opens the main tab
                // and removes this activity through the screen manager.
                SPUtil.putString("kid", userid);
                mUserManager.getUser().status = User.Status.USER_OK;
                Intent intent = new Intent(getApplicationContext(),
                        MainTabActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                mScreenManager.popActivity(AppLoginActivity.this);
            } else {
                // login faild
                showToastMessage("登录失败");
            }
        }

        @Override
        public void faild(String errorMessage) {
            showToastMessage("登录失败:" + errorMessage);
            MLog.w(errorMessage);
        }
    };

    /**
     * Checks run in order: an "empty" or "notLaw" account returns before the password is checked.
     * The request is sent only once both checks pass.
     */
    private void login() {
        final String phoneNumber = mLoginPhone.getText().toString();
        String pwd = mLoginPwd.getText().toString().trim();
        String judge = MValidator.checkMobileNumber(phoneNumber);
        if (judge.equals("empty")) {
            showToastMessage(MValidator.errorMessage);
            return;
        } else if (judge.equals("phone")) {
            // This tag lives in a field, not a local, so the asynchronous callback below can still
            // read it.
            loginTag = 1;
        } else if (judge.equals("email")) {
            loginTag = 2;
        } else if (judge.equals("notLaw")) {
            showToastMessage(MValidator.errorMessage);
            return;
        }
        if (!MValidator.checkPassword(pwd)) {
            showToastMessage(MValidator.errorMessage);
        } else {
            showAuthProgressDialog();
            Map<String, String> map = new HashMap<>();
            map.put("dosv", MSystem.getOsVerName());
            map.put("account", phoneNumber);
            // The password goes out as lowercase MD5 hex. "token" is the MD5 of the IMEI, while
            // "did" carries the raw IMEI.
            map.put("password", MD5.getMD5(pwd).toLowerCase());
            map.put("token", MD5.getMD5(MSystem.getIMEI(this)));
            map.put("appv", MSystem.getVersionName(this));
            map.put("did", MSystem.getIMEI(this));
            map.put("dtype", "Android");
            String jsonData = JSON.toJSONString(map);
            mAopaManager.AopaHttp(jsonData, "memberLoginService", userCode,
                    passWord, new MCallBack() {
                        @Override
                        public void success(Object res) {
                            JSONObject data = (JSONObject) res;
                            int code = data.optInt("code", -1);
                            // Code 0 saves the login data and the chat account credentials, then
                            // replaces this screen with the main tab.
                            if (code == 0) {
                                // login success
                                mUserManager.saveInfoLocalLogin(data);
                                hideAuthProgressDialog();
                                mChatModel.saveChatInfo(data.optString("imAccount"), data.optString("imAccountPwd"));
                                intent = new Intent(getApplicationContext(),
                                        MainTabActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (code == 26) {
                                hideAuthProgressDialog();
                                if (loginTag == 1) {
                                    intent = new Intent(
                                            getApplicationContext(),
                                            AppPhoneConfrimActivity.class);
                                    intent.putExtra("phoneNum", phoneNumber);
                                    startActivity(intent);
                                } else if (loginTag == 2) {
                                    intent = new Intent(
                                            getApplicationContext(),
                                            AppEmailConfrimActivity.class);
                                    intent.putExtra("emailNum", phoneNumber);
                                    startActivity(intent);
                                }
                            } else {
                                // Every other code shows the server's message, or the built-in
                                // default text when the message is absent.
                                hideAuthProgressDialog();
                                showToastMessage(fromate(data.optString(
                                        "message", "注册失败")));
                            }
                        }

                        @Override
                        public void faild(String errorMessage) {
                            // A transport failure only hides the dialog and shows a generic
                            // network error toast.
                            hideAuthProgressDialog();
                            showToastMessage("网络连接异常，请稍后再试");
                        }
                    });

        }
    }
}
