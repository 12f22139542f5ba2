/*
 * Shows one talk and its replies, and lets the user like it, report it or reply to it. onCreate
 * reads the "talkid" extra and builds the list with a header for the talk itself, then initData
 * asks ChatManager for a page. showdata fills the header from "talkinfo", shows or hides the reply
 * box by "permission", and either replaces or appends the replies depending on loadmore. Pulling
 * down reloads page 1, while reaching the end or pulling up asks for the next page. Tapping a
 * reply sets byreplyid and byreplyname so that sendReply posts a level-2 reply, and the like
 * button flips praisestatus through GameManager.
 */
package com.ixrelin.aopayun;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.aopayun.adapter.ReplyDetailListAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MJSONCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.manager.ChatManager;
import com.ixrelin.aopayun.manager.GameManager;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.ReplyModel;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.widget.DialogFactory;
import com.ixrelin.aopayun.widget.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 评论详情
 */
public class ReplyDetailsActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, View.OnClickListener {
    /**
     * Shared instance from getInstence, used for getReplyDetail and sendReplyMessage; report
     * fetches its own instance with the application context.
     */
    private ChatManager mChatManager;
    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private ReplyDetailListAdapter mReplyDetailListAdapter;
    private TextView mTitle;

    /**
     * Page number sent to getReplyDetail, starting at 1. onLastItemVisible raises it (and a failed
     * load-more takes it back); refresh and a successful send set it back to 1.
     */
    private int index;
    /**
     * True only from onLastItemVisible until its page arrives, which showdata then appends instead
     * of replacing the list, or fails; while true no further page is asked for.
     */
    private boolean loadmore = false;

    /**
     * Filled by showdata from "talkinfo". talkid starts as the intent extra and is then replaced
     * by the server's value, or "" if that key is absent.
     */
    private String talkid;
    private String userid;
    private String username;
    private String userimage;
    private String talkcontent;
    private String talkimage;
    private String createtime;
    /**
     * Kept in step with the like icon by PariseListener, which changes it by one after each
     * successful toggle.
     */
    private int praisecount;
    /**
     * 0 means liked and shows coach_zan; any other value shows coach_unzan. It is 1 when the key
     * is missing.
     */
    private int praisestatus;
    /**
     * 1, which is also the default, hides the reply box; any other value shows it.
     */
    private int permission;

    //回复区域View
    private View mInputView;
    private EditText mInputText;
    private TextView mInputSend;

    /**
     * Empty means a first-level reply. Once set from a tapped reply, it makes the next send a
     * level-2 reply prefixed with byreplyname; a successful send clears it.
     */
    private String byreplyid = "";
    /**
     * Only read when byreplyid is non-empty, so the old name left after a send is never used.
     */
    public String byreplyname;

    //reply head
    private View likeView;
    private ImageView likeIcon;
    private TextView likeCount;

    private RoundImageView userIcon;
    private TextView userName;
    private TextView replyTime;
    private TextView replyContext;
    private ImageView replyImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_list_coach);
        mChatManager = ChatManager.getInstence(this);

        // The first load always asks for page 1.
        index = 1;
        talkid = getIntent().getStringExtra("talkid");

        // initView must run before initData, because the callbacks use mPullRefreshListView and
        // the header views that it looks up.
        initView();
        initTitle();
        initData();
    }

    private void initTitle() {
        findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
        mTitle = (TextView) findViewById(R.id.base_title_text);
        mTitle.setText("回复详情");
    }

    private void initData() {
        // One request for the current index. Success passes the JSON to showdata, which decides
        // whether to replace or append. Both paths call onRefreshComplete to stop the refresh
        // spinner.
        mChatManager.getReplyDetail(talkid, index,
                new MJSONCallBack() {
                    @Override
                    public void success(JSONObject res) {
                        showdata(res);
                        mPullRefreshListView.onRefreshComplete();
                    }

                    @Override
                    public void faild(String errorMessage) {
                        // Example: page 1 is shown and a scroll sets index to 2. If that page
                        // fails, index returns to 1, so the next scroll asks for page 2 again.
                        if (loadmore) {
                            loadmore = false;
                            index--;
                        }
                        mPullRefreshListView.onRefreshComplete();
                        showToastMessage(errorMessage);
                    }
                });
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only pull-down is allowed at first; showdata enables both directions once a full page of
        // 10 arrives.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        listView = mPullRefreshListView.getRefreshableView();

        // The header shows the talk being replied to. It is added before setAdapter below, which
        // older ListView versions require.
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_view_reply_head, null);
        listView.addHeaderView(headView);

        //like view
        likeView = headView.findViewById(R.id.chat_like_view);
        likeIcon = (ImageView) headView.findViewById(R.id.chat_like_icon);
        likeCount = (TextView) headView.findViewById(R.id.chat_like);
        // Likes go to PariseListener; the report link and the send button go to this activity's
        // onClick.
        likeView.setOnClickListener(new PariseListener(this));

        userIcon = (RoundImageView) headView.findViewById(R.id.user_icon);
        userName = (TextView) headView.findViewById(R.id.user_name);
        replyTime = (TextView) headView.findViewById(R.id.user_reply_time);
        headView.findViewById(R.id.user_reply_report).setOnClickListener(this);

        replyContext = (TextView) headView.findViewById(R.id.reply_context);
        replyImage = (ImageView) headView.findViewById(R.id.reply_image);

        mInputView = findViewById(R.id.input_view);
        mInputText = (EditText) findViewById(R.id.reply_input);
        mInputSend = (TextView) findViewById(R.id.reply_send);
        mInputSend.setOnClickListener(this);

        mReplyDetailListAdapter = new ReplyDetailListAdapter(this);
        listView.setAdapter(mReplyDetailListAdapter);
        // Item taps choose the reply target through ReplyClickListener.
        mReplyDetailListAdapter.setOnItemClickListener(new ReplyClickListener(this));
    }

    /**
     * 键盘定位
     */
    private void showKeyBorad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // This toggles the keyboard, so if it is already open, tapping a reply closes it instead.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /***
     * 解析JSON
     *
     * @param res
     */
    protected void showdata(JSONObject res) {
        // Each header field falls back to "" or 0, except praisestatus and permission, which fall
        // back to 1.
        JSONObject talkinfo = res.optJSONObject("talkinfo");
        // The server's talkid is what later sends, likes and reports use.
        talkid = talkinfo.optString("talkid", "");
        userid = talkinfo.optString("userid", "");
        username = talkinfo.optString("username", "");
        userimage = talkinfo.optString("userimage", "");
        talkcontent = talkinfo.optString("talkcontent", "");
        talkimage = talkinfo.optString("talkimage", "");
        createtime = talkinfo.optString("createtime", "");
        praisecount = talkinfo.optInt("praisecount", 0);
        praisestatus = talkinfo.optInt("praisestatus", 1);
        permission = res.optInt("permission", 1);

        likeCount.setText(String.valueOf(praisecount));
        if (praisestatus == 0) {
            likeIcon.setImageResource(R.drawable.coach_zan);
        } else {
            likeIcon.setImageResource(R.drawable.coach_unzan);
        }

        // With no avatar URL, the icon keeps whatever image it had before.
        if (!TextUtils.isEmpty(userimage)) {
            VolleyManager.getInstance(this).setImageView(userimage, userIcon);
        }

        // The image view is shown only when the talk has an image URL, and is hidden otherwise.
        if (!TextUtils.isEmpty(talkimage)) {
            replyImage.setVisibility(View.VISIBLE);
            VolleyManager.getInstance(this).setImageView(talkimage,replyImage);
        } else {
            replyImage.setVisibility(View.GONE);
        }

        userName.setText(username);
        replyTime.setText(createtime);
        // This replaces the raw time set just above, so only the formatted time is ever shown.
        replyTime.setText(MUtil.getFormatChatTime(createtime));

        if (TextUtils.isEmpty(talkcontent)) {
            replyContext.setVisibility(View.GONE);
        } else {
            replyContext.setVisibility(View.VISIBLE);
            replyContext.setText(talkcontent);
        }

        // permission为1时隐藏回复区域
        if (permission == 1) {
            mInputView.setVisibility(View.GONE);
        } else {
            mInputView.setVisibility(View.VISIBLE);
        }


        // The replies are parsed by ReplyModel from the same response as the header.
        ArrayList<ReplyModel> list = new ReplyModel().getReplyModelList(res);
        if (loadmore) mReplyDetailListAdapter.addData(list);
        else {
            // A load that is not load-more (the first load, a pull-down, or the reload after a
            // send) replaces the whole list and resets the page to 1.
            index = 1;
            mReplyDetailListAdapter.setData(list);
        }
        loadmore = false;
        // A page of fewer than 10 is taken as the last one and pull-up is turned off. Example: 7
        // replies gives PULL_FROM_START, while 10 gives BOTH, so a pull-up reaches
        // onPullUpToRefresh.
        if (list.size() < 10)
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        else
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void onLastItemVisible() {
        // index is raised before the request, and loadmore is set so showdata appends. A page
        // still on its way is not asked for again.
        if (loadmore) return;
        index++;
        loadmore = true;
        initData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up uses the same path as scrolling to the end, so the same loadmore guard applies.
        onLastItemVisible();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label is stamped with the current time from MUtil.getSysTime.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "最后更新时间:" + MUtil.getSysTime(this));
        index = 1;
        initData();
    }

    @Override
    public void onClick(View v) {
        // Only the send button and the report link are handled here; any other id is ignored.
        switch (v.getId()) {
            case R.id.reply_send:
                sendReply();
                return;
            case R.id.user_reply_report:
                // The dialog passes the chosen reason index to report.
                DialogFactory.showReportView(this, new DialogFactory.OnWhichListener() {
                    @Override
                    public void onConfirmClick(int which) {
                        report(which);
                    }
                });
                return;
        }
    }

    private void sendReply() {
        String replytext = mInputText.getText().toString();
        // Empty text only shows a toast, and no request is made.
        if (TextUtils.isEmpty(replytext)) {
            showToastMessage("回复内容不能为空");
        } else {
            // Example: with target name X and text "ok", the request sends "回复X:ok" at level 2.
            // Without a target it sends "ok" at level 1.
            int replylevel = 1;
            if (!TextUtils.isEmpty(byreplyid)) {
                replytext = "回复" + byreplyname + ":" + replytext;
                replylevel = 2;
            }
            MLog.v("[send reply] talkid = " + talkid);
            // byreplyid is sent even when it is empty, for a first-level reply.
            mChatManager.sendReplyMessage(talkid, replytext, replylevel,
                    byreplyid, new MJSONCallBack() {
                        @Override
                        public void success(JSONObject res) {
                            // A missing result counts as failure. Only 0 reloads page 1, hides the
                            // keyboard and clears the input and the reply target. On failure the
                            // typed text stays.
                            int result = res.optInt("result", 1);
                            if (result == 0) {
                                byreplyid = "";
                                mInputText.setHint("写回复…");
                                index = 1;
                                initData();
                                closeKeyBorad();
                            } else {
                                showToastMessage("回复失败");
                            }
                        }

                        @Override
                        public void faild(String errorMessage) {
                            // A network failure keeps both the typed text and the reply target.
                            showToastMessage(errorMessage);
                        }
                    });
        }
    }

    private void closeKeyBorad() {
        // peekDecorView returns null if the window has no decor view yet; in that case only the
        // text is cleared.
        View v = getWindow().peekDecorView();
        if (null != v) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        mInputText.setText("");
    }


    private void report(int reason) {
        // The extra arguments "" and 0 are fixed, and reason is the index chosen in the report
        // dialog.
        ChatManager.getInstence(getApplicationContext()).report(talkid, "", 0,
                reason, new MJSONCallBack() {
                    @Override
                    public void success(JSONObject res) {
                        // The success toast shows without any check of the response body.
                        showToastMessage("举报成功!");
                    }

                    @Override
                    public void faild(String errorMessage) {
                        showToastMessage(errorMessage);
                    }
                });
    }

    /**
     * 按钮监听事件
     *
     * @see View.OnClickListener
     */
    class PariseListener implements View.OnClickListener {

        /**
         * Used only to get the GameManager instance.
         */
        private Context mContext;

        public PariseListener(Context context) {

            mContext = context;
        }

        @Override
        public void onClick(View arg0) {

            // Sends the current praisestatus for this talk. A result of 1, or a missing result, is
            // a failure; any other result flips the state locally without a reload. Example:
            // status 1 and count 5 become status 0, count 6 and the coach_zan icon.
            GameManager.getInstence(mContext).putLike(2, praisestatus, talkid,
                    new MCallBack() {
                        @Override
                        public void success(Object res) {
                            // MCallBack hands back a plain Object, which is cast to the JSON reply
                            // here.
                            int flag = ((JSONObject) res).optInt("result", 1);
                            if (flag == 1) {
                                showToastMessage("点赞失败!");
                            } else if (praisestatus == 1) {
                                praisestatus = 0;
                                likeCount.setText(String.valueOf(praisecount + 1));
                                praisecount++;
                                likeIcon.setImageResource(R.drawable.coach_zan);

                            } else {
                                praisestatus = 1;
                                likeCount.setText(String.valueOf(praisecount - 1));
                                praisecount--;
                                likeIcon.setImageResource(R.drawable.coach_unzan);
                            }

                        }

                        @Override
                        public void faild(String errorMessage) {
                            showToastMessage("点赞失败：" + errorMessage);
                        }
                    });
        }
    }


    /**
     * Chooses whom the next send replies to. The user's own replies and level-2 replies are
     * ignored, so only other users' first-level replies can be answered. A valid tap sets the
     * target and the hint, then toggles the keyboard.
     */
    private class ReplyClickListener implements ReplyDetailListAdapter.OnReplyItemClickListener {
        private Context mContext;

        public ReplyClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(ReplyModel info) {
            // The reply's userid is compared with kid, the logged-in user from BaseActivity's
            // mUserManager.
            if (mUserManager.getUser().kid.equals(info.getUserid())) {
                return;
            }
            if (info.getReplylevel() == 2) {
                return;
            }

            byreplyid = info.getReplyid();
            byreplyname = info.getRpyusername();
            mInputText.setHint("回复" + byreplyname + ":");
            showKeyBorad();
        }
    }
}
