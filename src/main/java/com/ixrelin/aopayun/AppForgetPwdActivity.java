/*
 * Runs the forgot-password flow in two phases, using the commit button's label as the phase
 * marker. With the label 下一步, judgeNum asks the server to check the account. The result is posted
 * to mHandler, which either reveals the code and password fields for a phone account or reports
 * that an email was sent. With the label 完成, a phone account is reset through resetPassword, using
 * the codeId kept from the earlier step. startTiming runs a background countdown whose ticks reach
 * the UI only through mHandler, and sendCode can replace codeId at any time.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MD5;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.utils.MValidator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码界面
 */
public class AppForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    private EditText mPhone, mPwd, mCodeNum;
    private RelativeLayout codeLayout;
    private LinearLayout pwdLayout;
    private String phoneNumber;
    private Button mCommitBtn;
    private TextView mTitle, mCode;
    private View lineView,  lineView2;
    /**
     * Message type for one countdown tick; the remaining seconds travel in the message's Bundle
     * under "time", not in arg1 or obj.
     */
    private static final int GET_CODE_START = 0;
    /**
     * Server id that ties the reset request to the code the user types. It is set by the account
     * check (handler case 4) or by sendCode, whichever finished last, and resetPassword sends it
     * as is.
     */
    private String codeId;
    private Intent intent;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity. The countdown thread and the network callbacks change the views only
     * by posting here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            switch (msg.what) {

                // Ticks arrive as 60, 59 … 0. Each one rewrites the label, and only the final 0
                // switches it to the resend text and makes it clickable again.
                case GET_CODE_START:
                    if (data != null) {
                        int times = data.getInt("time");
                        mCode.setText(getString(R.string.send_sms_verify_recode,times));
                        if (times == 0) {
                            mCode.setText(R.string.send_sms_verify_code_again);
                            mCode.setClickable(true);
                        }
                    }
                    break;

                // A message with what 2 restarts the countdown from the handler's thread.
                case 2:
                    startTiming();
                    break;
                // Email account: only the label and a toast change, and the code and password
                // fields stay hidden.
                case 5:
                    mCommitBtn.setText("完成");
                    showToastMessage("找回密码链接已下发到您的邮箱");
                    break;
                // Phone account: obj carries the codeId from judgeNum. The phone field is locked
                // so the account that was checked cannot be edited before the reset is sent, and
                // the code and password rows become visible.
                case 4:
                    codeId = (String) msg.obj;
                    mCommitBtn.setText("完成");
                    mPhone.setEnabled(false);
                    codeLayout.setVisibility(View.VISIBLE);
                    pwdLayout.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    lineView2.setVisibility(View.VISIBLE);
                    break;
                default:
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_app_forget_pwd_layout);
        initView();
        initTitle();
    }

    private void initTitle() {
        // Hides the shared title bar that BaseActivity's layout includes.
        View title = findViewById(R.id.base_title_layout);
        title.setVisibility(View.GONE);
    }

    private void initView() {

        mPhone = (EditText) findViewById(R.id.phone);
        mCodeNum = (EditText) findViewById(R.id.vcode);
        mPwd = (EditText) findViewById(R.id.pwd);
        mCommitBtn = (Button) findViewById(R.id.commit);
        mCode = (TextView) findViewById(R.id.code);
        codeLayout = (RelativeLayout) findViewById(R.id.codeLayout);
        pwdLayout = (LinearLayout) findViewById(R.id.pwdLayout);
        lineView =  findViewById(R.id.lineView);
        lineView2 =  findViewById(R.id.lineView2);
        back = (ImageButton) findViewById(R.id.back);
        mCommitBtn.setOnClickListener(this);
        mCode.setOnClickListener(this);
        back.setOnClickListener(this);

        // Keeps the commit button enabled only while the account field is non-empty, and swaps its
        // background to match.
        mPhone.addTextChangedListener(new TextWatcher() {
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
                        mCommitBtn
                                .setBackgroundResource(R.drawable.common_button_commit_un);
                        mCommitBtn.setEnabled(false);
                    } else {
                        mCommitBtn
                                .setBackgroundResource(R.drawable.common_button_commit);
                        mCommitBtn.setEnabled(true);
                    }
                } else {
                    mCommitBtn.setBackgroundResource(R.color.gray);
                    mCommitBtn.setEnabled(false);
                }

            }
        });
        // Setting empty text fires afterTextChanged, so the button starts out disabled with the
        // inactive background.
        mPhone.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // The countdown starts at once, without waiting for the server. A request that fails
            // still locks the resend label for 60 seconds.
            case R.id.code:
                sendCode();
                startTiming();
                break;
            case R.id.commit:
                // The account is classified on every press, so the 完成 branch follows whatever the
                // field holds at that moment.
                String judge = MValidator.checkMobileNumber(mPhone.getText().toString());
                // Any other label does nothing. For example, a phone number pressed under 下一步 goes
                // to judgeNum(4), and once the server answers with code 0, handler case 4 switches
                // the label to 完成.
                if ("下一步".equals(mCommitBtn.getText().toString())) {
                    if (judge.equals("empty")) {
                        showToastMessage(MValidator.errorMessage);
                    } else if (judge.equals("phone")) {
                        judgeNum(4);
                    } else if (judge.equals("email")) {
                        judgeNum(5);
                    } else if (judge.equals("notLaw")) {
                        showToastMessage(MValidator.errorMessage);
                    }
                } else if ("完成".equals(mCommitBtn.getText().toString())) {
                    // In the second phase an email account requests a new code through sendCode
                    // and restarts the countdown instead of resetting.
                    if (judge.equals("phone")) {
                        resetPassword();
                    } else if (judge.equals("email")) {
                        sendCode();
                        startTiming();
                    }
                }
                break;
            case R.id.login: {
                Intent intent = new Intent(this, AppLoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                finish();
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.d("resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * what is 4 for a phone account and 5 for an email account. It is reused as the Message.what,
     * so the handler's case picks the UI that follows.
     */
    private void judgeNum(final int what) {
        phoneNumber = mPhone.getText().toString();
        showAuthProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("account", phoneNumber);
        String jsonData = JSON.toJSONString(map);
        mAopaManager.AopaHttp(jsonData,
                "backMemberPasswordService",
                userCode, passWord, new MCallBack() {
            @Override
            public void success(Object res) {
                hideAuthProgressDialog();
                JSONObject data = (JSONObject) res;
                // A missing "code" field becomes -1 and is handled like any server error.
                int code = data.optInt("code", -1);
                if (code == 0) {
                    Message msg = new Message();
                    msg.what = what;
                    // Falls back to "0" when the response carries no codeId.
                    msg.obj = fromate(data.optString("codeId", "0"));
                    mHandler.sendMessage(msg);
                } else {
                    showToastMessage(fromate(data.optString("message",
                            "判断失败")));
                }

            }

            @Override
            public void faild(String errorMessage) {
                hideAuthProgressDialog();
                MLog.v("[forgetpwd] failed:" + errorMessage);
                showToastMessage("网络连接异常，请稍后再试");
            }
        });

    }

    /**
     * Needs codeId from an earlier step. The checks run in order: an empty code fails first, then
     * the password rules, and only then is the progress dialog shown and the request sent.
     */
    private void resetPassword() {
        phoneNumber = mPhone.getText().toString();
        String pwd = mPwd.getText().toString().trim();
        String code = mCodeNum.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToastMessage("验证码不能为空");
        } else if (!MValidator.checkPassword(pwd)) {
            showToastMessage(MValidator.errorMessage);
        } else {
            showAuthProgressDialog();
            Map<String, String> map = new HashMap<>();
            map.put("codeId", codeId);
            map.put("code", code);
            // The new password is sent as a lowercase MD5 hex string, the same form the login
            // request uses.
            map.put("newPassword", MD5.getMD5(pwd).toLowerCase());
            String jsonData = JSON.toJSONString(map);
            mAopaManager.AopaHttp(jsonData,
                    "validateBackMemberPasswordService",
                    userCode, passWord, new MCallBack() {
                @Override
                public void success(Object res) {
                    hideAuthProgressDialog();
                    JSONObject data = (JSONObject) res;
                    int code = data.optInt("code", -1);
                    if (code == 0) {
                        showToastMessage("找回密码成功!");
                        finish();
                    } else {
                        showToastMessage(fromate(data.optString("message", "找回密码失败")));
                    }
                }

                @Override
                public void faild(String errorMessage) {
                    hideAuthProgressDialog();
                    MLog.v("[forgetpwd] failed:" + errorMessage);
                    showToastMessage("网络连接异常，请稍后再试");
                }
            });

        }
    }

    // Counts down 60 seconds before a new code can be requested
    public void startTiming() {

        // Shows 60 and disables the label right away, before the thread posts its first tick.
        mCode.setText(getString(R.string.send_sms_verify_recode, 60));
        mCode.setClickable(false);
        new Thread() {
            public void run() {
                // Posts 61 messages, 60 down to 0, one second apart, so the resend label comes
                // back after about 60 seconds.
                int s = 60;
                while (s >= 0) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putInt("time", s);
                    msg.setData(data);
                    msg.what = GET_CODE_START;
                    // Only sends messages from this background thread; all view changes happen in
                    // mHandler.
                    mHandler.sendMessage(msg);
                    try {
                        sleep(1000);
                        s--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    /**
     * Unlike judgeNum, this trims the account before sending it.
     */
    private void sendCode() {
        phoneNumber = mPhone.getText().toString().trim();

        showAuthProgressDialog();

        Map<String, String> map = new HashMap<>();
        map.put("account", phoneNumber);
        String jsonData = JSON.toJSONString(map);
        mAopaManager.AopaHttp(jsonData, "getCodeByAccountService", userCode, passWord, new MCallBack() {
            @Override
            public void success(Object res) {
                hideAuthProgressDialog();
                JSONObject data = (JSONObject) res;
                int code = data.optInt("code", -1);
                if (code == 0) {
                    // On success the new codeId replaces the stored one; without a default, a
                    // missing field gives an empty string.
                    codeId = data.optString("codeId");
                    showToastMessage(getString(R.string.app_login_code_info,
                            phoneNumber));
                } else {
                    showToastMessage(fromate(data.optString("message", "获取验证码失败")));
                }
            }

            @Override
            public void faild(String errorMessage) {
                hideAuthProgressDialog();
                MLog.v("[get_code] failed:" + errorMessage);
                showToastMessage("网络连接异常，请稍后再试");
            }
        });

    }

}
