/*
 * Base fragment that gives subclasses a lazily built progress dialog, toast helpers, JSON parsing,
 * animated activity launches and a name-keyed JSON string cache. The cache uses the
 * JsonCacheManager instance fetched in onCreate. storeJsonCache and getJsonCache therefore depend
 * on onCreate having run, since cacheManager is null before that.
 */
package com.ixrelin.aopayun.libs;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.manager.AopaManager;
import com.ixrelin.aopayun.manager.JsonCacheManager;
import com.ixrelin.aopayun.manager.ScreenManager;
import com.ixrelin.aopayun.manager.UserManager;
import com.ixrelin.aopayun.widget.MProgressDialog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {

	protected String TAG = getClass().getSimpleName();

	protected JsonCacheManager cacheManager = null;

	/**
	 * ProgressDialog
	 */
	private MProgressDialog mProgressDialog;

	protected ScreenManager mScreenManager;

	protected UserManager mUserManager;

	protected AopaManager mAopaManager;

	protected String userCode = "android_app";

	protected String passWord = "YOUR_PASSWORD";

	public void showProgressDialog(String message) {
		// The message is used only when the dialog is first built; later calls reuse it until
		// hideProgressDialog clears the field.
		if (mProgressDialog == null)
			mProgressDialog = new MProgressDialog(getActivity(), message);
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		mProgressDialog = null;
	}

	public MProgressDialog getProgressDialog() {
		return mProgressDialog;
	}

	public void showToastMessage(String msg) {
		hideProgressDialog();
		Toast.makeText(this.getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showErrorMessage(String msg) {
		// Null or empty messages show nothing, and unlike showToastMessage this leaves any
		// progress dialog open.
		if (!TextUtils.isEmpty(msg)) {
			 Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	protected JSONObject stringToJson(String json){
		JSONObject data = null;
		try {
			// Malformed JSON is only logged and the method returns null, so callers must
			// null-check the result.
			data = new JSONObject(json);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return data;
	}
	/**
	 * 返回true表示BaseFragment可以处理onBackPressed流程 返回false表示不能处理
	 */
	public boolean onBackPressed() {
		// The default true reports that the fragment can handle the back press; subclasses
		// override this to change the answer.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.v(TAG, TAG + " onCreate");
		cacheManager = JsonCacheManager.getInstance();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MLog.v(TAG, TAG + " onDestroy");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		MLog.v(TAG, TAG + " onLowMemory");
	}

	@Override
	public void onPause() {
		super.onPause();
		MLog.v(TAG, TAG + " onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		MLog.v(TAG, TAG + " onResume");
	}

	public void goToActivity(Intent intent) {
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public void goToActivityForResult(Intent intent) {
		// Always uses request code 0, so the result comes back to this fragment's onActivityResult
		// with code 0.
		this.startActivityForResult(intent, 0);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public void storeJsonCache(String name, String content) {
		// Stored as a row with a name column and a json column, which getJsonCache looks up by the
		// same name.
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("json", content);
		cacheManager.insert(values);
	}

	public String getJsonCache(String name) {
		return cacheManager.query(name);
	}

	/**
	 * 按 ISO-8859-1 取字节，再按 UTF-8 重新解码；空串或失败时返回 null
	 */
	protected String fromate(String string) {
		// An empty string returns null, and a null argument throws NullPointerException on
		// isEmpty.
		if (!string.isEmpty()) {
			try {
				string = new String(string.getBytes("ISO-8859-1"), "UTF-8");
				return string;

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		} else{
			return null;
		}
	}

}
