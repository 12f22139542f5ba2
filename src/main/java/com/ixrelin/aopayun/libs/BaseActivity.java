/*
 * Base activity that wraps each screen in a shared title bar and content container, keeps itself
 * on the screen stack from create to destroy, and gives subclasses helpers for progress dialogs,
 * toasts, confirm dialogs, animated navigation and string and date formatting. onCreate sets the
 * base layout and looks up the title views. It then calls addChildView, where a subclass inflates
 * its own layout through addContentView. Only after that does it fetch the managers, the current
 * user id, a database helper and the screen size, so code in addChildView cannot rely on
 * mUserManager, userId or screenWidth yet.
 */
package com.ixrelin.aopayun.libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.manager.AopaManager;
import com.ixrelin.aopayun.manager.ScreenManager;
import com.ixrelin.aopayun.manager.UserManager;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.widget.MProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

public class BaseActivity extends Activity {
	/**
	 * Resolved at runtime, so logs carry the concrete subclass name rather than BaseActivity.
	 */
	protected String TAG = getClass().getSimpleName();
	private LinearLayout mBaseContentView;
	private View mBaseTitleLayout;
	private TextView mBaseTitleText;
	private ImageButton mBaseTitleIconLeft;
	protected ImageButton mBaseTitleIconRight;
	protected ScreenManager mScreenManager;
	
	protected UserManager mUserManager;
	protected MSQLiteOpenHelper sqlLiteOpenHelper;
	protected String userId;
	
	protected AopaManager mAopaManager;
	protected String userCode = "android_app";
	protected String passWord = "YOUR_PASSWORD";

	/**
	 * Created lazily and set back to null on hide, so its message is fixed from the first show
	 * until the next hide.
	 */
	private MProgressDialog authProgressDialog;

    // 屏幕宽度
    public int screenWidth = 0;
    // 屏幕高度
    public int screenHeight = 0;
    /**
     * 当前activity 最外层的view
     */
    private View mChildRootView;
    /**
     * 定义手势识别器
     */
    private GestureDetector mGestureDetector;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		MLog.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_base);
		// Must run before addChildView, because addContentView adds into mBaseContentView, which
		// is only looked up here.
		initBaseView();
        addChildView();

        mScreenManager = ScreenManager.getScreenManager();
        // Paired with popActivity in onDestroy, so the screen stack holds this activity only while
        // it is alive.
        mScreenManager.pushActivity(this);

        mUserManager = UserManager.getInstence(this);
		mAopaManager = AopaManager.getInstence(this);

		// getUser() is dereferenced directly, so a user object must already exist when any
		// subclass is created.
		userId = mUserManager.getUser().getUserId();

        // 初始数据库
        sqlLiteOpenHelper = new MSQLiteOpenHelper(this);

        // 获取屏幕大小
        Point size = MUtil.getScreenSize(this);
        // screenWidth and screenHeight read 0 until this point, including during addChildView.
        screenWidth = size.x;
        screenHeight = size.y;
	}

    public void addChildView() {
        // 子类实现此方法，来添加布局
    }

	public void showAuthProgressDialog() {
		showAuthProgressDialog(this.getResources().getString(
				R.string.dialog_loading));
	}

	public void showAuthProgressDialog(String msg) {
		// The msg argument is only used when the dialog is first built; calling again with new
		// text while it is shown keeps the old text.
		if (authProgressDialog == null) {
			authProgressDialog = new MProgressDialog(BaseActivity.this,
					msg);
		}
		authProgressDialog.show();
	}

	public void hideAuthProgressDialog() {
		if (authProgressDialog != null)
			authProgressDialog.dismiss();
		// Cleared even if it was already null, so the next show builds a fresh dialog with the new
		// message.
		authProgressDialog = null;
	}

	private void initBaseView() {
		mBaseContentView = (LinearLayout) this
				.findViewById(R.id.base_content);
		mBaseTitleLayout = this.findViewById(R.id.base_title_layout);
		mBaseTitleText = (TextView) this.findViewById(R.id.base_title_text);
		mBaseTitleIconLeft = (ImageButton) this
				.findViewById(R.id.base_title_icon_left);
		mBaseTitleIconRight = (ImageButton) this
				.findViewById(R.id.base_title_icon_right);

		// 返回按钮监听
		mBaseTitleIconLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left title icon acts as the back key, so it gets the same exit animation as
				// a hardware back press.
				onBackPressed();
			}
		});
	}

	protected void setTitleText(int titleId) {
		mBaseTitleText.setText(getString(titleId));
	}

	protected void setTitleText(String title) {
		mBaseTitleText.setText(title);
	}

	protected void hideLeftIcon() {
		mBaseTitleIconLeft.setVisibility(View.GONE);
	}

	protected void hideRightIcon() {
		mBaseTitleIconRight.setVisibility(View.GONE);
	}

	protected void hideBaseTitleLayout() {
		mBaseTitleLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 清除所有通知栏通知
	 */
	public void cleanAllNtf() {
		// A missing extra reads as 0, so all notifications are cancelled only when the launching
		// intent carried NTF set to 1.
		int ntf = this.getIntent().getIntExtra("NTF", 0);
		if (ntf == 1) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancelAll();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MLog.v("BaseActivity", "onBackPressed");
		// The slide-left pair reverses the slide-right pair used by gotoActivityByIntent.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onDestroy() {
		// Popped before super.onDestroy so the stack never keeps a reference to a destroyed
		// activity.
		mScreenManager.popActivity(this);
		super.onDestroy();
		MLog.v(TAG, TAG + " onDestroy");
	}

	/**
	 * The single View parameter matches the signature a layout onClick attribute needs.
	 */
	public void onClickBackButton(View view) {
		onBackPressed();
	}

	public void showToastMessage(String msg) {
		// Any open progress dialog is closed first, so a result toast is not hidden behind a
		// spinner.
		hideAuthProgressDialog();
		Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT)
				.show();
	}

	protected void showConfirm(String msg,
			DialogInterface.OnClickListener okClick,
			DialogInterface.OnClickListener cancelClick) {
		// 创建确认对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
		builder.setTitle("提醒");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", okClick);
		builder.setCancelable(false);
		// A null cancel listener becomes one that only dismisses; because the dialog is not
		// cancelable, the user must press one of the two buttons.
		if (cancelClick == null) {
			cancelClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		builder.setNegativeButton("取消", cancelClick);
		builder.create().show();
	}

	protected void startIfLoginActivity(Intent intent) {
	}

	protected void addContentView(int contentView) {
		// Inflated with no parent, so the layout's own root params are dropped and replaced by the
		// MATCH_PARENT params below.
		View view = getLayoutInflater().inflate(contentView, null);
		addContentView(view);
	}

    protected View getChildRootView() {
        return this.mChildRootView;
    }
    protected void gotoActivityByIntent(Intent intent) {
        BaseActivity.this.startActivity(intent);
        BaseActivity.this.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }
	protected void addContentView(View contentView) {
        // Kept so subclasses can reach their root view later through getChildRootView.
        this.mChildRootView = contentView;
		mBaseContentView.addView(this.mChildRootView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 按 ISO-8859-1 取字节，再按 UTF-8 重新解码；失败时返回 null
	 */
	protected String fromate(String string) {
		try {
			// Undoes text whose UTF-8 bytes were read as Latin-1: for example the two characters
			// U+00C3 U+00A9 give bytes C3 A9, which decode to é. A null argument throws
			// NullPointerException here.
			string = new String(string.getBytes("ISO-8859-1"), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return string;
	}
	
	protected String fromateDate(long time){
		// A new formatter each call, using the default time zone and 24-hour hours; time 0 in UTC
		// gives 1970-01-01 00:00:00.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(time);
		return date;
	}
}
